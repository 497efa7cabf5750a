// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk); the sign-in/share/pay service behind it is WeChat and is not rebuilt.
package com.tencent.mm.opensdk.openapi;

public interface SendReqCallback {
    void onSendFinish(boolean success);
}
