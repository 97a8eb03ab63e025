// Stand-in for the unpublished com.leo618:zip library: unzip hands the work to zip4j on a thread of its own
// and reports to the callback on the main looper, as an Android callback does.
package com.leo618.zip;

import android.os.Handler;
import android.os.Looper;

import net.lingala.zip4j.ZipFile;

import java.io.IOException;

public class ZipManager {

    public static void unzip(String targetZipFilePath, String destinationFolderPath, IZipCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(callback::onStart);
        new Thread(() -> {
            boolean success = extract(targetZipFilePath, destinationFolderPath);
            main.post(() -> {
                callback.onProgress(100);
                callback.onFinish(success);
            });
        }).start();
    }

    private static boolean extract(String zip, String folder) {
        try {
            new ZipFile(zip).extractAll(folder);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
