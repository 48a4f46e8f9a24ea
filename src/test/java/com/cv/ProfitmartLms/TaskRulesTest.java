/*
 * Checks task rules without any UI. It covers TaskStatus lookups by display name and by tag, and
 * DateTimeHandler parsing and formatting. It also covers TaskModel's assignment text and elapsed
 * time, and TaskHandler's per-status lists. TaskHandler and UserSession hold static state, so list
 * tests call TaskHandler.clear() first, and the session user is set before each TaskModel whose
 * text depends on the viewer.
 */
package com.cv.ProfitmartLms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static selvaBex.TaskStatus.*;

import com.cv.ProfitmartLms.xHandlers.DateTimeHandler;
import com.cv.ProfitmartLms.xHandlers.TaskHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.stream.Collectors;

import pojo.LoginModel;
import pojo.TaskModel;
import selvaBex.TaskStatus;
import utils.UserSession;

@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {

    /**
     * One day in milliseconds, used to place status times a day before or after now.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** A task as the server sends it, started Mar 14 2031 10:00 AM. */
    private static JSONObject task(String id, String status, String statustime) throws Exception {
        // The start time uses the server's "yyyy-MM-dd HH:mm:ss.S" form, and getTotalTime measures
        // from it.
        return new JSONObject().put("taskid", id).put("taskstatus", status).put("statustime", statustime)
                .put("starttime", "2031-03-14 10:00:00.0");
    }

    private static String serverTime(long fromNow) {
        // Formats now plus the offset in the server's form, in the default time zone, so results
        // split against the current time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(System.currentTimeMillis() + fromNow);
    }

    private static String ids(List<TaskModel> list) {
        return list.stream().map(TaskModel::get_taskId).collect(Collectors.joining(","));
    }

    @Test
    public void statusLookupsByNameAndTag() {
        // getTag trims and ignores case, so " in process " gives followup. An unknown name such as
        // "Later" falls back to pending.
        assertEquals("followup callback wrongno pending", String.join(" ", getTag(" in process "),
                getTag("Call Back"), getTag("Wrong Number"), getTag("Later")));
        // Unknown names and tags both give PENDING, and " complete" is trimmed before it maps to
        // CLOSED.
        assertArrayEquals(new TaskStatus[]{FOLLOWUP, NOT_INTEREST, PENDING, INPROGRESS, CLOSED, PENDING}, new TaskStatus[]{
                getTaskStatus("Followup"), getTaskStatus("not interested"), getTaskStatus("Later"),
                getTaskStatusFromTag("followup"), getTaskStatusFromTag(" complete"), getTaskStatusFromTag("lost")});
    }

    @Test
    public void statustimeFormsParseAndFormat() {
        // Lowercase am/pm, zero-padded fields and the 24-hour form with seconds must all normalise
        // to the same unpadded 12-hour date and time.
        for (String s : new String[]{"Mar 4 2031 4:30 PM", "Mar 4 2031 4:30 pm", "Mar 04 2031 04:30 PM", "Mar 4 2031 16:30:00"})
            assertEquals(s, "Mar 4 2031 4:30 PM", DateTimeHandler.getTaskDate(s) + " " + DateTimeHandler.getTaskTime(s));
        assertEquals("9:05 AM", DateTimeHandler.getTaskTime("Dec 31 2030 9:05 am"));
        // Unparseable input gives empty date and time text, while getStatusDate falls back to the
        // current time, checked within one second.
        assertEquals("", DateTimeHandler.getTaskDate("2031-03-04") + DateTimeHandler.getTaskTime("soon"));
        assertEquals(System.currentTimeMillis(), DateTimeHandler.getStatusDate("soon").getTime(), 1000);
        assertEquals("Mar 4 2031 4:30 PM", DateTimeHandler.getFormattedDateTime("2031-03-04 16:30:00.0"));
        // getFormattedDateTime needs the full server form. getSearchReqDate accepts "dd MMM yyyy"
        // and turns it into dd/MM/yyyy.
        assertEquals("", DateTimeHandler.getFormattedDateTime("Mar 4 2031") + DateTimeHandler.getSearchReqDate("04/03/2031"));
        assertEquals("04/03/2031", DateTimeHandler.getSearchReqDate("04 Mar 2031"));
        // Hour 0 becomes 12 AM and hour 12 becomes 12 PM, with minutes zero-padded.
        assertEquals("12:05 AM 12:00 PM 11:59 PM", DateTimeHandler.getFormatted12HoursTime(0, 5) + " "
                + DateTimeHandler.getFormatted12HoursTime(12, 0) + " " + DateTimeHandler.getFormatted12HoursTime(23, 59));
    }

    @Test
    public void assignmentTextByViewerAndTotalTimeFromStartToStatus() throws Exception {
        // When the viewer is the adminid, the text names only the assignee, or "Self". Otherwise
        // it starts with the upper-cased adminid. An empty asigneename drops the upper-cased id in
        // parentheses and shows the raw userid.
        String[][] cases = {   // viewer, adminid, userid, asigneename, text
                {"admin", "admin", "admin", "Admin", "Self"}, {"admin", "admin", "staff1", "Suresh Kumar", "Suresh Kumar (STAFF1)"},
                {"admin", "admin", "staff1", "", "staff1"}, {"staff1", "manager1", "manager1", "", "Self assigned (MANAGER1)"},
                {"staff1", "admin", "manager1", "Meena Raman", "ADMIN assigned to Meena Raman (MANAGER1)"},
                {"staff1", "admin", "manager1", "", "ADMIN assigned to manager1"}};
        for (String[] c : cases) {
            UserSession.setLrm(new LoginModel(new JSONObject().put("userid", c[0])));
            assertEquals(c[4], new TaskModel(new JSONObject().put("adminid", c[1]).put("userid", c[2])
                    .put("asigneename", c[3])).getAsignDetails());
        }
        // From a start at 10:00, a status at 11:01 the next day gives one day, one hour and one
        // minute. Units are pluralised, zero units dropped and a trailing space kept. A status
        // before the start gives the advance text, and an empty one gives "".
        String[][] times = {{"2031-03-15 11:01:00.0", "1 day 1 hour 1 min "}, {"2031-03-16 13:45:00.0", "2 days 3 hours 45 mins "},
                {"2031-03-14 10:05:00.0", "5 mins "}, {"2031-03-13 10:00:00.0", "Advance completed \uD83D\uDE09"}, {"", ""}};
        for (String[] t : times)
            assertEquals(t[1], new TaskModel(task("1", "complete", t[0])).getTotalTime());
    }

    @Test
    public void listsKeepTaskIdsOnceAndMoveTasksBetweenStatuses() throws Exception {
        // Clears the static lists that earlier tests may have filled.
        TaskHandler.clear();
        TaskHandler.setTaskList("pending", new JSONArray().put(task("3", "pending", "")).put(task("2", "pending", "")));
        // The second page repeats id 2, which is kept once, giving 3,2,1. getLastId gives the last
        // id held, or "0" for an empty list.
        TaskHandler.setTaskList("pending", new JSONArray().put(task("2", "pending", "")).put(task("1", "pending", "")));
        assertEquals("3,2,1", ids(TaskHandler.getList("pending")));
        assertEquals("1 0", TaskHandler.getLastId("pending") + " " + TaskHandler.getLastId("callback"));

        TaskModel two = TaskHandler.getList("pending").get(1), three = TaskHandler.getList("pending").get(0);
        // Updating with an unchanged status keeps the task in place. A changed status moves it to
        // the new list's front, so callback reads 3,2.
        TaskHandler.updateTask("pending", two);
        assertEquals("3,2,1", ids(TaskHandler.getList("pending")));
        two.set_taskstatus("callback");
        TaskHandler.updateTask("pending", two);
        three.set_taskstatus("callback");
        TaskHandler.updateTask("pending", three);
        assertEquals("1 3,2", ids(TaskHandler.getList("pending")) + " " + ids(TaskHandler.getList("callback")));

        // Reassigning moves the task from callback back to the front of pending, giving 2,1.
        TaskHandler.reassignTask("callback", two);
        assertEquals("2,1 3", ids(TaskHandler.getList("pending")) + " " + ids(TaskHandler.getList("callback")));
        TaskHandler.deleteTask("pending", "1");
        // Deleting an id that is not in the list changes nothing.
        TaskHandler.deleteTask("pending", "9");
        assertEquals("2", ids(TaskHandler.getList("pending")));
    }

    @Test
    public void inProcessAndClosedListsSplitByStatustime() throws Exception {
        TaskHandler.clear();
        // For both statuses, id 1 has a statustime a day ago and id 2 a day ahead.
        for (String status : new String[]{"followup", "complete"})
            TaskHandler.setTaskList(status, new JSONArray().put(task("1", status, serverTime(-DAY)))
                    .put(task("2", status, serverTime(DAY))));
        // In Process puts past times under Recent and future ones under Future. Closed puts past
        // under Past and future under Recent, and a status never loaded gives an empty list.
        assertEquals("1 2", ids(TaskHandler.getList(INPROGRESS, RECENT)) + " " + ids(TaskHandler.getList(INPROGRESS, FUTURE)));
        assertEquals("1 2", ids(TaskHandler.getList(CLOSED, PAST)) + " " + ids(TaskHandler.getList(CLOSED, RECENT)));
        assertEquals("", ids(TaskHandler.getList(CALLBACK, RECENT)));
    }
}
