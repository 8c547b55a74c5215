// Stand-in for Tencent IM SDK's V2TIMCustomElem (com.tencent.imsdk.v2): a custom (JSON bytes) message body.
package com.tencent.imsdk.v2;

public class V2TIMCustomElem extends V2TIMElem {
    private final byte[] data;

    V2TIMCustomElem(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public byte[] getData() {
        return data;
    }
}
