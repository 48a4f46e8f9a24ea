package com.cv.ProfitmartLms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cv.ProfitmartLms.xActivities.DashboardActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import enums.ePrefTag;
import lmsserver.LmsServer;
import pojo.LoginModel;
import retrofit.ApiRepository;
import utils.UserSession;

/** Runs the app under Robolectric against a fresh server stand-in for each test class. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * One server per test class, shared by all its tests. Port 0 lets the system choose a free
     * port.
     */
    protected static LmsServer server;
    private static HttpServer broken;

    @BeforeClass
    public static void startServer() {
        server = LmsServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        // Every test starts pointed at the shared server with no session, whatever the previous
        // test changed.
        xApplication.getPreference().putString(ePrefTag.BASE_URL, server.baseUrl());
        UserSession.logout();
    }

    @After
    public void stopBrokenServer() {
        // A server from answerEveryCall lives for one test only.
        if (broken != null)
            broken.stop(0);
        broken = null;
    }

    /** Points the app at a server of this machine that answers every call with this HTTP code and body. */
    protected static void answerEveryCall(int code, String body) throws IOException {
        broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count of the UTF-8 body, not its character count.
            ex.sendResponseHeaders(code, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        broken.start();
        pointAt(broken.getAddress().getPort());
    }

    /** Points the app at a port of this machine where nothing listens, so that every call fails. */
    protected static void failEveryCall() throws IOException {
        // The socket is closed before any call is made, so nothing listens on that port
        // afterwards.
        try (ServerSocket free = new ServerSocket(0)) {
            pointAt(free.getLocalPort());
        }
    }

    protected static void pointAt(int port) {
        xApplication.getPreference().putString(ePrefTag.BASE_URL, "http://127.0.0.1:" + port + "/");
    }

    /** Whether a progress dialog is still on the screen. */
    protected static boolean progressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof ProgressDialog && dialog.isShowing())
                return true;
        return false;
    }

    /**
     * Scrolls down to the list's end, where its next page is asked for, and waits for the failure's message; the
     * progress row must be gone. Leaves the list a little short of its end, so that a scroll down asks again.
     */
    protected static void nextPageFails(RecyclerView rows, String message) {
        // The count is taken before scrolling. The progress row added while loading must be gone
        // again after the failure.
        int count = rows.getAdapter().getItemCount();
        rows.scrollBy(0, 100000);
        idle();
        // Runs posted work that waits up to a second, so the delayed page request goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForDialog(message);
        idle();
        assertEquals("rows without the progress row", count, rows.getAdapter().getItemCount());
        // Scrolling 100 px back up lets the next scroll down reach the end and ask again.
        rows.scrollBy(0, -100);
    }

    /** Logs in through the app's login call and keeps the session, as the login screen does. */
    protected static LoginModel login(String userId, String password) throws Exception {
        JSONObject req = new JSONObject().put("userid", userId).put("password", password);
        // The call runs synchronously on the test thread, without the main looper.
        JSONObject answer = new JSONObject(ApiRepository.login(req).execute().body().string());
        LoginModel model = new LoginModel(answer.getJSONObject("data"));
        UserSession.setLrm(model);
        return model;
    }

    protected static ActivityController<DashboardActivity> dashboard() {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        idle();
        return controller;
    }

    /** Lets the main looper run what the server's answers posted, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // At most 200 rounds of 20 ms, about 4 seconds, then the test fails with "timed out".
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void idle() {
        // A fixed 10 rounds, about 200 ms, give background answers time to arrive and their posted
        // work time to run.
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts of the dialog shown last, or "" when none is showing. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    protected static void waitForDialog(String text) {
        waitFor(() -> dialogText().contains(text));
        // The dialog is dismissed so that a later waitForDialog cannot match it again.
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Every visible text under a view, one a line. */
    protected static String texts(View view) {
        // Gone or invisible views add nothing, so the result holds only what the user could see.
        if (view.getVisibility() != View.VISIBLE)
            return "";
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView)
            sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }
}
