/*
 * Shows one existing task in an editable form and lets the user update or delete it through the
 * API. onCreate reads the task attached by withTask, and onViewCreated binds the views, gives each
 * spinner an empty adapter, then fills source at once and branch and product through callbacks,
 * each time preselecting the task's own value. Choosing a branch loads that branch's users into
 * the user spinner. The update button validates the form, makes sure calendar permissions are
 * held, posts the task and then refreshes TaskHandler. Delete asks for confirmation, posts the
 * task id and removes the task from TaskHandler; date, time and contact pickers write back into
 * the form fields.
 */
package com.cv.ProfitmartLms.xFragments;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.WRITE_CALENDAR;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cv.ProfitmartLms.R;
import com.cv.ProfitmartLms.xActivities.BaseActivity;
import com.cv.ProfitmartLms.xActivities.DashboardActivity;
import com.cv.ProfitmartLms.xHandlers.BranchProductHandler;
import com.cv.ProfitmartLms.xHandlers.DateTimeHandler;
import com.cv.ProfitmartLms.xHandlers.TaskHandler;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import pojo.TaskModel;

import retrofit.ApiRepository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.AppException;
import utils.DatePick;
import utils.StaticMethods;
import utils.TimePick;
import utils.UserSession;

import xCustomViews.CustomAlertDialog;
import xCustomViews.clearableedittext.ClearableEditText;

import selvaBex.TaskStatus;

public class TaskDetailsFragment extends BaseFragment {

    /**
     * The task being edited; getListModel writes the form values back into this same object after
     * a successful update.
     */
    private TaskModel taskModel;
    private ClearableEditText cName, cEmail, cMobile, city, address, cPerson;
    private Spinner sourcespinner, productSpinner, userSpinner, branchSpinner;
    private TextView taskDateTv, taskTimeTv;
    private LinearLayout branchLayout, sourceLayout;

    public static TaskDetailsFragment newInstance(TaskModel taskModel) {
        return withTask(new TaskDetailsFragment(), taskModel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onViewCreated, so every view setup below can rely on taskModel
        // being set.
        taskModel = getTask();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.taskdetails_screen;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        cName = v.findViewById(R.id.cName);
        cEmail = v.findViewById(R.id.cEmail);
        cMobile = v.findViewById(R.id.cMobile);
        city = v.findViewById(R.id.city);
        address = v.findViewById(R.id.address);
        cPerson = v.findViewById(R.id.cPerson);
        taskDateTv = v.findViewById(R.id.taskDateTv);
        taskTimeTv = v.findViewById(R.id.taskTimeTv);

        TextView taskId = v.findViewById(R.id.taskId);
        taskId.setText("Task ID: " + taskModel.getFormatedtaskId());

        sourcespinner = v.findViewById(R.id.sourcespinner);
        productSpinner = v.findViewById(R.id.productSpinner);
        // The branch spinner is bound to the view with id cityspinner.
        branchSpinner = v.findViewById(R.id.cityspinner);
        userSpinner = v.findViewById(R.id.userSpinner);

        StaticMethods.SetSpinnerSelection(sourcespinner);
        StaticMethods.SetSpinnerSelection(productSpinner);
        StaticMethods.SetSpinnerSelection(userSpinner);

        // Attached before any data loads, so the selection made when branch data arrives also
        // drives the user list.
        branchSpinner.setOnItemSelectedListener(_onItemSelected);

        branchLayout = v.findViewById(R.id.branchLayout);
        sourceLayout = v.findViewById(R.id.sourceLayout);

        // Adapters must exist before setDataToSpinnerAdapter runs, because that method casts and
        // fills the spinner's current adapter. Without one it throws, and the catch leaves the
        // spinner empty.
        setAdapterToSpinner(branchSpinner);
        setAdapterToSpinner(sourcespinner);
        setAdapterToSpinner(productSpinner);
        setAdapterToSpinner(userSpinner);

        // In all three cases the reassign button ends up hidden. Delete is shown only for a
        // PENDING task viewed by an admin.
        switch (taskModel.getTaskStatus()) {
            case CLOSED:
                v.findViewById(R.id.delete).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.reasign).setVisibility(View.INVISIBLE);
                break;

            case PENDING:
                if (UserSession.getLrm().isAdmin())
                    v.findViewById(R.id.delete).setVisibility(View.VISIBLE);
                else
                    v.findViewById(R.id.delete).setVisibility(View.INVISIBLE);

                v.findViewById(R.id.reasign).setVisibility(View.INVISIBLE);
                break;

            default:
                v.findViewById(R.id.delete).setVisibility(View.INVISIBLE);
                v.findViewById(R.id.reasign).setVisibility(View.INVISIBLE);
                break;
        }

        v.findViewById(R.id.delete).setOnClickListener(_onClick);
        v.findViewById(R.id.reasign).setOnClickListener(_onClick);
        v.findViewById(R.id.update).setOnClickListener(_onClick);
        v.findViewById(R.id.taskDate).setOnClickListener(_onClick);
        v.findViewById(R.id.taskTime).setOnClickListener(_onClick);
        v.findViewById(R.id.contactbtn).setOnClickListener(_onClick);

        // Only admins pick a branch. For other users the branch row is GONE and the update payload
        // names the user themselves as assignee.
        int adminVisibility = View.VISIBLE;

        if (!UserSession.getLrm().isAdmin()) {
            adminVisibility = View.GONE;
        }

        branchLayout.setVisibility(adminVisibility);

        // Sources come back from a local call at once, while branches and products arrive later
        // through callbacks that fill and preselect their spinners when they return.
        setDataToSpinnerAdapter(sourcespinner, StaticMethods.getsources(), taskModel.getSource());

        BranchProductHandler.getBranches(branches -> setDataToSpinnerAdapter(branchSpinner, branches, taskModel.getAsigneeCity()));
        BranchProductHandler.getProducts(products -> setDataToSpinnerAdapter(productSpinner, products, taskModel.get_product()));

        // Text fields are filled at once, whereas the branch and product spinners may only be
        // filled after their callbacks return.
        setInnitialValues();
    }

    private void setInnitialValues() {

        try {
            // An exception on any setter skips the remaining fields; the catch only prints it.
            cName.setText(taskModel.get_clientname());
            cEmail.setText(taskModel.get_email());
            cMobile.setText(taskModel.get_phone());
            city.setText(taskModel.get_city());
            address.setText(taskModel.get_address());
            cPerson.setText(taskModel.get_cperson());
            DateTimeHandler.setDate(taskModel.get_statustime(), taskDateTv, taskTimeTv);
        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    private void setAdapterToSpinner(Spinner spinner) {

        try {

            // ArrayAdapter built without a list keeps its own growable list, so clear and addAll
            // in setDataToSpinnerAdapter can change it later.
            ArrayAdapter<String> adapter = new ArrayAdapter(getBaseActivity(), R.layout.custom_spinner_item);
            adapter.setDropDownViewResource(R.layout.custom_spinner_selecteditem);
            spinner.setAdapter(adapter);

        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    /**
     * Replaces the spinner's items with a "Select" hint at position 0 followed by the given list,
     * so each real item moves up by one. For example, branches [A, B] become [Select, A, B], and B
     * sits at position 2. isValidateSubmit treats position 0 as nothing chosen.
     */
    private void setDataToSpinnerAdapter(Spinner spinner, ArrayList<String> arrayList, String selectValue) {

        try {
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
            adapter.clear();
            ArrayList<String> hintList = new ArrayList<String>();
            hintList.add("Select");
            // A null list throws here; the catch then leaves the adapter cleared, with not even
            // the hint.
            hintList.addAll(arrayList);
            adapter.addAll(hintList);
            adapter.notifyDataSetChanged();
            spinnerSelection(spinner, selectValue);

        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    /**
     * An empty selectValue leaves the current selection as it is. A value not in the list gives
     * getPosition -1, which is turned into 0, the hint. A null selectValue throws and is only
     * printed.
     */
    private void spinnerSelection(Spinner spinner, String selectValue) {
        try {
            if (!selectValue.isEmpty()) {
                ArrayAdapter adapter = (ArrayAdapter<String>) spinner.getAdapter();
                int pos = adapter.getPosition(selectValue);
                if (pos < 0) pos = 0;
                spinner.setSelection(pos);
            }
        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    // Delete Task Module Start

    private void reqDeletePopup() {
        // Confirmation dialog for delete, built on the most recent activity rather than on this
        // fragment's host.
        BaseActivity activity = (BaseActivity) BaseActivity.getLatestContext();
        final CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setHeader("Delete Task");
        dialog.setBody("Are you sure you want to delete the task?");
        dialog.setCenterIcon(R.drawable.ic_delete_task);
        dialog.setPositiveBtnBg(R.drawable.bg_button_red_solid);
        // Only the positive button starts the delete; the second label just closes the dialog.
        dialog.setPositiveBtn(v -> DeleteTask());
        dialog.showDialog("Delete", "Cancel");
    }

    /**
     * Shows a progress dialog, then posts only the task id. Both callbacks dismiss it. Only a
     * response whose status field equals "success" (ignoring case) removes the task from
     * TaskHandler and shows the success popup. Every other outcome shows a message dialog.
     */
    public void DeleteTask() {
        try {
            ProgressDialog pdialog = new ProgressDialog(BaseActivity.getLatestContext());
            pdialog.show();

            JSONObject jsobData = new JSONObject();
            jsobData.put("taskid", taskModel.get_taskId());

            ApiRepository.deleteTask(jsobData).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (pdialog != null) {
                            pdialog.dismiss();
                        }
                        if (response.isSuccessful()) {
                            // A null body throws here, and the catch below turns that into the
                            // failure dialog.
                            String json = response.body().string();

                            JSONObject object = new JSONObject(json);

                            if (StaticMethods.getString("status", object).equalsIgnoreCase("success")) {

                                // TaskHandler receives the task's current status with the id.
                                TaskHandler.deleteTask(taskModel.get_taskstatus(), taskModel.get_taskId());
                                DeleteSuccessPopup();

                            } else {
                                BaseActivity.getActivity().showMsgDialog("Task Creation Failed", "Something wrong please retry after sometime", false);
                            }

                        } else {

                            BaseActivity.getActivity().showMsgDialog("Failed Response", "Something wrong please retry after sometime", false);
                        }

                    } catch (Exception et) {
                        AppException.Print(et);
                        BaseActivity.getActivity().showMsgDialog("Failed Response", "Something wrong please retry after sometime", false);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (pdialog != null) {
                        pdialog.dismiss();
                    }
                    // A transport failure shows the throwable's own message.
                    BaseActivity.getActivity().showMsgDialog("Opps!", t.getMessage(), false);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * After a successful delete, "Back" closes the dialog and returns the dashboard to its
     * previous fragment. The cast needs the latest context to be a DashboardActivity; any other
     * activity throws ClassCastException.
     */
    private void DeleteSuccessPopup() {
        BaseActivity activity = (BaseActivity) BaseActivity.getLatestContext();
        final CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setHeader("Task deleted successfully");
        dialog.setBody("The task has been deleted successfully.");
        dialog.setCenterIcon(R.drawable.ic_delete_success);
        dialog.setPositiveBtn(v -> {
            dialog.dismiss();
            DashboardActivity dashboardActivity = (DashboardActivity) BaseActivity.getLatestContext();
            dashboardActivity.backToFragment();
        });
        dialog.showDialog("Back", "");
    }

    //Delete Task Module End

    // Update Task Module Start

    private void UpdateTask() {

        // Builds the full task payload from the form and sends it to asignTask. The same
        // progress-dialog and status-check pattern as DeleteTask decides between
        // TaskHandler.updateTask with the success popup and a message dialog.
        try {
            ProgressDialog pdialog = new ProgressDialog(BaseActivity.getLatestContext());
            pdialog.show();

            JSONObject jsobData = new JSONObject();
            jsobData.put("taskid", taskModel.get_taskId());
            // Whatever status the task had, the update always sends it as PENDING with an empty
            // call status.
            jsobData.put("taskstatus", TaskStatus.PENDING.tag);
            jsobData.put("callstatus", "");
            jsobData.put("clientname", cName.getText().toString().trim());
            jsobData.put("phone", cMobile.getText().toString().trim());
            jsobData.put("email", cEmail.getText().toString().trim());
            jsobData.put("city", city.getText().toString().trim());
            jsobData.put("address", address.getText().toString().trim());
            jsobData.put("contactperson", cPerson.getText().toString().trim());
            // Spinner items are sent as their displayed text. isValidateSubmit has already made
            // sure that position 0, "Select", is not chosen.
            jsobData.put("product", productSpinner.getSelectedItem().toString());
            // adminid is always the logged-in user, even when that user is not an admin.
            jsobData.put("adminid", UserSession.getLrm().getUserId());
            // Admins assign to the chosen user; other users always assign the task to themselves.
            String assignee = UserSession.getLrm().isAdmin() ? userSpinner.getSelectedItem().toString() : UserSession.getLrm().getUserId();
            jsobData.put("userid", assignee);

            // The shown date and time texts are joined with one space, for example "<date> 03:07
            // PM", and used for both starttime and statustime.
            String datetime = taskDateTv.getText().toString().trim() + " " + taskTimeTv.getText().toString().trim();

            jsobData.put("starttime", datetime);
            jsobData.put("statustime", datetime);
            jsobData.put("desc", "Reassigned" + " by " + UserSession.getLrm().getUserId());
            jsobData.put("location", "Branch: " + UserSession.getLrm().getBranchId());
            jsobData.put("source", sourcespinner.getSelectedItem().toString());
            jsobData.put("usertype", UserSession.getLrm().getUserType());

            ApiRepository.asignTask(jsobData).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (pdialog != null) {
                            pdialog.dismiss();
                        }

                        if (response.isSuccessful()) {
                            String json = response.body().string();

                            JSONObject object = new JSONObject(json);

                            if (StaticMethods.getString("status", object).equalsIgnoreCase("success")) {

                                // Java evaluates arguments left to right, so the old status is
                                // read before getListModel overwrites it with PENDING. TaskHandler
                                // therefore gets both the previous status and the changed task.
                                TaskHandler.updateTask(taskModel.get_taskstatus(), getListModel());

                                UpdateSuccessPopup();

                            } else {
                                BaseActivity.getActivity().showMsgDialog("Task Creation Failed", "Something wrong please retry after sometime", false);
                            }

                        } else {
                            BaseActivity.getActivity().showMsgDialog("Failed Response", "Something wrong please retry after sometime", false);
                        }

                    } catch (Exception et) {
                        AppException.Print(et);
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
     * Returns the fragment's own taskModel rather than a copy, after writing the form into it. An
     * exception partway through leaves the model only partly changed, and it is still returned.
     */
    private TaskModel getListModel() {

        TaskModel model = taskModel;
        try {
            model.set_taskstatus(TaskStatus.PENDING.tag);
            model.set_clientname(cName.getText().toString().trim());
            model.set_email(cEmail.getText().toString().trim());
            model.set_phone(cMobile.getText().toString().trim());
            model.set_city(city.getText().toString().trim());
            model.set_address(address.getText().toString().trim());
            model.set_cperson(cPerson.getText().toString().trim());
            String datetime = taskDateTv.getText().toString().trim() + " " + taskTimeTv.getText().toString().trim();
            model.set_statustime(datetime);
            model.setSource(sourcespinner.getSelectedItem().toString());
            model.set_product(productSpinner.getSelectedItem().toString());

            // The branch text is read even for non-admins, whose hidden spinner may still show
            // "Select"; it is stored as the assignee city.
            String branch = branchSpinner.getSelectedItem().toString();
            model.setAsigneeCity(branch);

            // Same rule for the assignee as in the update payload.
            String assignee = UserSession.getLrm().isAdmin() ? userSpinner.getSelectedItem().toString() : UserSession.getLrm().getUserId();
            model.set_userid(assignee);

        } catch (Exception ex) {
            AppException.Print(ex);
        }
        return model;
    }

    /**
     * Same flow as DeleteSuccessPopup, with update wording and icon, and the same
     * DashboardActivity cast.
     */
    private void UpdateSuccessPopup() {
        BaseActivity activity = (BaseActivity) BaseActivity.getLatestContext();
        final CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setHeader("Task updated successfully");
        dialog.setBody("The task has been updated successfully.");
        dialog.setCenterIcon(R.drawable.ic_check);
        dialog.setPositiveBtn(v -> {
            dialog.dismiss();
            DashboardActivity dashboardActivity = (DashboardActivity) BaseActivity.getLatestContext();
            dashboardActivity.backToFragment();
        });
        dialog.showDialog("Back", "");
    }

    // Update Task Module End

    public void setPickedDate(int year, int month, int day) {
        // Starts from the current time and overwrites only year, month and day. The month is
        // zero-based, as Calendar expects and as the picker delivers it. Only the date part
        // reaches the text, through dateSdf.
        try {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);
            cal.set(Calendar.YEAR, year);

            String formatedDate = DateTimeHandler.dateSdf.format(cal.getTime());
            taskDateTv.setText(formatedDate);

        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }

    /**
     * Converts 24-hour picker output to a zero-padded 12-hour string with AM or PM.
     */
    public void setPickedTime(int hourOfDay, int minute) {
        try {
            // changes hour of 24 hour format to 12 hour format.
            String timeset;
            // Hour 0 becomes 12 AM, 1 to 11 stay AM, 12 stays 12 PM, and 13 to 23 drop by 12. For
            // example, 15:07 gives "03:07 PM" and 9:05 gives "09:05 AM".
            if (hourOfDay < 12) {
                if (hourOfDay == 0)
                    hourOfDay = 12;
                timeset = "AM";
            } else {
                if (hourOfDay != 12)
                    hourOfDay = hourOfDay - 12;
                timeset = "PM";
            }
            String hour = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
            String min = minute < 10 ? "0" + minute : "" + minute;

            String formatedDate = (hour + ":" + min + " " + timeset);
            taskTimeTv.setText(formatedDate);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the branch spinner's hint in grey and any real choice in black. A real branch loads
     * its users and tries to preselect the task's user id. The hint resets the user spinner to
     * only "Select", and the empty value leaves its selection unchanged.
     */
    private AdapterView.OnItemSelectedListener _onItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            ((TextView) parent.getChildAt(0)).setTextColor(position == 0 ? Color.rgb(158, 158, 158) : Color.BLACK);
            if (position > 0) {
                BranchProductHandler.getUsers(branchSpinner.getSelectedItem().toString().trim(), users -> setDataToSpinnerAdapter(userSpinner, users, taskModel.get_userid()));
            } else {
                setDataToSpinnerAdapter(userSpinner, new ArrayList<>(), "");
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * One listener for every button, routed by view id.
     */
    private View.OnClickListener _onClick = v -> {

        switch (v.getId()) {
            case R.id.delete:
                // Delete asks for confirmation only while a connection is available.
                if (StaticMethods.isInternetAvl()) {
                    reqDeletePopup();
                } else {
                    getBaseActivity().showMsgDialog("No Internet", "Check your internet connection and try again", false);
                }
                break;

            // Reassign and update share one path: connection check, then validation, then calendar
            // permissions, then UpdateTask.
            case R.id.reasign:
            case R.id.update:
                if (StaticMethods.isInternetAvl()) {
                    if (isValidateSubmit()) {
                        String[] permissions = new String[]{READ_CALENDAR, WRITE_CALENDAR};
                        if (!getBaseActivity().checkPermission(permissions)) {
                            // When the calendar permissions are missing, UpdateTask is passed to
                            // the overload that takes a callback. The break then stops the update
                            // from being sent straight away as well.
                            getBaseActivity().checkPermission(permissions, o -> UpdateTask());
                            break;
                        }

                        UpdateTask();
                    }
                } else {
                    getBaseActivity().showMsgDialog("No Internet", "Check your internet connection and try again", false);
                }
                break;

            case R.id.taskDate:
                // The date picker is seeded from the task's stored status time.
                DatePick pick = new DatePick(taskModel.get_statustime(), (view, year, monthOfYear, dayOfMonth) -> setPickedDate(year, monthOfYear, dayOfMonth));
                pick.show(getBaseActivity().getSupportFragmentManager(), "datePicker");
                break;

            case R.id.taskTime:
                TimePick timePick = new TimePick((view, hourOfDay, minute) -> setPickedTime(hourOfDay, minute));
                timePick.show(getBaseActivity().getSupportFragmentManager(), "timePicker");
                break;

            case R.id.contactbtn:
                // Opens the system picker limited to phone-number entries. The result comes back
                // in onActivityResult under RESULT_PICK_CONTACT.
                Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(i, RESULT_PICK_CONTACT);
                break;
        }
    };

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        // Cancelled or failed picks are ignored; only RESULT_OK with the contact request code
        // reaches contactPicked.
        if (resultCode == Activity.RESULT_OK) {
            switch (reqCode) {
                case RESULT_PICK_CONTACT:
                    contactPicked(data);
                    break;
            }
        }
    }

    /**
     * Request code that links the contact picker launch to its result.
     */
    private static final int RESULT_PICK_CONTACT = 1;

    /**
     * Reads the first row of the picked entry, trims a leading country or trunk prefix from its
     * number, and puts the result into the mobile field. Any failure, such as missing data, is
     * only printed, and the cursor is always closed.
     */
    private void contactPicked(Intent data) {
        Cursor cursor = null;

        try {

            Uri uri = data.getData();
            cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            String phoneNo = cursor.getString(phoneIndex);

            String number;

            // The order of checks matters: "+91" is tested before "91" so that the plus sign goes
            // too. A number starting with a plain "91" or "0" also loses that prefix. Spaces
            // inside the number are kept, and only the ends are trimmed.
            if (phoneNo.startsWith("+91")) {
                number = phoneNo.substring(3).trim();
            } else if (phoneNo.startsWith("91")) {
                number = phoneNo.substring(2).trim();
            } else if (phoneNo.startsWith("0")) {
                number = phoneNo.substring(1).trim();
            } else {
                number = phoneNo.trim();
            }

            String name = cursor.getString(nameIndex);

            // Only the mobile field is filled from the contact.
            cMobile.setText(number);

        } catch (Exception ex) {
            AppException.Print(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Checks the form in order and stops at the first problem: it shows that message and returns
     * false. Email may be empty but must be valid if given. Mobile needs at least 10 characters
     * after trimming, so "98765" fails. A date text still starting with "DD" counts as not picked.
     */
    private boolean isValidateSubmit() {

        if (TextUtils.isEmpty(cName.getText().toString().trim())) {
            getBaseActivity().showMsgDialog("Please enter client name");

            return false;
        } else if (!TextUtils.isEmpty(cEmail.getText().toString().trim())
                && !StaticMethods.isValidEmail(cEmail.getText().toString().trim())) {
            getBaseActivity().showMsgDialog("Please enter a valid email id");
            return false;
        } else if (cMobile.getText().toString().trim().length() < 10) {
            getBaseActivity().showMsgDialog("Please enter a valid mobile number");
            return false;
        } else if (TextUtils.isEmpty(city.getText().toString().trim())) {
            getBaseActivity().showMsgDialog("Please enter client city name");
            return false;
        } else if (taskDateTv.getText().toString().startsWith("DD")) {
            getBaseActivity().showMsgDialog("Please enter meeting date");
            return false;
        } else if (sourcespinner.getSelectedItemPosition() <= 0) {
            getBaseActivity().showMsgDialog("Please select a source");
            return false;
        } else if (productSpinner.getSelectedItemPosition() <= 0) {
            getBaseActivity().showMsgDialog("Please select a product");
            return false;
        } else if (UserSession.getLrm().isAdmin()) {
            if (branchSpinner.getSelectedItemPosition() <= 0) {
                getBaseActivity().showMsgDialog("Please select a branch");
                return false;
            }
            if (userSpinner.getSelectedItemPosition() <= 0) {
                getBaseActivity().showMsgDialog("Please select a user (Asign to)");
                return false;
            }
        }
        return true;
    }
}
