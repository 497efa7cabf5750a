// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk); the sign-in/share/pay service behind it is WeChat and is not rebuilt.
package com.tencent.mm.opensdk.constants;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_SENDMESSAGE_TO_WX = 2;
    int COMMAND_PAY_BY_WX = 5;
    int COMMAND_LAUNCH_WX_MINIPROGRAM = 19;
    int COMMAND_OPEN_BUSINESS_VIEW = 26;
}
