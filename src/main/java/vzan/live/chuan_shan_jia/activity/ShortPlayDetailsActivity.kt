/*
 * Shows a drama detail screen for the id and episode index carried in the launch Intent, and
 * finishes at once if either is not positive. With an active QuavomexContentRuntime config, the
 * widget is built in a coroutine only after awaitSdkReady reports success. Otherwise it is built
 * at once. The widget's fragment then replaces the binding's container. If isPopupTVSeries is set,
 * the gallery opens two seconds later. The shared widget field links creation,
 * openGalleryIfAttached and onDestroy.
 */
package vzan.live.chuan_shan_jia.activity

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bytedance.sdk.djx.IDJXWidget
import com.vellevik.lib_base.base.BaseActivity
import com.vellevik.lib_base.base.configureSystemBars
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.share.Logger
import app.share.ToastUtils
import vzan.live.chuan_shan_jia.databinding.ActivityShortPlayDetailsBinding
import vzan.live.chuan_shan_jia.utils.DramaSignState
import vzan.live.chuan_shan_jia.utils.QuavomexContentRuntime
import vzan.live.chuan_shan_jia.utils.QuavomexSdkUIUtils
import vzan.live.chuan_shan_jia.viewmodel.ShortPlayDetailsViewModel

class ShortPlayDetailsActivity :
    BaseActivity<ShortPlayDetailsViewModel, ActivityShortPlayDetailsBinding>() {

    companion object Launcher {
        private const val TAG = "ShortPlayDetails ==>"

        fun createIntent(
            context: Context,
            id: Long,
            dramaIndex: Int = 1,
            isPopupTVSeries: Boolean = false,
        ) = Intent(context, ShortPlayDetailsActivity::class.java).apply {
            // These keys must match the getXxxExtra reads below. Any absent key falls back to the
            // defaults 0L, 1 and false.
            putExtra("dramaId", id)
            putExtra("dramaIndex", dramaIndex)
            putExtra("isPopupTVSeries", isPopupTVSeries)
        }

    }

    private var widget: IDJXWidget? = null

    /**
     * When the extra is absent this is 0, which initView rejects by finishing.
     */
    private val dramaId: Long by lazy { intent.getLongExtra("dramaId", 0L) }

    private val dramaIndex: Int by lazy { intent.getIntExtra("dramaIndex", 1) }

    private val isPopupTVSeries: Boolean by lazy { intent.getBooleanExtra("isPopupTVSeries", false) }


    override fun getViewModelClass(): Class<ShortPlayDetailsViewModel> =
        ShortPlayDetailsViewModel::class.java

    override fun inflateBinding(): ActivityShortPlayDetailsBinding =
        ActivityShortPlayDetailsBinding.inflate(layoutInflater)


    override fun initData() {
        DramaSignState.initialize()
    }

    override fun initView() {
        configureSystemBars(this, false, false)

        // For example, createIntent(ctx, 0) gives a dramaId of 0, so the activity closes before
        // any widget is created.
        if (dramaId <= 0 || dramaIndex <= 0) {
            finish()
            return
        }

        if (QuavomexContentRuntime.activeConfig() != null) {
            // The SDK must be ready before the drama widget can be created
            lifecycleScope.launch {
                val ready = QuavomexContentRuntime.awaitSdkReady()
                // This is rechecked after awaitSdkReady suspends, because the activity may have
                // begun finishing while it waited.
                if (ready && !isFinishing && !isDestroyed) {
                    widget = QuavomexSdkUIUtils.createDramaDetailWidget(
                        dramaId, dramaIndex, this@ShortPlayDetailsActivity
                    )
                    val fragment = widget?.fragment
                    // On the SDK-ready path, a missing fragment shows a toast and closes the
                    // screen instead of leaving the container empty.
                    if (fragment == null) {
                        ToastUtils.show("短剧页面暂不可用")
                        finish()
                        return@launch
                    }
                    Logger.d(TAG, "Fragment = ${fragment.javaClass.simpleName}")
                    supportFragmentManager.beginTransaction()
                        .replace(getBinding().fragmentContainer.id, fragment)
                        .commitAllowingStateLoss()
                    if (isPopupTVSeries) {
                        // This runs in lifecycleScope, so the delay and gallery call are cancelled
                        // if the activity is destroyed first.
                        delay(2000)
                        openGalleryIfAttached()
                    }
                } else if (!isFinishing && !isDestroyed) {
                    ToastUtils.show("短剧初始化失败，请稍后重试")
                    finish()
                }
            }
        } else {

            widget = QuavomexSdkUIUtils.createDramaDetailWidget(
                dramaId, dramaIndex
            )
            // On this path, a missing widget fragment is replaced by an empty Fragment, so the
            // screen stays open but blank.
            val fragment = widget?.fragment ?: Fragment()
            Logger.d(TAG, "Fragment = ${fragment.javaClass.simpleName}")
            supportFragmentManager.beginTransaction()
                .replace(getBinding().fragmentContainer.id, fragment)
                .commitAllowingStateLoss()

            if (isPopupTVSeries) {
                lifecycleScope.launch {
                    delay(2000)

                    openGalleryIfAttached()
                }
            }
        }

    }

    fun openGalleryIfAttached() {
        // Opens the gallery only once some fragment sits in the container, since
        // commitAllowingStateLoss applies the replace asynchronously.
        if (supportFragmentManager.findFragmentById(getBinding().fragmentContainer.id) != null) {
            widget?.openDramaGallery()
        }
    }

    override fun onDestroy() {
        // destroy is called only when a config is active, matching the path that created the
        // widget with the activity passed in.
        if (QuavomexContentRuntime.activeConfig() != null) {
            widget?.destroy()
        }
        // The field is cleared on every path, so any later openGalleryIfAttached call does
        // nothing.
        widget = null
        super.onDestroy()
    }

}
