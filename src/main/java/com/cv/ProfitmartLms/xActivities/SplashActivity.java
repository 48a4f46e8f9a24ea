/*
 * Serves as the login screen. When UserSession already holds a login model, it goes straight to
 * the dashboard. Otherwise it reads a user id and password, checks that both are non-blank and
 * that the internet is available, then posts them through ApiRepository.login. A successful answer
 * is stored with UserSession.setLrm before the dashboard opens, so later screens find the session.
 * Any other outcome shows a message and leaves the form open for another try.
 */
package com.cv.ProfitmartLms.xActivities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cv.ProfitmartLms.R;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import pojo.LoginModel;

import retrofit.ApiRepository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.AppException;
import utils.StaticMethods;
import utils.StaticVariables;
import utils.UserSession;

public class SplashActivity extends BaseActivity {

    private EditText userIdEt, passwordEt;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_splash;
    }

    @Override
    protected int getStatusbarColor() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A stored session returns before the views are looked up. On this path userIdEt and
        // passwordEt stay null and no click listener is attached.
        if (UserSession.getLrm() != null) {
            openDashboard();
            return;
        }

        userIdEt = findViewById(R.id.userIdEt);
        passwordEt = findViewById(R.id.passwordEt);
        findViewById(R.id.loginBtn).setOnClickListener(_onClick);
    }

    /**
     * Validation runs before the connectivity check, so a blank field is reported even when
     * offline.
     */
    private View.OnClickListener _onClick = v -> {
        switch (v.getId()) {
            case R.id.loginBtn:
                hidesoftKeyBoard();
                if (isValidateSubmit()) {
                    if (StaticMethods.isInternetAvl()) {
                        Login();
                    } else {
                        showMsgDialog("No Internet", "Check your internet connection and try again", false);
                    }
                }
                break;
        }
    };

    /**
     * Values are trimmed, so input of only spaces counts as empty. The user id is checked first,
     * so only one message shows per tap.
     */
    private boolean isValidateSubmit() {
        if (TextUtils.isEmpty(userIdEt.getText().toString().trim())) {
            showMsgDialog("Please enter user id");
            return false;
        } else if (TextUtils.isEmpty(passwordEt.getText().toString().trim())) {
            showMsgDialog("Please enter password");
            return false;
        }
        return true;
    }

    private void Login() {
        try {
            // The dialog is final and local so that the anonymous callback can close it. Both
            // onResponse and onFailure dismiss it.
            final ProgressDialog pdialog = new ProgressDialog(this);
            pdialog.show();

            JSONObject jsobData = new JSONObject();
            jsobData.put(StaticVariables.USERID, userIdEt.getText().toString().trim());
            jsobData.put(StaticVariables.PASSWORD, passwordEt.getText().toString().trim());

            ApiRepository.login(jsobData).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        pdialog.dismiss();
                        if (response.isSuccessful()) {
                            // The raw body is turned into the data object by
                            // getDataObjectFromResponse. Its status is then compared with SUCCESS,
                            // ignoring case.
                            JSONObject object = StaticMethods.getDataObjectFromResponse(response.body().string());

                            if (StaticMethods.getString(StaticVariables.STATUS, object).equalsIgnoreCase(StaticVariables.SUCCESS)) {
                                // The answer's data object becomes the session's LoginModel before
                                // the dashboard opens, so the next launch takes the early return
                                // in onCreate.
                                UserSession.setLrm(new LoginModel(object.optJSONObject(StaticVariables.DATA)));
                                openDashboard();
                            } else {
                                // Uses the server's message when one is present, otherwise the
                                // default login-failure text.
                                String msg = StaticMethods.getString(StaticVariables.MSG, object, "Login failed, please check your user id and password");
                                showMsgDialog(msg);
                            }
                        } else {
                            // Reached for a non-2xx HTTP status, where the body is not read at
                            // all.
                            showMsgDialog("Failed Response", "Something wrong please retry after sometime", false);
                        }
                    } catch (Exception ex) {
                        AppException.Print(ex);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    pdialog.dismiss();
                    // Transport failures show the exception's own message, or a generic one when
                    // it has none.
                    showMsgDialog(t.getMessage() != null ? t.getMessage() : "Something wrong please retry after sometime");
                }
            });
        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }

    /**
     * finish takes the login screen off the back stack, so Back from the dashboard does not return
     * to it.
     */
    private void openDashboard() {
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }
}
