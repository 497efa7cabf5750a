/*
 * Shows a two-button alert about live-start reminders and reports the answer to a listener.
 * Confirming takes the saved message setting, switches live alerts on and marks the chosen room
 * subscribed. It passes that setting on together with whether system notifications and the push
 * channel are both enabled. Cancelling, or dismissing without pressing a button, reaches onCancel
 * at most once, guarded by the answered flag.
 */
package com.norvovia.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.DialogFragment
import app.share.UserSession
import com.norvovia.utils.JPushNotificationUtils
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.vellevik.lib_base.bean.LiveSubscribeBean
import com.vellevik.lib_base.bean.MsgSettingBean

/**
 * Asks the user to turn on the live-start push of a room. "开启" hands back the message setting
 * with live alerts on and the room subscribed, and whether notifications can be shown now.
 */
class PushDialog : DialogFragment() {

    interface OnPushDialogListener {
        fun onSure(msgSetting: MsgSettingBean?, isPushAuthorized: Boolean)
        fun onCancel() {}
    }

    interface ResultListener {
        fun onResult(push: MsgSettingBean?, notificationEnabled: Boolean)
        fun onCancel() {}
    }

    companion object {
        private const val ARG_ROOM = "roomKey"

        /**
         * Adapts the older listener to ResultListener and passes no room, so subscribedSetting
         * falls back to the current room.
         */
        fun newInstance(listener: OnPushDialogListener): PushDialog = newInstance(object : ResultListener {
            override fun onResult(push: MsgSettingBean?, notificationEnabled: Boolean) = listener.onSure(push, notificationEnabled)
            override fun onCancel() = listener.onCancel()
        }, null)

        /**
         * The listener lives only in this field, while the room key goes into the arguments
         * bundle.
         */
        fun newInstance(listener: ResultListener, roomKey: String?): PushDialog = PushDialog().apply {
            this.listener = listener
            arguments = Bundle().apply { putString(ARG_ROOM, roomKey) }
        }
    }

    private var listener: ResultListener? = null
    /**
     * Set by either button before the dialog closes, so the onDismiss that follows a button press
     * does not also report a cancel.
     */
    private var answered = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle("开播提醒")
            .setMessage("开启后，直播间开播时将通过通知栏提醒您")
            .setPositiveButton("开启") { _, _ ->
                answered = true
                listener?.onResult(subscribedSetting(), notificationsEnabled())
            }
            .setNegativeButton("取消") { _, _ ->
                answered = true
                listener?.onCancel()
            }
            .create()

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Back press or touching outside reaches here with answered still false and counts as a
        // cancel.
        if (!answered) listener?.onCancel()
        answered = true
    }

    private fun notificationsEnabled(): Boolean =
        NotificationManagerCompat.from(requireContext()).areNotificationsEnabled() && JPushNotificationUtils.isChannelEnabled()

    /** The saved setting with alerts on and this room marked subscribed ("1"). */
    private fun subscribedSetting(): MsgSettingBean {
        // A null, empty or blank room key falls back to the current room; for example, a key of
        // two spaces uses getZBId().
        val zbId = arguments?.getString(ARG_ROOM)?.takeIf { it.isNotBlank() } ?: LiveRoomsSwitchUtils.getZBId()
        val setting = UserSession.getMsgSetting() ?: MsgSettingBean()
        setting.liveStreamAlertEnable = "1"
        val list = setting.liveSubscribe ?: ArrayList()
        // Only the first entry with this zbId is flagged; a room not yet listed is appended as
        // subscribed.
        val entry = list.firstOrNull { it.zbId == zbId }
        if (entry != null) entry.subscribeFlag = "1" else list.add(LiveSubscribeBean("1", zbId))
        setting.liveSubscribe = list
        return setting
    }
}
