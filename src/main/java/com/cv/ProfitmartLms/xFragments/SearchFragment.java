/*
 * Runs a task search screen: the user picks a date range, types a search tag and chooses a status,
 * and the screen sends these to a search call and shows the returned total, a pie chart of status
 * counts and a list of tasks. onViewCreated binds the widgets, presets the range to the last seven
 * days, fills the status spinner and picks a hint by role. processSearch builds the JSON request,
 * and its callback updates totalTask, hands the response to setPieChartData and replaces the rows
 * of the inner TaskRecyclerAdapter. Tapping a row opens a details fragment chosen by task status
 * and role. The static DatePicker dialog presets itself from a date field's text and writes the
 * picked date back through setPickedDate.
 */
package com.cv.ProfitmartLms.xFragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cv.ProfitmartLms.R;
import com.cv.ProfitmartLms.xActivities.BaseActivity;
import com.cv.ProfitmartLms.xActivities.DashboardActivity;
import com.cv.ProfitmartLms.xHandlers.DateTimeHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import pojo.TaskModel;

import retrofit.ApiRepository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.AppException;
import utils.StaticMethods;
import utils.UserSession;

import xCustomViews.piechart.ChartData;
import xCustomViews.piechart.PieChart;

import selvaBex.TaskStatus;

/**
 * newInstance takes no arguments, so all screen state is built in onViewCreated and nothing is
 * restored from a Bundle.
 */
public class SearchFragment extends BaseFragment {
    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.n_search_screen;
    }

    //------------------------widgets--------------------------
    private LinearLayout fromDate, toDate;
    /**
     * All widget fields are assigned in onViewCreated and are null before that, so the listener
     * and the search callback depend on the view existing.
     */
    private TextView fromDateTv, toDateTv, totalTask;
    private EditText searchEt;
    private ImageView searchBtn;
    private PieChart piechart;
    private RecyclerView recyclerView;
    private Spinner statusspinner;
    private ProgressBar progressbar;
//-----------------------------------------------------------

//------------------------listener-----------------------------

    private View.OnClickListener _onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches on the clicked view's id. Both date rows open the same DatePicker with
            // their own field's current text, so the dialog opens on the shown date, and the
            // lambda writes the result back into that same TextView.
            switch (view.getId()) {
                case R.id.fromDate: {
                    DatePicker datePicker = new DatePicker(fromDateTv.getText().toString(), (picker, year, monthOfYear, dayOfMonth) -> {
                        setPickedDate(year, monthOfYear, dayOfMonth, fromDateTv);
                    });
                    // Both fields use the tag "datePicker" on the activity's fragment manager.
                    datePicker.show(getBaseActivity().getSupportFragmentManager(), "datePicker");
                    break;
                }
                case R.id.toDate: {
                    DatePicker datePicker = new DatePicker(toDateTv.getText().toString(), (picker, year, monthOfYear, dayOfMonth) -> {
                        setPickedDate(year, monthOfYear, dayOfMonth, toDateTv);
                    });
                    datePicker.show(getBaseActivity().getSupportFragmentManager(), "datePicker");
                    break;
                }
                case R.id.searchBtn:
                    processSearch();

                    break;
            }
        }};
//-----------------------------------------------------------


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fromDate = view.findViewById(R.id.fromDate);
        toDate = view.findViewById(R.id.toDate);
        fromDateTv = view.findViewById(R.id.fromDateTv);
        toDateTv = view.findViewById(R.id.toDateTv);
        searchEt = view.findViewById(R.id.searchEt);
        searchBtn = view.findViewById(R.id.searchBtn);
        piechart = view.findViewById(R.id.piechart);
        recyclerView = view.findViewById(R.id.recyclerView);
        statusspinner = view.findViewById(R.id.statusspinner);
        totalTask = view.findViewById(R.id.totalTask);
        progressbar = view.findViewById(R.id.progressbar);


        // The adapter is attached empty before any search. processSearch later casts getAdapter()
        // back to TaskRecyclerAdapter, so an adapter of another type here would make that cast
        // throw.
        recyclerView.setAdapter(new TaskRecyclerAdapter());
        fromDate.setOnClickListener(_onClick);
        toDate.setOnClickListener(_onClick);
        searchBtn.setOnClickListener(_onClick);
        // The defaults must be in place before a search, because processSearch reads the dates
        // only from these TextViews.
        setInnitialFromAndToDate();
        setAdapterToStatusSpinner();
        // Admin is checked first, so a user who is both admin and manager gets the admin hint.
        if (UserSession.getLrm().isAdmin()){
            searchEt.setHint("Name,Userid,City,Product,Source...");
        }else if (UserSession.getLrm().isManager()){
            searchEt.setHint("Name,Userid,Product,Source...");
        }else{
            searchEt.setHint("Taskid,Product,Source...");
        }
    }



    /**
     * The spinner uses one layout for the closed item and another for the dropdown rows, and its
     * items come from getStatus in order.
     */
    private void setAdapterToStatusSpinner() {
        try {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseActivity(), R.layout.custom_status_spinner_item_search);
            adapter.setDropDownViewResource(R.layout.custom_spinner_selecteditem);
            adapter.addAll(getStatus());
            statusspinner.setAdapter(adapter);
            // No selection listener is set. The chosen status is read only when processSearch
            // runs, so changing it does not trigger a search.
            statusspinner.setOnItemSelectedListener(null);
        }catch (Exception e){
            AppException.Print(e);
        }
    }

    /**
     * Index 0 is "All", which processSearch turns into an empty status. Indices 1 to 6 are
     * TaskStatus names that TaskStatus.getTaskStatus maps back to a tag, so these names must stay
     * ones that lookup accepts.
     */
    public ArrayList<String> getStatus(){
        ArrayList<String> items = new ArrayList<>();
        items.add("All");
        items.add(TaskStatus.PENDING.name);
        items.add(TaskStatus.CALLBACK.name);
        items.add(TaskStatus.FOLLOWUP.name);
        items.add(TaskStatus.CLOSED.name);
        items.add(TaskStatus.NOT_INTEREST.name);
        items.add(TaskStatus.EXISTING_CLIENT.name);

        return items;
    }

    //----------------------------UI-----------------------------------
    private void setInnitialFromAndToDate() {
        try {
            // Sets the To date to now and the From date to seven days earlier. Calendar.add rolls
            // across month and year boundaries, so on the 3rd of a month the From date lands late
            // in the previous month. Both use DDMMMYYYY, the same format DatePicker parses back.
            Calendar calendar = Calendar.getInstance();
            Date nowDate = calendar.getTime();
            toDateTv.setText(DateTimeHandler.DDMMMYYYY.format(nowDate));

            calendar.add(Calendar.DATE,-7);
            Date weekDate = calendar.getTime();
            fromDateTv.setText(DateTimeHandler.DDMMMYYYY.format(weekDate));

        }catch (Exception e){
            AppException.Print(e);
        }
    }

    private void processSearch() {
        try {
            // The progress bar is shown here and is hidden in both onResponse and onFailure.
            progressbar.setVisibility(View.VISIBLE);
            getBaseActivity().hidesoftKeyBoard();
            JSONObject obj = new JSONObject();
            obj.put("userid", UserSession.getLrm().getUserId());
            // An admin sends their own user type, a non-admin manager sends the literal "manager",
            // and everyone else sends their own user type.
            String usertype = UserSession.getLrm().isAdmin() ? UserSession.getLrm().getUserType() : UserSession.getLrm().isManager() ? "manager" : UserSession.getLrm().getUserType();
            obj.put("usertype", usertype);
            // The dates are sent after conversion by getSearchReqDate from the displayed DDMMMYYYY
            // text.
            obj.put("fromdate", DateTimeHandler.getSearchReqDate(fromDateTv.getText().toString()));
            obj.put("todate", DateTimeHandler.getSearchReqDate(toDateTv.getText().toString()));
            obj.put("tag", searchEt.getText().toString().trim());
            obj.put("endid", "0");
            // Position 0 ("All") sends an empty status. Any other position maps the selected name
            // to its TaskStatus and sends its tag, so choosing CLOSED at position 4 sends CLOSED's
            // tag.
            obj.put("status",statusspinner.getSelectedItemPosition()>0?TaskStatus.getTaskStatus(statusspinner.getSelectedItem().toString()).tag:"");

            // The call runs asynchronously. The request object is fully built before enqueue, so
            // later edits to the fields do not affect a search already sent.
            ApiRepository.getSearch(obj).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        progressbar.setVisibility(View.GONE);
                        // An unsuccessful HTTP response, or a status other than "success"
                        // (compared without case), leaves the previous total, chart and list on
                        // screen. Only the progress bar is hidden.
                        if (response.isSuccessful()) {
                            String res = response.body().string();
                            JSONObject object = new JSONObject(res);
                            String status = StaticMethods.getString("status", object);
                            if (status.equalsIgnoreCase("success")) {
                                String total = StaticMethods.getString("total", object);
                                totalTask.setText(total);
                                setPieChartData(object);
                                List<TaskModel> taskModels = new ArrayList<TaskModel>();
                                // optJSONArray returns null when "data" is missing, so
                                // array.length() then throws a NullPointerException, which the
                                // catch below logs. The total and pie chart have already been
                                // updated by that point, but the list keeps its old rows.
                                JSONArray array = object.optJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    // Each array entry becomes one TaskModel in server order, and
                                    // a new TaskModel is never null, so this path only ever
                                    // produces item rows and never progress rows.
                                    JSONObject jsonObject = array.optJSONObject(i);
                                    TaskModel taskModel = new TaskModel(jsonObject);
                                    taskModels.add(taskModel);
                                }
                                TaskRecyclerAdapter adapter = (TaskRecyclerAdapter) recyclerView.getAdapter();
                                adapter.refreshAdapter(taskModels);
                            }
                        }
                    } catch (Exception e) {
                        AppException.Print(e);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On failure the old results stay visible and nothing else is reported to the
                    // user.
                    progressbar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    /**
     * Fewer than three "piedata" entries hide the chart. If "piedata" is missing, array.length()
     * throws a NullPointerException, which is caught, and the chart keeps its previous visibility.
     */
    private void setPieChartData(JSONObject object) {
        try {
            List<String> names = new ArrayList<String>();
            List<Integer> values = new ArrayList<Integer>();
            JSONArray array = object.optJSONArray("piedata");
            if (array.length() < 3) {
                piechart.setVisibility(View.GONE);
            } else {
                piechart.setVisibility(View.VISIBLE);
                int total = 0;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    String taskstatus = StaticMethods.getString("taskstatus", obj);
                    int value = StaticMethods.getInt("value", obj);
                    total = total + value;
                    // Each label carries the raw count under the status name, so a status with 5
                    // tasks gets that name followed by "(5)" on a new line.
                    names.add(taskstatus + "\n(" + value + ")");
                    values.add(value);
                }

                List<ChartData> data = new ArrayList<ChartData>();
                for (int j = 0; j < names.size(); j++) {
                    int value = values.get(j);
                    // The percentage is truncated to an int. Three values of 1 give a total of 3,
                    // and each slice is (int)33.33 = 33, so the slices sum to 99. If every value
                    // is 0, 0.0/0 is NaN and casting NaN to int gives 0, so every slice is 0.
                    int per = (int) ((double) value / total * 100);
                    ChartData chartData = new ChartData(names.get(j), per);
                    data.add(chartData);
                }

                // Only the chart data is set through runOnUiThread; the visibility change above
                // runs on the calling thread.
                getBaseActivity().runOnUiThread(() -> {
                    piechart.setChartData(data);
                });
            }
        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    /**
     * monthOfYear is zero-based as DatePickerDialog delivers it, which matches Calendar.MONTH.
     * Calendar recomputes the time only at getTime(), so the order of the three set calls cannot
     * make the day overflow into another month. The time of day stays at now, but only the date is
     * formatted.
     */
    public void setPickedDate(int year, int monthOfYear, int dayOfMonth, TextView textView) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            cal.set(Calendar.YEAR, year);
            String selectedDate = DateTimeHandler.DDMMMYYYY.format(cal.getTime());
            textView.setText(selectedDate);
        }catch (Exception e){
            AppException.Print(e);
        }
    }


    /**
     * Holds the rows in mList. A null entry renders as a load-more progress row, and any other
     * entry renders as a task card. refreshAdapter replaces the whole list at once.
     */
    private class TaskRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int VIEW_ITEM = 1;
        private final int VIEW_PROG = 0;
        private List<TaskModel> mList = new ArrayList<>();
        private LayoutInflater inflater;

        /**
         * Returns the live backing list rather than a copy.
         */
        public List<TaskModel> getList(){
            return mList;
        }

        public TaskRecyclerAdapter() {
            // The inflater is created once per adapter from BaseActivity.getLatestContext() and
            // reused for every row.
            inflater = LayoutInflater.from(BaseActivity.getLatestContext());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh;
            if (viewType == VIEW_ITEM) {
                View v = inflater.inflate(R.layout.item_tasklist_search, parent, false);
                vh = new MyViewHolder(v);
            } else {
                View v = inflater.inflate(R.layout.load_more_progress, parent, false);

                vh = new ProgressViewHolder(v);
            }
            return vh;
        }

        @Override
        public int getItemViewType(int position) {
            // Null entries map to VIEW_PROG (0) and TaskModels map to VIEW_ITEM (1).
            // onCreateViewHolder relies on these two values to choose between the two layouts.
            return mList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof MyViewHolder) {
                MyViewHolder myHolder = (MyViewHolder) holder;
                TaskModel currentItem = mList.get(position);
                myHolder.branchTv.setText(currentItem.getAsigneeCity());
                myHolder.productTv.setText(currentItem.get_product());
                myHolder.clientNameTv.setText(currentItem.get_clientname());


                // When the signed-in user is the task's admin, the label reads "Asigned To:";
                // otherwise it reads "Asigned By:".
                if (UserSession.getLrm().getUserId().equals(currentItem.get_adminid())) {
                    myHolder.asignTitle.setText("Asigned To:");
                } else {
                    myHolder.asignTitle.setText("Asigned By:");
                }
                myHolder.asignDetails.setText(currentItem.getAsignDetails());

                // The status chooses the time label and whether the description is shown. PENDING
                // shows the assigned date with no description, CALLBACK and INPROGRESS show their
                // own dates, and any other status falls to "Complete Date:".
                TaskStatus taskstatus = TaskStatus.getTaskStatusFromTag(currentItem.get_taskstatus());
                switch (taskstatus) {
                    case PENDING:
                        myHolder.statusTimeTitle.setText("Asigned Date:");
                        myHolder.descriptionLayout.setVisibility(View.GONE);
                        break;
                    case CALLBACK:
                        myHolder.statusTimeTitle.setText("Callback Date:");
                        myHolder.descriptionLayout.setVisibility(View.VISIBLE);
                        break;
                    case INPROGRESS:
                        myHolder.statusTimeTitle.setText("Followup Date:");
                        myHolder.descriptionLayout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        myHolder.statusTimeTitle.setText("Complete Date:");
                        myHolder.descriptionLayout.setVisibility(View.VISIBLE);
                        break;
                }
                myHolder.statusTimeTv.setText(currentItem.get_statustime());
                myHolder.meetingTimeTv.setText(currentItem.get_starttime());
                myHolder.cityTv.setText(currentItem.get_city());
                myHolder.taskNumber.setText(currentItem.getFormatedtaskId());
                myHolder.descriptionTv.setText(currentItem.get_description());
                myHolder.venueTv.setText(currentItem.get_address());

                // The location row appears only for admins and only for tasks that are not
                // PENDING.
                if (UserSession.getLrm().isAdmin() && taskstatus!=TaskStatus.PENDING) {
                    myHolder.locationLayout.setVisibility(View.VISIBLE);
                    myHolder.locationTv.setText(currentItem.get_location());
                } else {
                    myHolder.locationLayout.setVisibility(View.GONE);
                }

                // This second lookup gives the same result as taskstatus and is the value captured
                // by the click lambda below.
                TaskStatus taskStatus = TaskStatus.getTaskStatusFromTag(currentItem.get_taskstatus());
                myHolder.statusTv.setText(taskStatus.name);

                // Picks a details screen from the status and role. CLOSED and EXISTING_CLIENT
                // always open Two. NOT_INTEREST opens the admin screen for admins and Two
                // otherwise. PENDING opens the admin screen for admins and One otherwise. A status
                // with no case, FOLLOWUP among them, leaves fragment null, so the tap does
                // nothing.
                myHolder.itemView.setOnClickListener(v -> {
                    BaseFragment fragment = null;
                    switch (taskStatus) {
                        case NOT_INTEREST:
                            if (UserSession.getLrm().isAdmin()) {
                                fragment = TaskDetailsFragment.newInstance(currentItem);
                            } else {
                                fragment = TaskDetailsFragmentTwo.newInstance(currentItem);
                            }
                            break;
                        case CLOSED:
                            fragment = TaskDetailsFragmentTwo.newInstance(currentItem);
                            break;
                        case PENDING:
                            if (UserSession.getLrm().isAdmin()) {
                                fragment = TaskDetailsFragment.newInstance(currentItem);
                            } else {
                                fragment = TaskDetailsFragmentOne.newInstance(currentItem);
                            }
                            break;
                        case CALLBACK:
                        case INPROGRESS:
                        case RINGING:
                        case WRONG_NO:
                            // An admin opening a task whose userid is not their own gets
                            // TaskDetailsFragmentTwo. The task's own user, or any non-admin, gets
                            // TaskDetailsFragmentOne.
                            if (UserSession.getLrm().isAdmin() && !UserSession.getLrm().getUserId().equals(currentItem.get_userid())) {
                                fragment = TaskDetailsFragmentTwo.newInstance(currentItem);
                            } else {
                                fragment = TaskDetailsFragmentOne.newInstance(currentItem);
                            }
                            break;
                        case EXISTING_CLIENT:
                            fragment = TaskDetailsFragmentTwo.newInstance(currentItem);
                            break;
                    }
                    // The host activity must be a DashboardActivity, or the cast throws a
                    // ClassCastException.
                    if (fragment != null) {
                        ((DashboardActivity) getBaseActivity()).openFragment(fragment, true);
                    }
                });

            } else {
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            }

        }

        @Override
        public int getItemCount() {
            // The count includes any null progress placeholders.
            return mList.size();
        }


        /**
         * Clears the list before copying, so passing the list returned by getList() empties the
         * adapter, because both calls act on the same object.
         */
        public void refreshAdapter(List<TaskModel> list) {
            mList.clear();
            mList.addAll(list);
            notifyDataSetChanged();
        }


        /**
         * Holder for the load-more row. Binding only switches its bar to indeterminate mode.
         */
        public class ProgressViewHolder extends RecyclerView.ViewHolder {
            public ProgressBar progressBar;

            public ProgressViewHolder(View v) {
                super(v);
                progressBar = v.findViewById(R.id.progressBar);
            }
        }

        /**
         * Fields are looked up once per inflated card and reused on every rebind.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView branchTv;
            private TextView productTv;
            private TextView clientNameTv;
            private TextView asignTitle;
            private TextView asignDetails;
            private TextView statusTimeTitle;
            private TextView statusTimeTv;
            private TextView meetingTimeTv;
            private TextView cityTv;
            private TextView taskNumber;
            private TextView venueTv;
            private TextView locationTv;
            private TextView descriptionTv;
            private LinearLayout locationLayout;
            private LinearLayout descriptionLayout;
            private LinearLayout root;
            private TextView statusTv;

            public MyViewHolder(View itemview) {
                super(itemview);
                branchTv = itemview.findViewById(R.id.branchTv);
                productTv = itemview.findViewById(R.id.productTv);
                asignTitle = itemview.findViewById(R.id.asignTitle);
                asignDetails = itemview.findViewById(R.id.asignDetails);
                clientNameTv = itemview.findViewById(R.id.clientNameTv);
                statusTimeTitle = itemview.findViewById(R.id.statusTimeTitle);
                statusTimeTv = itemview.findViewById(R.id.statusTimeTv);
                meetingTimeTv = itemview.findViewById(R.id.meetingTimeTv);
                cityTv = itemview.findViewById(R.id.cityTv);
                venueTv = itemview.findViewById(R.id.venueTv);
                locationTv = itemview.findViewById(R.id.locationTv);
                descriptionTv = itemview.findViewById(R.id.descriptionTv);
                taskNumber = itemview.findViewById(R.id.taskNumber);
                locationLayout = itemview.findViewById(R.id.locationLayout);
                descriptionLayout = itemview.findViewById(R.id.descriptionLayout);
                root = itemview.findViewById(R.id.root);
                // itemView is the field set by super(itemview), so it is the same view as the
                // parameter.
                statusTv = itemView.findViewById(R.id.statusTv);
            }
        }

    }
    //--------------------------------------------------------------------

    public static class DatePicker extends DialogFragment {
        private DatePickerDialog.OnDateSetListener listener;
        /**
         * The value is set only by the two-argument constructor and is kept in a field, not in
         * arguments, so it does not survive the framework recreating the fragment.
         */
        private String selectedDate ="";

        public DatePicker() {
        }

        public DatePicker(String date,DatePickerDialog.OnDateSetListener listener) {
            this.listener = listener;
            selectedDate = date;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // recreated by the framework, without the caller's listener: close rather than pick for nobody
            if (listener == null) {
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Start the picker on the date currently shown in the field
            final Calendar c = Calendar.getInstance();
            // If selectedDate cannot be parsed as DDMMMYYYY, the exception is logged and c keeps
            // the current date, so the picker opens on today.
            try {
                c.setTime(DateTimeHandler.DDMMMYYYY.parse(selectedDate));
            }catch (Exception e){
                AppException.Print(e);
            }
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // The caller's listener is passed straight to the dialog, so a confirmed pick goes
            // directly to setPickedDate for the matching field.
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.DatePickerTheme, listener, year, month, day);
            c.setTimeInMillis(DateTimeHandler.getServertime());
            // The picker cannot move past the server's current time less 1000 ms, so dates after
            // the server's present moment cannot be chosen.
            dialog.getDatePicker().setMaxDate(DateTimeHandler.getServertime()-1000);
            return dialog;
        }

    }

}
