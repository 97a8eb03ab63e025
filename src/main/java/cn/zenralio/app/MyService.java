/*
 * Started service that, about five seconds after it is created, posts one notification which opens
 * MainActivity when tapped. onCreate schedules a single TimerTask that calls CreateInform on the
 * Timer's thread, and onDestroy cancels the timer. CreateInform registers the channel on Android
 * 8.0 and later, then builds and posts the notification.
 */
package cn.zenralio.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.Timer;
import java.util.TimerTask;

public class MyService extends Service {
    Context context;
    Timer timer;

    public MyService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always fails, so the service can only be used through startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context=getApplicationContext();
        System.out.println("创建通知");
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                System.out.println("延时：定时任务u");
                CreateInform();
            }
        };
        //首先创建一个Timer对象 然后使用schedule方法进行定时器设置 第一个参数为定时器任务 第二个参数为多久后起动
        timer = new Timer();
        // One-shot delay in milliseconds; schedule without a period runs the task only once.
        timer.schedule(task, 5000);
    }

    @Override
    public void onDestroy() {
        // Stops the task if the service ends before the five seconds have passed.
        timer.cancel();
        super.onDestroy();
    }

    public void CreateInform()
    {
        NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android 8.0; on those versions a notification is shown only if its
        // channel id has been registered.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            System.out.println("创建通知级别");
            //第一个参数是频道id  第二个参数是频道名  第三个参数是重要程度
            NotificationChannel channel = new NotificationChannel("my_channel_01", "call", NotificationManager.IMPORTANCE_HIGH);

            //下面属性也可以自己设置
            channel.enableLights(true);

            // Registering a channel with an id that already exists does not create a second one,
            // so repeated calls here are harmless.
            notifyManager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(context, MainActivity.class);
        // 设置通知点击意图为一个PendingIntent
        int REQUEST_CODE = 0;
        // Flags of 0 make a plain PendingIntent; tapping the notification starts MainActivity.
        PendingIntent pi = PendingIntent.getActivity(context, REQUEST_CODE, intent, 0);

        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/raw/dd");

        // Uses the channel id registered above, and the fixed notification id 1 makes a later post
        // replace this one instead of adding another.
        Notification notification = new NotificationCompat.Builder(context,"my_channel_01" )
                .setContentTitle("尊敬的用户")
                .setContentText("欢迎您")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setContentIntent(pi)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(uri)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .build();
        // 显示通知
        notifyManager.notify(1, notification);
    }
}
