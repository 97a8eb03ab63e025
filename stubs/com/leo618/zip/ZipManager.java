// Stand-in for the unpublished com.leo618:zip library: unzip hands the work to zip4j on a thread of its own
// and reports to the callback on the main looper, as an Android callback does.
package com.leo618.zip;

import android.os.Handler;
import android.os.Looper;

import net.lingala.zip4j.ZipFile;

public class ZipManager {

    public static void unzip(String targetZipFilePath, String destinationFolderPath, IZipCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(callback::onStart);
        new Thread(() -> {
            boolean success;
            try {
                new ZipFile(targetZipFilePath).extractAll(destinationFolderPath);
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            boolean done = success;
            main.post(() -> {
                callback.onProgress(100);
                callback.onFinish(done);
            });
        }).start();
    }
}
