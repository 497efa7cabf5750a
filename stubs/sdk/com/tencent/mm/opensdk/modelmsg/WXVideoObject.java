// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk); the sign-in/share/pay service behind it is WeChat and is not rebuilt.
package com.tencent.mm.opensdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;
    public String videoLowBandUrl;

    @Override
    public int type() {
        return 4;
    }

    @Override
    public boolean checkArgs() {
        return (videoUrl != null && !videoUrl.isEmpty()) || (videoLowBandUrl != null && !videoLowBandUrl.isEmpty());
    }
}
