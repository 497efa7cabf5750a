package com.norvovia.flutter.navigation

import androidx.fragment.app.Fragment
import com.norvovia.flutter.engine.FlutterEngineManager
import com.norvovia.flutter.model.FlutterPageSpec
import com.norvovia.ui.HomeActivity
import com.norvovia.utils.LiveRoomsSwitchUtils

/** The home's bottom-menu pages shown in Flutter. */
object HomeFlutterPages {
    /** The room's native home, on its prewarmed engine; the home detaches from it when it goes. */
    fun home(activity: HomeActivity): Fragment {
        val (engineId, page) = FlutterEngineManager.attachHome(LiveRoomsSwitchUtils.getZBId(), activity)
        activity.flutterEngineId = engineId
        return page
    }

    fun shortVideo(activity: HomeActivity): Fragment = FlutterEngineManager.attachPage(
        FlutterPageSpec("/short-video/home", "short_video", mapOf("zbId" to LiveRoomsSwitchUtils.getZBId())),
        activity
    ).second
}
