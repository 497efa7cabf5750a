package com.norvovia.ui.web.tbs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import com.norvovia.databinding.FragmentTbsOpenLinkBinding
import com.norvovia.service.LiveKeepAliveService
import com.norvovia.viewmodel.H5TopicLiveViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.smtt.sdk.WebView
import kotlinx.coroutines.launch

/** The live topic page on the X5 WebView; the window is secured when the topic asks for it. */
class H5TopicLiveTbsActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_URL = "url"

        @JvmStatic
        fun start(context: Context, url: String?) {
            val intent = Intent(context, H5TopicLiveTbsActivity::class.java).putExtra(EXTRA_URL, url)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    val viewModel: H5TopicLiveViewModel by lazy { ViewModelProvider(this)[H5TopicLiveViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = android.R.id.content + 2 }
        setContentView(container)
        viewModel.pageUrl = intent.getStringExtra(EXTRA_URL)
        lifecycleScope.launch {
            viewModel.resultFlow.collect { protect ->
                viewModel.recordProtect = protect
                if (protect) window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                else window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        }
        viewModel.getLiveRecordProtectSetting()
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(container.id, H5TopicLiveTbsFragment()).commitNow()
        }
        // Watching a live topic keeps the app alive in the background; its notification comes back here.
        LiveKeepAliveService.ServiceController.start(this, H5TopicLiveTbsActivity::class.java)
    }

    override fun onDestroy() {
        LiveKeepAliveService.ServiceController.stop(this)
        super.onDestroy()
    }

    class H5TopicLiveTbsFragment : BaseTbsWebViewFragment<H5TopicLiveViewModel, FragmentTbsOpenLinkBinding>() {

        override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentTbsOpenLinkBinding =
            FragmentTbsOpenLinkBinding.inflate(inflater, container, false)

        override fun getViewModelClass(): Class<H5TopicLiveViewModel> = H5TopicLiveViewModel::class.java

        override fun getViewModelStoreOwner(): ViewModelStoreOwner = requireActivity()

        override fun getRefreshLayout(): SmartRefreshLayout = binding.refreshLayout

        override fun createWebView(): WebView = binding.webView

        override fun setupViews() {
            listOf(binding.ivScan, binding.ivSwitch, binding.ivSetting, binding.ivHome).forEach { it.visibility = View.GONE }
            binding.ivBack.setOnClickListener {
                if (binding.webView.canGoBack()) binding.webView.goBack() else activity?.finish()
            }
        }

        override fun initData() {
            super.initData()
            loadUrl(viewModel.pageUrl)
        }

        override fun onTitleReceived(title: String) {
            binding.tvTitle.text = title
        }

        override fun onUrlChanged(url: String?) {
            binding.rlTop.visibility = if (url == "0") View.GONE else View.VISIBLE
        }
    }
}
