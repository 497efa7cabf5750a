/*
 * Reuses the live topic activity with a page built on the other WebView base class. Only start and
 * createPage differ, so the URL extra, record protection and the keep-alive service all come from
 * the parent. The fragment shares the activity's H5TopicLiveViewModel, hides the toolbar icons it
 * does not need and loads the stored URL after the base setup.
 */
package com.norvovia.ui.web.tbs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import com.norvovia.databinding.FragmentTbsOpenLinkBinding
import com.norvovia.ui.web.H5TopicLiveActivity
import com.norvovia.viewmodel.H5TopicLiveViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.smtt.sdk.WebView

/** The live topic page on the X5 WebView; the window is secured when the topic asks for it. */
class H5TopicLiveTbsActivity : H5TopicLiveActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context, url: String?) {
            // Targets this class. EXTRA_URL comes from the parent's companion, so onCreate reads
            // it the same way.
            val intent = Intent(context, H5TopicLiveTbsActivity::class.java).putExtra(EXTRA_URL, url)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun createPage(): Fragment = H5TopicLiveTbsFragment()

    class H5TopicLiveTbsFragment : BaseTbsWebViewFragment<H5TopicLiveViewModel, FragmentTbsOpenLinkBinding>() {

        override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentTbsOpenLinkBinding =
            FragmentTbsOpenLinkBinding.inflate(inflater, container, false)

        override fun getViewModelClass(): Class<H5TopicLiveViewModel> = H5TopicLiveViewModel::class.java

        override fun getViewModelStoreOwner(): ViewModelStoreOwner = requireActivity()

        override fun getRefreshLayout(): SmartRefreshLayout = binding.refreshLayout

        // The WebView comes from the layout rather than being created in code.
        override fun createWebView(): WebView = binding.webView

        override fun setupViews() {
            // These icons belong to the shared layout and have no use on a topic page.
            listOf(binding.ivScan, binding.ivSwitch, binding.ivSetting, binding.ivHome).forEach { it.visibility = View.GONE }
            binding.ivBack.setOnClickListener {
                // Back steps through the WebView's history first, and closes the activity only
                // when there is none.
                if (binding.webView.canGoBack()) binding.webView.goBack() else activity?.finish()
            }
        }

        override fun initData() {
            // The base setup runs first, then the URL stored by the activity loads.
            super.initData()
            loadUrl(viewModel.pageUrl)
        }

        override fun onTitleReceived(title: String) {
            binding.tvTitle.text = title
        }

        override fun onTopBarVisibleChanged(value: String?) {
            // Only "0" hides the top bar.
            binding.rlTop.visibility = if (value == "0") View.GONE else View.VISIBLE
        }
    }
}
