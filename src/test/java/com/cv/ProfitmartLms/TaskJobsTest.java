/*
 * End-to-end tests that log in, open dashboard screens and drive them through clicks, pickers,
 * spinners and tabs against a test server. task() seeds records through ApiRepository, and tasks()
 * reads them back, so results are checked both on screen and on the server. The activity field is
 * shared: open() and the recreate test set it, and screen() and openRow() read it. Nearly every UI
 * step ends in settle(), so posted work and fragment transactions finish before assertions. Error
 * paths call failEveryCall or answerEveryCall, then pointAt(server.port()) before the same step is
 * retried and expected to succeed.
 */
package com.cv.ProfitmartLms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cv.ProfitmartLms.xActivities.DashboardActivity;
import com.cv.ProfitmartLms.xFragments.CreateTaskFragment;
import com.cv.ProfitmartLms.xFragments.SearchFragment;
import com.cv.ProfitmartLms.xFragments.TaskDetailsFragment;
import com.cv.ProfitmartLms.xFragments.TaskDetailsFragmentOne;
import com.cv.ProfitmartLms.xFragments.TaskDetailsFragmentTwo;
import com.cv.ProfitmartLms.xFragments.TaskListFragment;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import retrofit.ApiRepository;

/** New task, task list, admin task details and search; on a 411 x 891 dp phone, where a task row fits the list. */
@Config(qualifiers = "w411dp-h891dp")
public class TaskJobsTest extends AppTestCase {

    /**
     * Fixed start time for seeded tasks. The in-process and closed tabs expect these under Future
     * or Recent, and the earlier fixed time under Recent or Past.
     */
    private static final String LATER = "Jan 5 2031 10:00 AM";
    /**
     * Dashboard under test. open() sets it and the recreate test replaces it, because screen(),
     * menu clicks and picker results must go to the live instance.
     */
    private DashboardActivity activity;

    @Test
    public void adminCreatesTaskThatShowsInAssigneesPendingTab() throws Exception {
        View v = open("admin", "admin123", 0, CreateTaskFragment.class);
        fill(v, "Ravi Shankar", "9840123456", "Tiruppur");
        // The meeting day is two days after the run date, so it is always in the future. The
        // expected row text is later built from this same Calendar.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        pickDate(v, R.id.taskDate, day);
        v.findViewById(R.id.taskTime).performClick();
        settle();
        // The picker just opened is the latest dialog. updateTime(15, 30) and its positive button
        // stand in for the user's choice, which the row later shows as 3:30 PM.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(15, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Expected row text: the day in "MMM d yyyy" form plus the 12-hour time. It uses the
        // default locale, as the screen does.
        String when = new SimpleDateFormat("MMM d yyyy", Locale.getDefault()).format(day.getTime()) + " 3:30 PM";
        pick(v, R.id.sourcespinner, "LEAF");
        pick(v, R.id.productSpinner, "Equity");
        pick(v, R.id.cityspinner, "Coimbatore");
        pick(v, R.id.userSpinner, "staff1");
        v.findViewById(R.id.create).performClick();
        waitForDialog("Task created");
        // A successful create clears the form, which shows as an empty client name.
        assertEquals("", textOf(v, R.id.cName));

        // The session switches to the assignee while the admin's dashboard stays open, so the task
        // list it opens must load that user's pending tasks.
        login("staff1", "staff123");
        activity.onMenuItemClick(new RoboMenuItem(R.id.menu_tasks));
        RecyclerView rows = rows(screen(TaskListFragment.class));
        waitFor(() -> texts(rows).contains("Ravi Shankar"));
        String row = texts(rows.getChildAt(0));
        // The name and product must sit on consecutive lines, and the assigner label and chosen
        // time must appear. The row text is the failure message.
        assertTrue(row, row.contains("Ravi Shankar\nEquity") && row.contains("Asigned By:") && row.contains(when));
    }

    @Test
    public void staffCreatesOwnTaskWithMobileFromPickedContact() throws Exception {
        // Registers Contacts under the contacts authority, so the number lookup after the pick is
        // answered by it.
        Robolectric.buildContentProvider(Contacts.class).create(Phone.CONTENT_URI.getAuthority());
        // With the permission already held, the click must start the picker at once, which the
        // next line reads back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        View v = open("staff1", "staff123", 0, CreateTaskFragment.class);
        // A staff user sees no branch field, so no branch or assignee is picked below. The stored
        // task then names staff1 as both user and admin.
        assertFalse(v.findViewById(R.id.branchLayout).isShown());
        v.findViewById(R.id.contactbtn).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK + " " + Phone.CONTENT_URI, pick.getAction() + " " + pick.getData());
        // Delivers the pick result by hand. The provider's number, with country code, spaces and
        // hyphen, must appear in the mobile field as ten plain digits.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "7")));
        assertEquals("9840123456", textOf(v, R.id.cMobile));
        fill(v, "Own Client", "9840123456", "Erode");
        // The date text is typed directly instead of picked. The stored starttime's first ten
        // characters must be the same day in year-month-day form.
        text(v, R.id.taskDateTv, "Jan 5 2031");
        pick(v, R.id.sourcespinner, "MANUAL");
        pick(v, R.id.productSpinner, "Insurance");
        v.findViewById(R.id.create).performClick();
        waitForDialog("Task created");
        JSONObject t = tasks("staff1", "pending").getJSONObject(0);
        assertEquals("Own Client 9840123456 staff1 staff1 2031-01-05", String.join(" ", t.getString("clientname"),
                t.getString("phone"), t.getString("userid"), t.getString("adminid"), t.getString("starttime").substring(0, 10)));
    }

    @Test
    public void createTaskNamesEachMissingOrWrongField() throws Exception {
        // Each create click must stop at the first field still empty or invalid, in form order. So
        // fields are filled one at a time, and rejects dismisses each dialog before the next
        // check.
        View v = open("admin", "admin123", 0, CreateTaskFragment.class);
        rejects(v, "Please enter client name");
        text(v, R.id.cName, "Ravi");
        // An address without a domain is refused though not empty, as is the nine-digit mobile
        // number below.
        text(v, R.id.cEmail, "ravi@");
        rejects(v, "Please enter a valid email id");
        text(v, R.id.cEmail, "ravi@example.com");
        text(v, R.id.cMobile, "984012345");
        rejects(v, "Please enter a valid mobile number");
        text(v, R.id.cMobile, "9840123456");
        rejects(v, "Please enter client city name");
        text(v, R.id.city, "Salem");
        rejects(v, "Please enter meeting date");
        text(v, R.id.taskDateTv, "Jan 5 2031");
        rejects(v, "Please select a source");
        pick(v, R.id.sourcespinner, "GOOGLE");
        rejects(v, "Please select a product");
        pick(v, R.id.productSpinner, "Insurance");
        rejects(v, "Please select a branch");
        pick(v, R.id.cityspinner, "Madurai");
        rejects(v, "Please select a user (Asign to)");
    }

    @Test
    public void taskListTabsPagingRefreshAndRows() throws Exception {
        // Twelve pending tasks make a full first page of ten plus two more, so reaching twelve
        // rows can only happen through paging.
        for (int i = 1; i <= 12; i++)
            task("Page Client " + i, "staff1", "pending", LATER);
        task("Future Client", "staff1", "followup", LATER);
        task("Past Client", "staff1", "followup", "Jan 5 2021 10:00 AM");
        task("Closed Client", "staff1", "complete", "Jan 5 2021 10:00 AM");
        View v = open("staff1", "staff123", R.id.menu_tasks, TaskListFragment.class);
        TabLayout tabs = v.findViewById(R.id.tabLayout), sub = v.findViewById(R.id.recentTab);
        // Tab labels are compared as one comma-joined string, so both order and spelling are
        // checked.
        assertEquals("Pending,Ringing,Call Back,Wrong Number,In Process,Closed,Not Interested,Existing Client", tabTexts(tabs));

        RecyclerView rows = rows(v);
        // The first page holds ten rows, with the last-created task first, so the list runs newest
        // first.
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        settle();
        assertTrue(texts(rows.getChildAt(0)).contains("Page Client 12"));
        // A failing call and then an HTTP 500 answer must each show their own dialog when the next
        // page is requested. The list is then pointed back at the server, and the next scroll must
        // load the last two.
        failEveryCall();
        nextPageFails(rows, "Opps!");
        answerEveryCall(500, "{}");
        nextPageFails(rows, "Failed Response");
        pointAt(server.port());
        // Scrolling far past the end asks for the next page. The extra second of looper time lets
        // delayed loading work run.
        rows.scrollBy(0, 100000);
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> rows.getAdapter().getItemCount() == 12);
        rows.scrollToPosition(11);
        settle();
        // The trailing newline keeps "Page Client 1" from matching "Page Client 10" to "Page
        // Client 12".
        assertTrue(texts(rows).contains("Page Client 1\n"));

        task("Fresh Client", "staff1", "pending", LATER);
        rows.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Reflection reaches SwipeRefreshLayout's private mListener, so the refresh callback runs
        // directly without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(v.findViewById(R.id.swipeToRefresh))).onRefresh();
        waitFor(() -> texts(rows).contains("Fresh Client"));
        // A refresh reloads only the first page, so the count falls back to ten and the newly
        // seeded task appears.
        assertEquals(10, rows.getAdapter().getItemCount());

        // The Call Back tab has no seeded tasks, so the no-data layout must replace both the list
        // and the sub tabs.
        select(tabs, 2);
        waitFor(() -> v.findViewById(R.id.nodataLayout).isShown());
        assertFalse(sub.isShown() || rows.isShown());

        // In Process has Recent and Future sub tabs. The follow-up with the earlier time must be
        // under Recent, and the later one under Future.
        select(tabs, 4);
        assertEquals("Recent,Future", tabTexts(sub));
        waitFor(() -> texts(rows).contains("Past Client"));
        assertFalse(texts(rows).contains("Future Client"));
        select(sub, 1);
        assertTrue(texts(rows).contains("Future Client") && !texts(rows).contains("Past Client"));
        // In-process rows open TaskDetailsFragmentOne. Back must return to the list before the
        // Closed tab is chosen.
        openRow(rows, TaskDetailsFragmentOne.class);
        activity.onBackPressed();
        settle();

        // Closed offers Recent and Past. The seeded closed task has the earlier time, so it is
        // under Past and opens TaskDetailsFragmentTwo.
        select(tabs, 5);
        assertEquals("Recent,Past", tabTexts(sub));
        select(sub, 1);
        waitFor(() -> texts(rows).contains("Closed Client"));
        openRow(rows, TaskDetailsFragmentTwo.class);
    }

    @Test
    public void adminReassignsRejectedTaskAsPendingThenDeletesIt() throws Exception {
        // The pending task gives the first tab something to show, so the wait confirms the list
        // has loaded before switching tabs.
        task("Waiting Client", "staff1", "pending", LATER);
        String id = task("Kumar Traders", "staff1", "reject", LATER);
        View list = open("admin", "admin123", R.id.menu_tasks, TaskListFragment.class);
        RecyclerView rows = rows(list);
        TabLayout tabs = list.findViewById(R.id.tabLayout);
        waitFor(() -> texts(rows).contains("Waiting Client"));
        // Tab 6 is Not Interested, where the task seeded with status "reject" must appear.
        select(tabs, 6);
        waitFor(() -> texts(rows).contains("Kumar Traders"));
        View v = openRow(rows, TaskDetailsFragment.class);
        assertEquals("Kumar Traders", textOf(v, R.id.cName));
        // The delete button must be hidden for this rejected task. The same task, once pending,
        // must offer it further down.
        assertFalse(v.findViewById(R.id.delete).isShown());
        Spinner user = v.findViewById(R.id.userSpinner);
        // The assignee spinner fills asynchronously, so the test waits until it shows the task's
        // current user before changing it.
        waitFor(() -> "staff1".equals(user.getSelectedItem()));
        text(v, R.id.cName, "Kumar Textiles");
        pick(v, R.id.userSpinner, "manager1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // The first update fails and must leave the progress indicator closed. The retry after
        // pointAt must report success.
        failEveryCall();
        v.findViewById(R.id.update).performClick();
        waitForDialog("Opps!");
        assertFalse(progressShowing());
        pointAt(server.port());
        v.findViewById(R.id.update).performClick();
        waitFor(() -> dialogText().contains("Task updated successfully"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        // Confirming the success dialog must return to the very same list fragment instance. The
        // rejected tab is then empty because the task moved.
        assertTrue(screen(TaskListFragment.class) == list);
        waitFor(() -> list.findViewById(R.id.nodataLayout).isShown());
        select(tabs, 0);
        waitFor(() -> texts(rows.getChildAt(0)).contains("Kumar Textiles"));
        // On the server the task keeps its id but is now pending, renamed and assigned to the new
        // user.
        JSONObject held = tasks("admin", "pending").getJSONObject(0);
        assertEquals(id + " manager1 Kumar Textiles", held.getString("taskid") + " " + held.getString("userid") + " " + held.getString("clientname"));

        View d = openRow(rows, TaskDetailsFragment.class);
        // With every call answered 500, the confirm dialog still appears. Confirming it must then
        // show the failure dialog with progress hidden.
        answerEveryCall(500, "{}");
        d.findViewById(R.id.delete).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        waitForDialog("Failed Response");
        assertFalse(progressShowing());
        pointAt(server.port());
        d.findViewById(R.id.delete).performClick();
        settle();
        assertTrue(dialogText().contains("Are you sure you want to delete the task?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        // After a real delete, confirming the success dialog returns to the list. Neither the rows
        // nor the server's pending list may still hold the task's id.
        waitFor(() -> dialogText().contains("Task deleted successfully"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        screen(TaskListFragment.class);
        assertFalse(texts(rows).contains("Kumar Textiles"));
        assertFalse(tasks("admin", "pending").toString().contains("\"taskid\":\"" + id + "\""));
    }

    @Test
    public void searchListsTotalsAndChartsTasksInRange() throws Exception {
        task("Zeta One", "staff1", "pending", LATER);
        task("Zeta Two", "staff1", "followup", LATER);
        task("Zeta Three", "staff1", "complete", LATER);
        View v = open("admin", "admin123", R.id.menu_search, SearchFragment.class);
        RecyclerView rows = rows(v);
        // A to-date of yesterday excludes the three tasks seeded during this run, so the total is
        // 0. Moving it forward one day includes all three.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -1);
        pickDate(v, R.id.toDate, day);
        text(v, R.id.searchEt, "zeta");
        search(v);
        assertEquals("0", textOf(v, R.id.totalTask));

        day.add(Calendar.DATE, 1);
        pickDate(v, R.id.toDate, day);
        search(v);
        assertEquals("3", textOf(v, R.id.totalTask));
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(3, rows.getChildCount());   // every result is laid out, not only those that fit
        assertTrue(v.findViewById(R.id.piechart).isShown());

        // Filtering on Closed leaves one task, and the pie chart is expected hidden for that
        // result.
        pick(v, R.id.statusspinner, "Closed");
        search(v);
        assertEquals("1", textOf(v, R.id.totalTask));
        assertFalse(v.findViewById(R.id.piechart).isShown());
        assertTrue(texts(rows.getChildAt(0)).contains("Zeta Three"));
        openRow(rows, TaskDetailsFragmentTwo.class);
    }

    @Test
    public void pickersOpenWhenTheScreenIsRecreatedCloseAndPickAgain() throws Exception {
        login("staff1", "staff123");
        ActivityController<DashboardActivity> controller = dashboard();
        activity = controller.get();
        Calendar day = Calendar.getInstance();
        // For each picker: open it, recreate the activity, and check that no DialogFragment
        // survives. The date pickers must then still work on the rebuilt screen.
        for (int picker : new int[]{R.id.taskTime, R.id.taskDate, R.id.fromDate}) {
            // fromDate is on the search screen and the other two on the new-task screen the
            // dashboard starts on. Since fromDate comes last, one switch to search is enough.
            Class<? extends Fragment> type = picker == R.id.fromDate ? SearchFragment.class : CreateTaskFragment.class;
            if (type == SearchFragment.class)
                activity.onMenuItemClick(new RoboMenuItem(R.id.menu_search));
            View v = screen(type);
            v.findViewById(picker).performClick();
            settle();
            // recreate rebuilds the activity and its fragments, so both the activity field and the
            // screen view must be fetched again.
            controller.recreate();
            activity = controller.get();
            settle();
            assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogFragment));
            v = screen(type);
            // The time picker is only checked for being gone after recreation. The two date
            // pickers are also used and their text checked.
            if (picker != R.id.taskTime) {
                pickDate(v, picker, day);
                // The task date shows in "MMM d yyyy" form and the search from-date in "dd MMM
                // yyyy" form.
                assertEquals(new SimpleDateFormat(picker == R.id.taskDate ? "MMM d yyyy" : "dd MMM yyyy", Locale.getDefault())
                        .format(day.getTime()), textOf(v, picker == R.id.taskDate ? R.id.taskDateTv : R.id.fromDateTv));
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Answers the contact picker's query with one phone number. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the URI, projection and selection. Every query gets one row with only the
            // NUMBER column, holding a formatted number.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.NUMBER});
            cursor.addRow(new Object[]{"+91 98401-23456"});
            return cursor;
        }

        /**
         * Returning true marks the provider as loaded. Writes and type lookups do nothing, since
         * only the picked number is read.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Creates a task with the fields CreateTaskFragment sends; returns its id. */
    private static String task(String client, String user, String status, String when) throws Exception {
        // Builds the same field set a new task sends, with an empty taskid. statustime is set
        // equal to starttime, so tabs that split on statustime place the task by the given time.
        JSONObject t = new JSONObject().put("taskid", "").put("taskstatus", status).put("callstatus", "")
                .put("clientname", client).put("phone", "9840012345").put("email", "").put("city", "Coimbatore")
                .put("address", "").put("contactperson", "").put("product", "Equity").put("adminid", "admin")
                .put("userid", user).put("starttime", when).put("statustime", when).put("desc", "Created by admin")
                .put("location", "Branch: Chennai").put("source", "MANUAL").put("usertype", "admin");
        // A synchronous Retrofit call. The reply is parsed as JSON, and the new id is taken from
        // its "taskid" field.
        return new JSONObject(ApiRepository.asignTask(t).execute().body().string()).getString("taskid");
    }

    private static JSONArray tasks(String user, String status) throws Exception {
        // usertype is always "user" here. endid "0" is the value getLastId gives for an empty
        // list.
        JSONObject req = new JSONObject().put("userid", user).put("usertype", "user").put("taskstatus", status).put("endid", "0");
        return new JSONObject(ApiRepository.getTasks(req).execute().body().string()).getJSONArray("data");
    }

    /** Logs in, opens the dashboard and the menu item (0: the home screen), returns the screen. */
    private View open(String user, String password, int menuId, Class<? extends Fragment> type) throws Exception {
        login(user, password);
        // Sets the shared activity field that screen(), openRow() and later menu clicks depend on.
        activity = dashboard().get();
        if (menuId != 0)
            activity.onMenuItemClick(new RoboMenuItem(menuId));
        return screen(type);
    }

    private View screen(Class<? extends Fragment> type) {
        // Settles first so pending fragment transactions have committed. On mismatch, the failure
        // message is the fragment found, or "null".
        settle();
        Fragment current = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(current), type.isInstance(current));
        return current.getView();
    }

    private View openRow(RecyclerView rows, Class<? extends Fragment> type) {
        // Clicks the first row's holder. If position 0 is not laid out,
        // findViewHolderForAdapterPosition returns null and this throws.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        return screen(type);
    }

    private static RecyclerView rows(View screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    private static void settle() {
        // Advances the main looper clock 100 ms so short posted delays run, then idle() drains
        // what is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        idle();
    }

    private static void fill(View screen, String name, String mobile, String city) {
        text(screen, R.id.cName, name);
        text(screen, R.id.cMobile, mobile);
        text(screen, R.id.city, city);
    }

    private static void text(View screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String textOf(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Selects the item once the spinner's list (some loaded from the server) holds it. */
    private static void pick(View screen, int id, String item) {
        Spinner spinner = screen.findViewById(id);
        // Some spinners fill from the server, so this waits until the item exists before selecting
        // it by its position.
        waitFor(() -> position(spinner, item) >= 0);
        spinner.setSelection(position(spinner, item));
        settle();
    }

    private static int position(Spinner spinner, String item) {
        // Linear search with equals on each item, so items must be Strings equal to the text.
        // Returns -1 when absent.
        for (int i = 0; i < spinner.getCount(); i++)
            if (item.equals(spinner.getItemAtPosition(i)))
                return i;
        return -1;
    }

    private static void pickDate(View screen, int id, Calendar day) {
        screen.findViewById(id).performClick();
        settle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate expects, so it passes straight through.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void search(View screen) {
        screen.findViewById(R.id.searchBtn).performClick();
        // The search is treated as finished once the progress bar is GONE, and only then is the
        // screen read.
        waitFor(() -> screen.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        settle();
    }

    private static void rejects(View screen, String message) {
        screen.findViewById(R.id.create).performClick();
        // The dialog is read with no wait, so validation must show it during the click. Dismissing
        // it lets the next check read a fresh dialog.
        assertTrue(message, dialogText().contains(message));
        ShadowDialog.getLatestDialog().dismiss();
    }

    private static void select(TabLayout tabs, int i) {
        // Selecting a tab fires the layout's listener. settle() then lets the list it triggers
        // load.
        tabs.getTabAt(i).select();
        settle();
    }

    private static String tabTexts(TabLayout tabs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++)
            sb.append(i > 0 ? "," : "").append(tabs.getTabAt(i).getText());
        return sb.toString();
    }
}
