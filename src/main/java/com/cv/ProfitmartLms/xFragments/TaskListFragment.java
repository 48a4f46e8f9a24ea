/*
 * Shows the signed-in user's tasks filtered by status, using a top tab bar of statuses and, for
 * the INPROGRESS and CLOSED statuses only, a second bar of sub-tabs. Task lists are cached per
 * status tag in TaskHandler: requestData redraws from that cache when it holds tasks and otherwise
 * asks the server for them. getTaskRequest stores the server's answer in TaskHandler and then
 * calls RefreshView, which rebuilds the adapter from the cache. Scrolling to the bottom appends a
 * null progress row and, after a short delay, requests the page after TaskHandler's last id.
 * Swiping to refresh clears the current tag's cache first, so the list is fetched again.
 */
package com.cv.ProfitmartLms.xFragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cv.ProfitmartLms.R;
import com.cv.ProfitmartLms.xActivities.BaseActivity;
import com.cv.ProfitmartLms.xActivities.DashboardActivity;
import com.cv.ProfitmartLms.xHandlers.TaskHandler;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import pojo.TaskModel;

import retrofit.ApiRepository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.AppException;
import utils.StaticMethods;
import utils.UserSession;

import selvaBex.TaskStatus;

public class TaskListFragment extends BaseFragment {

    /**
     * tabLayout holds one tab per status, and its tab text is mapped back to a status or tag
     * through TaskStatus; recentTab holds the sub-tabs that are filled in by setRecentTab.
     */
    private TabLayout tabLayout, recentTab;
    private RecyclerView recyclerView;
    private LinearLayout nodataLayout;
    private SwipeRefreshLayout swipeToRefresh;
    /**
     * Guards the scroll listener against requesting several pages at once; it is set when a page
     * is requested and cleared at the end of each RefreshView.
     */
    private boolean isLoading = false;


    public static TaskListFragment newInstance() {
        return new TaskListFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.tabLayout);
        recentTab = view.findViewById(R.id.recentTab);
        recyclerView = view.findViewById(R.id.recyclerView);
        nodataLayout = view.findViewById(R.id.nodataLayout);
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh);
        TaskRecyclerAdapter taskAdapter = new TaskRecyclerAdapter();
        recyclerView.setAdapter(taskAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(_onScroll);

        // Tabs are only added when the bar is empty, so a tab bar that already holds tabs is not
        // filled twice.
        if (tabLayout.getTabCount() == 0) {
            tabLayout.addTab(tabLayout.newTab().setText(TaskStatus.PENDING.name));
            tabLayout.addTab(tabLayout.newTab().setText(TaskStatus.RINGING.name));
            tabLayout.addTab(tabLayout.newTab().setText(TaskStatus.CALLBACK.name));
            tabLayout.addTab(tabLayout.newTab().setText(TaskStatus.WRONG_NO.name));
            tabLayout.addTab(tabLayout.newTab().setText(TaskStatus.INPROGRESS.name));
            tabLayout.addTab(tabLayout.newTab().setText(TaskStatus.CLOSED.name));
            tabLayout.addTab(tabLayout.newTab().setText(TaskStatus.NOT_INTEREST.name));
            tabLayout.addTab(tabLayout.newTab().setText(TaskStatus.EXISTING_CLIENT.name));
        }

        // This listener is attached after the tabs are added, so adding them fires no selection
        // callback here; the first load comes from the requestData call at the end of this method.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The sub-tabs must be rebuilt before requestData runs, because for INPROGRESS and
                // CLOSED RefreshView reads the selected sub-tab to choose its list.
                setRecentTab();
                requestData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Switching sub-tabs only redraws from the cache, with no new request.
        recentTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                RefreshView();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        swipeToRefresh.setOnRefreshListener(() -> {
            // Dropping the cached list for the selected tag makes requestData find it empty, so it
            // fetches from the server instead of redrawing the old rows.
            TaskHandler.clearTaskList(TaskStatus.getTag(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString()));
            requestData();

        });

        requestData();
    }

    /**
     * Sets up the sub-tab bar to match the selected status: RECENT and FUTURE for INPROGRESS,
     * RECENT and PAST for CLOSED, and a hidden bar for every other status.
     */
    private void setRecentTab() {
        try {
            TaskStatus status = TaskStatus.getTaskStatus(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString());
            // Old sub-tabs are removed first so that switching between INPROGRESS and CLOSED never
            // leaves tabs from both.
            recentTab.removeAllTabs();
            switch (status) {
                case INPROGRESS:
                    recentTab.addTab(recentTab.newTab().setText(TaskStatus.RECENT.name));
                    recentTab.addTab(recentTab.newTab().setText(TaskStatus.FUTURE.name));
                    recentTab.setVisibility(View.VISIBLE);
                    break;
                case CLOSED:
                    recentTab.addTab(recentTab.newTab().setText(TaskStatus.RECENT.name));
                    recentTab.addTab(recentTab.newTab().setText(TaskStatus.PAST.name));
                    recentTab.setVisibility(View.VISIBLE);
                    break;
                default:
                    recentTab.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }

    /**
     * Chooses between the cache and the network for the selected status tag; a cache with at least
     * one task is shown as it is, and an empty one starts a request from TaskHandler's last id for
     * that tag.
     */
    private void requestData() {
        try {
            String taskStatusTag = TaskStatus.getTag(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString());
            ArrayList<TaskModel> taskModelList = TaskHandler.getList(taskStatusTag);
            if (taskModelList.size() > 0)
                RefreshView();
            else
                getTaskRequest(taskStatusTag, TaskHandler.getLastId(taskStatusTag));
        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }

    /**
     * Rebuilds the visible list from TaskHandler for the selected tab, and shows the empty-state
     * layout when there is nothing to show.
     */
    private void RefreshView() {
        try {
            String tabText = tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString();
            String taskStatusTag = TaskStatus.getTag(tabText);
            TaskStatus taskStatus =TaskStatus.getTaskStatus(tabText);
            ArrayList<TaskModel> modelList;

            // INPROGRESS and CLOSED are read through the two-argument getList with the selected
            // sub-tab status, for example CLOSED with PAST; every other status is read by its tag
            // alone.
            switch (taskStatus) {
                case INPROGRESS:
                case CLOSED:
                    TaskStatus recentStatus = TaskStatus.getTaskStatus(recentTab.getTabAt(recentTab.getSelectedTabPosition()).getText().toString());
                    modelList = TaskHandler.getList(taskStatus, recentStatus);
                    break;

                default:
                    modelList = TaskHandler.getList(taskStatusTag);
                    break;
            }

            // A null or empty list hides the RecyclerView and shows nodataLayout instead, so stale
            // rows are not left visible.
            if (modelList != null && modelList.size() > 0) {
                nodataLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                ((TaskRecyclerAdapter) recyclerView.getAdapter()).refreshAdapter(taskStatus, modelList);
            } else {
                recyclerView.setVisibility(View.GONE);
                nodataLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            AppException.Print(ex);
        }
        // This sits outside the try so the flag is cleared even when the redraw throws, and
        // scrolling can trigger another page.
        isLoading = false;
    }

    /**
     * Posts the user id, user type, status tag and endid (the id to continue after) to the task
     * API; the call runs asynchronously, and both outcomes stop the swipe spinner and end in
     * RefreshView.
     */
    private void getTaskRequest(String taskstatus, String endid) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userid", UserSession.getLrm().getUserId());
            jsonObject.put("usertype", UserSession.getLrm().getUserType());
            jsonObject.put("taskstatus", taskstatus);
            jsonObject.put("endid", endid);

            ApiRepository.getTasks(jsonObject).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        swipeToRefresh.setRefreshing(false);
                        if (response.isSuccessful()) {
                            String jsonString = response.body().string();
                            JSONObject object = new JSONObject(jsonString);
                            if (StaticMethods.getString("status", object).equalsIgnoreCase("success")) {

                                // The data array is stored under the taskstatus value that the
                                // server sends back in its reply, not under the tag that was sent
                                // in the request.
                                TaskHandler.setTaskList(StaticMethods.getString("taskstatus", object), object.optJSONArray("data"));
                            } else
                                getBaseActivity().showMsgDialog("Failed Response", "Something wrong please retry after sometime", false);
                        } else
                            getBaseActivity().showMsgDialog("Failed Response", "Something wrong please retry after sometime", false);

                    } catch (Exception ex) {
                        AppException.Print(ex);
                    }
                    // the list as held, without the load-more row, and ready to load again
                    RefreshView();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On a network failure the throwable's message is shown in the dialog, and
                    // RefreshView still runs to drop the progress row and clear isLoading.
                    getBaseActivity().showMsgDialog("Opps!", t.getMessage(), false);
                    swipeToRefresh.setRefreshing(false);
                    RefreshView();
                }
            });
        } catch (Exception ex) {
            AppException.Print(ex);
        }
    }


    /**
     * Adapter over mList, where a null entry stands for the load-more progress row and every other
     * entry is a task card; _taskStatus decides the labels and where a tapped card leads.
     */
    private class TaskRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        /**
         * The view type values separate task rows (VIEW_ITEM) from the null progress row
         * (VIEW_PROG) in getItemViewType and onCreateViewHolder.
         */
        private final int VIEW_ITEM = 1;
        private final int VIEW_PROG = 0;
        /**
         * Set only by refreshAdapter; it holds the status of the main tab when the list was last
         * refreshed.
         */
        private TaskStatus _taskStatus;

        /**
         * The scroll listener receives this same list object through getList and appends the null
         * progress row to it directly.
         */
        private List<TaskModel> mList = new ArrayList<>();

        public TaskRecyclerAdapter() {
            inflater = LayoutInflater.from(BaseActivity.getLatestContext());
        }

        public List<TaskModel> getList() {
            return mList;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;

            if (viewType == VIEW_ITEM) {
                View view = inflater.inflate(R.layout.item_task_list, parent, false);
                vh = new MyViewHolder(view);
            } else {
                View view = inflater.inflate(R.layout.load_more_progress, parent, false);
                vh = new ProgressViewHolder(view);
            }
            return vh;
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry is the placeholder appended by the scroll listener, so it gets the
            // progress layout; any other entry gets the task layout.
            return mList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {

                MyViewHolder viewHolder = (MyViewHolder) holder;
                TaskModel model = mList.get(position);

                viewHolder.branchTv.setText(model.getAsigneeCity());
                viewHolder.productTv.setText(model.get_product());
                viewHolder.clientNameTv.setText(model.get_clientname());

                // The label reads Asigned To: when the current user is the task's admin id, and
                // Asigned By: for every other user.
                String title = UserSession.getLrm().getUserId().equals(model.get_adminid()) ? "Asigned To:" : "Asigned By:";
                viewHolder.asignTitle.setText(title);

                viewHolder.ll_reassign.setVisibility(model.isReassigned() ? View.VISIBLE : View.GONE);
                viewHolder.reassign_details.setText(model.get_callstatus());

                // For CLOSED tasks the description slot is labelled as a code field; other
                // statuses keep the Description: label.
                final String descriptionTitle = _taskStatus == TaskStatus.CLOSED ? "CL/ AP Code:" : "Description:";
                viewHolder.desc_title.setText(descriptionTitle);
                viewHolder.asignDetails.setText(model.getAsignDetails());
                //status time

                switch (_taskStatus) {
                    // PENDING hides the description block, CALLBACK and INPROGRESS get their own
                    // date labels, and every other status is labelled with a completion date.
                    case PENDING:
                        viewHolder.statusTimeTitle.setText("Asigned Date:");
                        viewHolder.descriptionLayout.setVisibility(View.GONE);

                        break;
                    case CALLBACK:
                        viewHolder.statusTimeTitle.setText("Callback Date:");
                        viewHolder.descriptionLayout.setVisibility(View.VISIBLE);

                        break;
                    case INPROGRESS:
                        viewHolder.statusTimeTitle.setText("Followup Date:");
                        viewHolder.descriptionLayout.setVisibility(View.VISIBLE);

                        break;
                    default:
                        viewHolder.statusTimeTitle.setText("Complete Date:");
                        viewHolder.descriptionLayout.setVisibility(View.VISIBLE);

                        break;
                }
                viewHolder.statusTimeTv.setText(model.get_statustime());

                viewHolder.meetingTimeTv.setText(model.get_starttime());
                viewHolder.cityTv.setText(model.get_city());

                viewHolder.taskNumber.setText(model.getFormatedtaskId());
                viewHolder.descriptionTv.setText(model.get_description());
                viewHolder.venueTv.setText(model.get_address());
                // An empty eKYC status is replaced by a readable placeholder rather than showing a
                // blank field.
                if(model.getEkycstatus().equalsIgnoreCase(""))
                {
                    viewHolder.ekycstatusTv.setText("Ekyc Not started yet");
                }
                else
                {
                    viewHolder.ekycstatusTv.setText(model.getEkycstatus());
                }

                // The location row is shown only to admins and only outside PENDING.
                if (UserSession.getLrm().isAdmin() && _taskStatus != TaskStatus.PENDING) {
                    viewHolder.locationLayout.setVisibility(View.VISIBLE);
                    viewHolder.locationTv.setText(model.get_location());
                } else {
                    viewHolder.locationLayout.setVisibility(View.GONE);
                }

                // The lambda reads _taskStatus when the card is tapped, so it uses the status of
                // the latest refreshAdapter call, while model is the task bound to this row.
                viewHolder.itemView.setOnClickListener(v -> {
                    BaseFragment fragment = null;
                    // The detail screen depends on both status and role; for example, an admin
                    // tapping an INPROGRESS task owned by another user gets
                    // TaskDetailsFragmentTwo, and the owner gets TaskDetailsFragmentOne.
                    switch (_taskStatus) {
                        case PENDING:
                            if (UserSession.getLrm().isAdmin())
                                fragment = TaskDetailsFragment.newInstance(model);
                            else
                                fragment = TaskDetailsFragmentOne.newInstance(model);
                            break;

                        case INPROGRESS:
                        case CALLBACK:
                        case RINGING:
                        case WRONG_NO:
                            if (UserSession.getLrm().isAdmin() && !UserSession.getLrm().getUserId().equals(model.get_userid()))
                                fragment = TaskDetailsFragmentTwo.newInstance(model);
                            else
                                fragment = TaskDetailsFragmentOne.newInstance(model);
                            break;
                        case NOT_INTEREST:
                            if (UserSession.getLrm().isAdmin())
                                fragment = TaskDetailsFragment.newInstance(model);
                            else
                                fragment = TaskDetailsFragmentTwo.newInstance(model);
                            break;
                        case CLOSED:
                        case EXISTING_CLIENT:
                            fragment = TaskDetailsFragmentTwo.newInstance(model);
                            break;

                    }

                    // A status that has no case above leaves fragment null, and the tap does
                    // nothing.
                    if (fragment != null)
                        ((DashboardActivity) getBaseActivity()).openFragment(fragment, true);
                });
            } else {
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }


        /**
         * Replaces the whole list together with the status it belongs to; clearing before adding
         * also drops any null progress row left from a page load.
         */
        public void refreshAdapter(TaskStatus status, List<TaskModel> models) {
            _taskStatus = status;
            mList.clear();
            mList.addAll(models);
            notifyDataSetChanged();
        }

        /**
         * Holds the views of one task card; it is looked up once when the holder is created and
         * reused on every bind.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView branchTv, productTv,ekycstatusTv, clientNameTv, statusTimeTv, meetingTimeTv, cityTv, venueTv, locationTv, descriptionTv,
                    taskNumber, desc_title, asignTitle, statusTimeTitle, asignDetails, reassign_details;
            private LinearLayout locationLayout, descriptionLayout, root, ll_reassign;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                branchTv = itemView.findViewById(R.id.branchTv);
                productTv = itemView.findViewById(R.id.productTv);

                asignTitle = itemView.findViewById(R.id.asignTitle);
                asignDetails = itemView.findViewById(R.id.asignDetails);

                clientNameTv = itemView.findViewById(R.id.clientNameTv);
                statusTimeTitle = itemView.findViewById(R.id.statusTimeTitle);
                statusTimeTv = itemView.findViewById(R.id.statusTimeTv);
                meetingTimeTv = itemView.findViewById(R.id.meetingTimeTv);
                cityTv = itemView.findViewById(R.id.cityTv);
                venueTv = itemView.findViewById(R.id.venueTv);
                locationTv = itemView.findViewById(R.id.locationTv);
                descriptionTv = itemView.findViewById(R.id.descriptionTv);
                taskNumber = itemView.findViewById(R.id.taskNumber);
                locationLayout = itemView.findViewById(R.id.locationLayout);
                descriptionLayout = itemView.findViewById(R.id.descriptionLayout);
                desc_title = itemView.findViewById(R.id.desc_title);
                root = itemView.findViewById(R.id.root);

                ll_reassign = itemView.findViewById(R.id.ll_reassign);
                reassign_details = itemView.findViewById(R.id.reassign_details);
                ekycstatusTv = itemView.findViewById(R.id.ekycstatusTv);
            }
        }

        /**
         * Holder for the load-more row; onBindViewHolder only sets its bar to indeterminate.
         */
        public class ProgressViewHolder extends RecyclerView.ViewHolder {
            public ProgressBar progressBar;

            public ProgressViewHolder(View v) {
                super(v);
                progressBar = v.findViewById(R.id.progressBar);
            }
        }
    }

    /**
     * Loads the next page when a downward scroll reaches the last fully visible row.
     */
    private RecyclerView.OnScrollListener _onScroll = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            try {
                LinearLayoutManager lastVisible = (LinearLayoutManager) recyclerView.getLayoutManager();
                // a scroll down asks for the next page; the onScrolled(0, 0) of each relayout would ask again and again
                if (!isLoading && dy > 0) {

                    // The tag is read when the scroll triggers, and the delayed request below uses
                    // that same captured tag.
                    String taskStatusTag = TaskStatus.getTag(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString());

                    final TaskRecyclerAdapter adapter = (TaskRecyclerAdapter) recyclerView.getAdapter();
                    final List<TaskModel> list = adapter.getList();

                    // Example: with 20 rows, a last fully visible position of 19 equals 20 - 1, so
                    // the next page is requested.
                    if (lastVisible != null && lastVisible.findLastCompletelyVisibleItemPosition() == (list.size() - 1)) {
                        // The insertion is posted so the adapter is not changed from inside the
                        // scroll callback itself.
                        recyclerView.post(() -> {

                            // placeholder item shows the load-more progress row
                            list.add(null);
                            adapter.notifyItemInserted(list.size() - 1);

                            // The request is sent one second after the progress row appears,
                            // continuing from TaskHandler's last id for that tag; its RefreshView
                            // later replaces the list and removes the null row.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                String lastIdStr = TaskHandler.getLastId(taskStatusTag);
                                getTaskRequest(taskStatusTag, lastIdStr);

                            }, 1000);
                        });
                        // This is set at once, before the posted code runs, so further scroll
                        // events in the meantime cannot queue a second page.
                        isLoading = true;
                    }
                }
            } catch (Exception ex) {
                AppException.Print(ex);
            }

        }
    };

    /**
     * Supplies to BaseFragment the layout that holds the two tab bars, the list, the empty-state
     * view and the swipe view that onViewCreated looks up.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.tasklist_fragment_new;
    }

}
