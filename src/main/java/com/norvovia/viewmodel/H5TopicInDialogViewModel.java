package com.norvovia.viewmodel;

import androidx.compose.runtime.internal.StabilityInferred;

import com.vellevik.lib_base.base.BaseViewModel;
import com.norvovia.bean.HistoryTopicBean;

import org.jetbrains.annotations.Nullable;

/**
 * Every field starts null and each setter works on its own, so nothing keeps zbId, topicUrl and
 * historyTopic consistent with one another.
 */
@StabilityInferred(parameters = 0)
public final class H5TopicInDialogViewModel extends BaseViewModel {
    public static final int $stable = 8;

    @Nullable
    public HistoryTopicBean historyTopic;

    @Nullable
    public String topicUrl;

    /**
     * Null until setZbId runs; readers must handle a missing zbId.
     */
    @Nullable
    public String zbId;

    @Nullable
    public final HistoryTopicBean getHistoryTopic() {
        return this.historyTopic;
    }

    @Nullable
    public final String getTopicUrl() {
        return this.topicUrl;
    }

    @Nullable
    public final String getZbId() {
        return this.zbId;
    }

    public final void setHistoryTopic(@Nullable HistoryTopicBean historyTopicBean) {
        this.historyTopic = historyTopicBean;
    }
    public final void setTopicUrl(@Nullable String topicUrl) {
        this.topicUrl = topicUrl;
    }
    public final void setZbId(@Nullable String zbId) {
        this.zbId = zbId;
    }
}
