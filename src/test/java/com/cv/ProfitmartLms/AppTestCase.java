package com.cv.ProfitmartLms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cv.ProfitmartLms.xActivities.DashboardActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import enums.ePrefTag;
import lmsserver.LmsServer;
import pojo.LoginModel;
import retrofit.ApiRepository;
import utils.UserSession;

/** Runs the app under Robolectric against a fresh server stand-in for each test class. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static LmsServer server;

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
        xApplication.getPreference().putString(ePrefTag.BASE_URL, server.baseUrl());
        UserSession.logout();
    }

    /** Logs in through the app's login call and keeps the session, as the login screen does. */
    protected static LoginModel login(String userId, String password) throws Exception {
        JSONObject req = new JSONObject().put("userid", userId).put("password", password);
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
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** Every visible text under a view, one a line. */
    protected static String texts(View view) {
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
