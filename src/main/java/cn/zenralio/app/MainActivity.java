/*
 * Main screen that shows a local web page with a JavaScript bridge and reports a background update
 * on top of it. onCreate seeds the stored version, starts MyService, wires the overlay views and
 * starts MainActivityThread before loading any page. The thread posts numbered messages to
 * `handler`: 98 and 99 announce and start a download, 100 to 102 report download progress and
 * outcome, and 103 reports a finished unzip and stores the new version. The page comes from
 * files/h5/index.html when an update has been unpacked there, otherwise from the bundled asset
 * page.
 */
package cn.zenralio.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.just.agentweb.AgentWeb;
import com.tencent.mmkv.MMKV;

import java.io.File;

public class MainActivity extends  AppCompatActivity {

    LinearLayout webview;
    AgentWeb mAgentWeb;
    MainActivityThread mainActivityThread;
    String localUrl="";
    private String TAG = "MainActivity";
    private FrameLayout layout_download,layout_priv;
    private TextView view_download_msg,view_inapp,view_new_version,view_yes,view_no,view_link_priv;
    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * it runs on the main looper and may touch views even though MainActivityThread and the
     * download callbacks post from elsewhere.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Every sender passes a String through MainActivityThread.send, so the cast holds for
            // all codes handled here.
            String body = (String)msg.obj;
            switch (msg.what) {
                // Sent just before 99 with the parsed server version, for example "1.6", shown as
                // the new version label.
                case 98:
                    //下载版本内容
                    Log.d(TAG, "下载版本");
                    layout_download.setVisibility(View.VISIBLE);
                    view_new_version.setText(body);
                    view_download_msg.setText("开始下载");
                    break;
                // Body is the whole version-file text, which downloadApk uses as the download URL;
                // the call runs here on the main thread.
                case 99:
                    //下载版本
                    Log.d(TAG, "下载版本");
                    layout_download.setVisibility(View.VISIBLE);
                    //下载安装包
                    mainActivityThread.downloadApk(body);
                    break;
                // Body is the rounded percent from downloadApk's progress callback.
                case 100:
                    Log.d(TAG, "下载中");
                    view_inapp.setVisibility(View.GONE);
                    view_download_msg.setText("正在下载更新:"+body);
                    break;
                case 101:
                    Log.d(TAG, "下载失败");
                    view_download_msg.setText("更新下载失败，请重新打开软件下载");
                    break;
                case 102:
                    Log.d(TAG, "下载成功");
                    view_download_msg.setText("下载成功，正在安装新版本");
                    break;
                // Sent only after a successful unzip into files/h5/, so the next start finds the
                // new index.html.
                case 103:
                    Log.d(TAG, "解压成功...打开网页");
                    Log.d(TAG, "更新版本："+body);
                    view_download_msg.setText("新版本安装完成，请重新启动软件");
                    view_inapp.setVisibility(View.VISIBLE);
                    MMKV kv = MMKV.defaultMMKV();
                    // Storing the version here means later checks compare the server number
                    // against it, so the same package is not fetched again.
                    float next_version = Float.parseFloat(body);
                    kv.encode("app_version", next_version);
                    Log.d(TAG, "更新版本："+next_version);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.e(TAG, "进入主页面222");

        // A missing key reads as 0.0, so the first launch stores 1.5; a server version of 1.6 then
        // triggers an update, while 1.5 does not.
        MMKV kv = MMKV.defaultMMKV();
        float check_version = kv.getFloat("app_version", 0.0f);
        if (check_version < 1.0f) {
            Log.e(TAG, "赋值版本0");
            kv.encode("app_version", 1.5f);
        }

        //初始化服务
        Intent intent=new Intent(this,MyService.class);
        // MyService schedules its own delayed notification when it is created.
        startService(intent);


        //获取缓存首页地址
        String path_index = getApplication().getFilesDir().getAbsolutePath() + "/h5/index.html";
        localUrl = "file://"+getApplication().getFilesDir().getAbsolutePath() + "/h5/index.html";
        layout_download = findViewById(R.id.layout_download);
        layout_download.setVisibility(View.GONE);

        layout_priv = findViewById(R.id.layout_priv);
        layout_priv.setVisibility(View.GONE);

        view_download_msg = findViewById(R.id.view_download_msg);
        view_new_version = findViewById(R.id.view_new_version);
        view_inapp = findViewById(R.id.view_inapp);
        view_yes = findViewById(R.id.view_yes);
        view_no = findViewById(R.id.view_no);
        view_link_priv = findViewById(R.id.view_link_priv);

        view_inapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartApp();
            }
        });

        view_link_priv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://www.app-vendor.example/wap/xy.html");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });

        view_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read back by initWeb, so the privacy overlay stays hidden on later launches.
                kv.encode("priv_ok", 1);
                layout_priv.setVisibility(View.GONE);
            }
        });

        view_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining the privacy terms ends the whole process rather than only this
                // activity.
                android.os.Process.killProcess(android.os.Process.myPid());   //结束当前进程
                System.exit(0); //返回值为0代表正常退出
            }
        });

        //线程
        mainActivityThread = new MainActivityThread(handler, getApplication());
        // Started only after the views and mainActivityThread are assigned, because handler cases
        // 98 to 103 use them as soon as messages arrive.
        mainActivityThread.start();
        try
        {
            // Either branch ends in initWeb; only localUrl differs.
            File file = new File(path_index);
            // 判断文件是否存在
            if(file.exists())
            {
                Log.d(TAG, "检测到文件");
                initWeb();
            }
            else
            {
                Log.d(TAG, "未检测到文件");
                //直接打开内置网页
                localUrl = "file:///android_asset/web/index.html";
                initWeb();
            }
        }
        catch(Exception e)
        {}
    }

    /**
     * Relaunches the package's launcher activity with CLEAR_TOP, so the page loads again and picks
     * up files/h5/index.html.
     */
    public void restartApp() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Called once from onCreate after localUrl is settled; also decides whether the privacy
     * overlay covers the page.
     */
    private void initWeb() {
        //判断是否已经浏览了隐私政策
        MMKV kv = MMKV.defaultMMKV();
        int priv_ok = kv.getInt("priv_ok", 0);
        if (priv_ok == 1) {
            layout_priv.setVisibility(View.GONE);
        } else {
            layout_priv.setVisibility(View.VISIBLE);
        }

        Log.d(TAG, localUrl);
        //初始化webview
        webview = findViewById(R.id.webview);
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(webview, new LinearLayout.LayoutParams(-1, -1))
                .closeIndicator()
                .createAgentWeb()
                .ready()
                .get();
        // Pages need JavaScript both to run and to call the bridge registered below.
        mAgentWeb.getAgentWebSettings().getWebSettings().setJavaScriptEnabled(true);
        mAgentWeb.clearWebCache();
        AndroidInterface androidInterface = new AndroidInterface(mAgentWeb, this);
        // Page scripts reach AndroidInterface through the global name "android".
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", androidInterface);
        mAgentWeb.getUrlLoader().loadUrl(localUrl);
    }

    @Override
    public void onBackPressed() {
        // Lets the web view go back through its history first; the activity finishes only when
        // there is nothing left to go back to.
        if (mAgentWeb!=null && mAgentWeb.getIEventHandler().back()) {
            Log.e("返回","resume");
        } else {
            finish();
        }
    }

    //恢复运行
    @Override
    protected void onResume(){
        Log.e("视频","resume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.e("视频","pause");
        super.onPause();
    }

}
