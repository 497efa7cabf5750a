/*
 * Builds WeChat OpenSDK media messages for text, a web page or a video link, then wraps one in a
 * send request. The caller makes the message first and passes it to createRequest.
 */
package app.share

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject

/** The WeChat messages ShareUtils sends, to a chat (WXSceneSession). */
object WxMessageFactory {
    /**
     * The text is also set as the message description.
     */
    fun createTextMessage(text: String): WXMediaMessage =
        WXMediaMessage(WXTextObject(text)).apply { description = text }

    fun createWebpageMessage(url: String, title: String?, description: String?): WXMediaMessage =
        WXMediaMessage(WXWebpageObject(url)).apply {
            this.title = title
            this.description = description
        }

    fun createVideoMessage(url: String, title: String?, description: String?): WXMediaMessage =
        WXMediaMessage(WXVideoObject().apply { videoUrl = url }).apply {
            this.title = title
            this.description = description
        }

    fun createRequest(message: WXMediaMessage): SendMessageToWX.Req = SendMessageToWX.Req().apply {
        // The transaction is "share" plus the current milliseconds, so two requests made in the
        // same millisecond share one transaction.
        transaction = "share${System.currentTimeMillis()}"
        this.message = message
        scene = SendMessageToWX.Req.WXSceneSession
    }
}
