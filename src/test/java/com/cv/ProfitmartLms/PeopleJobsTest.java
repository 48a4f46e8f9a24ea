/*
 * End-to-end Robolectric tests of the dashboard's user and product pages, driven through
 * DashboardActivity menu items against the server the app's API calls reach, plus direct checks of
 * BranchProductHandler's caching. Each UI test logs in through open, which also picks a menu page
 * and lets its loading run. The helpers select, type, text and confirm then act on spinners, text
 * fields and confirmation dialogs by view id, waiting where content arrives asynchronously. call
 * runs a Retrofit request synchronously and parses its body, so tests can seed or inspect server
 * state outside the UI. The handler's static caches outlive a test, so they are emptied before
 * each one.
 */
package com.cv.ProfitmartLms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.cv.ProfitmartLms.xActivities.DashboardActivity;
import com.cv.ProfitmartLms.xHandlers.BranchProductHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit.ApiRepository;
import retrofit2.Call;

public class PeopleJobsTest extends AppTestCase {

    /**
     * Each named field is static, so get(null) reads it; a Map is cleared as a map and anything
     * else must be a Collection, or the cast fails and every test in the class errors in setup.
     */
    @Before
    public void emptyHandlerCaches() throws Exception {
        // the handler's lists are static and would carry another server's data into this class
        for (String name : new String[]{"branches", "products", "users"}) {
            // getDeclaredField throws if one of these fields is renamed, failing setup rather than
            // silently leaving a cache full.
            Field f = BranchProductHandler.class.getDeclaredField(name);
            f.setAccessible(true);
            Object o = f.get(null);
            if (o instanceof Map) ((Map<?, ?>) o).clear();
            else ((Collection<?>) o).clear();
        }
    }

    /**
     * Logs in, takes the running dashboard, fires the menu item as if tapped, and idles so the
     * page's first loading work has run before the caller looks at it.
     */
    private static DashboardActivity open(String userId, String password, int menuId) throws Exception {
        login(userId, password);
        DashboardActivity act = dashboard().get();
        act.onMenuItemClick(new RoboMenuItem(menuId));
        idle();
        return act;
    }

    /**
     * Spinners are filled asynchronously, so the item is waited for first; its index in the
     * current item list is the position selected, and idling lets the selection's follow-up work
     * run.
     */
    private static void select(Activity act, int spinnerId, String item) {
        Spinner s = act.findViewById(spinnerId);
        waitFor(() -> items(s).contains(item));
        s.setSelection(items(s).indexOf(item));
        idle();
    }

    /**
     * Lists every adapter item by toString in order, including any leading placeholder such as the
     * "Select" entry asserted in the manager test.
     */
    private static List<String> items(Spinner s) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) l.add(s.getItemAtPosition(i).toString());
        return l;
    }

    private static void type(Activity act, int id, String text) {
        ((TextView) act.findViewById(id)).setText(text);
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * Waits for a dialog whose text contains the header, then presses the positive button of the
     * latest dialog, which is taken to be that one.
     */
    private static void confirm(String dialogHeader) {
        waitFor(() -> dialogText().contains(dialogHeader));
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        idle();
    }

    /**
     * Blocks until the response arrives; body() is null for a non-2xx response, which would throw
     * here, and string() consumes the body.
     */
    private static JSONObject call(Call<ResponseBody> c) throws Exception {
        return new JSONObject(c.execute().body().string());
    }

    @Test
    public void createdUserShowsUnderItsBranch() throws Exception {
        DashboardActivity act = open("admin", "admin123", R.id.menu_user_details);
        select(act, R.id.branchpinner, "Coimbatore"); // the app now holds this branch's users
        act.onMenuItemClick(new RoboMenuItem(R.id.menu_create_user));
        idle();
        type(act, R.id.uId, "staff9");
        type(act, R.id.uPassword, "staff999");
        type(act, R.id.uName, "Ravi Shankar");
        type(act, R.id.uEmail, "ravi@example.com");
        type(act, R.id.address, "7 Cross Cut Road");
        // Pressing the contact button must start an ACTION_PICK for a result; the next steps
        // answer that pick.
        act.findViewById(R.id.contactbtn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The fake cursor has one row; the Phone.NUMBER column maps to index 0, which yields
        // "+919840000009", and every other column maps to 1, which yields "Ravi".
        shadowOf(act.getContentResolver()).setCursor(new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String c) { return Phone.NUMBER.equals(c) ? 0 : 1; }
            @Override public String getString(int i) { return i == 0 ? "+919840000009" : "Ravi"; }
            @Override public void close() { }
        });
        // Delivering RESULT_OK makes the app read the cursor, and the field shows 9840000009, so
        // the "+91" prefix is dropped and ten digits remain.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/9")));
        assertEquals("9840000009", text(act, R.id.uMobile));
        select(act, R.id.cityspinner, "Coimbatore");
        act.findViewById(R.id.create).performClick();
        waitForDialog("User created successfully");

        // Reopening user details and choosing the branch and user again reads the new user back as
        // the app displays it.
        act.onMenuItemClick(new RoboMenuItem(R.id.menu_user_details));
        idle();
        select(act, R.id.branchpinner, "Coimbatore");
        select(act, R.id.userSpinner, "staff9");
        // Joining the four fields with "|" checks them all in one assertion and shows every value
        // if it fails.
        assertEquals("Ravi Shankar|9840000009|ravi@example.com|7 Cross Cut Road", text(act, R.id.uNameTv) + "|"
                + text(act, R.id.phoneTv) + "|" + text(act, R.id.emailTv) + "|" + text(act, R.id.addressTv));
    }

    @Test
    public void userDetailsShowLocationsNewestFirstCallAndDelete() throws Exception {
        // An empty taskid makes the server create the task and return its id, which every later
        // update reuses.
        JSONObject task = new JSONObject().put("taskid", "").put("taskstatus", "pending").put("callstatus", "")
                .put("clientname", "Latha").put("phone", "9876511111").put("product", "Equity")
                .put("adminid", "admin").put("userid", "staff1");
        String taskId = call(ApiRepository.asignTask(task)).getString("taskid");
        // The same JSONObject is changed and sent again, so the second pass replaces the first
        // location; this yields two followup entries, Gandhipuram before RS Puram.
        for (String place : new String[]{"Gandhipuram, Coimbatore", "RS Puram, Coimbatore"})
            call(ApiRepository.asignTask(task.put("taskid", taskId).put("taskstatus", "followup").put("location", place)));
        // staff1 logs in so that a login is on record for the last-login field checked below.
        call(ApiRepository.login(new JSONObject().put("userid", "staff1").put("password", "staff123")));
        // "leaver" has a five-digit phone, which is used later to show that no call is offered for
        // a short number.
        call(ApiRepository.createUser(new JSONObject().put("userid", "leaver").put("password", "x1")
                .put("asigneename", "Leaving One").put("phone", "98400").put("branchid", "Coimbatore")));

        DashboardActivity act = open("admin", "admin123", R.id.menu_user_details);
        select(act, R.id.branchpinner, "Coimbatore");
        act.findViewById(R.id.deleteUser).performClick();   // no user chosen yet
        confirm("Delete User");
        waitForDialog("Please select a user");
        // The refused delete must not leave a progress indicator open.
        assertFalse(progressShowing());
        select(act, R.id.userSpinner, "staff1");
        assertEquals("Suresh Kumar", text(act, R.id.uNameTv));
        assertEquals("9840000003", text(act, R.id.phoneTv));
        assertEquals("suresh@example.com", text(act, R.id.emailTv));
        assertEquals("18 Race Course, Coimbatore", text(act, R.id.addressTv));
        assertFalse(text(act, R.id.lastloginTv).isEmpty());
        waitFor(() -> act.findViewById(R.id.locationsTitle).isShown());
        // The task id is zero-padded to five digits and the parentheses are escaped for the regex;
        // for example, id "42" gives In Process \(PM00042\). parseInt throws if the server returns
        // a non-numeric id.
        String rows = texts(act.findViewById(R.id.recyclerView)), pm = String.format("In Process \\(PM%05d\\)", Integer.parseInt(taskId));
        // Rows must come newest first: entry 2 with RS Puram, sent second, comes before entry 1
        // with Gandhipuram, and (?s) lets .* span the lines between.
        assertTrue(rows, rows.matches("(?s)2\n" + pm + "\n.*\nRS Puram, Coimbatore\n1\n" + pm + "\n.*\nGandhipuram, Coimbatore\n"));

        assertTrue("the call button and its word", act.findViewById(R.id.callBtn).isShown() && act.findViewById(R.id.callTv).isShown());
        // With CALL_PHONE not yet granted, the click must request it instead of dialling.
        act.findViewById(R.id.callBtn).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(act).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is replayed through the activity's own request code with result 0, which is
        // PackageManager.PERMISSION_GRANTED, so the app continues and places the call to staff1's
        // 9840000003.
        act.onRequestPermissionsResult(act.REQUEST_CODE_PERMISSION, new String[]{Manifest.permission.CALL_PHONE}, new int[]{0});
        Intent dial = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:9840000003", dial.getDataString());

        select(act, R.id.userSpinner, "leaver");
        assertFalse("no call to a short number", act.findViewById(R.id.callBtn).isShown() || act.findViewById(R.id.callTv).isShown());
        act.findViewById(R.id.deleteUser).performClick();
        confirm("Delete User");
        waitForDialog("User deleted successfully");
        // The deleted user must leave both the spinner and the server: its login no longer
        // succeeds.
        assertFalse(items(act.findViewById(R.id.userSpinner)).contains("leaver"));
        assertFalse(call(ApiRepository.login(new JSONObject().put("userid", "leaver").put("password", "x1")))
                .getString("status").equals("success"));
    }

    @Test
    public void managerSeesOnlyOwnBranchAndCannotDelete() throws Exception {
        DashboardActivity act = open("manager1", "manager123", R.id.menu_user_details);
        // A manager's branch list holds only the placeholder and the manager's own branch, and the
        // delete button is GONE rather than merely hidden.
        assertEquals(List.of("Select", "Coimbatore"), items(act.findViewById(R.id.branchpinner)));
        select(act, R.id.branchpinner, "Coimbatore");
        select(act, R.id.userSpinner, "staff1");
        assertEquals("Suresh Kumar", text(act, R.id.uNameTv));
        assertEquals(View.GONE, act.findViewById(R.id.deleteUser).getVisibility());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void productsListCreateAndDelete() throws Exception {
        DashboardActivity act = open("admin", "admin123", R.id.menu_products);
        ViewGroup list = act.findViewById(R.id.recyclerView);
        waitFor(() -> texts(list).contains("Mutual Fund"));
        // Each row shows the name followed by "Created at:" with a three-letter month word, day,
        // four-digit year, hours:minutes and AM or PM.
        assertTrue(texts(list), texts(list).matches("(?s).*Equity\nCreated at: \\w{3} \\d+ \\d{4} \\d+:\\d\\d [AP]M\n.*"));

        type(act, R.id.productName, "Gold Bonds");
        act.findViewById(R.id.createProduct).performClick();
        confirm("Product Creation");
        waitForDialog("Product created successfully");
        waitFor(() -> texts(list).contains("Gold Bonds"));
        // A successful create empties the product name field.
        assertEquals("", text(act, R.id.productName));

        // Only the row showing Gold Bonds has its delete pressed, so the confirm dialog that
        // follows belongs to that product.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains("Gold Bonds"))
                list.getChildAt(i).findViewById(R.id.delete).performClick();
        confirm("Delete Product");
        waitForDialog("The product Gold Bonds has been deleted successfully.");
        waitFor(() -> !texts(list).contains("Gold Bonds"));
        // The server's own product list is checked as well, so the deletion is not only in the UI.
        assertFalse(ApiRepository.getProducts().execute().body().string().contains("Gold Bonds"));
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void productAndUserRequestsThatFailCloseTheProgressAndSaySo() throws Exception {
        DashboardActivity act = open("admin", "admin123", R.id.menu_products);
        ViewGroup list = act.findViewById(R.id.recyclerView);
        waitFor(() -> texts(list).contains("Equity"));
        type(act, R.id.productName, "Gold Bonds");
        // From here on, a failed call must show "Opps!" and a 500 answer must show "Failed
        // Response", and in each case the progress indicator must be closed.
        failEveryCall();
        act.findViewById(R.id.createProduct).performClick();
        confirm("Product Creation");
        waitForDialog("Opps!");
        assertFalse(progressShowing());
        // Row 0 exists because Equity was waited for above.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        confirm("Delete Product");
        waitForDialog("Opps!");
        assertFalse(progressShowing());
        answerEveryCall(500, "{}");
        act.findViewById(R.id.createProduct).performClick();
        confirm("Product Creation");
        waitForDialog("Failed Response");
        assertFalse(progressShowing());

        // The app is pointed back at the real server so the create-user page can load its branches
        // before calls are made to fail again.
        pointAt(server.port());
        act.onMenuItemClick(new RoboMenuItem(R.id.menu_create_user));
        idle();
        type(act, R.id.uId, "staff8");
        type(act, R.id.uPassword, "staff888");
        type(act, R.id.uName, "Kavya");
        type(act, R.id.uMobile, "9840000008");
        select(act, R.id.cityspinner, "Madurai");
        failEveryCall();
        act.findViewById(R.id.create).performClick();
        waitForDialog("Opps!");
        assertFalse(progressShowing());
        answerEveryCall(500, "{}");
        act.findViewById(R.id.create).performClick();
        waitForDialog("Failed Response");
        assertFalse(progressShowing());
    }

    @Test
    public void createUserChecksEachFieldThenServerRefusesTakenId() throws Exception {
        DashboardActivity act = open("admin", "admin123", R.id.menu_create_user);
        // Row i holds the text put into fields[i] before pressing create and the message expected
        // next. A 0 field types nothing, so the first press sees an empty form. For example,
        // "Suresh" fills the name, and the preset "suresh@example" is then refused as an email. An
        // empty email is then accepted and the nine-digit mobile is refused, while "98400 0000"
        // passes and the branch is asked for.
        String[][] steps = {{"", "Please enter user id"}, {"staff1", "Please enter user password"},
                {"pw12", "Please enter user name"}, {"Suresh", "Please enter a valid email id"},
                {"", "Please enter a valid mobile number"}, {"98400 0000", "Please select a branch"},
                {"Coimbatore", "The user id staff1 exists already"}};
        int[] fields = {0, R.id.uId, R.id.uPassword, R.id.uName, R.id.uEmail, R.id.uMobile, R.id.cityspinner};
        // These presets make the email and mobile checks fail until the table changes them.
        type(act, R.id.uEmail, "suresh@example");
        type(act, R.id.uMobile, "984000000");
        for (int i = 0; i < steps.length; i++) {
            if (fields[i] == R.id.cityspinner) select(act, fields[i], steps[i][0]);
            else if (fields[i] != 0) type(act, fields[i], steps[i][0]);
            act.findViewById(R.id.create).performClick();
            waitForDialog(steps[i][1]);
        }
    }

    @Test
    public void productNameChecksAndServerRefusesTakenName() throws Exception {
        DashboardActivity act = open("admin", "admin123", R.id.menu_products);
        // A whitespace-only name counts as empty, and "Gol " is refused as too small.
        for (String[] step : new String[][]{{"  ", "Please enter Product Name"}, {"Gol ", "Product name seems too small."}}) {
            type(act, R.id.productName, step[0]);
            act.findViewById(R.id.createProduct).performClick();
            waitForDialog(step[1]);
        }
        // "equity" is refused because "Equity" exists, so the name check ignores case; the server
        // list is then checked for the lowercase name.
        type(act, R.id.productName, "equity");
        act.findViewById(R.id.createProduct).performClick();
        confirm("Product Creation");
        waitForDialog("The product equity exists already");
        assertFalse(ApiRepository.getProducts().execute().body().string().contains("\"equity\""));
    }

    @Test
    public void handlerServesCachedListsUntilClearedAndDeletesFromCache() throws Exception {
        List<List<String>> got = new ArrayList<>();
        // A second request made before the first answer arrives must still get its own answer,
        // hence waiting for two results.
        BranchProductHandler.getBranches(got::add);
        BranchProductHandler.getBranches(got::add);   // asked again before the first answer came
        waitFor(() -> got.size() == 2);
        assertEquals(List.of("Chennai", "Coimbatore", "Madurai"), got.get(1));
        // Clearing a delivered list must not empty the cache: the next answer comes at once and
        // still holds all three branches.
        got.get(1).clear();
        BranchProductHandler.getBranches(got::add);   // from the cache, at once
        assertEquals(List.of("Chennai", "Coimbatore", "Madurai"), got.get(2));

        BranchProductHandler.getUsers("Coimbatore", got::add);
        waitFor(() -> got.size() == 4);
        // A user created on the server after the fetch does not appear in the cached answer at
        // got[4].
        call(ApiRepository.createUser(new JSONObject().put("userid", "late").put("password", "x1")
                .put("phone", "9840000055").put("branchid", "Coimbatore")));
        BranchProductHandler.getUsers("Coimbatore", got::add);
        assertEquals(List.of("manager1", "staff1"), got.get(4));
        assertEquals("9840000003", BranchProductHandler.getUser("Coimbatore", "staff1").getPhone());
        // A user is looked up only under its own branch, so deleting staff1 from Madurai changes
        // nothing, while deleting manager1 from Coimbatore leaves only staff1 cached.
        assertNull(BranchProductHandler.getUser("Madurai", "staff1"));
        BranchProductHandler.deleteUser("Madurai", "staff1");
        BranchProductHandler.deleteUser("Coimbatore", "manager1");
        BranchProductHandler.getUsers("Coimbatore", got::add);
        assertEquals(List.of("staff1"), got.get(5));
        assertNull(BranchProductHandler.getUser("Coimbatore", "manager1"));

        BranchProductHandler.getProducts(got::add);
        waitFor(() -> got.size() == 7);
        call(ApiRepository.createProduct(new JSONObject().put("product", "Bonds").put("adminid", "admin")));
        // The product cache also ignores server changes until clearProducts forces the refetch
        // that brings in Bonds.
        BranchProductHandler.getProducts(got::add);
        assertFalse(got.get(7).contains("Bonds"));
        BranchProductHandler.clearProducts();
        BranchProductHandler.getProducts(got::add);
        waitFor(() -> got.size() == 9);
        assertTrue(got.get(8).containsAll(List.of("Equity", "Mutual Fund", "Insurance", "Bonds")));
        assertFalse(BranchProductHandler.getProduct("Bonds").getCreatedat().isEmpty());
        // An unknown product name gives an entry with an empty creation time rather than null.
        assertEquals("", BranchProductHandler.getProduct("Gold").getCreatedat());
    }
}
