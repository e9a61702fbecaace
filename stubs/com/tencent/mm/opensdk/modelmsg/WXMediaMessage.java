// Stand-in for the WeChat open SDK: a message to share.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

public class WXMediaMessage {
    public String title;
    public String description;
    public IMediaObject mediaObject;

    public interface IMediaObject {
        void toBundle(Bundle bundle);
    }
}
