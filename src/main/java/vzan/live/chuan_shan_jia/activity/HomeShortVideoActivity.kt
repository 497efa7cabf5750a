/*
 * Hosts HomeShortVideoFragment full screen. initView puts the fragment into the container, and the
 * insets callback pads the root view around the system bars, leaving the top clear.
 */
package vzan.live.chuan_shan_jia.activity

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.view.WindowInsetsCompat
import com.vellevik.lib_base.base.BaseActivity
import com.vellevik.lib_base.base.BaseViewModel
import vzan.live.chuan_shan_jia.R
import vzan.live.chuan_shan_jia.databinding.ActivityShortVideoHomeBinding
import vzan.live.chuan_shan_jia.fragments.HomeShortVideoFragment

/**
 * Hosts `HomeShortVideoFragment` in a fragment container.
 */
class HomeShortVideoActivity : BaseActivity<BaseViewModel, ActivityShortVideoHomeBinding>() {

    /**
     * Built lazily on first access in initView, so each activity instance holds a single fragment.
     */
    private val fragment by lazy { HomeShortVideoFragment.newInstance() }

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun inflateBinding(): ActivityShortVideoHomeBinding =
        ActivityShortVideoHomeBinding.inflate(layoutInflater)

    override fun initView() {
        // commitNow finishes the transaction before initView returns. The state-loss variant
        // avoids an exception when the state is already saved.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment)
            .commitNowAllowingStateLoss()
    }

    override fun initData() = Unit

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Top padding stays 0 so content draws under the status bar. Left, right and bottom clear
        // the bars, and the insets are passed on unconsumed.
        v.setPadding(bars.left, 0, bars.right, bars.bottom)
        return insets
    }

    companion object Launcher {
        fun createIntent(context: Context): Intent =
            Intent(context, HomeShortVideoActivity::class.java)
    }
}
