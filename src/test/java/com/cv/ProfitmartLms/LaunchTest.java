/*
 * Robolectric tests of how the app starts and how it identifies the device. The first test checks
 * that the package's launch intent resolves to SplashActivity and that its login form shows both
 * fields. It then checks that pressing login with nothing typed asks for a user id, and that back
 * finishes the activity. The second test checks that StaticMethods.getIMEI returns the Android ID
 * when the telephony service refuses the phone-state read, even though the permission is granted.
 */
package com.cv.ProfitmartLms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.cv.ProfitmartLms.xActivities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import utils.StaticMethods;

public class LaunchTest extends AppTestCase {

    @Test
    public void launcherShowsLoginFormAndAsksForUserId() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cv.ProfitmartLms");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs the activity through create, start and resume, so its views are attached
        // and isShown can report true.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        EditText userId = splash.findViewById(R.id.userIdEt);
        EditText password = splash.findViewById(R.id.passwordEt);
        assertTrue(userId.isShown() && password.isShown());

        splash.findViewById(R.id.loginBtn).performClick();
        assertTrue(dialogText().contains("Please enter user id"));
        // Dismissing the prompt leaves no dialog open before back is pressed.
        ShadowDialog.getLatestDialog().dismiss();

        splash.onBackPressed();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deviceIdIsTheAndroidIdWhenTheImeiIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // granted, yet refused, as recent Android versions refuse the IMEI to apps
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // The assertion below expects exactly this value back from getIMEI.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e9c0d2b7f4e31");
        assertEquals("5a1e9c0d2b7f4e31", StaticMethods.getIMEI());
    }
}
