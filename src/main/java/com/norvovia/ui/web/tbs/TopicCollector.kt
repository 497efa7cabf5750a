/*
 * Shows an H5TopicInDialog on the fragment's activity for each emitted topic, and skips topics
 * that have no URL.
 */
package com.norvovia.ui.web.tbs

import com.norvovia.bean.HistoryTopicBean
import com.norvovia.dialog.H5TopicInDialog
import kotlinx.coroutines.flow.FlowCollector

internal class TopicCollector(
    private val fragment: BaseTbsWebViewFragment<*, *>
) : FlowCollector<HistoryTopicBean> {

    override suspend fun emit(value: HistoryTopicBean) {
        val url = value.getUrl()
        if (url != null) {
            // requireActivity throws if the fragment is detached when a topic arrives.
            H5TopicInDialog.newInstance(value, url)
                .show(
                    fragment.requireActivity().supportFragmentManager,
                    "H5TopicInDialog"
                )
        }
    }
}
