/*
 * Builds and submits a new client task. onViewCreated wires the fields, fills the source, product
 * and, for admins, branch spinners, and primes the time field. Pickers fill the date and time, and
 * a chosen contact fills the mobile number. The create button runs isValidateSubmit and then
 * CreateTask, which posts a JSON record through ApiRepository.asignTask. For admins, choosing a
 * branch loads that branch's users, and the chosen user becomes the assignee; other users assign
 * the task to themselves. On success the cached pending list is cleared, a confirmation shows and
 * the form resets.
 */
package com.cv.ProfitmartLms.xFragments;

import static android.Manifest.permission.READ_CONTACTS;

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
import com.cv.ProfitmartLms.xHandlers.BranchProductHandler;
import com.cv.ProfitmartLms.xHandlers.DateTimeHandler;
import com.cv.ProfitmartLms.xHandlers.TaskHandler;

import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.ResponseBody;

import org.json.JSONObject;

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

public class CreateTaskFragment extends BaseFragment {

    /**
     * Request code that onActivityResult matches to tell the contact pick apart from other
     * results.
     */
    private static final int RESULT_PICK_CONTACT = 1;
    private ClearableEditText cName, cEmail, cMobile, city, address, cPerson;
    private Spinner sourcespinner, productSpinner, userSpinner, branchSpinner;
    private TextView taskDateTv, taskTimeTv;

    public static CreateTaskFragment newInstance() {
        return new CreateTaskFragment();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.create_task_screen;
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

        sourcespinner = v.findViewById(R.id.sourcespinner);
        productSpinner = v.findViewById(R.id.productSpinner);
        branchSpinner = v.findViewById(R.id.cityspinner);
        userSpinner = v.findViewById(R.id.userSpinner);

        StaticMethods.SetSpinnerSelection(sourcespinner);
        StaticMethods.SetSpinnerSelection(productSpinner);
        StaticMethods.SetSpinnerSelection(userSpinner);

        branchSpinner.setOnItemSelectedListener(_onItemSelected);

        // setDataToSpinnerAdapter casts and refills the adapter a spinner already has. So each
        // spinner gets an empty adapter here, before any asynchronous list can arrive.
        setAdapterToSpinner(branchSpinner);
        setAdapterToSpinner(sourcespinner);
        setAdapterToSpinner(productSpinner);
        setAdapterToSpinner(userSpinner);

        v.findViewById(R.id.create).setOnClickListener(_onClick);
        v.findViewById(R.id.taskDate).setOnClickListener(_onClick);
        v.findViewById(R.id.taskTime).setOnClickListener(_onClick);
        v.findViewById(R.id.contactbtn).setOnClickListener(_onClick);

        LinearLayout branchLayout = v.findViewById(R.id.branchLayout);
        // Only admins pick a branch and assignee. The branch row is hidden for others, and
        // isValidateSubmit and CreateTask read those spinners only when isAdmin holds.
        branchLayout.setVisibility(UserSession.getLrm().isAdmin() ? View.VISIBLE : View.GONE);

        setDataToSpinnerAdapter(sourcespinner, StaticMethods.getsources());

        // Branches are fetched only for admins, while products are fetched for everyone. For other
        // users branchSpinner stays empty.
        if (UserSession.getLrm().isAdmin())
            BranchProductHandler.getBranches(list -> setDataToSpinnerAdapter(branchSpinner, list));
        BranchProductHandler.getProducts(list -> setDataToSpinnerAdapter(productSpinner, list));

        // The time is set at once and set again when DateTimeHandler.getServerTime calls back, so
        // the field is never empty while the server answer is pending.
        DateTimeHandler.setTodayTime(taskTimeTv);
        DateTimeHandler.getServerTime(() -> DateTimeHandler.setTodayTime(taskTimeTv));
    }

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
     * Position 0 always holds the "Select" placeholder, so real items start at 1. For example,
     * products [A, B] give Select, A, B, and picking B is position 2, while validation treats
     * position 0 or less as no choice. setSelection(0) drops any earlier choice after each refill.
     * Failures, such as a spinner without an adapter, are only logged.
     */
    private void setDataToSpinnerAdapter(Spinner spinner, ArrayList<String> list) {
        try {
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
            adapter.clear();
            adapter.add("Select");
            adapter.addAll(list);
            adapter.notifyDataSetChanged();
            spinner.setSelection(0);
        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    /**
     * Listens to the branch spinner only. The placeholder text is greyed and a real entry is
     * black. Choosing a branch fetches the users for that branch's name. Choosing the placeholder
     * empties the user spinner down to "Select", so an assignee from an earlier branch cannot stay
     * chosen.
     */
    private AdapterView.OnItemSelectedListener _onItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
                ((TextView) parent.getChildAt(0)).setTextColor(position == 0 ? Color.rgb(158, 158, 158) : Color.BLACK);
            } catch (Exception e) {
                AppException.Print(e);
            }
            if (position > 0) {
                BranchProductHandler.getUsers(branchSpinner.getSelectedItem().toString().trim(), users -> setDataToSpinnerAdapter(userSpinner, users));
            } else {
                setDataToSpinnerAdapter(userSpinner, new ArrayList<>());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Connectivity is checked before validation here, so an offline user sees the internet message
     * even with an incomplete form.
     */
    private View.OnClickListener _onClick = v -> {
        switch (v.getId()) {
            case R.id.create:
                if (StaticMethods.isInternetAvl()) {
                    if (isValidateSubmit())
                        CreateTask();
                } else {
                    getBaseActivity().showMsgDialog("No Internet", "Check your internet connection and try again", false);
                }
                break;

            case R.id.taskDate:
                // The date chosen in the dialog reaches taskDateTv only through setPickedDate.
                new DatePick("", (view, year, monthOfYear, dayOfMonth) -> setPickedDate(year, monthOfYear, dayOfMonth))
                        .show(getBaseActivity().getSupportFragmentManager(), "datePicker");
                break;

            case R.id.taskTime:
                // The 12-hour text goes straight into the time field. CreateTask later joins it
                // with the date text.
                new TimePick((view, hourOfDay, minute) -> taskTimeTv.setText(DateTimeHandler.getFormatted12HoursTime(hourOfDay, minute)))
                        .show(getBaseActivity().getSupportFragmentManager(), "timePicker");
                break;

            case R.id.contactbtn:
                // The contact picker starts only from checkPermission's callback for
                // READ_CONTACTS. Its result comes back to onActivityResult under
                // RESULT_PICK_CONTACT.
                getBaseActivity().checkPermission(new String[]{READ_CONTACTS}, tag ->
                        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), RESULT_PICK_CONTACT));
                break;
        }
    };

    /**
     * The month arrives 0-based from the date dialog, which is what Calendar.set expects, so it is
     * passed unchanged. Only the date is formatted, through DateTimeHandler.dateSdf.
     */
    private void setPickedDate(int year, int month, int day) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, day);
            taskDateTv.setText(DateTimeHandler.dateSdf.format(cal.getTime()));
        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Cancelled picks and results for other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && reqCode == RESULT_PICK_CONTACT) {
            contactPicked(data);
        }
    }

    /**
     * Reads the NUMBER column of the first row behind the picked phone URI and closes the cursor
     * before reformatting the number. Any failure is only logged and leaves cMobile unchanged.
     */
    private void contactPicked(Intent data) {
        try {
            Uri uri = data.getData();
            Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            String phoneNo = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            cursor.close();

            // Spaces and dashes are removed, then one prefix is stripped. "+91 98765-43210"
            // becomes "+919876543210" and then "9876543210". "919876543210" has more than 10
            // characters, so it also loses "91". "09876543210" loses its "0". A 10-character
            // "9198765432" is kept as is.
            phoneNo = phoneNo.replaceAll("[\\s-]", "");
            if (phoneNo.startsWith("+91")) {
                phoneNo = phoneNo.substring(3);
            } else if (phoneNo.startsWith("91") && phoneNo.length() > 10) {
                phoneNo = phoneNo.substring(2);
            } else if (phoneNo.startsWith("0")) {
                phoneNo = phoneNo.substring(1);
            }
            cMobile.setText(phoneNo);
        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows one message. Email is
     * optional but must be valid when given. The mobile number only needs 10 or more characters
     * after trimming. The date counts as missing while the field still starts with "DD", the hint
     * text that clearForm restores. Branch and assignee are required only for admins.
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

    private void CreateTask() {
        try {
            // The dialog is built on BaseActivity.getLatestContext, and the callbacks show
            // messages through BaseActivity.getActivity rather than through this fragment.
            final ProgressDialog pdialog = new ProgressDialog(BaseActivity.getLatestContext());
            pdialog.show();

            JSONObject jsobData = new JSONObject();
            // A new task has an empty taskid and callstatus and starts in the PENDING status.
            jsobData.put("taskid", "");
            jsobData.put("taskstatus", TaskStatus.PENDING.tag);
            jsobData.put("callstatus", "");
            jsobData.put("clientname", cName.getText().toString().trim());
            jsobData.put("phone", cMobile.getText().toString().trim());
            jsobData.put("email", cEmail.getText().toString().trim());
            jsobData.put("city", city.getText().toString().trim());
            jsobData.put("address", address.getText().toString().trim());
            jsobData.put("contactperson", cPerson.getText().toString().trim());
            jsobData.put("product", productSpinner.getSelectedItem().toString());
            // adminid is always the logged-in user's id, even for non-admins, while userid carries
            // the assignee.
            jsobData.put("adminid", UserSession.getLrm().getUserId());
            String assignee = UserSession.getLrm().isAdmin() ? userSpinner.getSelectedItem().toString() : UserSession.getLrm().getUserId();
            jsobData.put("userid", assignee);

            // The date text and time text are joined by one space, and the same string is sent as
            // both starttime and statustime.
            String datetime = taskDateTv.getText().toString().trim() + " " + taskTimeTv.getText().toString().trim();

            jsobData.put("starttime", datetime);
            jsobData.put("statustime", datetime);
            jsobData.put("desc", "Created by " + UserSession.getLrm().getUserId());
            jsobData.put("location", "Branch: " + UserSession.getLrm().getBranchId());
            jsobData.put("source", sourcespinner.getSelectedItem().toString());
            jsobData.put("usertype", UserSession.getLrm().getUserType());

            ApiRepository.asignTask(jsobData).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        pdialog.dismiss();
                        if (response.isSuccessful()) {
                            JSONObject object = StaticMethods.getDataObjectFromResponse(response.body().string());

                            if (StaticMethods.getString("status", object).equalsIgnoreCase("success")) {
                                // Clears the cached list for PENDING, the status this task was
                                // created with.
                                TaskHandler.clearTaskList(TaskStatus.PENDING.tag);
                                CreateSuccessPopup();
                                clearForm();
                            } else {
                                BaseActivity.getActivity().showMsgDialog("Task Creation Failed", "Something wrong please retry after sometime", false);
                            }
                        } else {
                            BaseActivity.getActivity().showMsgDialog("Failed Response", "Something wrong please retry after sometime", false);
                        }
                    } catch (Exception et) {
                        AppException.Print(et);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    pdialog.dismiss();
                    BaseActivity.getActivity().showMsgDialog("Opps!", t.getMessage() != null ? t.getMessage() : "Something wrong please retry after sometime", false);
                }
            });
        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }

    private void CreateSuccessPopup() {
        BaseActivity activity = (BaseActivity) BaseActivity.getLatestContext();
        final CustomAlertDialog dialog = new CustomAlertDialog(activity);
        dialog.setHeader("Task created");
        dialog.setBody("The task has been created successfully.");
        dialog.setCenterIcon(R.drawable.ic_check);
        dialog.setPositiveBtn(v -> dialog.dismiss());
        dialog.showDialog("Okay", "");
    }

    /**
     * Restoring the date hint makes the "DD" check in isValidateSubmit fail again until a new date
     * is picked. The time goes back to now and every spinner returns to its placeholder.
     */
    private void clearForm() {
        try {
            cName.setText("");
            cEmail.setText("");
            cMobile.setText("");
            city.setText("");
            address.setText("");
            cPerson.setText("");
            taskDateTv.setText(R.string.create_task_date_hint);
            DateTimeHandler.setTodayTime(taskTimeTv);
            sourcespinner.setSelection(0);
            productSpinner.setSelection(0);
            branchSpinner.setSelection(0);
            userSpinner.setSelection(0);
        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }
}
