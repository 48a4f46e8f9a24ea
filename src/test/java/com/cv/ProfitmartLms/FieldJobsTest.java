/*
 * Exercises the dashboard's field-work screens end to end under Robolectric, against the LmsServer
 * that AppTestCase starts. It covers attendance login and logout with location and calendar marks,
 * and the inactive-clients list with paging, dialling and an empty state. It also covers the refer
 * card stack with swiping, sharing and an encrypted referrer in its link, push notifications and
 * the About screen. Each test logs in through the real API, opens a screen through the dashboard's
 * menu handler and pumps the main looper with the AppTestCase helpers. Failures are forced by
 * pointing the base URL at a closed port or at a server answering 500, then back with
 * pointAt(server.port()).
 */
package com.cv.ProfitmartLms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cv.ProfitmartLms.fcm.NotificationService;
import com.cv.ProfitmartLms.xActivities.DashboardActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import enums.ePrefTag;
import lmsserver.LmsServer;
import retrofit.ApiRepository;
import utils.UserSession;

public class FieldJobsTest extends AppTestCase {

    @Before
    public void forgetSharedFileRoots() throws Exception {
        // FileProvider keeps its roots in a static map, with the data folder of the test that shared first
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reuses the given dashboard or builds a new one. The menu click goes through the same
     * onMenuItemClick a real tap calls, and idle lets the posted fragment work and any server
     * answers run.
     */
    private static DashboardActivity open(DashboardActivity activity, int menuId) {
        activity = activity != null ? activity : dashboard().get();
        activity.onMenuItemClick(new RoboMenuItem(menuId));
        idle();
        return activity;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls see started
     * activities in order, one per click.
     */
    private static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Advances the main looper's clock and runs delayed posts due within that time without real
     * waiting. idle instead sleeps in real time so that network threads can answer.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** "day:full" or "day:half" for each calendar cell that shows an attendance icon. */
    private static Set<String> marks(View v, Set<String> out) {
        // A cell is found by the calendar library's dayIcon id, and its day number by the sibling
        // dayLabel under the same parent. An icon built from neither drawable is reported by its
        // resource id, so a failed assertion shows what was drawn.
        if (v.getId() == com.applandeo.materialcalendarview.R.id.dayIcon && ((ImageView) v).getDrawable() != null) {
            int res = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
            out.add(((TextView) ((View) v.getParent()).findViewById(com.applandeo.materialcalendarview.R.id.dayLabel)).getText()
                    + (res == R.drawable.full_present ? ":full" : res == R.drawable.half_present ? ":half" : ":" + res));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            marks(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /**
     * Grants both location permissions, enables GPS and sets a last known fix. The attendance test
     * later expects these coordinates on the server as "latitude, longitude".
     */
    private static void locationOn() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(11.0168);
        fix.setLongitude(76.9558);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void attendanceLogsInAndOutWithTheLocationAndMarksTheCalendar() throws Exception {
        login("staff1", "staff123");
        locationOn();

        DashboardActivity activity = open(null, R.id.menu_attendance);
        TextView button = activity.findViewById(R.id.updateAttendance);
        View calendar = activity.findViewById(R.id.calView);
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // The "Login" text means nothing is recorded for today, so the calendar must start with no
        // marks.
        waitFor(() -> button.isShown() && "Login".contentEquals(button.getText()));
        assertTrue(marks(calendar, new TreeSet<>()).isEmpty());

        button.performClick();
        waitFor(() -> button.isShown() && "Logout".contentEquals(button.getText()));
        waitFor(() -> marks(calendar, new TreeSet<>()).equals(Set.of(today + ":full")));

        button.performClick();
        // Tag "2" marks a finished day, in which the button no longer has a click listener.
        waitFor(() -> button.isShown() && "2".equals(button.getTag()));
        assertTrue(texts(activity.findViewById(R.id.container)).contains("You have successfully logged out."));
        assertFalse(button.hasOnClickListeners());
        // logged out within hours of logging in: a half day
        waitFor(() -> marks(calendar, new TreeSet<>()).equals(Set.of(today + ":half")));
        // Reads LmsServer's private attendance map, keyed by user id and then by day, and takes
        // the only day record staff1 has. Both the in and out locations must carry the fix set by
        // locationOn.
        Object day = ((Map<?, Map<?, ?>>) field(LmsServer.class, "attendance").get(server)).get("staff1").values().iterator().next();
        assertEquals("11.0168, 76.9558", field(day.getClass(), "inloc").get(day));
        assertEquals("11.0168, 76.9558", field(day.getClass(), "outloc").get(day));
    }

    /**
     * Sets the day's state directly on the server with updateAttendance, using logintag "0" and
     * then "1", and reopens the screen each time in the same activity. State "0" must show Logout
     * with tag "1" and a listener. State "1" must show tag "2" and no listener.
     */
    @Test
    public void attendanceButtonFollowsTheDayStateOnTheServer() throws Exception {
        login("manager1", "manager123");
        JSONObject req = new JSONObject().put("userid", "manager1").put("location", "x");
        DashboardActivity activity = null;
        for (String state : new String[]{"0", "1"}) {
            assertTrue(ApiRepository.updateAttendance(req.put("logintag", state)).execute().body().string().contains("success"));
            activity = open(activity, R.id.menu_attendance);
            TextView button = activity.findViewById(R.id.updateAttendance);
            waitFor(button::isShown);
            if (state.equals("0")) {
                // logged in: the button logs out
                assertEquals("Logout", button.getText().toString());
                assertEquals("1", button.getTag());
                assertTrue(button.hasOnClickListeners());
                assertTrue(texts(activity.findViewById(R.id.container)).contains("Don't forget to logout"));
            } else {
                // logged out: the day is done, the button does nothing
                assertFalse(button.hasOnClickListeners());
                assertEquals("2", button.getTag());
            }
        }
    }

    @Test
    public void attendanceCallsThatFailStopTheProgressSaySoAndLetTheUserRetry() throws Exception {
        login("admin", "admin123");
        locationOn();
        DashboardActivity activity = dashboard().get();
        // Failure starts only after the dashboard is built, so only the attendance load fails. Its
        // "Opps!" dialog must come with the progress bar hidden.
        failEveryCall();
        open(activity, R.id.menu_attendance);
        waitForDialog("Opps!");
        assertFalse(activity.findViewById(R.id.progressBar).isShown());

        pointAt(server.port());
        open(activity, R.id.menu_attendance);
        TextView button = activity.findViewById(R.id.updateAttendance);
        waitFor(() -> button.isShown() && "Login".contentEquals(button.getText()));
        failEveryCall();
        button.performClick();
        waitForDialog("Opps!");
        // An HTTP 500 reaches the failed-response branch instead of the transport failure. Neither
        // failed click may change the button, and a third click against the real server must log
        // in.
        answerEveryCall(500, "{}");
        button.performClick();
        waitForDialog("Failed Response");
        assertTrue(button.isShown() && "Login".contentEquals(button.getText()));
        pointAt(server.port());
        button.performClick();
        waitFor(() -> button.isShown() && "Logout".contentEquals(button.getText()));
    }

    @Test
    public void inactiveClientsListPagesDialsAndShowsNoData() throws Exception {
        login("admin", "admin123");
        DashboardActivity activity = open(null, R.id.menu_inactive_clients);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The first page holds 10 rows, and the first row must show the client's name, code,
        // amounts, date and mobile number.
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        String first = texts(list.getChildAt(0));
        for (String s : new String[]{"Anand Krishnan", "PM1001", "1523.50", "24500.00", "12 Jan 2021", "9876500001"})
            assertTrue(first, first.contains(s));

        // Each failed page request must leave 10 rows and no progress row. nextPageFails scrolls
        // back a little so that the next scroll down asks again.
        failEveryCall();
        nextPageFails(list, "Opps!");
        answerEveryCall(500, "{}");
        nextPageFails(list, "Failed Response");
        pointAt(server.port());
        // idleFor(1000) runs the delayed page request. The second page adds 2 rows, for 12 in all,
        // and the last must be the expected client.
        list.scrollBy(0, 100000);
        idle();
        idleFor(1000);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(11);
        idle();
        assertTrue(texts(list).contains("Lakshmi Narayanan"));

        // The client at position 4 has no mobile number, so its call button is hidden.
        list.scrollToPosition(4);
        idle();
        View noMobile = list.getLayoutManager().findViewByPosition(4);
        assertTrue(texts(noMobile).contains("Elango M") && !noMobile.findViewById(R.id.callToClient).isShown());
        // the first call asks the permission, then dials
        list.scrollToPosition(0);
        idle();
        // The first tap only requests CALL_PHONE. Granting it and reporting result 0, the granted
        // code, under the activity's request code must start ACTION_CALL to the first row's
        // number.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.callToClient).performClick();
        String[] perm = {Manifest.permission.CALL_PHONE};
        assertEquals(perm[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(perm);
        activity.onRequestPermissionsResult(activity.REQUEST_CODE_PERMISSION, perm, new int[]{0});
        assertEquals(new Intent(Intent.ACTION_CALL, Uri.parse("tel:9876500001")).toUri(0), started().toUri(0));

        // Swaps the server's inactive clients for an empty array to reach the no-data layout.
        // finally restores them because the static server is shared by every test in this class.
        Field clients = field(LmsServer.class, "inactiveClients");
        Object seeded = clients.get(server);
        clients.set(server, new JsonArray());
        try {
            UserSession.logout();
            login("admin", "admin123");
            open(activity, R.id.menu_inactive_clients);
            waitFor(() -> activity.findViewById(R.id.nodataLayout).isShown());
            assertFalse(activity.findViewById(R.id.recyclerView).isShown());
        } finally {
            clients.set(server, seeded);
        }
    }

    /**
     * Presses at the centre, moves in ten 10 ms steps across share of the width, then releases.
     * For example, width 1000 and share -0.6 move left 60 pixels per step, 600 in all; a negative
     * share swipes left.
     */
    private static void swipe(RecyclerView stack, float share) {
        long t = SystemClock.uptimeMillis();
        float x = stack.getWidth() / 2f, y = stack.getHeight() / 2f, dx = stack.getWidth() * share;
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            stack.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    @Test
    public void referCardsSwipeOpenAndShare() throws Exception {
        // With SHARE_HELP true the share tip must appear once the card count shows. idleFor(500)
        // lets its delayed post run.
        xApplication.getPreference().putBoolean(ePrefTag.SHARE_HELP, true);
        login("staff1", "staff123");
        DashboardActivity activity = open(null, R.id.menu_refer);
        TextView count = activity.findViewById(R.id.cardCount);
        RecyclerView stack = activity.findViewById(R.id.cardStack);
        waitFor(() -> "1/3".contentEquals(count.getText()));
        idleFor(500);
        PopupWindow tip = shadowOf(app()).getLatestPopupWindow();
        assertTrue(tip.isShowing() && texts(tip.getContentView()).contains("To refer link through Whatsapp"));
        tip.dismiss();

        View card = stack.getLayoutManager().findViewByPosition(0);
        assertTrue(texts(card).contains("Open a Demat Account"));
        ImageView image = card.findViewById(R.id.imagefile);
        // The card image loads on another thread. Each of up to 100 rounds advances the looper
        // clock and sleeps in real time until a bitmap is set.
        for (int i = 0; i < 100 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            idleFor(100);
            Thread.sleep(20);
        }
        assertTrue(image.getDrawable() instanceof BitmapDrawable);

        card.findViewById(R.id.fab).performClick();
        assertEquals(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/open-account")).toUri(0), started().toUri(0));

        // Buttons and package names are paired by index. Each share must be an ACTION_SEND of a
        // PNG to that package. Its text must be the card title, then the link with type, the
        // user's branch and an fr parameter. Its stream must be a content URI.
        int[] buttons = {R.id.whatsapp, R.id.facebook, R.id.instagram, R.id.linkedin, R.id.printerest, R.id.twitter};
        String[] apps = {"com.whatsapp", "com.facebook.katana", "com.instagram.android", "com.linkedin.android", "com.pinterest", "com.twitter.android"};
        for (int i = 0; i < buttons.length; i++) {
            card.findViewById(buttons[i]).performClick();
            Intent share = started();
            assertEquals(Intent.ACTION_SEND + " " + apps[i] + " image/png", share.getAction() + " " + share.getPackage() + " " + share.getType());
            String[] text = share.getStringExtra(Intent.EXTRA_TEXT).split("\n");
            assertEquals("Open a Demat Account", text[0]);
            assertTrue(text[1], text[1].startsWith("https://example.com/open-account?type=2&branch=Coimbatore&fr="));
            assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        }

        // Swipes in either direction advance the counter: left goes 1 to 2 and right goes 2 to 3.
        // Swiping the last card away brings back 1/3 after half a second.
        swipe(stack, -0.6f);
        assertEquals("2/3", count.getText().toString());
        assertTrue(texts(stack.getLayoutManager().findViewByPosition(1)).contains("Invest in Mutual Funds"));
        swipe(stack, 0.6f);
        assertEquals("3/3", count.getText().toString());
        swipe(stack, -0.6f);
        idleFor(500);
        idle();
        assertEquals("1/3", count.getText().toString());

        // the help shows once
        open(activity, R.id.menu_refer);
        waitFor(() -> "1/3".contentEquals(((TextView) activity.findViewById(R.id.cardCount)).getText()));
        idleFor(500);
        // The tip from the first visit must still be the latest popup and closed, so reopening
        // showed no new one.
        assertTrue(shadowOf(app()).getLatestPopupWindow() == tip && !tip.isShowing());
    }

    @Test
    public void leavingTheReferScreenBeforeItsLateWorkIsHarmless() throws Exception {
        // SHARE_HELP false keeps the share tip from showing during this test.
        xApplication.getPreference().putBoolean(ePrefTag.SHARE_HELP, false);
        login("staff1", "staff123");
        DashboardActivity activity = open(null, R.id.menu_refer);
        RecyclerView stack = activity.findViewById(R.id.cardStack);
        waitFor(() -> "1/3".contentEquals(((TextView) activity.findViewById(R.id.cardCount)).getText()));
        for (int i = 0; i < 3; i++)
            swipe(stack, -0.6f);   // the last card gone: the stack starts again half a second later
        // leaveFor runs the transaction at once, so the refer screen is gone before its
        // half-second restart comes due. idleFor(500) then runs that restart after the screen has
        // left.
        leaveFor(activity, R.id.menu_aboutus);
        idleFor(500);

        failEveryCall();
        leaveFor(activity, R.id.menu_refer);   // its cards' request fails once the screen is gone
        leaveFor(activity, R.id.menu_aboutus);
        idle();
        // The test passes if the late work and the failed request leave the About screen showing
        // without a crash.
        assertTrue(activity.findViewById(R.id.versionTv).isShown());
    }

    /** Opens the menu item's screen at once, before anything else the main thread has waiting. */
    private static void leaveFor(DashboardActivity activity, int menuId) {
        activity.onMenuItemClick(new RoboMenuItem(menuId));
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void referralLinkCarriesTypeBranchAndEncryptedReferrer() throws Exception {
        login("admin", "admin123");
        RecyclerView stack = open(null, R.id.menu_refer).findViewById(R.id.cardStack);
        waitFor(() -> stack.getLayoutManager().findViewByPosition(0) != null);
        View card = stack.getLayoutManager().findViewByPosition(0);
        Set<String> referrers = new TreeSet<>();
        // Selects type 1 and then type 2 on the card and shares each through the twitter button.
        // Everything after "fr=" is set aside before comparing the link's fixed part.
        for (int type = 1; type <= 2; type++) {
            card.findViewById(type == 1 ? R.id.type1 : R.id.type2).performClick();
            card.findViewById(R.id.twitter).performClick();
            String link = started().getStringExtra(Intent.EXTRA_TEXT).split("\n")[1];
            Uri uri = Uri.parse(link);
            assertEquals("https://example.com/open-account?type=" + type + "&branch=Chennai&fr=", link.replaceFirst("fr=.*", "fr="));
            // the referrer decrypts back with the app's key; the IV leads the URL-safe Base64
            byte[] all = Base64.getUrlDecoder().decode(uri.getQueryParameter("fr"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("PmLms#Refer@2019".getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(Arrays.copyOf(all, 16)));
            assertEquals("admin", new String(cipher.doFinal(Arrays.copyOfRange(all, 16, all.length)), StandardCharsets.UTF_8));
            referrers.add(uri.getQueryParameter("fr"));
        }
        // Both links encrypt the same id, so they differ only because each encryption draws a new
        // random IV.
        assertEquals("a fresh IV each time", 2, referrers.size());
    }

    @Test
    public void pushMessageBecomesNotificationOpeningTheApp() {
        Bundle data = new Bundle();
        data.putString("title", "New lead");
        data.putString("body", "A lead was assigned to you");
        // onNewToken runs before the message arrives. Exactly one notification must result, with
        // the push title and body, a registered channel, and a content intent whose last saved
        // intent targets the launcher activity.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onNewToken("token");
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New lead", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A lead was assigned to you", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(nm.getNotificationChannel(n.getChannelId()) != null);
        Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(launcher.getComponent(), opens[opens.length - 1].getComponent());
    }

    @Test
    public void aboutShowsVersionAndOpensTheLink() throws Exception {
        login("staff1", "staff123");
        DashboardActivity activity = open(null, R.id.menu_aboutus);
        String version = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        // The version text must equal the package's versionName. Tapping xtremLayout must start
        // ACTION_VIEW on an http or https address.
        assertEquals(version, ((TextView) activity.findViewById(R.id.versionTv)).getText().toString());
        activity.findViewById(R.id.xtremLayout).performClick();
        Intent browse = started();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertTrue(browse.getDataString().startsWith("http"));
    }
}
