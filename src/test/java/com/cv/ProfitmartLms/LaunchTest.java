package com.cv.ProfitmartLms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cv.ProfitmartLms.xActivities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTestCase {

    @Test
    public void launcherShowsLoginFormAndAsksForUserId() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cv.ProfitmartLms");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        EditText userId = splash.findViewById(R.id.userIdEt);
        EditText password = splash.findViewById(R.id.passwordEt);
        assertTrue(userId.isShown() && password.isShown());

        splash.findViewById(R.id.loginBtn).performClick();
        assertTrue(dialogText().contains("Please enter user id"));
    }
}
