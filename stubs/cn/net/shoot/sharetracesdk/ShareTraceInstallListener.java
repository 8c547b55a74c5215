// Stand-in for ShareTrace's cn.net.shoot.sharetracesdk.ShareTraceInstallListener: install-trace result.
package cn.net.shoot.sharetracesdk;

public interface ShareTraceInstallListener {
    void onInstall(AppData data);

    void onError(int code, String message);
}
