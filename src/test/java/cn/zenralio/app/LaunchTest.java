/*
 * Checks the launcher screen's start-up state: the built-in page with the "android" object, the
 * consent overlay, the stored version and the started service. Other tests cover the consent
 * choice and privacy link, the back key against page history, and the debug check. Before each,
 * the update check is pointed at the local host and the download service is bound.
 */
package cn.zenralio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void noUpdateServer() {
        // The update address points at the local host, so no test here reaches a remote server.
        System.setProperty("updateUrl", "http://127.0.0.1:9/download/zenralio_app_version.txt");
        Host.bindDownloadService();
    }

    /**
     * Relies on the WebView being the first child of the webview container.
     */
    static WebView webView(Activity screen) {
        return (WebView) ((ViewGroup) screen.findViewById(R.id.webview)).getChildAt(0);
    }

    @Test
    public void firstLaunchShowsBuiltInPageWithConsentAndStartsService() throws Exception {
        Activity screen = Host.start(Host.launchIntent());

        assertEquals("file:///android_asset/web/index.html", shadowOf(webView(screen)).getLastLoadedUrl());
        assertTrue(shadowOf(webView(screen)).getJavascriptInterface("android") instanceof AndroidInterface);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_priv).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.layout_download).getVisibility());
        // The first launch stores 1.5 as the installed version.
        assertEquals(1.5f, MMKV.defaultMMKV().getFloat("app_version", 0f), 0f);
        // The start request is only recorded here; the service is not created.
        assertEquals(MyService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void consentIsKeptAndPrivacyLinkOpensBrowser() throws Exception {
        Activity screen = Host.start(Host.launchIntent());

        screen.findViewById(R.id.view_link_priv).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.app-vendor.example/wap/xy.html", link.getDataString());

        screen.findViewById(R.id.view_yes).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.layout_priv).getVisibility());
        // Consent is kept as 1 under priv_ok, which the second start reads to keep the overlay
        // hidden.
        assertEquals(1, MMKV.defaultMMKV().getInt("priv_ok", 0));

        Activity again = Host.start(Host.launchIntent());
        assertEquals(View.GONE, again.findViewById(R.id.layout_priv).getVisibility());
    }

    @Test
    public void backGoesBackInHistoryThenCloses() throws Exception {
        Activity screen = Host.start(Host.launchIntent());
        // The page history is faked: the first back press goes back a page and keeps the screen
        // open.
        shadowOf(webView(screen)).setCanGoBack(true);

        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals(1, shadowOf(webView(screen)).getGoBackInvocations());

        shadowOf(webView(screen)).setCanGoBack(false);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void isDebugVersionFollowsDebuggableFlag() {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        // Robolectric's app info starts without the debuggable flag; setting it on the same object
        // flips the result.
        assertFalse(MainActivityThread.isDebugVersion(RuntimeEnvironment.getApplication()));
        info.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(MainActivityThread.isDebugVersion(RuntimeEnvironment.getApplication()));
    }
}
