/*
 * Checks that the service started at launch posts one welcome notification between about 4 and 8
 * seconds later: none after the first 4 s of running, exactly one within the next 4. That
 * notification must use a high-importance channel, carry the title and text shown, and open
 * MainActivity when tapped.
 */
package cn.zenralio.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void serviceStartedAtLaunchPostsWelcomeAfterDelay() throws Exception {
        System.setProperty("updateUrl", "http://127.0.0.1:9/download/zenralio_app_version.txt");
        Host.bindDownloadService();
        Host.start(Host.launchIntent());
        Host.startServices();
        NotificationManager manager = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs the full 4 s of wall time, since the condition never ends it early.
        Host.run(4_000, () -> false);
        assertEquals(0, shadowOf(manager).size());

        Host.run(4_000, () -> shadowOf(manager).size() > 0);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification welcome = posted.get(0);
        assertEquals("my_channel_01", welcome.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("my_channel_01").getImportance());
        assertEquals("尊敬的用户", welcome.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("欢迎您", welcome.extras.getString(Notification.EXTRA_TEXT));
        // The content intent's saved intent names the screen a tap would open.
        assertEquals(MainActivity.class.getName(),
                shadowOf(welcome.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
