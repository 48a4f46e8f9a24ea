/*
 * Lets the signed-in user mark a duty login and logout, and shows past attendance on a calendar.
 * When the view is created, two separate server calls start. getAttendanceOpt reads the current
 * state (logintag 0, 1 or 2) and sets the description, button text, background and tag.
 * getAttendance marks each recorded day on the calendar. Pressing the button first gets a location
 * string from EnableGpsService; updateAttendance then sends the button's tag with it and, on
 * success, moves the button to the next state and reloads the calendar. The button's tag, stored
 * as a string, is the state these steps share.
 */
package com.cv.ProfitmartLms.xFragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cv.ProfitmartLms.R;
import com.cv.ProfitmartLms.xActivities.BaseActivity;
import com.cv.ProfitmartLms.xHandlers.DateTimeHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.ApiRepository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.AppException;
import utils.StaticMethods;
import utils.UserSession;
import utils.gps.EnableGpsService;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;

public class AttendanceFragment extends BaseFragment {

    /**
     * updateAttendance is the login/logout button; its tag holds the current logintag as a string,
     * and that tag is what a click sends.
     */
    private TextView updateAttendance, description;
    private CalendarView calView;
    private ProgressBar progressBar;

    public static AttendanceFragment newInstance() {
        return new AttendanceFragment();
    }

    @Override
    protected int getLayoutResource() { return R.layout.attendance_screen; }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        description    = view.findViewById(R.id.description);
        updateAttendance = view.findViewById(R.id.updateAttendance);
        calView        = view.findViewById(R.id.calView);
        progressBar  = view.findViewById(R.id.progressBar);

        // Both requests are enqueued at once, so their callbacks may arrive in either order;
        // getAttendance only touches the calendar and getAttendanceOpt only the text, button and
        // spinner, so the order does not matter.
        getAttendanceOpt();
        getAttendance();
    }

    /**
     * false hides the button with INVISIBLE, keeping its space, and shows the spinner while a
     * request runs; true brings the button back and removes the spinner with GONE.
     */
    private void LoginVisibility(boolean visibility) {
        if (!visibility){
            updateAttendance.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }else{
            progressBar.setVisibility(View.GONE);
            updateAttendance.setVisibility(View.VISIBLE);
        }
    }

    public void getAttendance() {
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("userid", UserSession.getLrm().getUserId());

            ApiRepository.getAttendance(jObj).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String rawData = response.body().string();
                            JSONObject jRoot = new JSONObject(rawData);
                            String status = StaticMethods.getString("status", jRoot);
                            if (status.equalsIgnoreCase("success")) {
                                // Each entry of data becomes one calendar mark; an entry whose
                                // logindate does not parse is logged and skipped, and the
                                // remaining entries are still shown.
                                JSONArray jArr = jRoot.optJSONArray("data");
                                List<EventDay> events = new ArrayList<>();
                                for (int i = 0; i < jArr.length(); i ++) {
                                    try {
                                        JSONObject jItem = jArr.optJSONObject(i);
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTime(DateTimeHandler.DDMMMYYYY.parse(StaticMethods.getString("logindate", jItem)));
                                        // Only tag 1 marks a half day; any other value, for
                                        // example 0 or 2, gets the full-present icon.
                                        int drawableRes = StaticMethods.getInt("tag", jItem) == 1 ?
                                                R.drawable.half_present :
                                                R.drawable.full_present;
                                        events.add(new EventDay(calendar, drawableRes));
                                    }catch (Exception ex) {
                                        AppException.Print(ex);
                                    }
                                }
                                // The calendar receives the complete list built from this
                                // response.
                                calView.setEvents(events);
                            }
                        }
                    } catch (Exception e) {
                        AppException.Print(e);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });

        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    public void getAttendanceOpt() {
        try {
            // The spinner shows before the request, and the button stays hidden until a success
            // status arrives.
            LoginVisibility(false);

            JSONObject jObj = new JSONObject();
            jObj.put("userid", UserSession.getLrm().getUserId());

            ApiRepository.getAttendanceOpt(jObj).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // The spinner goes away on any HTTP response, but LoginVisibility(true)
                        // runs only for a success status, so on an error status only the dialog
                        // appears.
                        progressBar.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            String rawData = response.body().string();
                            JSONObject jRoot = new JSONObject(rawData);
                            String status = StaticMethods.getString("status", jRoot);
                            if (status.equalsIgnoreCase("success")) {
                                LoginVisibility(true);
                                int logintag = StaticMethods.getInt("logintag", jRoot);
                                String intime = StaticMethods.getString("intime", jRoot);
                                String outtime = StaticMethods.getString("outtime", jRoot);

                                // logintag = 0 for login is not done
                                // logintag = 1 for login is done
                                // logintag = 2 for logout is completed
                                if (logintag == 0) {
                                    description.setText("Still you have'nt login for duty\nIt should help us to count your attendance.");
                                    updateAttendance.setText("Login");
                                    // The state is stored as a string because updateAttendance
                                    // compares the tag with "0" and "1".
                                    updateAttendance.setTag(String.valueOf(logintag));
                                    updateAttendance.setBackground(getResources().getDrawable(R.drawable.bg_attendance_btn));
                                    updateAttendance.setOnClickListener(_onClick);
                                }else if (logintag == 1) {
                                    description.setText("You have successfully logged in \nDon't forget to logout after duty.");
                                    updateAttendance.setText("Logout");
                                    updateAttendance.setTag(String.valueOf(logintag));
                                    updateAttendance.setBackground(getResources().getDrawable(R.drawable.bg_green_btn));
                                    updateAttendance.setOnClickListener(_onClick);
                                }else if (logintag == 2) {
                                    // For logintag 2 only the description and tag change; this
                                    // branch attaches no click listener.
                                    description.setText("You have successfully logged out.\nThanks for work with us.");
                                    updateAttendance.setTag(String.valueOf(logintag));
                                }
                            } else
                                BaseActivity.getActivity().showMsgDialog("Failed Response", "Something wrong please retry after sometime", false);
                        } else
                            BaseActivity.getActivity().showMsgDialog("Failed Response", "Something wrong please retry after sometime", false);
                    } catch (Exception e) {
                        AppException.Print(e);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    BaseActivity.getActivity().showMsgDialog("Opps!", t.getMessage(), false);
                }
            });

        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    /**
     * logintag is the state before the click, read from the button tag, and location is the string
     * EnableGpsService returned. The button becomes visible again after any response or failure.
     */
    public void updateAttendance(final String logintag, String location) {
        try {
            LoginVisibility(false);

            JSONObject jObj         = new JSONObject();
            jObj.put("userid", UserSession.getLrm().getUserId());
            jObj.put("logintag", logintag);
            jObj.put("location", location);

            ApiRepository.updateAttendance(jObj).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        LoginVisibility(true);
                        if (response.isSuccessful()) {
                            String rawData = response.body().string();
                            JSONObject jRoot = new JSONObject(rawData);
                            String status = StaticMethods.getString("status", jRoot);
                            // Example: the tag "0" is sent and the server accepts it, so the
                            // button becomes Logout with tag "1". It keeps its listener, so the
                            // next click sends "1", which then sets tag "2" and removes the
                            // listener.
                            if (status.equalsIgnoreCase("success")) {
                                if (logintag.equals("0")) {
                                    description.setText("You have successfully logged in \nDon't forget to logout after duty.");
                                    updateAttendance.setText("Logout");
                                    updateAttendance.setTag("1");
                                    updateAttendance.setBackground(getResources().getDrawable(R.drawable.bg_green_btn));
                                }else if (logintag.equals("1")) {
                                    description.setText("You have successfully logged out.\nThanks for work with us.");
                                    updateAttendance.setText("Login");
                                    updateAttendance.setTag("2");
                                    updateAttendance.setBackground(getResources().getDrawable(R.drawable.bg_desabled));
                                    updateAttendance.setOnClickListener(null);
                                }
                                // Reloads the calendar so the new attendance record appears.
                                getAttendance();
                            } else
                                BaseActivity.getActivity().showMsgDialog("Failed Response", StaticMethods.getString("msg", jRoot, "Something wrong please retry after sometime"), false);
                        } else
                            BaseActivity.getActivity().showMsgDialog("Failed Response", "Something wrong please retry after sometime", false);
                    } catch (Exception e) {
                        AppException.Print(e);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    LoginVisibility(true);
                    BaseActivity.getActivity().showMsgDialog("Opps!", t.getMessage(), false);
                }
            });

        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    /**
     * The tag is read at click time rather than when the listener was created, so one listener
     * serves both Login and Logout. The update starts only when EnableGpsService calls back with a
     * location.
     */
    private View.OnClickListener _onClick = v -> {
        EnableGpsService enableGpsService = new EnableGpsService();
        enableGpsService.Perform(BaseActivity.getActivity(), s -> updateAttendance((String) v.getTag(), s));
    };
}
