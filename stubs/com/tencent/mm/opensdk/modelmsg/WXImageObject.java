// Stand-in for the WeChat open SDK: image content of a shared message.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString("wx_image_path", imagePath);
    }
}
