// Stand-in for ShareTrace's cn.net.shoot.sharetracesdk.ShareTraceWakeUpListener: wake-up-trace result.
package cn.net.shoot.sharetracesdk;

public interface ShareTraceWakeUpListener {
    void onWakeUp(AppData data);

    void onError(int code, String message);
}
