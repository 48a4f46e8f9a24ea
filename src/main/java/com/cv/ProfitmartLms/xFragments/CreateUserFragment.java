/*
 * Presents a form for creating a user, checks what was entered, and posts it to the server as a
 * JSON object. The branch spinner starts empty and is filled when the
 * BranchProductHandler.getBranches callback delivers the branch list. A "Select" placeholder
 * always sits first in that list, and validation refuses it. The contact button opens the
 * phone-contact picker, and the returned number fills the mobile field after any leading country
 * or trunk prefix is removed. A reply whose status is success clears the handler's users for the
 * chosen branch and shows a confirmation dialog; every other outcome shows a message dialog.
 */
package com.cv.ProfitmartLms.xFragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import com.cv.ProfitmartLms.R;
import com.cv.ProfitmartLms.xActivities.BaseActivity;
import com.cv.ProfitmartLms.xHandlers.BranchProductHandler;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit.ApiRepository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.AppException;
import utils.StaticMethods;

import xCustomViews.CustomAlertDialog;
import xCustomViews.clearableedittext.ClearableEditText;

public class CreateUserFragment extends BaseFragment {

    private ClearableEditText uId,uPassword, uName, uEmail, uMobile, address;
    private Spinner branchSpinner;
    /**
     * Request code for the contact picker; onActivityResult acts on this code only and ignores the
     * others.
     */
    private static final int RESULT_PICK_CONTACT = 1;

    @Override
    protected int getLayoutResource() {
        return R.layout.create_user;
    }

    public static final CreateUserFragment newInstance() {
        return new CreateUserFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        uId = view.findViewById(R.id.uId);
        uPassword = view.findViewById(R.id.uPassword);
        uName = view.findViewById(R.id.uName);
        uEmail = view.findViewById(R.id.uEmail);
        uMobile = view.findViewById(R.id.uMobile);
        address = view.findViewById(R.id.address);

        branchSpinner= view.findViewById(R.id.cityspinner);
        // The adapter is attached here, before the branch request, because setDataToSpinnerAdapter
        // reads it back from the spinner. Without an adapter that cast yields null, the code
        // throws inside its try block, and the spinner stays empty.
        StaticMethods.SetSpinnerSelection(branchSpinner);
        setAdapterToSpinner(branchSpinner);

        view.findViewById(R.id.create).setOnClickListener(onClick);
        view.findViewById(R.id.contactbtn).setOnClickListener(onClick);

        BranchProductHandler.getBranches(branchList ->
                setDataToSpinnerAdapter(branchSpinner, branchList));
    }

    private void setAdapterToSpinner(Spinner spinner) {
        try {
            // The adapter starts with no items and is filled only by setDataToSpinnerAdapter.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getBaseActivity(), R.layout.custom_spinner_item);
            dataAdapter.setDropDownViewResource(R.layout.custom_spinner_selecteditem);
            spinner.setAdapter(dataAdapter);
        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    /**
     * Replaces the adapter contents with "Select" followed by the given branches, so position 0 is
     * never a real branch; for example, [A, B] becomes [Select, A, B] and A sits at position 1. A
     * null list makes addAll throw after clear(), so the exception is logged and the spinner is
     * left empty.
     */
    private void setDataToSpinnerAdapter(Spinner spinner, ArrayList<String> list) {
        try {
            ArrayAdapter<String> dataAdapter = (ArrayAdapter<String>) spinner.getAdapter();
            dataAdapter.clear();

            ArrayList<String> spinnerList = new ArrayList<>();
            spinnerList.add("Select");
            spinnerList.addAll(list);

            dataAdapter.addAll(spinnerList);
            dataAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    /**
     * For the create button, connectivity is checked first and then validation, and a request goes
     * out only when both pass. The contact button only launches the picker.
     */
    private View.OnClickListener onClick = view -> {
        switch (view.getId()) {
            case R.id.create:
                if (!StaticMethods.isInternetAvl()) {
                    getBaseActivity().showMsgDialog("No Internet", "Check your internet connection and try again", false);
                } else {
                    if (isValidateSubmit()) {
                        CreateUser();
                    }
                }
                break;
            case R.id.contactbtn:
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                // The picked row returns through onActivityResult under RESULT_PICK_CONTACT.
                startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
                break;
        }

    };

    /**
     * Shows a progress dialog, builds the request body from the trimmed field values, and enqueues
     * the call. Both callbacks dismiss the dialog before they report anything.
     */
    public void CreateUser() {
        try {
            final ProgressDialog pdialog = new ProgressDialog(BaseActivity.getLatestContext());
            pdialog.show();

            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", uId.getText().toString().trim());
            jsonObject.put("password", uPassword.getText().toString().trim());
            jsonObject.put("asigneename", uName.getText().toString().trim());
            jsonObject.put("email", uEmail.getText().toString().trim());
            jsonObject.put("phone", uMobile.getText().toString().trim());
            jsonObject.put("address", address.getText().toString().trim());
            // Sends the selected spinner text under "branchid". isValidateSubmit has already ruled
            // out the "Select" entry and an empty selection.
            jsonObject.put("branchid", branchSpinner.getSelectedItem().toString().trim());

            ApiRepository.createUser(jsonObject)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                            try {
                                if (pdialog != null)
                                    pdialog.dismiss();
                                if (response.isSuccessful()) {
                                    // The body is read as one string and then parsed; a body that
                                    // is not valid JSON throws into the catch below.
                                    String jsonResult = response.body().string();
                                    JSONObject object = new JSONObject(jsonResult);

                                    if (StaticMethods.getString("status", object).equalsIgnoreCase("success")) {
                                        // The branch value is read back from the request JSON, so
                                        // exactly the value that was sent is passed to clearUsers.
                                        BranchProductHandler.clearUsers(jsonObject.optString("branchid"));
                                        openSuccessPopup();
                                    } else {
                                        BaseActivity.getActivity().showMsgDialog("Task Creation Failed", StaticMethods.getString(
                                                "msg", object), false);
                                    }
                                } else BaseActivity.getActivity().showMsgDialog("Failed Response", "Something wrong please retry after sometime", false);
                            } catch (Exception ex) {
                                // Any exception while reading or parsing the reply shows the same
                                // generic message as a non-successful HTTP response.
                                AppException.Print(ex);
                                BaseActivity.getActivity().showMsgDialog("Failed Response", "Something wrong please retry after sometime", false);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            if (pdialog != null)
                                pdialog.dismiss();
                            // Transport failures such as no connection or a timeout show the
                            // throwable's own message.
                            BaseActivity.getActivity().showMsgDialog("Opps!", t.getMessage(), false);
                        }
                    });
        }catch (Exception e){
            // An exception while building the JSON or enqueueing the call is only printed, and the
            // user is shown no message.
            e.printStackTrace();
        }
    }

    private void openSuccessPopup() {
        // The dialog is built on the latest context, cast to BaseActivity; the positive button
        // only closes the dialog.
        BaseActivity baseActivity = (BaseActivity) BaseActivity.getLatestContext();
        CustomAlertDialog alertDialog = new CustomAlertDialog(baseActivity);
        alertDialog.setHeader("User created successfully");
        alertDialog.setBody("A new user has been created successfully.");
        alertDialog.setCenterIcon(R.drawable.ic_check);
        alertDialog.setPositiveBtn(view -> alertDialog.dismiss());
        alertDialog.showDialog("Okay", "");
    }

    /**
     * A cancelled pick does not return RESULT_OK, so the mobile field keeps its current value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RESULT_PICK_CONTACT:
                    contactPicked(data);
                    break;
            }
        }
    }

    /**
     * Reads the first row of the picked phone entry and strips at most one prefix. "+91" is tested
     * before "91", so "+91 9876543210" becomes "9876543210", and "09876543210" loses only its
     * single leading zero. The prefix tests run on the raw value, which is trimmed only after
     * stripping. Any failure, such as null data or a missing column, is logged and leaves the
     * field unchanged.
     */
    private void contactPicked(Intent data) {
        Cursor cursor = null;
        try {
            String phoneNo, name;
            Uri uri = data.getData();
            cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int nameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            phoneNo = cursor.getString(phoneIndex);
            if (phoneNo.startsWith("+91")) {
                phoneNo = phoneNo.substring(3).trim();
            } else if (phoneNo.startsWith("91")) {
                phoneNo = phoneNo.substring(2).trim();
            } else if (phoneNo.startsWith("0")) {
                phoneNo = phoneNo.substring(1).trim();
            } else {
                phoneNo = phoneNo.trim();
            }
            name = cursor.getString(nameIdx);
            uMobile.setText(phoneNo);
        } catch (Exception e) {
            AppException.Print(e);
        } finally {
            // The cursor is closed in finally so it is released even when reading it throws.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Runs the checks in order and stops at the first failure, so the user sees one message at a
     * time. Email is optional and is checked only when something was entered. The mobile check
     * uses the untrimmed length, so any ten characters pass, spaces included. A position of 0 is
     * the "Select" entry and -1 means nothing is selected, and both are rejected.
     */
    private boolean isValidateSubmit() {
        if (TextUtils.isEmpty(uId.getText().toString().trim())) {
            getBaseActivity().showMsgDialog("Please enter user id");
            return false;
        } else if (TextUtils.isEmpty(uPassword.getText().toString().trim())) {
            getBaseActivity().showMsgDialog("Please enter user password");
            return false;
        } else if (TextUtils.isEmpty(uName.getText().toString().trim())) {
            getBaseActivity().showMsgDialog("Please enter user name");
            return false;
        } else if (!TextUtils.isEmpty(uEmail.getText().toString().trim())
                && !StaticMethods.isValidEmail(uEmail.getText().toString().trim())) {
            getBaseActivity().showMsgDialog("Please enter a valid email id");
            return false;
        } else if (uMobile.getText().length() < 10) {
            getBaseActivity().showMsgDialog("Please enter a valid mobile number");
            return false;
        } else if (branchSpinner.getSelectedItemPosition() <= 0) {
            getBaseActivity().showMsgDialog("Please select a branch");
            return false;
        }

        return true;
    }
}
