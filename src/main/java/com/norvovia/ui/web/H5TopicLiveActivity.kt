/*
 * Hosts a live topic page by adding one WebView fragment to a plain FrameLayout. The fragment
 * reads its URL from the activity-scoped H5TopicLiveViewModel, which the activity fills from its
 * intent. The activity collects the view model's record-protection result to toggle FLAG_SECURE.
 * It also keeps a keep-alive service running from onCreate to onDestroy. Subclasses change only
 * the page, through createPage.
 */
package com.norvovia.ui.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import com.norvovia.databinding.FragmentWeBinding
import com.norvovia.service.LiveKeepAliveService
import com.norvovia.viewmodel.H5TopicLiveViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.launch

/**
 * The live topic page: a full-screen H5 page on the system WebView. When the topic's record
 * protection is on, the window is secured (no screenshots or recording).
 */
open class H5TopicLiveActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_URL = "url"

        @JvmStatic
        fun start(context: Context, url: String?) {
            val intent = Intent(context, H5TopicLiveActivity::class.java).putExtra(EXTRA_URL, url)
            // A context that is not an activity, such as a service or the application, needs
            // NEW_TASK to start an activity.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * The fragment names the activity as its store owner, so both of them work with the same view
     * model instance.
     */
    val viewModel: H5TopicLiveViewModel by lazy { ViewModelProvider(this)[H5TopicLiveViewModel::class.java] }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fixed id lets the fragment manager find this container again after recreation.
        val container = FrameLayout(this).apply { id = android.R.id.content + 2 }
        setContentView(container)
        // Set before the fragment is added, because the fragment's onViewCreated loads it. A
        // missing extra gives null, which loadUrl ignores.
        viewModel.pageUrl = intent.getStringExtra(EXTRA_URL)
        // Started before getLiveRecordProtectSetting, so the answer reaches a running collector.
        // Each new result stores the flag and turns window securing on or off.
        lifecycleScope.launch {
            viewModel.resultFlow.collect { protect ->
                viewModel.recordProtect = protect
                if (protect) window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                else window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        }
        viewModel.getLiveRecordProtectSetting()
        // On recreation the fragment manager restores the page itself, so it is added only on a
        // fresh start. commitNow attaches it synchronously.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(container.id, createPage()).commitNow()
        }
        // Watching a live topic keeps the app alive in the background; its notification comes back here.
        LiveKeepAliveService.ServiceController.start(this, this::class.java)
    }

    /** The page this host shows: the system-WebView one here, the X5 one in H5TopicLiveTbsActivity. */
    protected open fun createPage(): Fragment = H5TopicLiveFragment()

    override fun onDestroy() {
        // The keep-alive service is stopped before the activity finishes its own teardown.
        LiveKeepAliveService.ServiceController.stop(this)
        super.onDestroy()
    }

    /** The topic page itself: title bar (back, close) over the WebView. */
    class H5TopicLiveFragment : BaseWebViewFragment<H5TopicLiveViewModel, FragmentWeBinding>() {

        override fun onCreateViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentWeBinding =
            FragmentWeBinding.inflate(inflater, container, false)

        override fun getViewModelClass(): Class<H5TopicLiveViewModel> = H5TopicLiveViewModel::class.java

        override fun getViewModelStoreOwner(): ViewModelStoreOwner = requireActivity()

        override fun getRefreshLayout(): SmartRefreshLayout = binding.refreshLayout

        override fun getContainerLayout(): ViewGroup = binding.innerLayout

        override fun initViews() {
            binding.btnBack.setOnClickListener {
                // handleGoBack returning anything but true, including a null wrapper, closes the
                // activity.
                if (getWebViewWrapper()?.handleGoBack() != true) activity?.finish()
            }
            binding.btnFinish.setOnClickListener { activity?.finish() }
        }

        override fun onViewCreated() {
            // Runs after the base class has built the WebView and started its collectors.
            loadUrl(viewModel.pageUrl)
        }

        override fun onTitleChanged(title: String) {
            binding.titleText.text = title
        }

        override fun onUrlHostChanged(url: String) {
            binding.urlText.text = url
            // Applied again on each host change, so the URL line stays hidden outside debug
            // builds.
            setDebugVisibility(binding.urlText)
        }

        override fun onTopBarVisibleChanged(value: String?) {
            // Only "0" hides the title bar. Null and every other value show it.
            binding.titleLayout.visibility = if (value == "0") android.view.View.GONE else android.view.View.VISIBLE
        }
    }
}
