/*
 * Tests how the app's Flutter pages reach native code. Pages are opened through
 * FlutterHostActivity or the home screen. The call extension plays a Dart-side call on the bridge
 * channel and returns its answer. Each call is judged by what it visibly does: started intents,
 * toasts, the bottom menu and navigation routes. setUp clears the engine cache so that each test
 * creates or prewarms its own engines. It also resets the repeat-open guard, so an earlier test's
 * later clock cannot block an open.
 */
package com.norvovia.flutter

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.share.UserSession
import com.norvovia.flutter.bridge.FlutterBridgeRegistry
import com.norvovia.flutter.engine.FlutterEngineManager
import com.norvovia.flutter.model.FlutterPageSpec
import com.norvovia.flutter.navigation.FlutterHostActivity
import com.norvovia.network.TestBackend
import com.norvovia.ui.HomeActivity
import com.norvovia.ui.web.H5TopicLiveActivity
import com.norvovia.utils.IntentUtils
import com.norvovia.utils.LiveRoomsSwitchUtils
import com.norvovia.web.idleUntil
import io.flutter.embedding.android.FlutterFragment
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Flutter pages as the app hosts them: the bridge calls a page makes reach the app's own code. */
@RunWith(RobolectricTestRunner::class)
class FlutterBridgeTest {
    @Before
    fun setUp() {
        TestBackend.stub
        FlutterEngineCache.getInstance().clear()
        // Repeat-open guards remember an earlier test's clock, which ran further.
        IntentUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(IntentUtils, 0L)
    }

    /** What a Flutter page's call on the bridge channel answers. */
    private fun FlutterEngine.call(method: String, args: Map<String, Any?> = emptyMap()): Any? {
        // The sentinel stays if no callback fires. success stores the result, error stores only
        // its code and notImplemented stores its own marker, so one return value covers every
        // outcome.
        var answer: Any? = "no answer"
        dartExecutor.invokeFromDart(FlutterBridgeRegistry.CHANNEL, method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = errorCode }
            override fun notImplemented() { answer = "notImplemented" }
        })
        // The answer can arrive later on the main looper, so it is read only after idling.
        idleUntil()
        return answer
    }

    private fun openPage(spec: FlutterPageSpec): Pair<FlutterHostActivity, FlutterEngine> {
        val intent = FlutterHostActivity.createIntent(RuntimeEnvironment.getApplication(), spec)
        val activity = Robolectric.buildActivity(FlutterHostActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as FlutterFragment
        return activity to fragment.flutterEngine!!
    }

    /**
     * Gathers the text of every TextView under the view, depth first, joined by spaces. A view
     * that is neither a TextView nor a ViewGroup gives an empty string. The route text that a page
     * renders is read this way.
     */
    private fun shownText(view: View): String = (view as? TextView)?.text?.toString()
        ?: (0 until ((view as? android.view.ViewGroup)?.childCount ?: 0)).joinToString(" ") { shownText((view as android.view.ViewGroup).getChildAt(it)) }

    private fun openRoomHome(): HomeActivity {
        UserSession.markPrivacyAgreed()
        // doSwitch suspends, so runBlocking waits for the switch to room 1001 before the home
        // screen is built. The test needs that room to be a native home.
        runBlocking { LiveRoomsSwitchUtils.doSwitch("1001") }
        assertTrue(LiveRoomsSwitchUtils.isNativeHome())
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The Flutter home is added asynchronously, so the test waits until it is visible.
        idleUntil { activity.supportFragmentManager.fragments.any { it is FlutterFragment && it.isVisible } }
        return activity
    }

    @Test
    fun nativeHomeRoomShowsTheFlutterHomePrewarmedOnce() {
        val activity = openRoomHome()
        val home = activity.supportFragmentManager.fragments.single { it is FlutterFragment } as FlutterFragment
        assertEquals("/home?zbId=1001", shownText(home.requireView()).trim())
        val engineId = FlutterEngineManager.homeEngineId("1001")
        // The fragment must use the engine cached under the room's home id, which is the prewarmed
        // one.
        assertSame(FlutterEngineCache.getInstance().get(engineId), home.flutterEngine)
        // Preloading a second time must reuse that engine and push no second route, so the route
        // list keeps a single entry.
        FlutterEngineManager.preloadHome("1001")
        assertSame(FlutterEngineCache.getInstance().get(engineId), home.flutterEngine)
        assertEquals(listOf("/home?zbId=1001"), home.flutterEngine!!.navigationChannel.routes)
    }

    @Test
    fun openNativePageReachesEachPage() {
        val (activity, engine) = openPage(FlutterPageSpec("/order", "order_list", mapOf("state" to "1")))
        assertEquals("/order?state=1", shownText(activity.window.decorView).trim())
        val started = { shadowOf(activity).nextStartedActivity }
        fun open(page: String, params: Map<String, Any?>) {
            // Three seconds of looper time pass before each call, so the IntentUtils repeat-open
            // guard lets the next page open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            engine.call("openNativePage", mapOf("page" to page, "params" to params))
        }

        open("orderList", mapOf("state" to "2"))
        started().let {
            assertEquals(FlutterHostActivity::class.java.name, it.component?.className)
            // orderList maps to the order page spec and adds an empty isGetRelationUser parameter
            // beside the given state.
            assertEquals(FlutterPageSpec("/order", "order_list", mapOf("state" to "2", "isGetRelationUser" to "")),
                it.getSerializableExtra(FlutterHostActivity.EXTRA_PAGE_SPEC))
        }
        open("h5", mapOf("url" to "https://shop-a.main-host.example/live/page/1"))
        started().let {
            assertEquals(H5TopicLiveActivity::class.java.name, it.component?.className)
            assertEquals("https://shop-a.main-host.example/live/page/1", it.getStringExtra(H5TopicLiveActivity.EXTRA_URL))
        }
        open("tel", mapOf("phone" to "10086"))
        started().let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:10086", it.dataString) }
        open("settings", emptyMap())
        assertTrue(started().component!!.className.endsWith("SoftwareSettingsActivity"))
        open("roomList", emptyMap())
        assertTrue(started().component!!.className.endsWith("ShopLiveSwitchActivity"))
        open("share", mapOf("url" to "https://a.example/x", "title" to "T"))
        started().let {
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            // The chooser wraps the send intent. Its text is the title, a newline, then the URL.
            assertEquals("T\nhttps://a.example/x", (it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT))
        }
        open("nothing", emptyMap())
        // An unknown page starts nothing and shows a toast that names the page.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertEquals("Flutter 请求打开未知原生页面：nothing", ShadowToast.getTextOfLatestToast())
        // A method the bridge does not know answers notImplemented.
        assertEquals("notImplemented", engine.call("noSuchCall"))
    }

    @Test
    fun fullscreenVideoHidesBarsAndMenuAndBackLeavesIt() {
        val activity = openRoomHome()
        val home = activity.supportFragmentManager.fragments.single { it is FlutterFragment } as FlutterFragment
        val engine = home.flutterEngine!!
        val menu = activity.findViewById<View>(com.norvovia.R.id.home_bottom_menu)!!
        assertTrue(menu.isShown)
        engine.navigationChannel.pushRoute("/video/fullscreen")
        // The route is pushed first, so the back press has a page to pop.
        engine.call("homeVideoFullscreen", mapOf("fullscreen" to true))
        assertFalse(menu.isShown)
        // Back pops the fullscreen route instead of finishing the home activity, as the next
        // asserts show.
        activity.onBackPressedDispatcher.onBackPressed()
        idleUntil()
        assertEquals(listOf("/home?zbId=1001"), engine.navigationChannel.routes)
        assertFalse(activity.isFinishing)
        // Leaving fullscreen takes its own call, and the menu comes back only after it.
        engine.call("homeVideoFullscreen", mapOf("fullscreen" to false))
        assertTrue(menu.isShown)
    }

    @Test
    fun loginRequestOpensLoginAndClosesThePage() {
        // The user is logged out, so the page's login request is the case under test.
        UserSession.clear(RuntimeEnvironment.getApplication())
        val (activity, engine) = openPage(FlutterPageSpec("/member/index", "member"))
        engine.call("requestLogin", mapOf("route" to "/member/index"))
        assertTrue(shadowOf(activity).nextStartedActivity.component!!.className.endsWith("LoginActivity"))
        assertTrue(activity.isFinishing)
    }
}
