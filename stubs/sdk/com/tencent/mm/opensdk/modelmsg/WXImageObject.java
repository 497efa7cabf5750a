// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk); the sign-in/share/pay service behind it is WeChat and is not rebuilt.
package com.tencent.mm.opensdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;
    public String imagePath;

    @Override
    public int type() {
        return 2;
    }

    @Override
    public boolean checkArgs() {
        return (imageData != null && imageData.length > 0) || (imagePath != null && !imagePath.isEmpty());
    }
}
