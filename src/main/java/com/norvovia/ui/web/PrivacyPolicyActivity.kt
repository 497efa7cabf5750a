/*
 * Shows a policy page in a bare WebView. initView copies the URL and the agreed flag from the
 * intent into the view model, builds the WebView and adds it to the container. initData then loads
 * the stored URL. The agreed flag is kept on the view model but is not read here.
 */
package com.norvovia.ui.web

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import android.webkit.WebViewClient
import com.norvovia.R
import com.norvovia.databinding.ActivityWebPageBinding
import com.norvovia.viewmodel.PrivacyPolicyViewModel
import com.vellevik.lib_base.base.BaseActivity

/** The user agreement or privacy policy page at the URL it is started with. */
class PrivacyPolicyActivity : BaseActivity<PrivacyPolicyViewModel, ActivityWebPageBinding>() {

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_AGREED = "agreed"

        @JvmStatic
        fun start(context: Context, url: String, agreed: Boolean) {
            val intent = Intent(context, PrivacyPolicyActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_AGREED, agreed)
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned in initView, so initData must run after initView.
     */
    lateinit var webView: WebView
        private set

    override fun getViewModelClass() = PrivacyPolicyViewModel::class.java

    override fun createViewBinding() = ActivityWebPageBinding.inflate(layoutInflater)

    override fun initView() {
        viewModel.policyUrl = intent.getStringExtra(EXTRA_URL)
        viewModel.agreed = intent.getBooleanExtra(EXTRA_AGREED, false)
        binding.tvTitle.setText(R.string.settings_privacy_policy)
        binding.ivBack.setOnClickListener { finish() }
        // A plain WebViewClient keeps link taps inside this WebView instead of opening another
        // app. JavaScript stays at its default, which is off.
        webView = WebView(this).apply { webViewClient = WebViewClient() }
        binding.flContainer.addView(webView)
    }

    override fun initData() {
        // A missing URL extra leaves the page blank.
        viewModel.policyUrl?.let { webView.loadUrl(it) }
    }
}
