/*
 * Shows one task's client details and lets the user record a new status with a description. For
 * callback or follow-up statuses the user also sets a next date and time, and the result is sent
 * to the server; the task can also be reassigned to a user picked by branch. onCreate loads the
 * task into taskModel, which the fill, update and reassign paths read and getListModel later
 * changes in place. onViewCreated binds the views, fills them, sets the status choices and fetches
 * the follow-up history into the nested FollowupAdapter. Submitting runs validation, a calendar
 * permission check and a location lookup before UpdateTask, whose success updates TaskHandler and
 * shows a popup that goes back to the previous fragment.
 */
package com.cv.ProfitmartLms.xFragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cv.ProfitmartLms.R;
import com.cv.ProfitmartLms.xActivities.BaseActivity;
import com.cv.ProfitmartLms.xActivities.DashboardActivity;
import com.cv.ProfitmartLms.xApplication;
import com.cv.ProfitmartLms.xHandlers.BranchProductHandler;
import com.cv.ProfitmartLms.xHandlers.DateTimeHandler;
import com.cv.ProfitmartLms.xHandlers.TaskHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import pojo.FollowupModel;
import pojo.TaskModel;

import retrofit.ApiRepository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.AppException;
import utils.AppPreferenceHandler;
import utils.DatePick;
import utils.StaticMethods;
import utils.TimePick;
import utils.UserSession;
import utils.gps.EnableGpsService;

import xCustomViews.CustomAlertDialog;
import xCustomViews.clearableedittext.ClearableEditText;
import xCustomViews.xtooltip.Tooltip;

import selvaBex.TaskStatus;

/**
 * Create it through newInstance so the task is attached before onCreate reads it back with
 * getTask.
 */
public class TaskDetailsFragmentOne extends BaseFragment {

    private TextView taskId;
    private TextView nameTv;
    private TextView phoneTv;
    private TextView emailTv;
    private TextView venueTv;
    private TextView productTv;
    private TextView tv_desc_title;
    private TextView taskTimeTv;
    private TextView taskDateTv;
    private TextView callToClient;
    private LinearLayout followupLayout;
    private Spinner statusspinner;
    private ClearableEditText description;
    private LinearLayout followupdateLayout;
    private RecyclerView recyclerView;
    private TextView ekycstatusTv;

    /**
     * Task shown on this screen, set once in onCreate. After a successful update, getListModel
     * writes the new status, location, description and status time into this same object.
     */
    private TaskModel taskModel;

    public static TaskDetailsFragmentOne newInstance(TaskModel model) {
        return withTask(new TaskDetailsFragmentOne(), model);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the task here, before any view exists, lets onViewCreated and the click handlers
        // rely on taskModel already being set.
        taskModel = getTask();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        taskId = view.findViewById(R.id.taskId);
        nameTv = view.findViewById(R.id.nameTv);
        phoneTv = view.findViewById(R.id.phoneTv);
        emailTv = view.findViewById(R.id.emailTv);
        venueTv = view.findViewById(R.id.venueTv);
        productTv = view.findViewById(R.id.productTv);
        callToClient = view.findViewById(R.id.callToClient);
        tv_desc_title = view.findViewById(R.id.tv_desc_title);
        description = view.findViewById(R.id.description);
        followupdateLayout = view.findViewById(R.id.followupdateLayout);
        taskDateTv = view.findViewById(R.id.taskDateTv);
        taskTimeTv = view.findViewById(R.id.taskTimeTv);
        followupLayout = view.findViewById(R.id.followupLayout);

        recyclerView = view.findViewById(R.id.recyclerView);
        statusspinner = view.findViewById(R.id.statusspinner);
        ekycstatusTv = view.findViewById(R.id.ekycstatusTv);

        view.findViewById(R.id.update).setOnClickListener(_onClick);
        view.findViewById(R.id.taskDate).setOnClickListener(_onClick);
        view.findViewById(R.id.taskTime).setOnClickListener(_onClick);

        // The adapter is attached empty now so that sendFollowupRequest, called from
        // setTaskDetailsToUI, can cast getAdapter to FollowupAdapter when its response arrives.
        recyclerView.setAdapter(new FollowupAdapter());
        setTaskDetailsToUI();

        // The reassign link stays hidden for PENDING and CLOSED tasks. INVISIBLE rather than GONE
        // keeps its space in the layout; every other status shows it and opens the reassign
        // dialog.
        if (taskModel != null) {
            switch (taskModel.getTaskStatus()) {
                case PENDING:
                case CLOSED:
                    view.findViewById(R.id.tv_reassign).setVisibility(View.INVISIBLE);
                    break;
                default:
                    view.findViewById(R.id.tv_reassign).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tv_reassign).setOnClickListener(v -> reqReassignPopup());
                    break;
            }
        }

        // The server-time callback fills the date and time fields with today's values whenever it
        // runs. setDate on the next line fills them from the task's stored status time straight
        // away.
        DateTimeHandler.getServerTime(() -> {
            DateTimeHandler.setTodayDate(taskDateTv);
            DateTimeHandler.setTodayTime(taskTimeTv);
        });

        DateTimeHandler.setDate(taskModel.get_statustime(), taskDateTv, taskTimeTv);

        // Waits one second, which gives the layout time to settle before the tooltips are anchored
        // to their views. Only the first pending hint in this order is shown on each visit, and
        // its save call follows at once.
        new Handler().postDelayed(() -> {
            DashboardActivity activity = (DashboardActivity) getBaseActivity();
            if (AppPreferenceHandler.getChangeTaskHelp()) {
                activity.showToolTips(description, Tooltip.Gravity.TOP,
                        "Write your description here to update also verify call details bellow");
                activity.showToolTips(statusspinner, Tooltip.Gravity.BOTTOM,
                        "Select the task status to update from here");
                AppPreferenceHandler.saveChangeTAskHelp();
            } else if (AppPreferenceHandler.getDatetimeHelp()) {
                activity.showToolTips(followupdateLayout, Tooltip.Gravity.TOP,
                        "Chane date and time for next call or followup.");
                AppPreferenceHandler.saveDetetimeHelp();
            } else if (AppPreferenceHandler.getDescriptionHelp()) {
                activity.showToolTips(description, Tooltip.Gravity.TOP,
                        "Write your description here to update also verify call details bellow");
                AppPreferenceHandler.saveDescriptionHelp();
            }
        }, 1000);
    }

    /**
     * Shared click handler for the update button and the date and time pickers, dispatched by view
     * id.
     */
    private View.OnClickListener _onClick = (v) -> {
        switch (v.getId()) {
            case R.id.update:
                // Submission order is: validate, then make sure both calendar permissions are
                // held, then let EnableGpsService get a location and pass it to UpdateTask. If a
                // permission is missing, the same GPS step runs from the permission callback
                // instead.
                if(isValidateSubmit()) {
                    String [] permission = {Manifest.permission.READ_CALENDAR,Manifest.permission.WRITE_CALENDAR};
                    if (!getBaseActivity().checkPermission(permission)) {
                        getBaseActivity().checkPermission(permission, permissions ->
                                new EnableGpsService().Perform(BaseActivity.getActivity(), this::UpdateTask));
                    } else
                        new EnableGpsService().Perform(BaseActivity.getActivity(), this::UpdateTask);

                }
                break;

            case R.id.taskDate:
                // The date picker opens at the task's stored status time, and the picked values go
                // through setPickedDate.
                new DatePick(taskModel.get_statustime(), (view, year, monthOfYear, dayOfMonth) -> setPickedDate(year, monthOfYear, dayOfMonth))
                        .show(getBaseActivity().getSupportFragmentManager(), "datePicker");
                break;
            case R.id.taskTime:
                new TimePick((view, hourOfDay, minute) -> setPickedTime(hourOfDay, minute))
                        .show(getBaseActivity().getSupportFragmentManager(), "timePicker");
                break;
        }
    };

    @Override
    protected int getLayoutResource() {
        return R.layout.taskdetailsscreen_one;
    }


    /**
     * Fills the client fields, builds the status spinner and starts the follow-up fetch. The whole
     * method is a no-op when no task was supplied, and any exception is logged rather than thrown.
     */
    private void setTaskDetailsToUI() {
        try {
            if (taskModel == null) return;
            taskId.setText("Task ID: " + taskModel.getFormatedtaskId());
            nameTv.setText(taskModel.get_clientname());
            phoneTv.setText(taskModel.get_phone());
            emailTv.setText(taskModel.get_email());
            venueTv.setText(taskModel.get_address());
            productTv.setText(taskModel.get_product());
            setAdapterToStatusSpinner();
            sendFollowupRequest();


            // The call button is shown only for numbers of ten or more characters. A shorter
            // number leaves it in its layout state with no listener.
            if (taskModel.get_phone().length() >= 10) {
                callToClient.setVisibility(View.VISIBLE);

                callToClient.setOnClickListener(view -> {

                    String[] permission = {Manifest.permission.CALL_PHONE};
                    // ACTION_CALL places the call directly, so CALL_PHONE must be granted first.
                    // When it is missing, the call is made from the permission callback.
                    if (!getBaseActivity().checkPermission(permission)) {
                        getBaseActivity().checkPermission(permission, permissions -> {
                            processCall(taskModel.get_phone());

                        });
                    } else {

                        processCall(taskModel.get_phone());
                    }

                });
            }
// An empty eKYC status from the server shows a fixed "not started" text instead of a blank field.
if(taskModel.getEkycstatus().equalsIgnoreCase("")){
   ekycstatusTv.setText("Ekyc Not started yet");
}else{
    ekycstatusTv.setText( taskModel.getEkycstatus());
}

        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }

    private void setAdapterToStatusSpinner() {
        try {

            // The adapter is filled from getStatus, so each spinner position maps to a fixed
            // status. For example, position 1 is CALLBACK, 3 is FOLLOWUP and 4 is CLOSED.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getBaseActivity(), R.layout.custom_status_spinner_item);
            adapter.setDropDownViewResource(R.layout.custom_spinner_selecteditem);

            adapter.addAll(getStatus());

            statusspinner.setAdapter(adapter);

            // Clearing the listener before setting the new one leaves only the current listener on
            // the spinner.
            statusspinner.setOnItemSelectedListener(null);
            statusspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Callback and followup need a date and time for the next contact
                    int visiblity = position == 1 || position == 3 ? View.VISIBLE : View.GONE;
                    followupdateLayout.setVisibility(visiblity);

                    // the client code in capitals when closing, else the layout's sentences
                    description.setInputType(InputType.TYPE_CLASS_TEXT | (position == 4 ? InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                            : InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES));

                    // For CLOSED (position 4) the description field holds a client or AP code, so
                    // its title changes with it.
                    String title = position == 4 ? "Client Code/ AP Code*" : "Write Description*";
                    tv_desc_title.setText(title);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }

    /**
     * The order here is load-bearing. The spinner listener, isValidateSubmit and UpdateTask's
     * status lookup all rely on these positions, so inserting or moving an entry shifts which
     * status shows the date fields or asks for a client code.
     */
    public ArrayList<String> getStatus() {
        ArrayList<String> list = new ArrayList<>();
        list.add(TaskStatus.RINGING.name);
        list.add(TaskStatus.CALLBACK.name);
        list.add(TaskStatus.WRONG_NO.name);
        list.add(TaskStatus.FOLLOWUP.name);
        list.add(TaskStatus.CLOSED.name);
        list.add(TaskStatus.NOT_INTEREST.name);
        list.add(TaskStatus.EXISTING_CLIENT.name);
        return list;
    }

    /**
     * Builds a tel: URI from the raw number and starts the call at once, with no dialer screen in
     * between.
     */
    private void processCall(String number) {

        Intent i = new Intent(Intent.ACTION_CALL);
        i.setData(Uri.parse("tel:" + number));
        startActivity(i);
    }


    /**
     * Requests the task's follow-up history using the user and task ids. Only a successful HTTP
     * response whose status field equals "success", ignoring case, changes the UI; a failed or
     * rejected call leaves the section untouched.
     */
    private void sendFollowupRequest() {
        try {

            JSONObject root = new JSONObject();
            root.put("userid", taskModel.get_userid());
            root.put("taskid", taskModel.get_taskId());

            ApiRepository.getFollowup(root).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (!response.isSuccessful()) return;

                        String mainResponse = response.body().string();
                        JSONObject object = new JSONObject(mainResponse);

                        if (StaticMethods.getString("status", object).equalsIgnoreCase("success")) {
                            JSONArray array = object.optJSONArray("data");
                            ArrayList<FollowupModel> followupList = new ArrayList<>();

                            // Each element of the data array becomes one FollowupModel, in server
                            // order.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.optJSONObject(i);
                                followupList.add(new FollowupModel(item));
                            }
                            // An empty history keeps the follow-up section as it was. A non-empty
                            // one reveals the section and replaces the adapter's whole list.
                            if (followupList.size() > 0) {
                                followupLayout.setVisibility(View.VISIBLE);
                                FollowupAdapter adapter = (FollowupAdapter) recyclerView.getAdapter();
                                adapter.refreshAdapter(followupList);
                            }
                        }
                    } catch (Exception ex) {
                        AppException.Print(ex);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });

        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }

    /**
     * The month arrives zero-based from the picker, which is what Calendar.MONTH expects, so it
     * passes through unchanged. The hour, minute and second keep the current time, but only the
     * date part is formatted into taskDateTv.
     */
    public void setPickedDate(int year, int month, int day) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DATE, day);
            cal.set(Calendar.YEAR, year);

            String date = DateTimeHandler.dateSdf.format(cal.getTime());
            taskDateTv.setText(date);
        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }

    /**
     * The time is shown in 12-hour form, and taskTimeTv's text is what UpdateTask later sends.
     */
    public void setPickedTime(int hourOfDay, int minute) {
        try {
            String time = DateTimeHandler.getFormatted12HoursTime(hourOfDay, minute);
            taskTimeTv.setText(time);
        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }


    /**
     * Returns false, after showing a message, at the first failed check. With CLOSED selected the
     * empty-description message asks for the client or AP code instead.
     */
    private boolean isValidateSubmit() {

        if (TextUtils.isEmpty(description.getText().toString().trim())) {
            String msg = (statusspinner.getSelectedItemPosition() == 4) ? "Please enter description Client Code/ AP Code" : "Please enter description";
            getBaseActivity().showMsgDialog(msg);
            return false;
        }

        if (TextUtils.isEmpty(description.getText().toString().trim())) {
            getBaseActivity().showMsgDialog("Please enter description");
            return false;
        }

        // A date is required only while the follow-up date row is visible, that is for CALLBACK or
        // FOLLOWUP. A date text still starting with "DD" counts as not picked.
        if (followupdateLayout.getVisibility() == View.VISIBLE) {
            if (taskDateTv.getText().toString().startsWith("DD")) {
                getBaseActivity().showMsgDialog("Please enter task date");
                return false;
            }
        }

        return true;
    }

    /**
     * Receives the location string from EnableGpsService and posts the full task with its new
     * status and description. The progress dialog shows until the request ends, and it is
     * dismissed on both the response and the failure path.
     */
    public void UpdateTask(String locationlatLng) {
        try {
            ProgressDialog pdialog = new ProgressDialog(BaseActivity.getLatestContext());
            pdialog.setMessage("Please wait...");
            pdialog.show();
            JSONObject root = new JSONObject();
            root.put("taskid", taskModel.get_taskId());
            // The selected spinner text is turned back into a TaskStatus, and its tag is what the
            // server receives.
            root.put("taskstatus", TaskStatus.getTaskStatus(statusspinner.getSelectedItem().toString()).tag);
            root.put("callstatus", "");
            root.put("clientname", taskModel.get_clientname());
            root.put("phone", taskModel.get_phone());
            root.put("email", taskModel.get_email());
            root.put("city", taskModel.get_city());
            root.put("address", taskModel.get_address());
            root.put("contactperson", taskModel.get_cperson());
            root.put("product", taskModel.get_product());
            root.put("adminid", taskModel.get_adminid());
            root.put("userid", taskModel.get_userid());
            root.put("starttime", taskModel.get_starttime());
            root.put("source", taskModel.getSource());
            root.put("usertype", UserSession.getLrm().getUserType());

            // Picked values are sent as "date time" only when the follow-up row is visible and the
            // date is not empty. Otherwise the status time is the current moment in responseSdf
            // format.
            String taskdate = taskDateTv.getText().toString().trim();
            if (followupdateLayout.getVisibility() == View.VISIBLE && !taskdate.isEmpty()) {

                root.put("statustime", taskdate + " " + taskTimeTv.getText().toString().trim());
            } else {
                root.put("statustime", DateTimeHandler.responseSdf.format(new Date()));
            }
            root.put("desc", description.getText().toString().trim());
            root.put("location", locationlatLng);


            ApiRepository.asignTask(root).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (pdialog != null) {
                            pdialog.dismiss();
                        }
                        if (!response.isSuccessful()) {
                            BaseActivity.getActivity().showMsgDialog("Failed Response", "Something wrong please retry after sometime", false);
                            return;
                        }
                        String mainResponse = response.body().string();
                        JSONObject object = new JSONObject(mainResponse);
                        if (StaticMethods.getString("status", object).equalsIgnoreCase("success")) {
                            // Java evaluates arguments left to right, so the old status is read
                            // before getListModel writes the new one into the same taskModel.
                            // TaskHandler therefore gets both the previous status and the updated
                            // model.
                            TaskHandler.updateTask(taskModel.get_taskstatus(), getListModel(locationlatLng));
                            UpdateSuccessPopup();
                        } else
                            BaseActivity.getActivity().showMsgDialog("Task Creation Failed", "Something wrong please retry after sometime", false);
                    } catch (Exception ex) {
                        AppException.Print(ex);
                        BaseActivity.getActivity().showMsgDialog("Failed Response", "Something wrong please retry after sometime", false);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (pdialog != null) {
                        pdialog.dismiss();
                    }
                    BaseActivity.getActivity().showMsgDialog("Opps!", t.getMessage(), false);
                }
            });
        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }

    /**
     * Shows the success dialog on the latest activity. Its Back button closes the dialog and asks
     * DashboardActivity to return to the previous fragment.
     */
    private void UpdateSuccessPopup() {

        BaseActivity activity = (BaseActivity) BaseActivity.getLatestContext();
        CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setHeader("Task updated successfully");
        dialog.setBody("The task has been updated successfully.");
        dialog.setCenterIcon(R.drawable.ic_check);
        dialog.setPositiveBtn(view -> {
            dialog.dismiss();
            DashboardActivity act = (DashboardActivity) BaseActivity.getLatestContext();
            act.backToFragment();
        });

        dialog.showDialog("Back", "");
    }

    /**
     * Returns taskModel itself, not a copy, after writing the submitted status, location,
     * description and status time into it. It follows the same date rule as UpdateTask, except
     * that the date and time text is used untrimmed.
     */
    private TaskModel getListModel(String locationlatLng) {
        TaskModel model = taskModel;

        try {
            model.set_taskstatus(TaskStatus.getTaskStatus(statusspinner.getSelectedItem().toString()).tag);
            model.set_location(locationlatLng);
            model.set_description(description.getText().toString().trim());

            String taskDate = taskDateTv.getText().toString();
            if (followupdateLayout.getVisibility() == View.VISIBLE && !taskDate.isEmpty()) {
                taskDate += " " + taskTimeTv.getText().toString();
                model.set_statustime(taskDate);
            } else {
                model.set_statustime(DateTimeHandler.responseSdf.format(new Date()));
            }

        } catch (Exception ex) {
            AppException.Print(ex);
        }
        return model;
    }

    /**
     * Holds the follow-up history for the recycler view. The list is replaced as a whole through
     * refreshAdapter or emptied through clearAdapter.
     */
    private class FollowupAdapter extends RecyclerView.Adapter<FollowupAdapter.MyViewHolder> {

        private LayoutInflater inflater = LayoutInflater.from(BaseActivity.getLatestContext());
        private List<FollowupModel> mList = new ArrayList<>();

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_followup, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            FollowupModel model = mList.get(position);

            // Entries are numbered in reverse. With three items, position 0 shows 3 and position 2
            // shows 1.
            holder.numberTv.setText(String.valueOf(mList.size() - position));
            holder.locationTv.setText(model.getLocation());
            holder.descTv.setText(model.getDescWithStatus());
            holder.dateTv.setText(model.getFollowuptime());
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Clears the list before adding the new items, so repeated fetches never duplicate
         * entries.
         */
        public void refreshAdapter(List<FollowupModel> followupList) {
            mList.clear();
            mList.addAll(followupList);
            notifyDataSetChanged();
        }

        public void clearAdapter() {
            mList.clear();
            notifyDataSetChanged();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView numberTv;
            private TextView locationTv;
            private TextView dateTv;
            private TextView descTv;

            public MyViewHolder(View itemView) {
                super(itemView);

                numberTv = itemView.findViewById(R.id.numberTv);
                locationTv = itemView.findViewById(R.id.locationTv);
                dateTv = itemView.findViewById(R.id.dateTv);
                descTv = itemView.findViewById(R.id.descTv);
            }
        }
    }

    /**
     * Builds a non-cancelable dialog in which choosing a branch loads that branch's users.
     * Confirming reassigns the task to the chosen user only when a real user, not the "Select"
     * entry, is picked.
     */
    public void reqReassignPopup() {

        try {

            AlertDialog.Builder mBuilder = new AlertDialog.Builder(getBaseActivity());
            View mView = getLayoutInflater().inflate(R.layout.dialog_reassigntask, null);
            mBuilder.setCancelable(false);
            mBuilder.setView(mView);

            TextView negetiveBtnTv = mView.findViewById(R.id.negetiveBtnTv);
            TextView positiveBtnTv = mView.findViewById(R.id.positiveBtnTv);
            Spinner branchSpinner = mView.findViewById(R.id.cityspinner);
            Spinner userSpinner = mView.findViewById(R.id.userSpinner);
            // SetSpinnerSelection is applied to the user spinner before any adapter or data is
            // attached to it.
            StaticMethods.SetSpinnerSelection(userSpinner);

            branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the "Select" placeholder, so its text is shown grey, and
                    // picking it empties the user list instead of fetching users.
                    TextView txt = (TextView) parent.getChildAt(0);
                    txt.setTextColor(position == 0 ? Color.rgb(158, 158, 158) : Color.BLACK);

                    if (position > 0)
                        BranchProductHandler.getUsers(branchSpinner.getSelectedItem().toString().trim(),
                                userList -> setDataToSpinnerAdapter(userSpinner, userList, ""));
                    else
                        setDataToSpinnerAdapter(userSpinner, new ArrayList<>(), "");
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Both spinners need an empty ArrayAdapter before setDataToSpinnerAdapter runs,
            // because it casts getAdapter to ArrayAdapter and fills it in place.
            setAdapterToSpinner(branchSpinner);
            setAdapterToSpinner(userSpinner);

            BranchProductHandler.getBranches(list ->
                    setDataToSpinnerAdapter(branchSpinner, list, ""));

            AlertDialog dialog = mBuilder.create();
            dialog.show();

            negetiveBtnTv.setOnClickListener(v -> dialog.dismiss());

            // A tap with the placeholder still selected does nothing and keeps the dialog open.
            positiveBtnTv.setOnClickListener(v -> {
                if (userSpinner.getSelectedItemPosition() > 0) {
                    Reassigne_Task(userSpinner.getSelectedItem().toString());
                    dialog.dismiss();
                }

            });
            dialog.getWindow().setBackgroundDrawable(null);
            dialog.getWindow().setDimAmount(0.7f);
            // The dialog takes three quarters of the screen width. For example, a width of 1080
            // gives 3 * 1080 / 4 = 810 pixels.
            dialog.getWindow().setLayout(3 * xApplication.getWidth() / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }

    /**
     * Attaches an empty adapter that setDataToSpinnerAdapter fills later.
     */
    private void setAdapterToSpinner(Spinner customspinner) {
        try {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getBaseActivity(), R.layout.custom_spinner_item);
            adapter.setDropDownViewResource(R.layout.custom_spinner_selecteditem);

            customspinner.setAdapter(adapter);
        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }

    /**
     * Replaces the spinner's entries with "Select" followed by the given list, so real entries
     * start at position 1. For example, branches [A, B] become [Select, A, B].
     */
    private void setDataToSpinnerAdapter(Spinner customspinner, ArrayList<String> list, String selectItem) {
        try {

            ArrayAdapter<String> adapter = (ArrayAdapter) customspinner.getAdapter();
            adapter.clear();
            List<String> tempList = new ArrayList<>();
            tempList.add("Select");
            tempList.addAll(list);
            adapter.addAll(tempList);
            adapter.notifyDataSetChanged();

            spinnerSelection(customspinner, selectItem);

        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }

    /**
     * An empty selectItem leaves the selection unchanged. A name not found in the adapter gives
     * position -1, which falls back to the placeholder at 0.
     */
    private void spinnerSelection(Spinner customspinner, String selectItem) {
        try {
            if (!selectItem.isEmpty()) {
                ArrayAdapter adapter = (ArrayAdapter) customspinner.getAdapter();
                int position = adapter.getPosition(selectItem);
                position = position < 0 ? 0 : position;
                customspinner.setSelection(position);
            }
        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }

    /**
     * Posts a reassignment through the same endpoint as a task update, sending mostly blank
     * fields. The current user's id goes into adminid and, uppercased after "@", into callstatus;
     * the text picked from the user spinner goes into userid.
     */
    private void Reassigne_Task(String userid) {

        try {
            ProgressDialog pdialog = new ProgressDialog(BaseActivity.getLatestContext());
            pdialog.show();
            JSONObject root = new JSONObject();
            root.put("taskid", "");
            root.put("taskstatus", "");
            root.put("callstatus", "@" + UserSession.getLrm().getUserId().toUpperCase());
            root.put("clientname", "");
            root.put("phone", taskModel.get_phone());
            root.put("email", "");
            root.put("city", "");
            root.put("address", "");
            root.put("contactperson", "");
            root.put("product", taskModel.get_product());
            root.put("adminid", UserSession.getLrm().getUserId());
            root.put("userid", userid);
            root.put("starttime", "");
            root.put("statustime", "");
            root.put("desc", "Reassigned");
            root.put("location", "Branch: " + UserSession.getLrm().getBranchId());
            root.put("source", "");
            root.put("usertype", UserSession.getLrm().getUserType());


            ApiRepository.asignTask(root).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (pdialog != null) {
                            pdialog.dismiss();
                        }
                        if (!response.isSuccessful()) {
                            BaseActivity.getActivity().showMsgDialog("Failed Response", "Something wrong please retry after sometime", false);
                            return;
                        }
                        String mainResponse = response.body().string();
                        JSONObject object = new JSONObject(mainResponse);
                        if (StaticMethods.getString("status", object).equalsIgnoreCase("success")) {
                            // On success the local task list is updated with the task's current
                            // status and its unchanged model, and then the same success popup is
                            // shown.
                            TaskHandler.reassignTask(taskModel.get_taskstatus(), taskModel);
                            UpdateSuccessPopup();
                        } else
                            BaseActivity.getActivity().showMsgDialog("Task Creation Failed", "Something wrong please retry after sometime", false);
                    } catch (Exception ex) {
                        AppException.Print(ex);
                        BaseActivity.getActivity().showMsgDialog("Failed Response", "Something wrong please retry after sometime", false);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (pdialog != null) {
                        pdialog.dismiss();
                    }
                    BaseActivity.getActivity().showMsgDialog("Opps!", t.getMessage(), false);
                }
            });
        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }
}
