package com.norvovia.viewmodel;

import androidx.compose.runtime.internal.StabilityInferred;

import com.vellevik.lib_base.base.BaseViewModel;
import com.norvovia.bean.HistoryTopicBean;

import org.jetbrains.annotations.Nullable;

/**
 * Every field starts null and each setter works on its own, so nothing keeps url, title and
 * historyTopic consistent with one another.
 */
@StabilityInferred(parameters = 0)
public final class H5TopicInDialogViewModel extends BaseViewModel {
    public static final int $stable = 8;

    @Nullable
    public HistoryTopicBean historyTopic;

    @Nullable
    public String title;

    /**
     * Null until setUrl runs; readers must handle a missing url.
     */
    @Nullable
    public String url;

    @Nullable
    public final HistoryTopicBean getHistoryTopic() {
        return this.historyTopic;
    }

    @Nullable
    public final String getTitle() {
        return this.title;
    }

    @Nullable
    public final String getUrl() {
        return this.url;
    }

    public final void setHistoryTopic(@Nullable HistoryTopicBean historyTopicBean) {
        this.historyTopic = historyTopicBean;
    }
    public final void setTitle(@Nullable String str) {
        this.title = str;
    }
    public final void setUrl(@Nullable String str) {
        this.url = str;
    }
}
