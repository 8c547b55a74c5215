// Stand-in for Tencent IM SDK's V2TIMDownloadCallback (com.tencent.imsdk.v2): file download result.
package com.tencent.imsdk.v2;

public interface V2TIMDownloadCallback {
    void onProgress(V2TIMElem.V2ProgressInfo progressInfo);

    void onSuccess();

    void onError(int code, String desc);
}
