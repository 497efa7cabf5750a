/*
 * Shows a web page of push-notification settings and keeps the stored live-stream alert flag, the
 * push tags and the system notification channel in step with it. initData waits up to 15 seconds
 * for live-room info, builds the settings URL from its domain host and loads it. It drops that
 * result if the page, the Activity or the logged-in user changed in the meantime. Three further
 * coroutines refresh tags when the saved flag differs from the startup snapshot, write page
 * toggles back as "1" or "0", and open the system notification settings when needed.
 */
package com.norvovia.ui.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import appcontext.AppContextHolder
import cn.jpush.android.api.JPushInterface
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.vellevik.lib_base.bean.MessageEvent
import com.norvovia.databinding.FragmentPushSettingH5Binding
import com.norvovia.ui.web.BaseWebViewFragment
import com.norvovia.utils.JPushNotificationUtils
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.viewmodel.PushSetViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import app.share.ClickGuard
import app.share.ToastUtils
import app.share.UserSession

class PushSetH5Fragment : BaseWebViewFragment<PushSetViewModel, FragmentPushSettingH5Binding>() {

    /**
     * Snapshot of the alert flag taken when the fragment is created; initData compares it with the
     * freshly loaded setting to decide whether tags and page must be refreshed.
     */
    private var alertEnable: String? = UserSession.getMsgSetting()?.liveStreamAlertEnable

    override fun getContainerLayout(): LinearLayout = binding.ll

    override fun getRefreshLayout(): SmartRefreshLayout = binding.refreshLayout

    override fun getViewModelClass() = PushSetViewModel::class.java

    override fun initData() {
        super.initData()
        initWebSession()

        // User id and token are captured before the async work so isRequestStillValid can detect a
        // logout or account switch that happened before the reply arrived.
        val startUserId = UserSession.getUserId()
        val startToken = UserSession.getToken()
        val activity = activity ?: return
        // 请求返回时页面、宿主 Activity 与登录用户都未变化才继续处理
        fun CoroutineScope.isRequestStillValid(): Boolean {
            return isActive &&
                isAdded &&
                !isDetached &&
                this@PushSetH5Fragment.activity == activity &&
                !activity.isFinishing &&
                !activity.isDestroyed &&
                startUserId == UserSession.getUserId() &&
                startToken == UserSession.getToken()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val zbId = LiveRoomsSwitchUtils.zbId
                // Takes the first non-null room info; after 15 000 ms it yields null instead,
                // which gives a null host, so openSettingPage shows a toast and finishes the
                // Activity.
                val liveRoomInfo = withTimeoutOrNull(15_000) { LiveRoomsSwitchUtils.mLiveRoomInfoFlow.filterNotNull().first() }
                val domainHost = liveRoomInfo?.mDomainHost
                if (!isRequestStillValid()) return@launch
                hideLoading()
                openSettingPage(domainHost)
            } catch (_: CancellationException) {
                // 页面生命周期取消，不提示用户。
            } catch (_: Exception) {
                // Other failures are reported only while the same page and user are still current,
                // so a stale request never shows a toast.
                if (!isRequestStillValid()) return@launch
                hideLoading()
                ToastUtils.show("订阅设置加载失败，请稍后重试")
            }
        }

        // This uses the fragment's lifecycleScope rather than the view's, so this block and the
        // two collectors below run until the fragment itself is destroyed.
        lifecycleScope.launch {
            val saved = viewModel.loadMsgSetting()
            // A null saved setting also counts as a change whenever the startup snapshot is
            // non-null.
            if(saved?.liveStreamAlertEnable!=alertEnable){
                JPushNotificationUtils.setTags()
                reload()

            }
        }
        lifecycleScope.launch {
            pageSwitchFlow.collect(object : FlowCollector<Boolean> {

                // The same settings object is updated and saved for both values; if no settings
                // are stored, saved stays null and null is passed to saveMsgSetting.
                private suspend fun onAlertChanged(isEnabled: Boolean){
                    val saved = UserSession.getMsgSetting()
                    if (isEnabled) {
                        saved?.liveStreamAlertEnable="1"
                        viewModel.saveMsgSetting(saved)
                    } else {
                        saved?.liveStreamAlertEnable="0"
                        viewModel.saveMsgSetting(saved)
                    }
                }
                override suspend fun emit(value: Boolean) {
                    onAlertChanged(value)
                }
            })
        }

        lifecycleScope.launch {
            viewModel.channelEnabledFlow().collect(object : FlowCollector<Boolean> {
                // Only an enabled value acts, and only while the push channel is currently off; a
                // disabled value does nothing.
                private fun onChannelChanged(isEnabled: Boolean){
                    if (isEnabled) {
                        // 通道状态变化时的处理
                        if(!JPushNotificationUtils.isChannelEnabled()){
                            //开通系统通知推送权限
                            JPushNotificationUtils.openNewMsgSystemNotification(requireActivity(),JPushNotificationUtils.jPushChannelId)
                        }
                    }
                }
                override suspend fun emit(value: Boolean) {
                    onChannelChanged(value)
                }
            })
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(JSONException::class)
    override fun onMessageEvent(event: MessageEvent<Any>) {
        super.onMessageEvent(event)
        // Event code 40992 reloads the page and registers the alias "prod_" followed by the
        // current user id, with sequence number 1.
        if (event.code == 40992) {
            reload()
            JPushInterface.setAlias(
                AppContextHolder.context, 1,
                "prod_${UserSession.getUserId()}")
        }
    }

    /** 根据域名打开消息设置页 */
    private fun openSettingPage(domainName: String?) {
        val url = if(!domainName.isNullOrEmpty()){
            // Ensures a single slash before the path: "host" and "host/" both become
            // "host/live/m/mine/msgSet".
            val baseUrl = if (!domainName.endsWith("/")) "$domainName/" else domainName
            "${baseUrl}live/m/mine/msgSet"
        }else{
            // A null or empty host closes the whole Activity, not just this page, and the return
            // skips loadUrl.
            ToastUtils.show("域名为空~")
            requireActivity().finish()
            return
        }
        loadUrl(url)
    }

    override fun initViews() {
      binding.ivBack.setOnClickListener{
          // Rapid repeat taps are ignored so back is dispatched once per deliberate tap.
          if(!ClickGuard.isRapidClick()){
              activity?.onBackPressedDispatcher?.onBackPressed()
          }
      }
    }
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentPushSettingH5Binding {
        return FragmentPushSettingH5Binding.inflate(inflater, container, false)
    }
}
