/*
 * Shows one task's details and lets the user reassign it. onCreate reads the TaskModel, and
 * onViewCreated binds the views, fills them from that model and asks the server for the task's
 * followup history, which is shown in a RecyclerView. For tasks that are neither PENDING nor
 * CLOSED, a reassign button opens a dialog in which choosing a branch loads that branch's users.
 * Confirming a user posts an assignment request; on success it updates the local task through
 * TaskHandler and shows a dialog that navigates back when dismissed. Every network call is an
 * asynchronous Retrofit callback, and most exceptions are caught and printed through AppException.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cv.ProfitmartLms.R;
import com.cv.ProfitmartLms.xActivities.BaseActivity;
import com.cv.ProfitmartLms.xActivities.DashboardActivity;
import com.cv.ProfitmartLms.xApplication;
import com.cv.ProfitmartLms.xHandlers.BranchProductHandler;
import com.cv.ProfitmartLms.xHandlers.TaskHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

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
import utils.StaticMethods;
import utils.UserSession;

import xCustomViews.CustomAlertDialog;

import selvaBex.TaskStatus;

public class TaskDetailsFragmentTwo extends BaseFragment {

    /**
     * Task being displayed, read once in onCreate; when it is null, setTaskDetailsToUI and the
     * reassign-button setup are both skipped.
     */
    private TaskModel taskModel;
    private TextView taskId;
    private TextView nameTv;
    private TextView phoneTv;
    private TextView emailTv;
    private TextView cityTv;
    private TextView venueTv;
    private TextView cPersonTv;
    private TextView meetingDateTv;
    private TextView statusTimeTitle;
    private TextView completeTv;
    private TextView totalTime;
    private TextView productTv;
    private TextView callToClient;
    private TextView locationTv;
    private TextView assigntoTv;
    private TextView descriptionTv;
    private TextView desc_title;
    private LinearLayout followupLayout;
    private RecyclerView recyclerView;
    private TextView ekycstatusTv;

    /**
     * Attaches the task through withTask so that onCreate can read it back with getTask.
     */
    public static TaskDetailsFragmentTwo newInstance(TaskModel taskModel) {
        return withTask(new TaskDetailsFragmentTwo(), taskModel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onViewCreated, so the model is already set when the views are filled.
        taskModel = getTask();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.taskdetailsscreen_two;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        taskId = view.findViewById(R.id.taskId);
        nameTv = view.findViewById(R.id.nameTv);
        phoneTv = view.findViewById(R.id.phoneTv);
        emailTv = view.findViewById(R.id.emailTv);
        cityTv = view.findViewById(R.id.cityTv);
        venueTv = view.findViewById(R.id.venueTv);
        cPersonTv = view.findViewById(R.id.cPersonTv);
        meetingDateTv = view.findViewById(R.id.meetingDateTv);
        statusTimeTitle = view.findViewById(R.id.statusTimeTitle);
        completeTv = view.findViewById(R.id.completeTv);
        totalTime = view.findViewById(R.id.totalTime);
        productTv = view.findViewById(R.id.productTv);
        callToClient = view.findViewById(R.id.callToClient);
        locationTv = view.findViewById(R.id.locationTv);
        assigntoTv = view.findViewById(R.id.assigntoTv);
        descriptionTv = view.findViewById(R.id.descriptionTv);
        desc_title = view.findViewById(R.id.desc_title);
        followupLayout = view.findViewById(R.id.followupLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        ekycstatusTv = view.findViewById(R.id.ekycstatusTv);
        // Must be set before setTaskDetailsToUI, because the followup callback casts
        // recyclerView.getAdapter() to FollowupAdapter and calls refreshAdapter on it.
        recyclerView.setAdapter(new FollowupAdapter());

        setTaskDetailsToUI();

        // PENDING and CLOSED hide the reassign button with INVISIBLE, which keeps its layout
        // space; every other status, such as CALLBACK or INPROGRESS, shows it and wires the
        // dialog. With a null task the button keeps its layout default and gets no listener.
        if (taskModel != null)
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

    private void setTaskDetailsToUI() {
        try {
            if (taskModel != null) {
                // For CLOSED tasks the description field is labelled as a code field; the text
                // itself still comes from get_description.
                String desc_title_text = "Description:";
                if (taskModel.getTaskStatus() == TaskStatus.CLOSED) {
                    desc_title_text = "CL/ AP Code:";
                }
                desc_title.setText(desc_title_text);
                // Chooses the caption for the date in completeTv: CALLBACK gives "Callback Date:
                // ", and CLOSED or any other unlisted status falls through to "Complete Date: ".
                switch (taskModel.getTaskStatus()) {
                    case PENDING:
                        statusTimeTitle.setText("Asigned Date: ");
                        break;
                    case CALLBACK:
                        statusTimeTitle.setText("Callback Date: ");
                        break;
                    case INPROGRESS:
                        statusTimeTitle.setText("Followup Date: ");
                        break;
                    default:
                        statusTimeTitle.setText("Complete Date: ");
                }
                taskId.setText("Task ID: " + taskModel.getFormatedtaskId());
                nameTv.setText(taskModel.get_clientname());
                phoneTv.setText(taskModel.get_phone());
                emailTv.setText(taskModel.get_email());
                cityTv.setText(taskModel.get_city());
                venueTv.setText(taskModel.get_address());
                cPersonTv.setText(taskModel.get_cperson());
                meetingDateTv.setText(taskModel.get_starttime());
                completeTv.setText(taskModel.get_statustime());
                productTv.setText(taskModel.get_product());
                locationTv.setText(taskModel.get_location());
                assigntoTv.setText(taskModel.getAsignDetails());
                descriptionTv.setText(taskModel.get_description());
                totalTime.setText(taskModel.getTotalTime());
                // The call button is only shown for phone strings of at least 10 characters;
                // shorter values leave it in its layout default state. A null phone throws here,
                // and the catch below then skips the eKYC text and the followup request.
                if (taskModel.get_phone().length() >= 10) {
                    callToClient.setVisibility(View.VISIBLE);
                    callToClient.setOnClickListener(view -> {
                        String[] permissions = {Manifest.permission.CALL_PHONE};

                        // ACTION_CALL needs CALL_PHONE. If it is not yet held, the request goes
                        // through BaseActivity and the call is placed from its callback; otherwise
                        // the call is placed immediately.
                        if (!getBaseActivity().checkPermission(permissions)) {
                            getBaseActivity().checkPermission(permissions, grantedStatus -> {
                                processCall(taskModel.get_phone());
                            });
                        } else {
                            processCall(taskModel.get_phone());
                        }
                    });
                }

                // An empty eKYC status is replaced with readable placeholder text instead of
                // showing a blank field.
                if (taskModel.getEkycstatus().equalsIgnoreCase("")) {
                    ekycstatusTv.setText("Ekyc Not started yet");
                } else {
                    ekycstatusTv.setText(taskModel.getEkycstatus());
                }

                // Started only after all fields are filled and only for a non-null task; the list
                // appears later, when the response arrives.
                sendFollowupRequest();
            }
        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    /**
     * ACTION_CALL dials directly rather than opening the dialer, which is why the permission check
     * above precedes every call.
     */
    private void processCall(String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    /**
     * Posts the task's userid and taskid. When the response status equals "success" in any letter
     * case, it builds one FollowupModel for each element of the "data" array and hands the list to
     * the adapter.
     */
    private void sendFollowupRequest() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", taskModel.get_userid());
            jsonObject.put("taskid", taskModel.get_taskId());
            ApiRepository.getFollowup(jsonObject).enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String responseString = response.body().string();
                            JSONObject responseObject = new JSONObject(responseString);
                            if (StaticMethods.getString("status", responseObject).equalsIgnoreCase("success")) {
                                // optJSONArray returns null when "data" is missing; length() then
                                // throws, and the catch below only prints the exception.
                                JSONArray jsonArray = responseObject.optJSONArray("data");

                                List<FollowupModel> followupModelList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++)
                                    followupModelList.add(new FollowupModel(jsonArray.optJSONObject(i)));

                                // The followup section is only revealed when at least one entry
                                // came back; an empty array leaves both the layout and the adapter
                                // as they were.
                                if (followupModelList.size() > 0) {
                                    followupLayout.setVisibility(View.VISIBLE);

                                    ((FollowupAdapter) recyclerView.getAdapter()).refreshAdapter(followupModelList);
                                }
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

    /**
     * Keeps its own list of followups. The inflater is taken from BaseActivity.getLatestContext()
     * once, when the adapter is constructed in onViewCreated.
     */
    private class FollowupAdapter extends RecyclerView.Adapter<FollowupAdapter.MyViewHolder> {

        private List<FollowupModel> mList = new ArrayList<>();
        private LayoutInflater inflater = LayoutInflater.from(BaseActivity.getLatestContext());

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(inflater.inflate(R.layout.item_followup, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            FollowupModel followupModel = mList.get(position);
            // Numbers rows in descending order: with 3 followups, position 0 shows "3" and
            // position 2 shows "1".
            holder.numberTv.setText(String.valueOf(mList.size() - position));
            holder.locationTv.setText(followupModel.getLocation());
            holder.descTv.setText(followupModel.getDescWithStatus());
            holder.dateTv.setText(followupModel.getFollowuptime());
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Replaces the contents instead of appending: the old entries are cleared, the given
         * entries are copied into this adapter's own list, and every row is redrawn.
         */
        public void refreshAdapter(List<FollowupModel> followupModelList) {
            this.mList.clear();
            this.mList.addAll(followupModelList);
            notifyDataSetChanged();
        }

        /**
         * Leaves zero rows and redraws, so getItemCount returns 0 afterwards.
         */
        public void clearAdapter() {
            mList.clear();
            notifyDataSetChanged();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView numberTv, locationTv, dateTv, descTv;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);

                numberTv = itemView.findViewById(R.id.numberTv);
                locationTv = itemView.findViewById(R.id.locationTv);
                dateTv = itemView.findViewById(R.id.dateTv);
                descTv = itemView.findViewById(R.id.descTv);
            }
        }
    }

    /**
     * Builds a non-cancelable dialog, so it can only be closed through its own buttons. The user
     * spinner depends on the branch spinner, and confirming needs a real user selected.
     */
    public void reqReassignPopup() {
        try {
            AlertDialog.Builder reassign = new AlertDialog.Builder(getBaseActivity());
            View dialogLayout = this.getLayoutInflater().inflate(R.layout.dialog_reassigntask, null);

            reassign.setCancelable(false);
            reassign.setView(dialogLayout);

            TextView negetiveBtnTv = dialogLayout.findViewById(R.id.negetiveBtnTv);
            TextView positiveBtn = dialogLayout.findViewById(R.id.positiveBtnTv);
            Spinner branchSpinner = dialogLayout.findViewById(R.id.cityspinner);
            Spinner userSpinner = dialogLayout.findViewById(R.id.userSpinner);
            StaticMethods.SetSpinnerSelection(userSpinner);

            branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                    ((TextView) parent.getChildAt(0)).setTextColor(i == 0 ? Color.rgb(158, 158, 158) : Color.BLACK);

                    // Position 0 is the "Select" placeholder added by setDataToSpinnerAdapter and
                    // is drawn grey; any real branch is drawn black. It asynchronously loads that
                    // branch's users into userSpinner, while going back to 0 resets userSpinner to
                    // just "Select".
                    if (i > 0) {
                        BranchProductHandler.getUsers(branchSpinner.getSelectedItem().toString().trim(), list ->
                                setDataToSpinnerAdapter(userSpinner, list, ""));
                    } else {
                        setDataToSpinnerAdapter(userSpinner, new ArrayList<>(), "");
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Both spinners need an empty ArrayAdapter before any data arrives, because
            // setDataToSpinnerAdapter casts spinner.getAdapter() and fills it.
            setAdapterToSpinner(branchSpinner);
            setAdapterToSpinner(userSpinner);
            // Branches load asynchronously; until the callback runs, the branch spinner is empty.
            BranchProductHandler.getBranches(list -> setDataToSpinnerAdapter(branchSpinner, list, ""));


            final AlertDialog dialog = reassign.create();
            dialog.show();
            negetiveBtnTv.setOnClickListener(view -> dialog.dismiss());
            positiveBtn.setOnClickListener((view -> {
                // Taps are ignored while the user spinner is still on the "Select" placeholder at
                // position 0, and the dialog stays open.
                if (userSpinner.getSelectedItemPosition() > 0) {
                    Reassigne_Task(userSpinner.getSelectedItem().toString());
                    dialog.dismiss();
                }
            }));
            dialog.getWindow().setBackgroundDrawable(null);
            // Dims the screen behind the dialog to 70 percent.
            dialog.getWindow().setDimAmount(0.7f);
            // set width to three quarters of the screen
            Objects.requireNonNull(dialog.getWindow()).setLayout(xApplication.getWidth() * 3 / 4, WindowManager.LayoutParams.WRAP_CONTENT);
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    /**
     * Attaches an empty String adapter that uses the custom item and dropdown layouts;
     * setDataToSpinnerAdapter fills it later.
     */
    private void setAdapterToSpinner(Spinner spinner) {
        try {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getBaseActivity(), R.layout.custom_spinner_item);
            adapter.setDropDownViewResource(R.layout.custom_spinner_selecteditem);
            spinner.setAdapter(adapter);
        } catch (Exception e) {
            AppException.Print(e);
        }
    }


    /**
     * Requires an ArrayAdapter<String> already attached to the spinner. It replaces the contents
     * with "Select" followed by mList, so real items start at position 1: [A, B] becomes [Select,
     * A, B], and an empty list leaves only "Select". Every call in this class passes an empty
     * selectItem, so the selection is not moved here.
     */
    private void setDataToSpinnerAdapter(Spinner spinner, ArrayList<String> mList, String selectItem) {
        try {
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
            adapter.clear();
            ArrayList<String> tempList = new ArrayList<>();
            tempList.add("Select");
            tempList.addAll(mList);
            adapter.addAll(tempList);
            adapter.notifyDataSetChanged();

            spinnerSelection(spinner, selectItem);
        } catch (Exception e) {
            AppException.Print(e);
        }

    }

    /**
     * Does nothing for an empty string. Otherwise it selects the first item equal to selectItems,
     * or position 0 ("Select") when no item matches.
     */
    private void spinnerSelection(Spinner spinner, String selectItems) {
        try {


            if (!selectItems.isEmpty()) {
                ArrayAdapter myAdap = (ArrayAdapter) spinner.getAdapter();
                int spinnerPosition = myAdap.getPosition(selectItems);
                if (spinnerPosition < 0)
                    spinnerPosition = 0;

                //set the default according to value
                spinner.setSelection(spinnerPosition);

            }
        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    /**
     * Shows a progress dialog and posts an assignment request. Most fields are blank; phone and
     * product come from the task, adminid is the session user, userid is the chosen user and desc
     * is "Reassigned".
     */
    private void Reassigne_Task(String assign_to) {
        try {
            ProgressDialog pdialog = new ProgressDialog(BaseActivity.getLatestContext());
            pdialog.show();

            JSONObject object = new JSONObject();
            object.put("taskid", "");
            object.put("taskstatus", "");
            // Prefixes the session user id, upper-cased, with "@"; for example "ab12" becomes
            // "@AB12".
            object.put("callstatus", "@" + UserSession.getLrm().getUserId().toUpperCase());
            object.put("clientname", "");
            object.put("phone",  taskModel.get_phone());
            object.put("email", "");
            object.put("city", "");
            object.put("address", "");
            object.put("contactperson", "");
            object.put("product",  taskModel.get_product());
            object.put("adminid",  UserSession.getLrm().getUserId());
            object.put("userid",  assign_to);
            object.put("starttime", "");
            object.put("statustime", "");
            object.put("desc", "Reassigned");
            // Records the session user's branch id, for example "Branch: 7" for branch id 7.
            object.put("location", "Branch: " + UserSession.getLrm().getBranchId());
            object.put("source", "");
            object.put("usertype", UserSession.getLrm().getUserType());

            ApiRepository.asignTask(object).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // The progress dialog is dismissed before the response is examined, so it
                        // closes whether the request succeeds or fails.
                        if (pdialog != null) {
                            pdialog.dismiss();
                        }
                        if (response.isSuccessful()) {
                            String stringResponse = response.body().string();

                            JSONObject mainObject = new JSONObject(stringResponse);

                            // Only a "success" status, in any letter case, updates the local task
                            // through TaskHandler with its current status and shows the success
                            // popup; any other status shows a failure message. A non-2xx response
                            // or a parsing exception shows the "Failed Response" message instead.
                            if (StaticMethods.getString("status", mainObject).equalsIgnoreCase("success")) {
                                TaskHandler.reassignTask(taskModel.get_taskstatus(),taskModel);
                                UpdateSuccessPopup();

                            } else {
                                BaseActivity.getActivity().showMsgDialog("Task Creation Failed", "Something wrong please retry after sometime", false);
                            }

                        } else {
                            BaseActivity.getActivity().showMsgDialog("Failed Response", "Something wrong please retry after sometime", false);
                        }
                    } catch (Exception e) {
                        AppException.Print(e);
                        BaseActivity.getActivity().showMsgDialog("Failed Response", "Something wrong please retry after sometime", false);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    if (pdialog != null) {
                        pdialog.dismiss();
                    }
                    // Network or transport errors show the throwable's message in the app's
                    // message dialog.
                    BaseActivity.getActivity().showMsgDialog("Opps!", t.getMessage(), false);
                }
            });
        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    /**
     * Requires the latest context to be a BaseActivity when shown and a DashboardActivity when Ok
     * is tapped, because of the two casts. Ok closes the dialog and then calls backToFragment to
     * leave this screen.
     */
    private void UpdateSuccessPopup() {
        BaseActivity context = (BaseActivity) BaseActivity.getLatestContext();
        CustomAlertDialog dialog = new CustomAlertDialog(context);
        dialog.setHeader("Task re-assigned successfully");
        dialog.setBody("The task has been re-assigned successfully.");
        dialog.setCenterIcon(R.drawable.ic_check);
        dialog.setPositiveBtn(view -> {
            dialog.dismiss();
            ((DashboardActivity)BaseActivity.getLatestContext()).backToFragment();
        });
        dialog.showDialog("Ok", "");
    }
}
