/*
 * Background update checker that talks to MainActivity only through Message codes on the handler
 * it is given. run fetches a version file from updateUrl, pulls a version number out of the text
 * and compares it with the one stored under "app_version". When the server number is higher it
 * sends 98 and 99; the activity then calls downloadApk, which fetches the zip into files/app.zip,
 * unpacks it into files/h5/ and reports 100, 101, 102 or 103. next_version is shared between
 * checkVersion and the unzip callback, so it must be parsed before unzipFile reports success.
 */
package cn.zenralio.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.zenralio.app.util.ToastUtils;

import com.leo618.zip.IZipCallback;
import com.leo618.zip.ZipManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.FileInputStream;

public class MainActivityThread extends Thread{
    String TAG = "MainActivityThread";
    private Handler mainHandler;
    private Context context;
    String apkPath;
    private ProgressDialog mLoading;
    /**
     * now_version is read from storage during the check; next_version is the parsed server number
     * and is also the body of message 103.
     */
    float now_version = 1.0f;
    float next_version = 1.0f;
    String appname = "zenralio_app";
    /**
     * Can be replaced by setting the "updateUrl" system property before this object is built.
     */
    String updateUrl =  System.getProperty("updateUrl", "https://www.app-vendor.example/download/"+appname+"_version.txt");//获取服务器版本

    /**
     * Set to 100 on a finished download and back to 0 on a failed one.
     */
    private int downloadProcess=0;//0未下载，100已下载完成

    public MainActivityThread(Handler handler, Context _context) {
        super();
        mainHandler = handler;
        context = _context;
    }

    /*
     * 判断是否是debug版本
     */
    public static boolean isDebugVersion(Context context) {
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            // True only when the application is built with the debuggable flag.
            return (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs on this thread via run, but the result is handled in the downloader's completed
     * callback.
     */
    public void checkVersion()
    {
        //检查版本
        String path = context.getFilesDir().getAbsolutePath()+"/app_version.txt";//设置下载路径
        Log.d(TAG,"检测更新：");

        // Forced re-download replaces any earlier app_version.txt, so the text read later is
        // always from this request.
        FileDownloader.getImpl().create(updateUrl)
                .setPath(path)
                .setForceReDownload(true)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.d(TAG,"获取版本 pending");
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        Log.d(TAG,"获取版本 connect");
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // For 512 of 2048 bytes this gives 25; the value is not passed on.
                        int progress = (int) Math.round((double) soFarBytes/totalBytes * 100);
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        Log.d(TAG,"获取版本 completed");
                        try{
                            File file = new File(path);
                            // Sizes the buffer from the file length and fills it with one read
                            // call.
                            byte[] bytes = new byte[(int) file.length()];
                            FileInputStream fileInputStream = new FileInputStream(file);
                            fileInputStream.read(bytes);
                            fileInputStream.close();
                            String content = new String(bytes, "UTF-8");
                            Log.d(TAG,"获取版本内容："+content);
                            //截取版本
                            String[] muluarr = content.split("/"+appname+"_");
                            // For text ending in "/zenralio_app_1.6.zip" the split yields a tail
                            // "1.6.zip"; text without that marker gives one element and no update.
                            if(muluarr.length>1)
                            {
                                // split takes a regular expression, so the dot matches any
                                // character; on "1.6.zip" the match still starts at the dot before
                                // "zip", leaving "1.6".
                                String[] muluarr2 = muluarr[1].split(".zip");
                                next_version = Float.parseFloat(muluarr2[0]);
                                //获取当前版本
                                MMKV mmkv = MMKV.defaultMMKV();
                                // The 1.0 default applies only if MainActivity has not already
                                // stored a version.
                                now_version = mmkv.getFloat("app_version", 1.0f);
                                Log.d(TAG,"当前版本："+now_version);
                                //对比版本号
                                if (next_version > now_version) {
                                    //下载新版本安装
                                    Log.d(TAG,"下载新版本："+content);
                                    // 98 shows the version first, then 99 carries the full text as
                                    // the download URL.
                                    send(98, ""+next_version);
                                    send(99, content);
                                } else {
                                    Log.d(TAG,"无更新："+content);
                                }
                            }
                        }catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        Log.d(TAG,"获取版本 err");
                    }

                    @Override
                    protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                }).start();


    }

    //下载安装包
    public void downloadApk(String url)
    {
        String name = "/app.zip";
        // The zip is always written to files/app.zip, replacing any earlier one.
        apkPath = context.getFilesDir().getAbsolutePath() + name;
        Log.d(TAG,"下载路径"+apkPath);
        // 判断是否下载
        if (downloadProcess > 0 && downloadProcess <= 100) {
            // Reached after a finished download, since 100 stays set until a failure resets it to
            // 0.
            ToastUtils.showToast(context, "正在下载，请等待");
            return;
        }
        FileDownloader.getImpl().create(url)
                .setPath(apkPath)
                .setForceReDownload(true)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.d(TAG,"下载APK pending");
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        Log.d(TAG,"下载APK connect");
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Rounded percent, e.g. 300 of 1200 bytes gives 25; if totalBytes is 0 the
                        // double division gives NaN or Infinity, which Math.round turns into 0 or
                        // Long.MAX_VALUE.
                        long progress = Math.round((double) soFarBytes/totalBytes * 100);
                        send(100, Long.toString(progress));
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        Log.d(TAG,"下载APK completed");
                        // 下载成功，解压并更新状态
                        unzipFile();
                        // unzipFile reports its own result through the zip callback as 103 or 101;
                        // 102 here only means the download finished.
                        downloadProcess = 100;
                        // 提示下载成功
                        send(102, apkPath);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // Resetting to 0 lets a later call to downloadApk start again.
                        Log.d(TAG,"下载APK err");
                        // 更新状态
                        downloadProcess = 0;
                        // 提示下载失败
                        send(101, "0");
                    }

                    @Override
                    protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                    }
                }).start();


    }

    //解压安装包
    public void unzipFile()
    {
        // Unpacked into the same files/h5/ folder whose index.html MainActivity loads at start.
        String new_apk_path = context.getFilesDir().getAbsolutePath() + "/h5/";
        Log.d(TAG,"安装路径"+apkPath+new_apk_path);
        ZipManager.unzip(apkPath, new_apk_path, new IZipCallback() {

            @Override
            public void onStart() {
                Log.d(TAG,"开始解压");
            }

            @Override
            public void onProgress(int percentDone) {
                Log.d(TAG,"解压中"+percentDone);
            }

            @Override
            public void onFinish(boolean success) {
                Log.d(TAG,"完成解压"+success);
                // next_version is the number parsed in checkVersion, so the activity stores the
                // version that was actually found.
                if (success) {
                    send(103, Float.toString(next_version));
                } else {
                    send(101, "0");
                }
            }
        });
    }

    @Override
    public void run()
    {
        //检测版本
        checkVersion();
    }



    /**
     * Wraps a status code and a String body into a pooled Message for the main handler; with a
     * null handler the message is only logged.
     */
    public void send(int code,String code_info)
    {
        Message msg = Message.obtain();
        msg.what = code;
        msg.obj = code_info;
        if(mainHandler != null)
        {
            mainHandler.sendMessage(msg);
        }
        Log.d(TAG,"发送消息" + code + code_info);
    }
}
