// Stand-in for Tencent IM SDK's V2TIMOfflinePushInfo (com.tencent.imsdk.v2): offline push texts.
// There is no push service here, so they are only kept.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
    private String title;
    private String desc;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
