/*
 * Shows a web page for an agent in a WebView built in code and placed in flContainer. start packs
 * the URL, agent code and title flag into extras. initView copies the agent code and flag into
 * AgentViewModel and creates the view; initData then loads the URL. When a page finishes loading,
 * its title is stored as the agent name and shown in the title bar.
 */
package com.norvovia.ui.web

import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.norvovia.databinding.ActivityWebPageBinding
import com.norvovia.viewmodel.AgentViewModel
import com.vellevik.lib_base.base.BaseActivity

/** An agent's page: the URL it is started with, for the agent code or source it names. */
class AgentActivity : BaseActivity<AgentViewModel, ActivityWebPageBinding>() {

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_AGENT = "agent"
        const val EXTRA_TITLE_VISIBLE = "title_visible"

        @JvmStatic
        fun start(context: Context, url: String, agent: String?, titleVisible: Boolean) {
            val intent = Intent(context, AgentActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_AGENT, agent)
                .putExtra(EXTRA_TITLE_VISIBLE, titleVisible)
            // Starting an activity from a non-Activity context, such as the application, requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    lateinit var webView: WebView
        private set

    override fun getViewModelClass() = AgentViewModel::class.java

    override fun createViewBinding() = ActivityWebPageBinding.inflate(layoutInflater)

    override fun initView() {
        viewModel.agentCode = intent.getStringExtra(EXTRA_AGENT)
        // A missing flag means visible; false hides the whole bar that contains the back button,
        // not just the button.
        viewModel.visible = intent.getBooleanExtra(EXTRA_TITLE_VISIBLE, true)
        (binding.ivBack.parent as View).visibility = if (viewModel.visible == true) View.VISIBLE else View.GONE
        binding.ivBack.setOnClickListener { finish() }
        webView = WebView(this).apply {
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String?) {
                    // view.title may be null or the URL before the page sets a title, and the same
                    // value goes to both places.
                    viewModel.agentName = view.title
                    binding.tvTitle.text = view.title
                }
            }
        }
        binding.flContainer.addView(webView)
    }

    override fun initData() {
        // Without a URL extra nothing is loaded and the WebView stays blank.
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }
}
