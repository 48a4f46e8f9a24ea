/*
 * Drives the login screen and the dashboard under Robolectric to check the session lifecycle. A
 * good login finishes the splash screen and starts the dashboard on its new-task screen. A
 * rejected login leaves the splash open with no stored session. A stored session skips the form,
 * and the menu and back button move between screens and then close the app. Logout clears the
 * session and shows the login form again. Tests either type credentials through loginWith or call
 * the inherited login helper before building the activity they check.
 */
package com.cv.ProfitmartLms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.cv.ProfitmartLms.xActivities.DashboardActivity;
import com.cv.ProfitmartLms.xActivities.SplashActivity;
import com.cv.ProfitmartLms.xFragments.CreateTaskFragment;
import com.cv.ProfitmartLms.xFragments.SearchFragment;
import com.cv.ProfitmartLms.xFragments.UserDetailsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import utils.UserSession;

public class SessionTest extends AppTestCase {

    private SplashActivity loginWith(String userId, String password) {
        // A fresh, fully set-up splash is built on each call, so its fields start empty; callers
        // wait for the outcome before asserting, because the result is only checked after waitFor
        // or waitForDialog.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((EditText) splash.findViewById(R.id.userIdEt)).setText(userId);
        ((EditText) splash.findViewById(R.id.passwordEt)).setText(password);
        splash.findViewById(R.id.loginBtn).performClick();
        return splash;
    }

    @Test
    public void adminLogsInToTheNewTaskScreen() {
        SplashActivity splash = loginWith("admin", "admin123");
        // Finishing the splash is the signal that login succeeded, so the started intent is read
        // only after that wait.
        waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UserSession.getLrm().isAdmin());

        // The dashboard is built from the very intent the splash started, so it gets whatever that
        // intent carries.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CreateTaskFragment);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndKeepsNoSession() {
        SplashActivity splash = loginWith("admin", "wrong");
        waitForDialog("Invalid user id or password");
        // A rejected login must leave the splash open and getLrm() null, so no partial session is
        // kept.
        assertFalse(splash.isFinishing());
        assertNull(UserSession.getLrm());
    }

    @Test
    public void savedSessionSkipsTheLogin() throws Exception {
        login("staff1", "staff123");
        // With a session already stored, setup alone must finish the splash and start the
        // dashboard, with no click and no wait.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        assertEquals(DashboardActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuOpensAScreenAndBackReturnsHomeThenCloses() throws Exception {
        login("admin", "admin123");
        DashboardActivity dashboard = dashboard().get();
        openThenBackHome(dashboard, R.id.menu_user_details, UserDetailsFragment.class);   // sent home by BaseActivity
        openThenBackHome(dashboard, R.id.menu_search, SearchFragment.class);             // popped off the back stack

        // After both round trips the dashboard is back on its home screen, so this back press must
        // finish the activity instead of switching screens.
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() throws Exception {
        login("admin", "admin123");
        DashboardActivity dashboard = dashboard().get();
        dashboard.onMenuItemClick(new RoboMenuItem(R.id.menu_logout));
        // Both the cleared session and the finishing dashboard are checked without any wait, so
        // logout must do both during the click itself.
        assertNull(UserSession.getLrm());
        assertTrue(dashboard.isFinishing());
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // Launching the splash from the logout intent must show the login button and stay open,
        // since no session is left to skip it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        assertNotNull(splash.findViewById(R.id.loginBtn));
        assertFalse(splash.isFinishing());
    }

    /** Opens the menu item's screen, then goes back to the new-task screen without closing the app. */
    private static void openThenBackHome(DashboardActivity dashboard, int menuId, Class<? extends Fragment> screen) {
        dashboard.onMenuItemClick(new RoboMenuItem(menuId));
        // idle() lets the fragment transaction run before the container is inspected; without it
        // the old fragment would still be found.
        idle();
        assertTrue(screen.isInstance(current(dashboard)));
        dashboard.onBackPressed();
        idle();
        assertTrue(current(dashboard) instanceof CreateTaskFragment);
        assertFalse(dashboard.isFinishing());
    }

    private static Fragment current(DashboardActivity dashboard) {
        // Returns the fragment now in the container, or null when none is attached.
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
