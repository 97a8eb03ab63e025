/*
 * Prints what the app does instead of asserting it: run brings up the app, then calls step after
 * the launch and after each tap. step lets the app run, follows the activities it started, and
 * prints the visible views, new toasts and new notifications. The screen field holds the latest
 * started screen, so later taps reach it.
 */
package cn.zenralio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: stands in for the device. Starts the app as Android does (its Application, then the manifest's
 * launcher activity), taps the views named in -Dtaps (an id name, or "back" for the back key) and prints the
 * screen after each step. Run: mvn -q test -Dtest=Launch -DupdateUrl=... -Dtaps=view_yes,back
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity screen;
    /**
     * Counts already printed, so each step prints only newer toasts and notifications.
     */
    private int toasts, notifications;

    @Test
    public void run() throws Exception {
        Host.bindDownloadService();
        screen = Host.start(Host.launchIntent());
        Host.startServices();
        step("launch", 6_000);
        // An empty or absent property gives one empty entry, and view_yes,,back gives one in the
        // middle; both are skipped.
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            System.out.println("== tap " + tap);
            if (tap.equals("back")) {
                screen.onBackPressed();
            } else {
                screen.findViewById(app.getResources().getIdentifier(tap, "id", app.getPackageName())).performClick();
            }
            step(tap, 3_000);
        }
    }

    private void step(String name, long millis) throws Exception {
        Host.run(millis, () -> false);
        // A started activity with a component becomes the screen and runs as long again; one
        // without, such as a browser link, is only printed.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null) {
                System.out.println("starts " + started.getComponent().getShortClassName());
                screen = Host.start(started);
                Host.run(millis, () -> false);
            } else {
                System.out.println("opens " + started.getDataString());
            }
        }
        System.out.println("-- screen after " + name + (screen.isFinishing() ? ": closed" : ""));
        print(screen.findViewById(android.R.id.content));
        // The count only grows: with 1 printed and 3 shown, only the latest text is printed and 3
        // is kept.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (; notifications < shadowOf(manager).size(); notifications++) {
            Notification posted = shadowOf(manager).getAllNotifications().get(notifications);
            System.out.println("notification: " + posted.extras.getString(Notification.EXTRA_TITLE)
                    + " / " + posted.extras.getString(Notification.EXTRA_TEXT));
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        // WebView is a ViewGroup too, so it is tested first and shown by its URL instead of being
        // walked.
        if (view instanceof WebView) {
            System.out.println("web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView) {
            // getResourceEntryName throws for a view without an id, so each shown TextView needs
            // one.
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
