/*
 * Shows a paged list of inactive clients that is kept in InactiveUsersListHandler. When the
 * handler already holds entries they are shown directly; otherwise the first page is requested.
 * When a downward scroll reaches the last row, a null row is appended, which renders as a progress
 * spinner, and the next page is requested one second later using the handler's last id as "endid".
 * Each reply's data array goes to setInactiveUserList, and RefreshView then copies the handler's
 * list into the adapter. That copy replaces the null row and clears isLoading, the flag that keeps
 * a second page request from starting. Rows with a mobile number of ten or more characters show a
 * call button that checks the CALL_PHONE permission and then dials.
 */
package com.cv.ProfitmartLms.xFragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cv.ProfitmartLms.R;
import com.cv.ProfitmartLms.xActivities.BaseActivity;
import com.cv.ProfitmartLms.xHandlers.InactiveUsersListHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import pojo.TaskModel_inactive_users;

import retrofit.ApiRepository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.AppException;
import utils.StaticMethods;
import utils.UserSession;

public class InactiveClientsFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private LinearLayout nodataLayout;
    private ListView listView;
    /**
     * Becomes true when a page load is scheduled and false again in RefreshView, so only one page
     * request is pending at a time.
     */
    private boolean isLoading = false;

    @Override
    protected int getLayoutResource() {
        return R.layout.inactiveclients_screen;
    }

    public static InactiveClientsFragment newInstance() {
        return new InactiveClientsFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.recyclerView);
        nodataLayout = view.findViewById(R.id.nodataLayout);

        TaskRecyclerAdapter taskRecyclerAdapter = new TaskRecyclerAdapter();
        recyclerView.setAdapter(taskRecyclerAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(onScrollListener);

        if (InactiveUsersListHandler.getInactiveUserList().size() > 0) {
            RefreshView();
        } else {
            getTaskRequest();
        }
    }

    /**
     * ACTION_CALL dials without further confirmation and needs CALL_PHONE, so the row's click
     * handler checks that permission before calling this method.
     */
    private void processCall(String mobileNumber ){
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + mobileNumber));
        startActivity(callIntent);
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            try {
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                // a scroll down asks for the next page; the onScrolled(0, 0) of each relayout would ask again and again
                if (!isLoading && dy > 0) {
                    TaskRecyclerAdapter adapter = (TaskRecyclerAdapter) recyclerView.getAdapter();
                    List<TaskModel_inactive_users> taskList = adapter.getInactiveUsersList();
                    // The request fires only when the last fully visible position is the list's
                    // last index; for example, with 20 rows that is position 19.
                    if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == taskList.size() - 1) {
                        //bottom of list!
                        recyclerView.post(() -> {
                            // The null entry becomes the progress row, because getItemViewType
                            // maps null to VIEW_PROG.
                            taskList.add(null);
                            adapter.notifyItemInserted(taskList.size() - 1);

                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                getTaskRequest();
                            }, 1000);
                        });
                        // The flag is set at once rather than inside the posted runnable, so
                        // scroll events that arrive before the runnable runs cannot schedule a
                        // second request.
                        isLoading = true;
                    }
                }
            } catch (Exception e) {
                AppException.Print(e);
            }
        }
    };

    /**
     * Asks for the page after the handler's last id. Whatever the outcome of the reply,
     * RefreshView runs afterwards, which removes the progress row and allows loading again.
     */
    private void getTaskRequest() {
        try {

            // The last id is read from the handler's list rather than from the adapter's list, so
            // the trailing null row plays no part in it.
            final String endId = InactiveUsersListHandler.getLastId_inactive_users_list();
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", UserSession.getLrm().getUserId());
            jsonObject.put("usertype", UserSession.getLrm().getUserType());
            jsonObject.put("taskstatus", "inactive");
            jsonObject.put("endid", endId);

            ApiRepository.getInactiveUsers(jsonObject)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                if (response.isSuccessful()) {
                                    String jsonResult = response.body().string();
                                    JSONObject jsonObj = new JSONObject(jsonResult);

                                    if (StaticMethods.getString("status", jsonObj).equalsIgnoreCase("success")) {
                                        String status = StaticMethods.getString("taskstatus", jsonObj);
                                        InactiveUsersListHandler.setInactiveUserList(jsonObj.optJSONArray("data"));
                                    } else getBaseActivity().showMsgDialog("Failed Response", "Something wrong please retry after sometime", false);
                                } else getBaseActivity().showMsgDialog("Failed Response", "Something wrong please retry after sometime", false);

                            } catch (Exception ex) {
                                AppException.Print(ex);
                            }
                            // the list as held, without the load-more row, and ready to load again
                            RefreshView();
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            getBaseActivity().showMsgDialog("Opps!", t.getMessage(), false);
                            RefreshView();
                        }
                    });

        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    /**
     * Rebuilds the adapter from the handler's list, which never contains the null progress row. A
     * null or empty list hides the RecyclerView and shows nodataLayout instead.
     */
    private void RefreshView() {
        try {
            ArrayList<TaskModel_inactive_users> inactiveArrayList = InactiveUsersListHandler.getInactiveUserList();
            if (inactiveArrayList != null && inactiveArrayList.size() > 0) {
                nodataLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                ((TaskRecyclerAdapter) recyclerView.getAdapter()).refreshAdapter(inactiveArrayList);
            } else {
                recyclerView.setVisibility(View.GONE);
                nodataLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppException.Print(e);
        }
        // Set outside the try block so loading is allowed again even when the refresh throws.
        this.isLoading = false;
    }

    /**
     * Keeps its own list of entries; a null entry stands for the load-more progress row and any
     * other entry is a client row.
     */
    private class TaskRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int VIEW_ITEM = 1;
        private final int VIEW_PROG = 0;
        private List<TaskModel_inactive_users> mInactiveUsersList;
        private LayoutInflater inflater;

        public TaskRecyclerAdapter() {
            mInactiveUsersList = new ArrayList<>();
            inflater = LayoutInflater.from(BaseActivity.getLatestContext());
        }

        public List<TaskModel_inactive_users> getInactiveUsersList() {
            return mInactiveUsersList;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == VIEW_ITEM) {
                View view = inflater.inflate(R.layout.item_inactive_list, parent, false);
                holder = new MyViewHolder(view);
            } else {
                View view = inflater.inflate(R.layout.load_more_progress, parent, false);
                holder = new ProgressViewHolder(view);
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type depends only on whether the entry is null.
            return mInactiveUsersList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                TaskModel_inactive_users taskModel = mInactiveUsersList.get(position);

                myViewHolder.clnameTv.setText(taskModel.get_clientname());
                myViewHolder.clcodeTv.setText(taskModel.get_clientcode());

                // A non-empty balance is parsed as a float and shown with two decimals; for
                // example, "1234.5" becomes "1234.50" and "1234.567" becomes "1234.57". Text that
                // cannot be parsed is shown unchanged.
                String ledgerBalance = taskModel.get_ledgerbal();
                if(!taskModel.get_ledgerbal().equalsIgnoreCase("")) {
                    try{
                        Float ledgerAmount = Float.parseFloat(ledgerBalance);
                        DecimalFormat df = new DecimalFormat("0.00");
                        df.setMaximumFractionDigits(2);
                        ledgerBalance = df.format(ledgerAmount);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                myViewHolder.ledbalTv.setText(ledgerBalance);
                myViewHolder.hldTv.setText(taskModel.get_holding());
                myViewHolder.lasttradedateTv.setText(taskModel.get_lasttradedate());
                myViewHolder.mobileTv.setText(taskModel.get_mobilenumber());
                // Visibility is set on both branches because holders are recycled, and a button
                // left visible from an earlier row would otherwise show on a row without a number.
                // The listener is replaced on each bind, so it always dials this row's number.
                if(taskModel.get_mobilenumber().length() >= 10)
                {
                    myViewHolder.calltoclient.setVisibility(View.VISIBLE);
                    myViewHolder.calltoclient.setOnClickListener(v -> {
                        String[] PERMISSIONS_READ = {Manifest.permission.CALL_PHONE};
                        // When the permission is missing, processCall runs from the callback
                        // passed to checkPermission instead of running here.
                        if (!getBaseActivity().checkPermission(PERMISSIONS_READ)) {
                            getBaseActivity().checkPermission(PERMISSIONS_READ, granted -> {
                                processCall(taskModel.get_mobilenumber());
                            });
                        } else {
                            processCall(taskModel.get_mobilenumber());
                        }
                    });
                }
                else
                {
                    myViewHolder.calltoclient.setVisibility(View.GONE);
                }
            } else ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }

        @Override
        public int getItemCount() {
            return mInactiveUsersList.size();
        }

        /**
         * Copies the entries into the adapter's own list, so the null row added while scrolling
         * goes into that copy and never into the handler's list.
         */
        public void refreshAdapter(List<TaskModel_inactive_users> inactiveUsers) {
            this.mInactiveUsersList.clear();
            this.mInactiveUsersList.addAll(inactiveUsers);
            notifyDataSetChanged();
        }

        /**
         * Holder for the load-more row, which is inflated from load_more_progress.
         */
        public class ProgressViewHolder extends RecyclerView.ViewHolder {
            public ProgressBar progressBar;

            public ProgressViewHolder(View view) {
                super(view);
                progressBar = view.findViewById(R.id.progressBar);
            }
        }

        /**
         * Holder for a client row, with one TextView for each shown field plus the call button.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView clnameTv,clcodeTv,ledbalTv,hldTv,lasttradedateTv,mobileTv,calltoclient;

            public MyViewHolder(View view) {
                super(view);
                clnameTv = view.findViewById(R.id.clNameTv);
                clcodeTv = view.findViewById(R.id.clcodeTv);
                ledbalTv = view.findViewById(R.id.ledbalTv);
                hldTv = view.findViewById(R.id.hldTv);
                lasttradedateTv = view.findViewById(R.id.lasttradedateTv);
                mobileTv = view.findViewById(R.id.mobileTv);
                calltoclient = view.findViewById(R.id.callToClient);
            }
        }
    }
}
