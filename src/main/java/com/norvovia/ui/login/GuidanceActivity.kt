/*
 * Shows the protocol consent dialog on first run and goes home once the guide is finished or the
 * user agrees. Every finish() while UserSession still reports the guide unfinished also calls
 * ActivityStack.exitApp.
 */
package com.norvovia.ui.login

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.share.ActivityStack
import app.share.UserSession
import app.wxlogin.ProtocolDialog
import com.norvovia.databinding.ActivityGuidanceBinding
import com.norvovia.utils.IntentUtils

/**
 * The first-run guide: it asks for privacy consent; agreeing finishes the guide and restarts home,
 * leaving without consent closes the app.
 */
class GuidanceActivity : AppCompatActivity() {
    private var exiting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivityGuidanceBinding.inflate(layoutInflater).root)
        // A user whose guide is already finished skips the dialog entirely.
        if (UserSession.isGuideFinished()) {
            openHome()
            return
        }
        ProtocolDialog(this, object : ProtocolDialog.OnAgreeListener {
            override fun onAgreed() = openHome()
        }).show()
    }

    private fun openHome() {
        IntentUtils.startHomeActivityByAccountChanged(this)
        finish()
    }

    override fun finish() {
        super.finish()
        // exiting makes exitApp run only once, even if finish is called again while the app is
        // closing.
        if (!UserSession.isGuideFinished() && !exiting) {
            exiting = true
            ActivityStack.exitApp()
        }
    }
}
