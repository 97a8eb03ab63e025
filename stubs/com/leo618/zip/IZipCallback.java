// Stand-in for the unpublished com.leo618:zip library: the callback its unzip reports to.
package com.leo618.zip;

public interface IZipCallback {
    void onStart();

    void onProgress(int percentDone);

    void onFinish(boolean success);
}
