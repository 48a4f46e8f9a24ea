/*
 * Shows a picker for a branch and then a user in that branch, and displays that user's contact
 * details, a call button and a list of recorded locations. Non-managers can also delete the
 * selected user. onViewCreated binds the views, gives both spinners empty adapters and fills the
 * branch spinner. Choosing a branch reloads the user spinner through BranchProductHandler.
 * Choosing a user looks it up locally, fills the detail views and asks the server for locations;
 * deleting goes through a confirmation dialog and a server call, then updates the local handler
 * and reloads the user spinner.
 */
package com.cv.ProfitmartLms.xFragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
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
import com.cv.ProfitmartLms.xHandlers.BranchProductHandler;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import pojo.LocationModel;
import pojo.UserModel;

import retrofit.ApiRepository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.AppException;
import utils.StaticMethods;
import utils.UserSession;

import xCustomViews.CustomAlertDialog;

import selvaBex.TaskStatus;

public class UserDetailsFragment extends BaseFragment {

    /**
     * View references bound once in onViewCreated; every listener and callback below reads them,
     * so they must not be touched before the view exists.
     */
    private TextView uNameTv,phoneTv,emailTv,addressTv,lastloginTv;
    private Spinner branchSpinner,userSpinner;
    private RecyclerView recyclerView;
    private TextView nodataTv,locationsTitle,callTv;
    private LinearLayout dataLayout;
    private FloatingActionButton callBtn;
    public static UserDetailsFragment newInstance() {
        return new UserDetailsFragment();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.user_details_screen;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        uNameTv = view.findViewById(R.id.uNameTv);
        phoneTv = view.findViewById(R.id.phoneTv);
        emailTv = view.findViewById(R.id.emailTv);
        addressTv = view.findViewById(R.id.addressTv);
        lastloginTv = view.findViewById(R.id.lastloginTv);
        branchSpinner = view.findViewById(R.id.branchpinner);
        userSpinner = view.findViewById(R.id.userSpinner);
        recyclerView = view.findViewById(R.id.recyclerView);
        nodataTv = view.findViewById(R.id.nodataTv);
        dataLayout = view.findViewById(R.id.dataLayout);
        locationsTitle = view.findViewById(R.id.locationsTitle);
        callBtn = view.findViewById(R.id.callBtn);
        callTv = view.findViewById(R.id.callTv);

        // Created once here; getUserLocation and DeleteUser get it back by casting
        // recyclerView.getAdapter(), so the adapter set here must stay a LocationAdapter.
        LocationAdapter adapter = new LocationAdapter();
        recyclerView.setAdapter(adapter);

        // Adapters have to be attached before any data arrives, because setDataToSpinnerAdapter
        // casts spin.getAdapter() to ArrayAdapter and fills it in place.
        setAdapterToSpinner(branchSpinner);
        setAdapterToSpinner(userSpinner);

        branchSpinner.setOnItemSelectedListener(_onBranchSelected);
        userSpinner.setOnItemSelectedListener(_onUserSelected);

        // A manager with a branch id sees only that branch, e.g. id "B1" gives the spinner
        // ["Select", "B1"]; anyone else, or a manager with an empty branch id, gets the full
        // branch list through the asynchronous callback.
        if (UserSession.getLrm().isManager() && !UserSession.getLrm().getBranchId().isEmpty()){
            ArrayList<String> sList = new ArrayList<>();
            sList.add(UserSession.getLrm().getBranchId());
            setDataToSpinnerAdapter(branchSpinner,sList);
        }else {
            BranchProductHandler.getBranches(sList -> setDataToSpinnerAdapter(branchSpinner, sList));
        }

        // Deletion is offered only to non-managers, and even then only after the confirmation
        // dialog in reqDeletePopup.
        if (UserSession.getLrm().isManager())
            view.findViewById(R.id.deleteUser).setVisibility(View.GONE);
        else {
            view.findViewById(R.id.deleteUser).setVisibility(View.VISIBLE);
            view.findViewById(R.id.deleteUser).setOnClickListener(v -> {
                reqDeletePopup();
            });
        }

    }

    /**
     * Gives the spinner an empty String adapter with the custom row layouts; any failure is only
     * printed, which leaves the spinner without an adapter.
     */
    private void setAdapterToSpinner(Spinner spin) {
        try {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseActivity(), R.layout.custom_spinner_item);
            adapter.setDropDownViewResource(R.layout.custom_spinner_selecteditem);
            spin.setAdapter(adapter);
        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    /**
     * Replaces the spinner's contents in place and always puts a "Select" placeholder at position
     * 0, e.g. ["B1", "B2"] becomes ["Select", "B1", "B2"], and an empty list leaves only "Select".
     */
    private void setDataToSpinnerAdapter(Spinner spin, ArrayList<String> sList) {
        try {
            ArrayAdapter<String> adapter = (ArrayAdapter<String>) spin.getAdapter();
            adapter.clear();

            ArrayList<String> nList = new ArrayList<>();
            nList.add("Select");
            nList.addAll(sList);

            adapter.addAll(nList);
            adapter.notifyDataSetChanged();
            // Resets the user spinner to its placeholder whichever spinner was refilled, so
            // loading branches or users also clears the current user choice and its details.
            userSpinner.setSelection(0);
        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    /**
     * Position 0 is the placeholder: its text is shown grey and real choices black.
     */
    private AdapterView.OnItemSelectedListener _onBranchSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            ((TextView) parent.getChildAt(0)).setTextColor(pos == 0 ? Color.rgb(158, 158, 158) : Color.BLACK);
            // A real branch loads that branch's users by its trimmed name; the placeholder empties
            // the user spinner down to "Select".
            if (pos > 0) {
                BranchProductHandler.getUsers(branchSpinner.getSelectedItem().toString().trim(), sList -> {
                    setDataToSpinnerAdapter(userSpinner, sList);
                });
            }else {
                setDataToSpinnerAdapter(userSpinner, new ArrayList<String>());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Same grey/black convention as the branch spinner. A real user fills the details; the
     * placeholder hides the details and call controls and shows the no-data text.
     */
    private AdapterView.OnItemSelectedListener _onUserSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            ((TextView) parent.getChildAt(0)).setTextColor(pos == 0 ? Color.rgb(158, 158, 158) : Color.BLACK);
            if (pos > 0) {
                setUserData();
            }else {
                // The click listener is removed as well as hidden, so a previously shown number
                // can no longer be dialled.
                callBtn.setOnClickListener(null);
                callBtn.setVisibility(View.GONE);
                callTv.setVisibility(View.GONE);
                dataLayout.setVisibility(View.GONE);
                nodataTv.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Resolves the user from the two spinner texts through BranchProductHandler.getUser, then
     * fills the detail views and starts the location request. Any exception is printed and leaves
     * the views as they were.
     */
    private void setUserData() {
        try {
            String selBranch = branchSpinner.getSelectedItem().toString();
            String selUser = userSpinner.getSelectedItem().toString();
            UserModel vo = BranchProductHandler.getUser(selBranch,selUser);
            if (vo != null) {
                dataLayout.setVisibility(View.VISIBLE);
                nodataTv.setVisibility(View.GONE);

                uNameTv.setText(vo.getUsername());
                phoneTv.setText(vo.getPhone());
                emailTv.setText(vo.getEmail());
                addressTv.setText(vo.getAddress());
                lastloginTv.setText(vo.getLastlogin());

                // The call button appears only for a phone of at least 10 characters, e.g.
                // "9876543210" shows it and "12345" hides it.
                if (vo.getPhone().length() >= 10) {
                    callBtn.setVisibility(View.VISIBLE);
                    callTv.setVisibility(View.VISIBLE);
                    // The listener captures vo, so it always dials the number of the user it was
                    // set for. If CALL_PHONE is not yet held, the permission is requested and the
                    // call is made from that callback; otherwise it dials at once.
                    callBtn.setOnClickListener(v -> {
                        final String[] CALL_PERMISSION = {Manifest.permission.CALL_PHONE};
                        if (!getBaseActivity().checkPermission(CALL_PERMISSION)) {
                            getBaseActivity().checkPermission(CALL_PERMISSION, granted -> processCall(vo.getPhone()));
                        } else processCall(vo.getPhone());
                    });
                } else {
                    callBtn.setOnClickListener(null);
                    callBtn.setVisibility(View.GONE);
                    callTv.setVisibility(View.GONE);
                }

                // The spinner's user text is what is sent as the "userid" for the location lookup.
                getUserLocation(selUser);

            }else {
                // No matching user gives the same hidden state as choosing the placeholder.
                dataLayout.setVisibility(View.GONE);
                nodataTv.setVisibility(View.VISIBLE);

                callBtn.setOnClickListener(null);
                callBtn.setVisibility(View.GONE);
                callTv.setVisibility(View.GONE);
            }

        }catch (Exception e){
            AppException.Print(e);
        }
    }

    /**
     * ACTION_CALL dials at once rather than opening the dialer, which is why the CALL_PHONE
     * permission is checked first.
     */
    private void processCall(String phone) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phone));
        startActivity(callIntent);
    }

    /**
     * Keeps its own list of locations; refreshAdapter and clearAdapter are the only ways its
     * contents change, and both redraw the whole list.
     */
    private class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.MyViewHolder> {

        private List<LocationModel> mList = new ArrayList<>();
        private LayoutInflater inflater;

        public LocationAdapter() {
            inflater = LayoutInflater.from(BaseActivity.getLatestContext());
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_location, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final LocationModel vo = mList.get(position);

            // Each row shows the follow-up time and location text.
            holder.cDate.setText(vo.getFollowupTime());
            holder.location.setText(vo.getLocation());

            // The status tag is mapped through TaskStatus, and the row reads as the status name
            // followed by the formatted task id in parentheses.
            TaskStatus taskStatus = TaskStatus.getTaskStatusFromTag(vo.getStatus());
            holder.projectTv.setText(taskStatus.name+" ("+vo.getFormatedtaskId()+")");

            // items are numbered in descending order
            holder.numberTv.setText(String.valueOf(mList.size()-position));
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Copies the items into the adapter's own list instead of keeping the caller's list.
         */
        public void refreshAdapter(List<LocationModel> mList) {
            this.mList.clear();
            this.mList.addAll(mList);
            notifyDataSetChanged();
        }

        public void clearAdapter(){
            this.mList.clear();
            notifyDataSetChanged();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView cDate, location,projectTv,numberTv;

            public MyViewHolder(View itemView) {
                super(itemView);
                cDate = itemView.findViewById(R.id.cDate);
                location = itemView.findViewById(R.id.location);
                projectTv = itemView.findViewById(R.id.projectTv);
                numberTv = itemView.findViewById(R.id.numberTv);
            }
        }
    }

    /**
     * Shows a progress dialog, then resolves the selected user the same way setUserData does. If
     * there is no match, it closes the dialog and asks the user to select someone.
     */
    public void DeleteUser(){
        try {
            ProgressDialog pdialog = new ProgressDialog(BaseActivity.getLatestContext());
            pdialog.show();

            JSONObject json = new JSONObject();

            String selBranch = branchSpinner.getSelectedItem().toString();
            String selUser = userSpinner.getSelectedItem().toString();
            UserModel vo = BranchProductHandler.getUser(selBranch,selUser);
            if (vo == null) {
                pdialog.dismiss();
                BaseActivity.getActivity().showMsgDialog("Please select a user");
                return;
            }

            // The server identifies the user by its id and phone.
            json.put("userid", vo.getuId());
            json.put("phone", vo.getPhone());

            // Runs asynchronously. Retrofit delivers these callbacks on the main thread, so they
            // can update the views and dialogs directly.
            Call<ResponseBody> call = ApiRepository.deleteUser(json);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // The progress dialog is closed first on every outcome of the response.
                        if (pdialog!=null)
                            pdialog.dismiss();

                        if (response.isSuccessful()){
                            String strResponse = response.body().string();
                            JSONObject resp = new JSONObject(strResponse);

                            String status = StaticMethods.getString("status",resp);
                            // On success, the user is removed from the local handler and the
                            // location list is cleared. The user spinner is then reloaded for the
                            // same branch, which returns it to "Select" and hides the details, and
                            // the success popup is shown.
                            if (status.equalsIgnoreCase("success")){

                                BranchProductHandler.deleteUser(selBranch,selUser);

                                LocationAdapter adapter = (LocationAdapter) recyclerView.getAdapter();
                                adapter.clearAdapter();

                                BranchProductHandler.getUsers(selBranch,l->{
                                   setDataToSpinnerAdapter(userSpinner,l);
                                });

                                DeleteSuccessPopup();

                            }else {
                                // A non-success status, an HTTP error or a parse exception all end
                                // in the same generic retry message.
                                BaseActivity.getActivity().showMsgDialog("Delete Failed",
                                        "Something wrong please retry after sometime",false);
                            }

                        }else {
                            BaseActivity.getActivity().showMsgDialog("Failed Response",
                                "Something wrong please retry after sometime",false);
                        }

                    }catch (Exception e){
                        AppException.Print(e);
                        BaseActivity.getActivity().showMsgDialog("Failed Response",
                                "Something wrong please retry after sometime",false);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network-level failure closes the progress dialog and shows the throwable's
                    // own message.
                    if (pdialog!=null)
                        pdialog.dismiss();
                    BaseActivity.getActivity().showMsgDialog("Opps!", t.getMessage(),false);
                }
            });

        }catch (Exception e){
            AppException.Print(e);
        }
    }

    /**
     * Asks for confirmation and closes the dialog before DeleteUser starts, so that the progress
     * dialog is not shown on top of it.
     */
    private void reqDeletePopup() {
        BaseActivity act = (BaseActivity) BaseActivity.getLatestContext();
        CustomAlertDialog dlg = new CustomAlertDialog(act);
        dlg.setHeader("Delete User");
        dlg.setBody("Are you sure you want to delete the user?");
        dlg.setCenterIcon(R.drawable.ic_delete_task);
        dlg.setPositiveBtnBg(R.drawable.bg_button_red_solid);
        dlg.setPositiveBtn(v -> {
            dlg.dismiss();
            DeleteUser();
        });
        dlg.showDialog("Delete","Cancel");
    }


    /**
     * Only an "Okay" button is labelled; the second label is passed as an empty string.
     */
    private void DeleteSuccessPopup() {
        BaseActivity act = (BaseActivity) BaseActivity.getLatestContext();
        CustomAlertDialog dlg = new CustomAlertDialog(act);
        dlg.setHeader("User deleted successfully");
        dlg.setBody("The user has been deleted successfully.");
        dlg.setCenterIcon(R.drawable.ic_delete_success);
        dlg.setPositiveBtn(v -> {
            dlg.dismiss();
        });
        dlg.showDialog("Okay", "");
    }

    /**
     * Clears the list and hides the title before the request, so the previous user's locations are
     * not shown while the new ones load.
     */
    public void getUserLocation(String user){
        try {

            LocationAdapter adapter = (LocationAdapter) recyclerView.getAdapter();
            adapter.clearAdapter();
            locationsTitle.setVisibility(View.GONE);

            JSONObject json = new JSONObject();
            json.put("userid",user);

            Call<ResponseBody> call = ApiRepository.getLocations(json);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {

                        if (response.isSuccessful()) {
                            String strResponse = response.body().string();
                            JSONObject resp = new JSONObject(strResponse);

                            String status = StaticMethods.getString("status", resp);
                            // Only a "success" status with at least one entry shows the title and
                            // fills the list. An empty list, another status, an HTTP error or a
                            // network failure leave it empty and show nothing to the user.
                            if (status.equalsIgnoreCase("success")) {

                                // optJSONArray gives null when "data" is absent. Reading its
                                // length then throws, and the catch below only prints the error.
                                JSONArray array = resp.optJSONArray("data");
                                List<LocationModel> mList = new ArrayList<>();

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject o = array.optJSONObject(i);
                                    // Each array element is turned into a LocationModel from its
                                    // own JSON object.
                                    mList.add(new LocationModel(o));
                                }

                                if(mList.size()>0){
                                    locationsTitle.setVisibility(View.VISIBLE);
                                    adapter.refreshAdapter(mList);
                                }

                            }
                        }
                    }catch (Exception e){
                        AppException.Print(e);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });


        }catch (Exception e){
            AppException.Print(e);
        }
    }
}
