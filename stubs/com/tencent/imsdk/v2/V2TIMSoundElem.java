// Stand-in for Tencent IM SDK's V2TIMSoundElem (com.tencent.imsdk.v2): a voice message body. The
// "download" copies the sender's local file to the path asked for; it fails when that file is gone.
package com.tencent.imsdk.v2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

public class V2TIMSoundElem extends V2TIMElem {
    private final String path;
    private final int duration;
    private final String uuid = UUID.randomUUID().toString();

    V2TIMSoundElem(String path, int duration) {
        this.path = path;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    /** Length in seconds. */
    public int getDuration() {
        return duration;
    }

    public String getUUID() {
        return uuid;
    }

    public void downloadSound(String savePath, V2TIMDownloadCallback callback) {
        File source = path == null ? null : new File(path);
        if (source == null || !source.isFile()) {
            if (callback != null) callback.onError(6004, "sound file not found");
            return;
        }
        try {
            File target = new File(savePath);
            if (target.getParentFile() != null) target.getParentFile().mkdirs();
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (callback != null) {
                callback.onProgress(new V2ProgressInfo(source.length(), source.length()));
                callback.onSuccess();
            }
        } catch (IOException e) {
            if (callback != null) callback.onError(6004, String.valueOf(e.getMessage()));
        }
    }
}
