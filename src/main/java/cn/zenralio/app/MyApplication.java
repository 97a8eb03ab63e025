/*
 * Runs once as the process starts, before any screen or service, so storage and downloads are
 * ready for them.
 */
package cn.zenralio.app;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.mmkv.MMKV;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化存储和下载
        MMKV.initialize(this);
        FileDownloader.setup(this);
    }
}
