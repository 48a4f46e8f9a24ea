/*
 * Shared base for the app's activities: subclasses supply a layout and a status-bar colour, and
 * this class handles window setup, a static pointer to the most recent live activity, toasts and
 * alert dialogs, slide transitions, back navigation for the dashboard, runtime permission requests
 * and the result of the location-settings screen. A permission check stores a tag and callback in
 * fields, requests the permissions, and fires the callback from onRequestPermissionsResult once
 * all are granted. The listener given to setLocationEnableListener is likewise consumed by
 * onActivityResult. latestContext is written on create and resume and cleared on destroy, so other
 * code can reach the current activity.
 */
package com.cv.ProfitmartLms.xActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cv.ProfitmartLms.R;
import com.cv.ProfitmartLms.xApplication;
import com.cv.ProfitmartLms.xFragments.AboutusFragment;
import com.cv.ProfitmartLms.xFragments.ComingSoonFragment;
import com.cv.ProfitmartLms.xFragments.CreateProductFragment;
import com.cv.ProfitmartLms.xFragments.CreateTaskFragment;
import com.cv.ProfitmartLms.xFragments.CreateUserFragment;
import com.cv.ProfitmartLms.xFragments.ReferFragment;
import com.cv.ProfitmartLms.xFragments.TaskListFragment;
import com.cv.ProfitmartLms.xFragments.UserDetailsFragment;

import retrofit.ApiClient;

import utils.gps.EnableGpsService;
import utils.gps.GPSTracker;

import xCustomViews.CustomAlertDialog;

import static utils.AppException.Print;

public abstract class BaseActivity extends AppCompatActivity {

    private final String ALERT = "Alert!";
    /**
     * Most recently created or resumed activity, shared by all subclasses; null after that
     * activity is destroyed and until another is created or resumed.
     */
    private static Context latestContext;
    /**
     * Callback and tag of the pending permission request; a new checkPermission call replaces
     * them, so only the latest request's callback can fire.
     */
    private OnPermissionAccepted _onpermission;
    private String _permissionTag = "";
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public final int REQUEST_CODE_PERMISSION = 10000;
    /**
     * True between onResume and onPause.
     */
    protected boolean mIsResumed;
    private Handler handler;
    private Runnable runnable = this::finish;
    /**
     * Fired when the user returns from location settings with RESULT_OK, then cleared.
     */
    private EnableGpsService.OnLocationEnable ole;
    private static GPSTracker _gpsTracker;

    public static Context getLatestContext() {
        return latestContext;
    }

    /**
     * Returns null when no activity is recorded; the cast holds because setLatestContext is only
     * ever given this or null from this class.
     */
    public static BaseActivity getActivity() {
        return (BaseActivity) latestContext;
    }

    private static void setLatestContext(Context latestContext) {
        BaseActivity.latestContext = latestContext;
    }

    /**
     * Set as the content view in onCreate; returning 0 skips setContentView so the subclass can
     * set its content itself.
     */
    protected abstract int getLayoutResource();

    /**
     * Colour resource ID for the status bar; 0 keeps the theme's colour.
     */
    protected abstract int getStatusbarColor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before content is set, which is why it runs
        // before super.onCreate and setContentView.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getStatusbarColor() != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // This flag lets setStatusBarColor take effect, and both only exist from Lollipop,
            // hence the version check.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(getStatusbarColor()));
        }
        super.onCreate(savedInstanceState);
        // Recording the activity here as well as in onResume makes it reachable while it is still
        // being created.
        setLatestContext(this);
        if (getLayoutResource() != 0)
            setContentView(getLayoutResource());
    }


    @Override
    protected void onResume() {
        super.onResume();
        setLatestContext(this);
        mIsResumed = true;
    }

    @Override
    protected void onPause() {
        mIsResumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clears only if this activity is still the latest, so destroying an older activity behind
        // a newer one leaves the newer reference in place.
        if (latestContext == this)
            setLatestContext(null);
        super.onDestroy();
    }

    public boolean isActivityResumed() {
        return mIsResumed;
    }

    /**
     * Uses the focused view's window token; if nothing has focus nothing is hidden, unlike the
     * forceful variant below.
     */
    public void hidesoftKeyBoard() {
        try {
            InputMethodManager imm;
            View view = this.getCurrentFocus();
            if (view != null) {
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            Print(e);
        }
    }

    public void hidesoftKeyBoardForcefully() {
        // Hides the soft keyboard, whichever view has the focus
        try {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception e) {
            Print(e);
        }
    }

    public void showToast(int resId) {
        showToast(getResources().getString(resId));
    }

    public void showToast(String msg) {
        // Posted to the UI thread so background callbacks can call it; concatenating with "" turns
        // a null message into the text "null" instead of throwing.
        runOnUiThread(() -> Toast.makeText(BaseActivity.this, "" + msg, Toast.LENGTH_SHORT).show());
    }

    public void showSnakebar(int resId) {
        try {
            showSnakebar(getResources().getString(resId));
        } catch (Exception ex) {
            Print(ex);
        }
    }

    /**
     * Delegates to showToast, so the message appears as a short toast; any exception is logged
     * rather than thrown.
     */
    public void showSnakebar(String msg) {
        try {
            showToast(msg);
        } catch (Exception ex) {
            Print(ex);
        }
    }

    public void showMsgDialog(int resId) {
        showMsgDialog(ALERT, getResources().getString(resId), false);
    }

    public void showMsgDialog(String msg) {
        showMsgDialog(ALERT, msg, false);
    }

    public void showExitDialog(int resId) {
        showMsgDialog(ALERT, getResources().getString(resId), true);
    }

    public void showMsgDialog(String title, String msg) {
        showMsgDialog(title, msg, false);
    }

    public void showExitDialog(String msg) {
        showMsgDialog(ALERT, msg, true);
    }

    /**
     * msg must be non-null because contains is called on it. Any message containing the API server
     * address, such as a raw connection error, is swapped for a generic connection message so the
     * address is not shown. For exit dialogs, pressing Okay also finishes the activity.
     */
    public void showMsgDialog(String title, String msg, final boolean isExitDialog) {
        if (msg.contains(ApiClient.API_IP))
            msg = "Could not connect to server. Please retry after sometime";
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setHeader(title);
        dialog.setBody(msg);
        dialog.setCenterIcon(R.drawable.ic_error);
        dialog.setPositiveBtn(v -> {
            dialog.dismiss();
            if (isExitDialog) {
                finish();
            }

        });
        dialog.showDialog("Okay", "");
    }

    /**
     * With true, the slide-out transition is requested before the activity finishes; with false
     * the default animation is used.
     */
    public void finish(boolean withExitAnimation) {
        if (withExitAnimation) {
            overridePendingTransitionExit();
        }
        super.finish();
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch through these overrides slides the new screen in from the right.
        super.startActivity(intent);
        overridePendingTransitionEnter();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransitionEnter();
    }

    /**
     * On the dashboard, each listed secondary fragment returns to CreateTaskFragment instead of
     * popping the stack, CreateTaskFragment itself closes the activity, and any other fragment
     * pops the back stack if it has entries, else finishes. Example: TaskListFragment shown, back
     * opens CreateTaskFragment, back again finishes. Other activities use the default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (this instanceof DashboardActivity) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.container);
            if (fragment != null) {
                if (fragment instanceof TaskListFragment || fragment instanceof UserDetailsFragment
                        || fragment instanceof ReferFragment || fragment instanceof CreateUserFragment
                        || fragment instanceof CreateProductFragment || fragment instanceof AboutusFragment
                        || fragment instanceof ComingSoonFragment) {
                    ((DashboardActivity) this).openFragment(CreateTaskFragment.newInstance());
                    return;
                } else if (fragment instanceof CreateTaskFragment) {
                    finish(false);
                    return;
                } else if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStackImmediate();
                    return;
                } else {
                    finish(false);
                }
            } else {
                finish(false);
            }
        } else
            super.onBackPressed();
    }

    protected void overridePendingTransitionEnter() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * View-taking variant for click handlers; it plays the exit transition and calls the
     * framework's back handling directly, bypassing the dashboard logic above.
     */
    public void onBackPressed(View view) {
        overridePendingTransitionExit();
        super.onBackPressed();
    }

    public void checkPermission(String[] permissions, OnPermissionAccepted onPermissionAccepted) {
        checkPermission(permissions, "", onPermissionAccepted);
    }

    /**
     * Below Marshmallow, or when every permission is already granted, the callback runs at once
     * and synchronously; otherwise it runs later from onRequestPermissionsResult.
     */
    public void checkPermission(String[] permissions, String TAG, OnPermissionAccepted onPermissionAccepted) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !checkPermission(permissions)) {
            _permissionTag = TAG;
            _onpermission = onPermissionAccepted;
            requestPermission(permissions);
        } else
            onPermissionAccepted.OnPermission(TAG);
    }

    /**
     * Returns false at the first permission not granted; an empty array yields true.
     */
    public boolean checkPermission(String[] permissions) {
        boolean isPermissionAccepted = true;

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(xApplication.getContext(), permission) == PackageManager.PERMISSION_GRANTED) {
                isPermissionAccepted = true;
            } else {
                return false;
            }
        }

        return isPermissionAccepted;
    }

    private void requestPermission(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION);
    }

    /**
     * Re-checks the permissions instead of reading grantResults, so the callback fires only when
     * all are granted; an empty grantResults does nothing. On denial, a dialog is shown for the
     * first permission the system says needs a rationale, and its OK button re-requests the whole
     * set; if none qualifies, nothing is shown and the callback never fires.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION: {
                if (grantResults.length > 0) {
                    if (checkPermission(permissions)) {
                        if (_onpermission != null) {
                            _onpermission.OnPermission(_permissionTag);
                        }
                    } else {
                        for (String string : permissions) {
                            if (shouldShowRequestPermissionRationale(string)) {
                                new AlertDialog.Builder(this)
                                        .setTitle("Permission Denied!")
                                        .setMessage("You need to allow all the permissions to access Features")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                requestPermission(permissions);
                                            }
                                        })
                                        .setNegativeButton("Cancel", null)
                                        .create()
                                        .show();
                                // Leaves only the for loop, so at most one dialog appears per
                                // result.
                                break;
                            }
                        }

                    }
                }
            }
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    private void handleInactiveSession() {
        removeCallbacks();
        handler = new Handler();
        handler.postDelayed(runnable, 30000);

    }

    private void removeCallbacks() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }

    public String getCountryCode() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkCountryIso();
    }

    /**
     * Handles only results of EnableGpsService.REQUEST_LOCATION_SETTINGS: OK fires the listener,
     * cancel shows a toast, other codes do nothing. The listener is cleared in every case, so it
     * must be set again before each request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EnableGpsService.REQUEST_LOCATION_SETTINGS) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    if (ole != null)
                        ole.onlocationEnable();
                    break;
                case Activity.RESULT_CANCELED:
                    showToast("Location enable request cancelled.");
                    break;
            }
            ole = null;
        }
    }

    public void setLocationEnableListener(EnableGpsService.OnLocationEnable ole) {
        this.ole = ole;
    }

    private void openGpsEnableSetting() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 516);
    }

    /**
     * Receives the tag given to checkPermission, letting one handler tell several requests apart;
     * the two-argument overload passes "".
     */
    public interface OnPermissionAccepted {
        void OnPermission(String tag);
    }

}
