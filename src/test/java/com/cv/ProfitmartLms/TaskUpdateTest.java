/*
 * Robolectric tests drive the task-details screens inside DashboardActivity against the server
 * that ApiRepository calls, then check both what the screens show and what the server and
 * TaskHandler hold afterwards. Each test first builds its data through the API: newTask creates a
 * task as admin and logs in as the acting user, update adds a status change, and task fetches one
 * status list. With listed set, task also routes that list through TaskHandler, so the screen gets
 * the same TaskModel instance that the app's lists keep. The login session is shared state, so the
 * order of login calls decides whose lists and rights the later calls use.
 */
package com.cv.ProfitmartLms;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.cv.ProfitmartLms.xActivities.DashboardActivity;
import com.cv.ProfitmartLms.xFragments.*;
import com.cv.ProfitmartLms.xHandlers.BranchProductHandler;
import com.cv.ProfitmartLms.xHandlers.TaskHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import pojo.TaskModel;
import retrofit.ApiRepository;
import retrofit2.Call;
import utils.UserSession;

public class TaskUpdateTest extends AppTestCase {

    /**
     * Runs the Retrofit call synchronously and parses the body as one JSON object; Retrofit's
     * body() is null for a non-2xx response, so a refused request fails here rather than returning
     * an error object.
     */
    private static JSONObject call(Call<ResponseBody> call) throws Exception {
        return new JSONObject(call.execute().body().string());
    }

    /** A task for staff1 that admin creates in the form CreateTaskFragment sends; then logs in as user. */
    private static String newTask(String phone, String user, String password) throws Exception {
        login("admin", "admin123");
        // The empty taskid makes this call a create, and the reply's taskid is the new id; the
        // tests pass it to Integer.parseInt, so it must be numeric.
        String id = call(ApiRepository.asignTask(new JSONObject("{taskid:'', taskstatus:pending, callstatus:'',"
                + " clientname:'Ravi Shankar', phone:'" + phone + "', email:'ravi@example.com', city:Tiruppur,"
                + " address:'7 Gandhi Road', contactperson:Ravi, product:Equity, adminid:admin, userid:staff1,"
                + " starttime:'Jan 5 2024 10:00 AM', statustime:'Jan 5 2024 10:00 AM', desc:'Created by admin',"
                + " location:'Branch: Chennai', source:GOOGLE, usertype:admin}"))).getString("taskid");
        // Logs in again even when user is admin, so the calls after this one act as the given
        // user.
        login(user, password);
        return id;
    }

    /** A status update as TaskDetailsFragmentOne sends it. */
    private static void update(String id, String status, String statustime) throws Exception {
        // Reuses the create endpoint with an existing id; the fixed description and location are
        // the texts the follow-up history checks look for, and each call adds one follow-up to the
        // task.
        call(ApiRepository.asignTask(new JSONObject().put("taskid", id).put("taskstatus", status).put("callstatus", "")
                .put("statustime", statustime).put("desc", "Asked to call back").put("location", "11.0168, 76.9558")));
    }

    /** The task of that status as the server gives it to the logged-in user; listed: as TaskHandler keeps it. */
    private static TaskModel task(String status, String id, boolean listed) throws Exception {
        // The user id and type come from the current session, so the result depends on who logged
        // in last.
        JSONArray data = call(ApiRepository.getTasks(new JSONObject().put("userid", UserSession.getLrm().getUserId())
                .put("usertype", UserSession.getLrm().getUserType()).put("taskstatus", status).put("endid", "0")))
                .getJSONArray("data");
        List<TaskModel> list = new ArrayList<>();
        for (int i = 0; i < data.length(); i++)
            list.add(new TaskModel(data.getJSONObject(i)));
        // setTaskList replaces TaskHandler's list for this status, and the model is then taken
        // from that list; that lets the tests use assertSame to check that the app moved the same
        // instance between lists.
        if (listed) {
            TaskHandler.setTaskList(status, data);
            list = TaskHandler.getList(status);
        }
        // Gives null when the id is not in the list, which the tests use to show that a task left
        // a list.
        return find(list, id);
    }

    private static TaskModel find(List<TaskModel> list, String id) {
        // Returns the first model with a matching id; a list with duplicate ids yields its
        // earliest entry.
        return list.stream().filter(m -> m.get_taskId().equals(id)).findFirst().orElse(null);
    }

    private static View open(DashboardActivity activity, BaseFragment fragment) {
        activity.openFragment(fragment, true);
        idle();
        // The root view is read only after idle(); it stays null until the fragment has created
        // its view.
        return fragment.getView();
    }

    private static String fields(View root, int... ids) {
        StringBuilder sb = new StringBuilder();
        // Puts "|" before every text except the first, so the texts "x" and "y" give "x|y"; an id
        // that is not a TextView throws ClassCastException.
        for (int id : ids)
            sb.append(sb.length() > 0 ? "|" : "").append(((TextView) root.findViewById(id)).getText());
        return sb.toString();
    }

    /** The next activity started, past the system's permission requests. */
    private static Intent started(Activity activity) {
        Intent next;
        // Each call to getNextStartedActivity removes an intent from the queue; requestPermissions
        // starts an ACTION_REQUEST_PERMISSIONS intent, so those intents are skipped, and null
        // means nothing else was started.
        do next = shadowOf(activity).getNextStartedActivity();
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()));
        return next;
    }

    private static void grant(DashboardActivity activity, String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // Robolectric delivers no permission result on its own, so the test calls the callback
        // directly; new int[n] holds only zeros, and 0 is PERMISSION_GRANTED, so every permission
        // reads as granted.
        activity.onRequestPermissionsResult(activity.REQUEST_CODE_PERMISSION, permissions, new int[permissions.length]);
        idle();
    }

    private static ShadowLocationManager location(boolean on) {
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Activity.LOCATION_SERVICE));
        // Switches whether the device reports location as on; the shadow is returned so a test can
        // then set a last known position or push a fix.
        lm.setLocationEnabled(on);
        return lm;
    }

    private static Location fix() {
        // Uses the same coordinates as the location text that update() sends, so follow-ups from
        // the screen and from the helper show the same position.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(11.0168);
        fix.setLongitude(76.9558);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** Lets frames pass, so that dialogs get laid out. */
    private static void frames() {
        // Moves the main looper's clock forward 100 ms and runs the tasks that fall due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Reassigns through dialog_reassigntask: branch Coimbatore, user manager1. */
    @SuppressWarnings("unchecked")
    private static void reassign(View screen) {
        screen.findViewById(R.id.tv_reassign).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner branch = dialog.findViewById(R.id.cityspinner), user = dialog.findViewById(R.id.userSpinner);
        // More than one entry means the branch list has loaded from the server, beyond any single
        // starting entry.
        waitFor(() -> branch.getCount() > 1);
        frames();
        // OK before choosing a user must leave the dialog open; the next line fails if it closes.
        dialog.findViewById(R.id.positiveBtnTv).performClick();
        assertTrue("no user chosen", dialog.isShowing());
        // getPosition returns the index of the named branch in the spinner's adapter, and choosing
        // a branch makes the user spinner load that branch's users.
        branch.setSelection(((ArrayAdapter<String>) branch.getAdapter()).getPosition("Coimbatore"));
        waitFor(() -> user.getCount() > 1);
        frames();
        user.setSelection(((ArrayAdapter<String>) user.getAdapter()).getPosition("manager1"));
        assertEquals("Coimbatore manager1", branch.getSelectedItem() + " " + user.getSelectedItem());
        dialog.findViewById(R.id.positiveBtnTv).performClick();
        // The second OK, now with both choices made, must close the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void callBackUpdateAsksLocationSendsItWithNextCallTimeAndListsIt() throws Exception {
        // The task starts as pending and is fetched through TaskHandler, so the screen gets the
        // listed instance.
        String id = newTask("9876543210", "staff1", "staff123");
        TaskModel model = task("pending", id, true);
        // Calendar permissions are granted up front but location ones are not, so the update has
        // to request them; location is also off, so after the grant it has to send the user to
        // settings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CALENDAR, WRITE_CALENDAR);
        location(false);
        DashboardActivity activity = dashboard().get();
        View v = open(activity, TaskDetailsFragmentOne.newInstance(model));
        // The id is zero-padded to five digits after "PM": an id of 42 shows as "Task ID:
        // PM00042".
        assertEquals(String.format("Task ID: PM%05d|Ravi Shankar|9876543210|ravi@example.com|7 Gandhi Road|Equity|"
                        + "Ekyc Not started yet", Integer.parseInt(id)),
                fields(v, R.id.taskId, R.id.nameTv, R.id.phoneTv, R.id.emailTv, R.id.venueTv, R.id.productTv, R.id.ekycstatusTv));

        EditText description = v.findViewById(R.id.description);
        ((Spinner) v.findViewById(R.id.statusspinner)).setSelection(4);
        idle();   // closed: the client code, in capitals, in a text field
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, description.getInputType());
        ((Spinner) v.findViewById(R.id.statusspinner)).setSelection(1);
        idle();
        // TYPE_MASK_CLASS keeps only the class bits, so any extra flags the screen sets do not
        // break the check; the capitals flag must be cleared once the status leaves position 4.
        assertEquals(InputType.TYPE_CLASS_TEXT, description.getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals(0, description.getInputType() & InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        assertEquals("Call Back", ((Spinner) v.findViewById(R.id.statusspinner)).getSelectedItem());
        assertTrue(v.findViewById(R.id.followupdateLayout).isShown());
        // Clicking update with an empty description gives the prompt and sends nothing.
        v.findViewById(R.id.update).performClick();
        waitForDialog("Please enter description");
        ((EditText) v.findViewById(R.id.description)).setText("Asked to call back");
        v.findViewById(R.id.taskDate).performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument of updateDate is zero-based, so 2 is March and the date shows as "Mar
        // 14 2031".
        date.updateDate(2031, 2, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        v.findViewById(R.id.taskTime).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 16:30 on the 24-hour clock shows as "4:30 PM".
        time.updateTime(16, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Mar 14 2031|4:30 PM", fields(v, R.id.taskDateTv, R.id.taskTimeTv));

        v.findViewById(R.id.update).performClick();
        idle();
        // The update asks for fine and coarse location together, in that order.
        assertArrayEquals(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        grant(activity, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Intent settings = started(activity);   // location is off: the settings screen, which answers "canceled"
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // Location is turned on with a known position before the canceled result arrives, so the
        // refusal below comes from the result code and not from the device state.
        location(true).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("Location enable request cancelled.", ShadowToast.getTextOfLatestToast());
        // A canceled settings result must not send the update.
        assertFalse(dialogText().contains("Task updated"));
        // Permission is now granted and location is on, so this click goes on to the server.
        v.findViewById(R.id.update).performClick();
        waitFor(() -> dialogText().contains("Task updated successfully"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        idle();
        // Confirming the success dialog pops every screen off the back stack.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // After a successful update the model has moved from TaskHandler's pending list to its
        // callback list.
        TaskModel listed = find(TaskHandler.getList("callback"), id);
        assertNull(find(TaskHandler.getList("pending"), id));
        // The server stores the date and time chosen in the pickers as the task's status time.
        assertEquals("Mar 14 2031 4:30 PM", task("callback", id, false).get_statustime());
        // Two more follow-ups through the API make three in all, together with the one sent from
        // the screen.
        update(id, "callback", "Mar 15 2031 4:30 PM");
        update(id, "callback", "Mar 16 2031 4:30 PM");
        View again = open(activity, TaskDetailsFragmentOne.newInstance(listed));
        View history = again.findViewById(R.id.followupLayout);
        // The history is filled after the screen opens, so the test waits until it becomes
        // visible.
        waitFor(history::isShown);
        assertTrue(texts(history).contains("\n1\n"));
        assertTrue(texts(history).contains("Call Back : Asked to call back\n11.0168, 76.9558"));
        RecyclerView followups = again.findViewById(R.id.recyclerView);
        // One follow-up from the screen plus the two from update() gives 3.
        assertEquals(3, followups.getAdapter().getItemCount());
        assertEquals(3, followups.getChildCount());   // every follow-up is laid out, not only those that fit
    }

    @Test
    public void updateRefusedByServerShowsFailureAndKeepsList() throws Exception {
        String id = newTask("9876543210", "staff1", "staff123");
        TaskModel model = task("pending", id, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CALENDAR, WRITE_CALENDAR,
                ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = location(true);
        View v = open(dashboard().get(), TaskDetailsFragmentOne.newInstance(model));
        ((EditText) v.findViewById(R.id.description)).setText("No answer");
        // Deleting the task on the server first makes the screen's update fail.
        call(ApiRepository.deleteTask(new JSONObject().put("taskid", id)));
        v.findViewById(R.id.update).performClick();
        idle();
        lm.simulateLocation(fix());   // no last known position: a fresh fix
        waitForDialog("Task Creation Failed");
        // On failure the same instance stays in the pending list and is not added to the ringing
        // list.
        assertSame(model, find(TaskHandler.getList("pending"), id));
        assertNull(find(TaskHandler.getList("ringing"), id));
    }

    @Test
    public void updateAndReassignThatFailCloseTheProgressAndSaySo() throws Exception {
        String id = newTask("9876543210", "staff1", "staff123");
        // The task is moved to callback before the fetch, so the screen opens on a callback task.
        update(id, "callback", "Mar 14 2031 4:30 PM");
        TaskModel model = task("callback", id, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CALENDAR, WRITE_CALENDAR,
                ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        location(true).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix());
        List<Object> lists = new ArrayList<>();   // the reassign dialog's branches and users, held before the calls fail
        // Each getter reports its list once through the callback, so two entries in lists means
        // both have loaded.
        BranchProductHandler.getBranches(lists::add);
        BranchProductHandler.getUsers("Coimbatore", lists::add);
        waitFor(() -> lists.size() == 2);
        DashboardActivity activity = dashboard().get();
        View v = open(activity, TaskDetailsFragmentOne.newInstance(model));
        ((EditText) v.findViewById(R.id.description)).setText("No answer");

        // From here on every request fails, so both the update and the reassign end in the "Opps!"
        // dialog.
        failEveryCall();
        v.findViewById(R.id.update).performClick();
        waitForDialog("Opps!");
        // The progress dialog must be dismissed on every failure path, not only when a reply
        // arrives.
        assertFalse(progressShowing());
        reassign(v);
        waitForDialog("Opps!");
        assertFalse(progressShowing());
        // Every request now gets HTTP 500 with an empty JSON body, which the screens report as
        // "Failed Response".
        answerEveryCall(500, "{}");
        v.findViewById(R.id.update).performClick();
        waitForDialog("Failed Response");
        assertFalse(progressShowing());
        // The same failing reassign is run again from the second details screen.
        reassign(open(activity, TaskDetailsFragmentTwo.newInstance(model)));
        waitForDialog("Failed Response");
        assertFalse(progressShowing());
    }

    @Test
    public void detailsScreensKeepTheirOwnTaskAndOutliveRecreation() throws Exception {
        String first = newTask("9876543210", "staff1", "staff123");
        TaskModel mine = task("pending", first, true), other = task("pending", newTask("9876500000", "staff1", "staff123"), true);
        String shown = String.format("Task ID: PM%05d", Integer.parseInt(first));
        ActivityController<DashboardActivity> controller = dashboard();
        BaseFragment[] screens = {TaskDetailsFragment.newInstance(mine), TaskDetailsFragmentOne.newInstance(mine),
                TaskDetailsFragmentTwo.newInstance(mine)};
        // Creating screens for another task after these must not change which task these screens
        // show.
        TaskDetailsFragment.newInstance(other);   // later screens of another task
        TaskDetailsFragmentOne.newInstance(other);
        TaskDetailsFragmentTwo.newInstance(other);
        for (BaseFragment screen : screens) {
            assertEquals(shown, fields(open(controller.get(), screen), R.id.taskId));
            // Recreating the activity rebuilds the fragment, which must show the same task again.
            controller.recreate();
            idle();
            // The new activity is read through the controller, because the old instance was
            // destroyed.
            assertEquals(shown, ((TextView) controller.get().findViewById(R.id.taskId)).getText().toString());
        }
    }

    @Test
    public void helpTipsShowOnceEachInTurn() throws Exception {
        TaskModel model = task("pending", newTask("9876543210", "staff1", "staff123"), true);
        DashboardActivity activity = dashboard().get();
        PopupWindow last = null;
        // Each open of the status screen should show the next tip, and the fourth open should show
        // none; "Chane" is the text as the screen spells it.
        for (String tip : new String[]{"Select the task status", "Chane date and time", "Write your description", null}) {
            open(activity, TaskDetailsFragmentOne.newInstance(model));
            // Runs a second of main-looper time, so that any delayed tip popup gets shown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // When no tip is expected the latest popup must still be the previous one, and when a
            // tip is expected it must be a new one.
            assertEquals(tip == null, last == shown);
            if (tip != null)
                assertTrue(((TextView) shown.getContentView()).getText().toString().startsWith(tip));
            last = shown;
            // Going back before the next open lets each round start from a fresh screen.
            activity.backToFragment();
            idle();
        }
    }

    @Test
    public void staffReassignsFromStatusScreen() throws Exception {
        String id = newTask("9876543210", "staff1", "staff123");
        update(id, "callback", "Mar 14 2031 4:30 PM");
        TaskModel model = task("callback", id, true);
        View v = open(dashboard().get(), TaskDetailsFragmentOne.newInstance(model));
        reassign(v);
        waitFor(() -> dialogText().contains("Task updated successfully"));
        // A reassign from the status screen puts the same instance first in the pending list and
        // removes it from the callback list.
        assertSame(model, TaskHandler.getList("pending").get(0));
        assertNull(find(TaskHandler.getList("callback"), id));
        login("manager1", "manager123");
        // Seen as manager1, the task's call status records in capitals who reassigned it.
        assertEquals("(REASSIGNED BY @STAFF1)", task("pending", id, false).get_callstatus());
    }

    @Test
    public void detailsScreenShowsFieldsTotalTimeFollowupsAndReassigns() throws Exception {
        String id = newTask("9876543210", "staff1", "staff123");
        // Start time Jan 5 2024 10:00 AM and status time Jan 6 2024 12:05 PM are 26 hours and 5
        // minutes apart, which is the "1 day 2 hours 5 mins " (with a trailing space) checked
        // below.
        update(id, "callback", "Jan 6 2024 12:05 PM");
        // The task is viewed as admin, and admin's reassign gives its own success text.
        login("admin", "admin123");
        TaskModel model = task("callback", id, true);
        View v = open(dashboard().get(), TaskDetailsFragmentTwo.newInstance(model));
        assertEquals("Ravi Shankar|9876543210|ravi@example.com|Tiruppur|7 Gandhi Road|Ravi|Equity|Suresh Kumar (STAFF1)"
                        + "|Jan 5 2024 10:00 AM|Callback Date: |Jan 6 2024 12:05 PM|1 day 2 hours 5 mins |11.0168, 76.9558"
                        + "|Description:|Asked to call back",
                fields(v, R.id.nameTv, R.id.phoneTv, R.id.emailTv, R.id.cityTv, R.id.venueTv, R.id.cPersonTv,
                        R.id.productTv, R.id.assigntoTv, R.id.meetingDateTv, R.id.statusTimeTitle, R.id.completeTv,
                        R.id.totalTime, R.id.locationTv, R.id.desc_title, R.id.descriptionTv));
        View history = v.findViewById(R.id.followupLayout);
        waitFor(history::isShown);
        assertTrue(texts(history).contains("Call Back : Asked to call back\n11.0168, 76.9558"));

        reassign(v);
        waitFor(() -> dialogText().contains("Task re-assigned successfully"));
        assertSame(model, TaskHandler.getList("pending").get(0));
        login("manager1", "manager123");
        // After the admin's reassign the server lists the task under manager1.
        assertEquals("manager1", task("pending", id, false).get_userid());
    }

    @Test
    public void callAsksPhonePermissionThenDialsOnlyFullNumbers() throws Exception {
        TaskModel model = task("pending", newTask("9876543210", "staff1", "staff123"), true);
        // A five-digit number is used to check that the call button is hidden for numbers that are
        // not full length.
        TaskModel shortNumber = task("pending", newTask("98765", "staff1", "staff123"), true);
        DashboardActivity activity = dashboard().get();
        open(activity, TaskDetailsFragmentOne.newInstance(model)).findViewById(R.id.callToClient).performClick();
        assertArrayEquals(new String[]{CALL_PHONE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Before the grant only the permission request was started, so no call intent is queued.
        assertNull(started(activity));
        grant(activity, CALL_PHONE);
        Intent call = started(activity);
        // Once the permission is granted, the pending call is placed with ACTION_CALL to the
        // task's number.
        assertEquals(Intent.ACTION_CALL + " tel:9876543210", call.getAction() + " " + call.getData());

        open(activity, TaskDetailsFragmentTwo.newInstance(model)).findViewById(R.id.callToClient).performClick();
        // The permission is already held, so the second screen places the call at once without
        // asking.
        assertEquals("tel:9876543210", started(activity).getData().toString());
        // Both details screens hide the call button for the short number.
        assertFalse(open(activity, TaskDetailsFragmentOne.newInstance(shortNumber)).findViewById(R.id.callToClient).isShown());
        assertFalse(open(activity, TaskDetailsFragmentTwo.newInstance(shortNumber)).findViewById(R.id.callToClient).isShown());
    }
}
