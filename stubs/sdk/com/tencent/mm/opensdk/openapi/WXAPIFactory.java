// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk); the sign-in/share/pay service behind it is WeChat and is not rebuilt.
// WeChat itself is played here: a request is answered on the main thread by starting the app's
// <package>.wxapi.WXEntryActivity with the response, as WeChat does. A sign-in is answered with the
// code "wx-code-<unionid>" of the WeChat account named by the system property norvovia.wechat.user
// (default wx-union-1); an empty value means the user refuses (ERR_AUTH_DENIED).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

public final class WXAPIFactory {
    public static final String USER_PROPERTY = "norvovia.wechat.user";
    /** What WeChat was asked to do (a share shows its message), newest last. */
    public static final java.util.List<BaseReq> RECEIVED = new java.util.concurrent.CopyOnWriteArrayList<>();

    private WXAPIFactory() {
    }

    /**
     * checkSignature is ignored in this stub, while the real SDK uses it to verify the installed
     * WeChat's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext(), appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;
        private boolean registered;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            if (appId == null || appId.isEmpty()) return false;
            this.appId = appId;
            registered = true;
            return true;
        }

        @Override
        public void unregisterApp() {
            registered = false;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true in this stub, while the real SDK reports whether WeChat is installed on
            // the device.
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            // A fixed value in this stub, while the real SDK reads the supported API level from
            // the installed WeChat.
            return 0x28000000;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return sendReq(req, null);
        }

        @Override
        public boolean sendReq(BaseReq req, SendReqCallback callback) {
            if (!registered || req == null || !req.checkArgs()) return false;
            RECEIVED.add(req);
            BaseResp resp = answer(req);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) callback.onSendFinish(true);
                Bundle bundle = new Bundle();
                resp.toBundle(bundle);
                context.startActivity(new Intent()
                        .setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                        .putExtras(bundle)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            });
            return true;
        }

        private BaseResp answer(BaseReq req) {
            BaseResp resp;
            if (req instanceof SendAuth.Req) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.state = ((SendAuth.Req) req).state;
                String user = System.getProperty(USER_PROPERTY, "wx-union-1");
                if (user.isEmpty()) {
                    auth.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
                } else {
                    auth.code = "wx-code-" + user;
                }
                resp = auth;
            } else {
                // Any request other than a sign-in gets a share response with errCode 0, whereas
                // WeChat answers each command with its own response type.
                resp = new SendMessageToWX.Resp();
            }
            resp.transaction = req.transaction;
            return resp;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey("_wxapi_command_type")) return false;
            BaseResp resp;
            switch (extras.getInt("_wxapi_command_type")) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    resp = new SendAuth.Resp();
                    break;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    resp = new SendMessageToWX.Resp();
                    break;
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    resp = new PayResp();
                    break;
                case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                    resp = new WXLaunchMiniProgram.Resp();
                    break;
                case ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW:
                    resp = new WXOpenBusinessView.Resp();
                    break;
                default:
                    return false;
            }
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
