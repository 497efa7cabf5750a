/*
 * Checks ShareUtils against the WeChat SDK classes used in tests, whose WXAPIFactory.RECEIVED list
 * collects every request sent. Each share is awaited until a request arrives or a toast appears,
 * and an absent toast means the share was not refused. The request is then read for scene, texts,
 * link, thumbnail or image path. A last test posts a failed response on the event bus and expects
 * it to be shown as a toast.
 */
package com.norvovia.media

import android.graphics.Bitmap
import android.graphics.Color
import app.share.ShareUtils
import com.norvovia.mine.forgetFileProviderRoots
import com.norvovia.mine.idleUntil
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.vellevik.lib_base.bean.MessageEvent
import common.EventBusHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** A share reaches WeChat (the stand-in) with the page's title, text and link. */
@RunWith(RobolectricTestRunner::class)
class WeChatShareTest {
    @Before
    fun setUp() {
        // Cleared so that single() and RECEIVED[1] count only this test's requests.
        WXAPIFactory.RECEIVED.clear()
        // Robolectric's package manager answers getApplicationIcon(name) only with icons handed to it: hand it the manifest's, as Android reads it.
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).setApplicationIcon(context.packageName, context.getDrawable(context.applicationInfo.icon))
    }

    /** With no thumbnail, the app's icon is the share's thumbnail. */
    @Test
    fun webpageShareCarriesTitleTextAndLink() {
        ShareUtils.shareWebpage("https://shop-a.main-host.example/live/m/topic?id=88", "直播专题", "今晚八点开播")
        idleUntil { WXAPIFactory.RECEIVED.isNotEmpty() || ShadowToast.getTextOfLatestToast() != null }
        assertNull(ShadowToast.getTextOfLatestToast())
        val req = WXAPIFactory.RECEIVED.single() as SendMessageToWX.Req
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene)
        assertEquals("直播专题", req.message.title)
        assertEquals("今晚八点开播", req.message.description)
        assertEquals("https://shop-a.main-host.example/live/m/topic?id=88", (req.message.mediaObject as WXWebpageObject).webpageUrl)
        // A non-empty thumbnail here comes from the app icon handed to the package manager in
        // setUp.
        assertTrue(req.message.thumbData!!.isNotEmpty())

        ShareUtils.shareText("复制口令打开")
        idleUntil { WXAPIFactory.RECEIVED.size == 2 }
        assertEquals("复制口令打开", ((WXAPIFactory.RECEIVED[1] as SendMessageToWX.Req).message.mediaObject as WXTextObject).text)
    }

    /** A photo's thumbnail is made small enough for WeChat to take the share. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun photoShareReachesWeChat() {
        forgetFileProviderRoots()
        val noise = java.util.Random(7)
        val photo = Bitmap.createBitmap(IntArray(2048 * 2048) { noise.nextInt() or Color.BLACK }, 2048, 2048, Bitmap.Config.ARGB_8888)
        ShareUtils.shareImage(photo)
        idleUntil { WXAPIFactory.RECEIVED.isNotEmpty() || ShadowToast.getTextOfLatestToast() != null }
        assertNull(ShadowToast.getTextOfLatestToast())
        val req = WXAPIFactory.RECEIVED.single() as SendMessageToWX.Req
        assertTrue((req.message.mediaObject as WXImageObject).imagePath!!.startsWith("content://"))
    }

    @Test
    fun aFailedShareIsReported() {
        // ShareUtils is used once before the event is posted; the toast must then carry the
        // errCode -1 in its text.
        ShareUtils.isWeChatInstalled()
        EventBusHelper.post(MessageEvent<Any>(655361, SendMessageToWX.Resp().apply { errCode = -1 }))
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("微信分享失败（-1）", ShadowToast.getTextOfLatestToast())
    }
}
