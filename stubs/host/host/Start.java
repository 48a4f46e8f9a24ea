package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cv.ProfitmartLms.xApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import enums.ePrefTag;
import lmsserver.LmsServer;

/**
 * Starts the program here: Robolectric stands in for the Android device that hosts the app.
 * It starts the server stand-in (lmsserver.LmsServer) on a free port of this machine, points the
 * app's server setting at it, opens the launcher activity named by the manifest and prints the
 * texts the screen shows. With -Dlogin=user:password it also logs in through the login form and
 * prints the screen that follows.
 */
public class Start {

    public static void main(String[] args) {
        LmsServer server = LmsServer.start(0);
        System.setProperty("lms.baseurl", server.baseUrl());
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.out.println("Failed: " + f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            xApplication.getPreference().putString(ePrefTag.BASE_URL, System.getProperty("lms.baseurl"));
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            print(activity);

            String login = System.getProperty("login", "");
            if (login.contains(":")) {
                text(activity, "userIdEt").setText(login.substring(0, login.indexOf(':')));
                text(activity, "passwordEt").setText(login.substring(login.indexOf(':') + 1));
                view(activity, "loginBtn").performClick();
                Intent next = null;
                for (int i = 0; i < 100 && next == null; i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                    next = shadowOf(activity).getNextStartedActivity();
                }
                if (next != null) {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    Activity shown = Robolectric.buildActivity(cls, next).setup().get();
                    for (int i = 0; i < 20; i++) {
                        Thread.sleep(50);
                        shadowOf(Looper.getMainLooper()).idle();
                    }
                    print(shown);
                }
            }
            if (dialogShown())
                printTexts("Dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }

        private static boolean dialogShown() {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing();
        }

        private static View view(Activity activity, String id) {
            return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
        }

        private static EditText text(Activity activity, String id) {
            return (EditText) view(activity, id);
        }

        private static void print(Activity activity) {
            printTexts(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        }

        private static void printTexts(String title, View root) {
            System.out.println("== " + title);
            walk(root);
        }

        private static void walk(View view) {
            if (view.getVisibility() != View.VISIBLE)
                return;
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                String kind = view instanceof EditText ? "[input] " : view.isClickable() ? "[button] " : "";
                CharSequence shown = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
                if (shown != null && shown.length() > 0)
                    System.out.println("  " + kind + shown);
            }
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    walk(((ViewGroup) view).getChildAt(i));
        }
    }
}
