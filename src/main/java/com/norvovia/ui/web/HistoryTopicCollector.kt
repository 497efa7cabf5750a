/*
 * Shows an H5TopicInDialog in the fragment's activity for each emitted HistoryTopicBean that
 * carries a url.
 */
package com.norvovia.ui.web

import com.norvovia.bean.HistoryTopicBean
import com.norvovia.dialog.H5TopicInDialog
import kotlinx.coroutines.flow.FlowCollector

/**
 * HistoryTopic 收集器 - 负责处理历史话题显示
 */
internal class HistoryTopicCollector(
    private val fragment: BaseWebViewFragment<*, *>
) : FlowCollector<HistoryTopicBean> {

    override suspend fun emit(value: HistoryTopicBean) {
        showTopicDialog(value)
    }

    private suspend fun showTopicDialog(bean: HistoryTopicBean) {
        // A bean with a null url is ignored; requireActivity throws if the fragment is not
        // attached when a bean with a url arrives.
        bean.url?.let { url ->
            H5TopicInDialog.newInstance(bean, url)
                .show(fragment.requireActivity().supportFragmentManager, "H5TopicInDialog")
        }
    }
}
