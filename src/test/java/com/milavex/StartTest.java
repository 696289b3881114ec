/*
 * Drives the app's launch flow: the consent dialog in Load, the agreement pages it links to, and
 * the routes from Load, UseBanner and Banner to login, Loading, AddUser or Mainlogin. State passes
 * through shared preferences ("isRead", "version", "usernum") and the backend's banner list, which
 * tests set before starting an activity and read afterwards. Each route is checked by the class
 * name in the next started Intent. awaitRouted advances the main looper clock so that delayed
 * navigation fires.
 */
package com.milavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavex.Accountandpassword.MainActivity;
import com.milavex.baby.AddUser;
import com.milavex.baby.Banner;
import com.milavex.baby.Load;
import com.milavex.baby.Loading;
import com.milavex.baby.Mainlogin;
import com.milavex.baby.R;
import com.milavex.baby.UseBanner;
import com.milavex.base.WebActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** The start job: privacy consent and its pages, banners, and the routes from Load, the guide and the carousel. */
public class StartTest extends AppTestBase {

    /** Waits, letting timers run, for the next activity that the app starts. */
    private Intent awaitRouted() {
        // A one-element array lets the lambda keep the Intent it found, because captured locals
        // must be effectively final.
        Intent[] next = new Intent[1];
        await(() -> {
            // Each poll moves the looper clock forward 500 ms, so starts that are posted with a
            // delay run inside the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // getNextStartedActivity removes the Intent it returns, so it is stored in the same
            // step that ends the wait.
            return (next[0] = shadowOf(app()).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    private void assertRoute(Class<? extends Activity> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /**
     * These are the expected banner URLs, in this order: the backend's file names as absolute URLs
     * under its origin.
     */
    private List<String> standInBanners() {
        return Arrays.asList(backend.origin() + "/files/banner1.png", backend.origin() + "/files/banner2.png",
                backend.origin() + "/files/banner3.png");
    }

    @Test
    public void firstStartAsksConsentThenFetchesBannersAndOpensTheGuide() {
        start(Load.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // isRead stays false until the user agrees.
        assertFalse(prefs().getBoolean("isRead", false));

        // Agreeing closes the dialog and stores isRead. The route to UseBanner then carries the
        // banner list, and version is stored as "1.0".
        dialog.findViewById(R.id.agreeTv).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(prefs().getBoolean("isRead", false));
        Intent guide = awaitRouted();
        assertRoute(UseBanner.class, guide);
        assertEquals(standInBanners(), guide.getStringArrayListExtra("banner"));
        assertEquals("1.0", prefs().getString("version", null));
    }

    @Test
    public void privacyLinksOpenTheStandInsServiceAndPrivacyPages() {
        start(Load.class);
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.contentTv);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // getSpans does not promise text order, so the links are sorted by start offset to line up
        // with the pages and titles arrays.
        Arrays.sort(links, Comparator.comparingInt(text::getSpanStart));
        String[] pages = {"/fwxy.html", "/ysxy.html", "/fwxy.html", "/ysxy.html"};
        String[] titles = {"服务协议", "隐私政策", "服务协议", "隐私政策"};
        assertEquals(4, links.length);
        // Each link starts a WebActivity, which is opened, checked and closed before the next link
        // is clicked.
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(content);
            Intent intent = awaitStarted();
            assertRoute(WebActivity.class, intent);
            assertEquals(backend.origin() + pages[i], intent.getStringExtra("url"));
            WebActivity web = start(WebActivity.class, intent);
            assertEquals(titles[i], text(web.getWindow().getDecorView(), R.id.titleTv));
            assertEquals(backend.origin() + pages[i], shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
            web.onBackPressed(); // no page to go back to: the key leaves the screen
            assertTrue(web.isFinishing());
        }
    }

    @Test
    public void loadRoutesBySessionAndBanners() {
        // With consent and version already set there is no dialog, and with no session Load routes
        // to login.
        prefs().edit().putBoolean("isRead", true).putString("version", "1.0").commit();
        start(Load.class);
        assertRoute(MainActivity.class, awaitRouted());

        loggedIn();
        start(Load.class);
        Intent carousel = awaitRouted();
        assertRoute(Banner.class, carousel);
        assertEquals(standInBanners(), carousel.getStringArrayListExtra("banner"));

        // With no banner file names, Load routes to Loading. The finally block restores the three
        // files for later tests.
        backend.setBanners(2);
        try {
            start(Load.class);
            assertRoute(Loading.class, awaitRouted());
        } finally {
            backend.setBanners(2, "banner1.png", "banner2.png", "banner3.png");
        }
    }

    @Test
    public void loadGoesOnWhenTheBannersAreNotGiven() throws Exception {
        // The server from answering replies 200 with code 3001 instead of banners, and Load must
        // still route to login. It is stopped in finally even when an assertion fails.
        HttpServer refusing = answering(200, "{\"code\":\"3001\",\"message\":\"暂无广告\"}");
        try {
            prefs().edit().putBoolean("isRead", true).putString("version", "1.0").commit();
            start(Load.class);
            assertRoute(MainActivity.class, awaitRouted());
        } finally {
            refusing.stop(0);
        }
    }

    @Test
    public void guideButtonsRouteBySessionAndBanners() {
        Intent withBanners = new Intent(app(), UseBanner.class).putStringArrayListExtra("banner", new ArrayList<>(standInBanners()));
        Activity guide = start(UseBanner.class, withBanners);
        // Without a session, skip leads to login.
        click(guide, R.id.skip);
        assertRoute(MainActivity.class, awaitStarted());

        loggedIn();
        guide = start(UseBanner.class, withBanners);
        // After login the enter button is shown, and it hands the same banner list to the
        // carousel.
        assertTrue(guide.findViewById(R.id.enter).isShown());
        click(guide, R.id.enter);
        Intent carousel = awaitStarted();
        assertRoute(Banner.class, carousel);
        assertEquals(standInBanners(), carousel.getStringArrayListExtra("banner"));

        // With an empty banner list, the gg button leads straight to Loading.
        guide = start(UseBanner.class, new Intent(app(), UseBanner.class).putStringArrayListExtra("banner", new ArrayList<>()));
        click(guide, R.id.gg);
        assertRoute(Loading.class, awaitStarted());
    }

    @Test
    public void carouselShowsStandInImagesAndSkipRoutesByBabyCount() {
        String token = loggedIn()[2];
        Intent intent = new Intent(app(), Banner.class).putStringArrayListExtra("banner", new ArrayList<>(standInBanners()));
        Banner carousel = start(Banner.class, intent);
        ImageView page = (ImageView) ((ViewGroup) carousel.findViewById(R.id.banner)).getChildAt(0);
        // Waits until the first page's image has been loaded from the backend.
        await(() -> page.getDrawable() != null);

        click(carousel, R.id.skip);
        Intent loading = awaitStarted();
        assertRoute(Loading.class, loading);
        // By the time Loading's Intent has been started, usernum already holds the account's baby
        // count, 0 here, so Loading routes to AddUser.
        assertEquals(0, prefs().getInt("usernum", -1));
        start(Loading.class, loading);
        assertRoute(AddUser.class, awaitStarted());

        addBaby(token, "小明", "1");
        // usernum is reset to 0 so that the value 1 read afterwards must come from the new baby.
        prefs().edit().putInt("usernum", 0).commit();
        carousel = start(Banner.class, intent);
        click(carousel, R.id.gg);
        loading = awaitStarted();
        assertEquals(1, prefs().getInt("usernum", -1));
        start(Loading.class, loading);
        assertRoute(Mainlogin.class, awaitStarted());
    }
}
