/*
 * Shows a history topic in one of two layouts: an H5 card when the topic has a url, or otherwise a
 * shell card with a cover and a watch button. newInstance packs the arguments into a Bundle, and
 * bindViews copies them into an activity-scoped ViewModel before choosing the layout. Both click
 * paths go through switchRoom. It disables the buttons, runs LiveRoomsSwitchUtils.doSwitch in
 * lifecycleScope, rechecks the dialog, activity and session, then runs the caller's navigation
 * callback and dismisses. A logged-out watch click stores pending topic data in UserSession
 * instead of switching.
 */
package com.norvovia.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.norvovia.base.BaseFragmentDialog
import com.norvovia.bean.HistoryTopicBean
import com.norvovia.databinding.DialogH5TopicBinding
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.utils.TeenModeManager
import com.norvovia.viewmodel.H5TopicInDialogViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.share.SpUtils
import app.share.ToastUtils
import app.share.UserSession
import app.ui.ViewUtils

class H5TopicInDialog : BaseFragmentDialog<DialogH5TopicBinding>() {
    
    companion object {
        const val ARG_TOPIC_DATA = "topic_data"
        const val ARG_TOPIC_URL = "topicUrl"
        const val ARG_ZB_ID = "zbId"
        
        /**
         * 创建Dialog实例
         */
        fun newInstance(mHistoryTopicBean: HistoryTopicBean, topicUrl: String,zbId:String?=""): H5TopicInDialog{
            // zbId defaults to an empty string, and an explicit null is stored as null;
            // onTopicClick treats both as blank and falls back to the topic's own zbId.
            val dialog = H5TopicInDialog()
            val args = Bundle()
            args.putParcelable(ARG_TOPIC_DATA, mHistoryTopicBean)
            args.putString(ARG_TOPIC_URL, topicUrl)
            args.putString(ARG_ZB_ID, zbId)
            dialog.arguments = args
            return dialog
        }
    }
    
    /**
     * The ViewModel belongs to the host activity, so it outlives this dialog and its fields are
     * overwritten on every bindViews. Accessing it before the fragment is attached makes
     * requireActivity throw.
     */
    val viewModel: H5TopicInDialogViewModel by lazy { createViewModel() }
    
    private val binding: DialogH5TopicBinding
        get() = requireBinding()

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogH5TopicBinding {
        return DialogH5TopicBinding.inflate(inflater, container, false)
    }
    
    // 辅助方法：创建ViewModel（使用activity级别）
    private fun createViewModel(): H5TopicInDialogViewModel {
        val activity = requireActivity()
        return ViewModelProvider(activity)[H5TopicInDialogViewModel::class.java]
    }

    override fun bindViews() {
        // When arguments are null, whatever values the shared ViewModel already held are kept.
        arguments?.let { args ->
            viewModel.historyTopic = args.getParcelable(ARG_TOPIC_DATA)
            viewModel.topicUrl = args.getString(ARG_TOPIC_URL)
            viewModel.zbId = args.getString(ARG_ZB_ID)
        }

        // A null topic or an empty url both select the shell layout; only a non-empty url selects
        // the H5 layout.
        if (!viewModel.historyTopic?.url.isNullOrEmpty()){
            //h5
            ViewUtils.setVisible(binding.layoutH5, true)
            binding.tvH5Title.text = viewModel.historyTopic?.title
            binding.tvZbId.text = "直播间ID："+viewModel.historyTopic?.zbId

            binding.btnH5Enter.setOnClickListener {
                onTopicClick(it)
            }
        }else{
            //壳子
            ViewUtils.setVisible(binding.layoutShell, true)
            binding.layoutShell.visibility = View.VISIBLE
            binding.tvShellTitle.text = viewModel.historyTopic?.title

            Glide.with(requireActivity()).load(viewModel.historyTopic?.cover).into(binding.ivShellCover)
            // The label is set once at bind time, and onWatchClick checks login again when
            // clicked.
            if (UserSession.isLogin()) {
                binding.btnWatch.text = "立即观看"
            } else {
                binding.btnWatch.text = "先登录再查看"
            }
            binding.btnWatch.setOnClickListener { onWatchClick(it) }
        }
    }

    /**
     * 点击话题按钮
     */
    private fun onTopicClick(view: View) {
        val activity = activity ?: return
        
        // Without a url the click does nothing and no room switch is started.
        val url = viewModel.historyTopic?.url ?: return
        // A non-blank viewModel.zbId, read from ARG_ZB_ID, takes precedence over the topic's own
        // zbId.
        val zbId = if (viewModel.zbId.isNullOrBlank()) viewModel.historyTopic?.zbId else viewModel.zbId 

        // 切换直播间并跳转
        switchRoom(zbId, checkTeen = false) {
            startAgentPage(url,activity)
            
        }
        
    }

    private fun startAgentPage(url: String,activity: FragmentActivity) {
        // The stored value defaults to an empty string and is passed through unchanged.
        val encryId = SpUtils.getString("vz_encryid", "")
        
        // 检查URL是否已包含参数
        val finalUrl = if (url.contains("?")) {
            // URL已包含参数，使用&拼接
            "${url}&uid=${UserSession.getUid()}"
        } else {
            // URL不包含参数，使用?拼接
            "${url}?uid=${UserSession.getUid()}"
        }

        IntentUtils.startAgentActivity(activity,finalUrl, encryId)
    }

    /**
     * 点击立即观看
     */
    private fun onWatchClick(view: View) {
        if (UserSession.isLogin()) {
            // Teen mode is checked here before switching, and switchRoom checks it again after the
            // switch because checkTeen is true.
            if (TeenModeManager.isOpen()) {
                ToastUtils.show("当前处于青少年模式下，请勿查看敏感内容")
                return
            }
            // 已登录，切换直播间并跳转直播间
            viewModel.historyTopic?.let { topicBean ->
                val activity = activity ?: return
                // These returns leave onWatchClick entirely, so a missing activity or liveUrl ends
                // the click silently.
                val liveUrl = topicBean.liveUrl ?: return
                
                switchRoom(topicBean.zbId, checkTeen = true) {
                    startLiveRoom(activity,liveUrl)
                    
                }
            }
            
        } else {
            // 未登录，存储topic信息，关闭对话框，登录后跳转
            UserSession.setPendingTopicUrl(viewModel.topicUrl)
            UserSession.setPendingZbId(viewModel.historyTopic?.zbId)
            // The topic's own zbId is stored, not the zbId argument, and no room switch happens on
            // this path.
            dismiss()
        }
    }

    private fun startLiveRoom(activity: FragmentActivity,liveUrl: String) {
        IntentUtils.startH5TopicLiveActivity(activity, liveUrl)
    }

    override fun setDialogLayout() {
        // Full width, height sized to content.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
    
    /**
     * Nothing to register here, because bindViews attaches the click listeners.
     */
    override fun initListeners() {
    }
    
    /**
     * 切换直播间
     * 如果传入zbId则切换到该直播间，否则使用默认值
     * @param zbId 要切换的直播间ID，为空则使用LiveRoomsSwitchUtils中的默认值
     * @param checkTeen 是否检查青少年模式
     * @param onSwitched 切换成功后的回调
     */
    fun switchRoom(
        zbId: String?,
        checkTeen: Boolean = false,
        onSwitched: () -> Unit
    ) {
        val activity = activity ?: return
        if (!isAdded) return
        
        val currentDialog = dialog
        // Any of these states means the dialog can no longer show results, so the click is
        // ignored.
        if (currentDialog == null || !currentDialog.isShowing || activity.isFinishing || activity.isDestroyed) {
            return
        }
        
        // 检查按钮是否仍然可用（避免重复点击）
        if (!binding.btnH5Enter.isEnabled || !binding.btnWatch.isEnabled) {
            return
        }
        
        // 记录操作开始时的 Activity 和用户信息，用于回调时校验
        val activityRef = activity
        // Snapshot of account, token and VIP state; after the suspension it is compared again so
        // that a result started under another login or VIP state is dropped.
        val userSession = Triple(UserSession.getAccountId(), UserSession.getToken(), UserSession.isVip())
        
        // 使用传入的直播间ID，如果为空则使用默认值
        val liveRoomId = if (zbId.isNullOrBlank()) {
            // A blank zbId falls back to LiveRoomsSwitchUtils.zbId, and to "0" if that is blank
            // too.
            LiveRoomsSwitchUtils.zbId.takeIf { it.isNotBlank() } ?: "0"
        } else {
            zbId
        }
        
        // 禁用按钮
        binding.btnH5Enter.isEnabled = false
        binding.btnWatch.isEnabled = false
        
        // 执行切换
        lifecycleScope.launch {
            // Read by finally: the buttons are re-enabled only when no callback ran.
            var success = false
            try {
                // Suspends until the switch completes; a null result counts as failure.
                val roomInfo = LiveRoomsSwitchUtils.doSwitch(liveRoomId)
                
                // 回调校验：确保在安全状态下执行
                if (!isActive || !isAdded) return@launch
                if (dialog?.isShowing != true) return@launch
                if (this@H5TopicInDialog.activity != activityRef || activityRef.isFinishing || activityRef.isDestroyed) return@launch
                if (!activityRef.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) return@launch
                if (userSession != Triple(UserSession.getAccountId(), UserSession.getToken(), UserSession.isVip())) return@launch
                
                if (roomInfo == null) {
                    ToastUtils.show("切换直播间失败，请稍后重试")
                    return@launch
                }
                
                // 检查青少年模式（如果需要）
                if (checkTeen && TeenModeManager.isOpen()) {
                    ToastUtils.show("当前处于青少年模式下，请勿查看敏感内容")
                    return@launch
                }
                
                // 切换成功，执行回调
                onSwitched()
                success = true
                dismiss()
            } catch (e: CancellationException) {
                // 协程取消，不再处理
            } catch (e: Exception) {
                // 异常处理：只在安全状态下显示 Toast
                if (isActive && isAdded && this@H5TopicInDialog.activity == activityRef && !activityRef.isFinishing && !activityRef.isDestroyed) {
                    if (userSession == Triple(UserSession.getAccountId(), UserSession.getToken(), UserSession.isVip())) {
                        ToastUtils.show("切换直播间失败，请稍后重试")
                    }
                }
            } finally {
                // 未成功时重新启用按钮（成功时会 dismiss，不需要重新启用）
                if (!success && isAdded && view != null && dialog?.isShowing == true) {
                    binding.btnH5Enter.isEnabled = true
                    binding.btnWatch.isEnabled = true
                }
            }
        }
    }
}
