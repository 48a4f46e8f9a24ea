/*
 * Serves each request in handle: the path, stripped of leading slashes, picks a handler from the
 * calls map filled in the constructor, and the handler runs while holding the server object's
 * lock, so the in-memory lists of users, products, tasks, followups and attendance change one call
 * at a time. Paths under images/ ending in .png skip the map and get a one-colour 8 by 8 PNG.
 * Unknown paths give 404, a method other than POST (or GET for the four calls in GET_CALLS) gives
 * 405, a body that is not a JSON object gives 400, and a runtime exception gives 500, each with a
 * failed status and a msg. Task edits in asignTask append Followup records, which Locations and
 * Followup list newest first, and attendance keeps one Day per user per local date.
 */
package lmsserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's REST server, which cannot be had here: it answers every call of enums.URLs
 * (POST with a JSON body, answers in JSON) from data held in memory, loaded fresh from seed.json at
 * each start (classpath /lmsserver/seed.json, else stubs/server/lmsserver/seed.json under the working
 * directory). Nothing is written to disk.
 *
 * Who sees which tasks (GetTasks, Search): an admin (usertype "admin") sees every task; a manager
 * (manager true) the tasks assigned to a user of his branch, and those assigned to or created by him;
 * anyone else the tasks assigned to or created by him. The role is that of the stored user named by
 * the request's userid.
 *
 * Task lists are newest first (highest taskid first), PAGE tasks a page; endid is the last taskid the
 * app holds ("0" at first) and the next page holds the tasks below it. Inactive clients are paged the
 * same size, endid being how many the app holds.
 */
public class LmsServer {

    static final int PAGE = 10;
    static final String TASK_TIME = "yyyy-MM-dd HH:mm:ss.S";   // task times going out
    static final String APP_TIME = "MMM d yyyy h:mm aa";        // task times coming in; shown times
    static final String SEARCH_DATE = "dd/MM/yyyy";
    static final String DAY = "dd MMM yyyy";
    static final long HALF_DAY_MILLIS = 4 * 60 * 60 * 1000L;

    // TaskStatus display names by tag, first name of a tag first (as TaskStatus.getTaskStatusFromTag)
    static final String[][] STATUSES = {{"pending", "Pending"}, {"callback", "Call Back"},
            {"followup", "In Process"}, {"complete", "Closed"}, {"reject", "Not Interested"},
            {"existing", "Existing Client"}, {"miscall", "Missed Call"}, {"received", "Received"},
            {"ringing", "Ringing"}, {"wrongno", "Wrong Number"}};

    static class Task {
        int id;
        JsonObject f = new JsonObject();   // the text fields
        long statustime, starttime, createtime;
    }

    static class Followup {
        int taskid;
        String userid, product, location, desc, taskstatus;
        long time;
    }

    static class Day {
        long in, out;
        String inloc = "", outloc = "";
    }

    private final HttpServer server;
    private final Map<String, Function<JsonObject, JsonElement>> calls = new HashMap<>();
    private final List<String> branches = new ArrayList<>();
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> products = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<Followup> followups = new ArrayList<>();
    private final Map<String, TreeMap<LocalDate, Day>> attendance = new HashMap<>();
    private JsonArray inactiveClients, cards;
    private String sharelink;
    private int lastTaskId = 0, lastProductSl = 0;

    private LmsServer(int port) throws IOException {
        loadSeed();
        calls.put("Login", this::login);
        calls.put("cities", b -> cities());
        calls.put("Products", b -> products());
        calls.put("CreateProduct", this::createProduct);
        calls.put("DeleteProduct", this::deleteProduct);
        calls.put("Users", this::users);
        calls.put("CreateUserFragment", this::createUser);
        calls.put("DeleteUser", this::deleteUser);
        calls.put("Locations", this::locations);
        calls.put("GetTasks", this::getTasks);
        calls.put("AsignTask", this::asignTask);
        calls.put("DeleteTask", this::deleteTask);
        calls.put("Followup", this::followup);
        calls.put("ServerTime", b -> serverTime());
        calls.put("Search", this::search);
        calls.put("InactiveUsers", this::inactiveUsers);
        calls.put("AttendanceOpt", this::attendanceOpt);
        calls.put("UpdateAttendance", this::updateAttendance);
        calls.put("Attendance", this::attendance);
        calls.put("CardSwipeDatas", b -> cards);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static LmsServer start(int port) {
        try {
            LmsServer s = new LmsServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("LmsServer could not start on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        LmsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("LmsServer at " + s.baseUrl());
    }

    // ---------------------------------------------------------------- http

    private static final List<String> GET_CALLS = List.of("cities", "Products", "ServerTime", "CardSwipeDatas");

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String method = ex.getRequestMethod();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int code = 200;
            String answer;
            if (path.startsWith("images/") && path.endsWith(".png")) {
                log(method, path, body, "image");
                send(ex, 200, "image/png", placeholderPng(path));
                return;
            }
            Function<JsonObject, JsonElement> call = calls.get(path);
            if (call == null) {
                code = 404;
                answer = fail("No such call: " + path).toString();
            } else if (!method.equals("POST") && !(method.equals("GET") && GET_CALLS.contains(path))) {
                code = 405;
                answer = fail("Use POST").toString();
            } else {
                JsonElement req = body.isBlank() ? new JsonObject() : parse(body);
                if (req == null || !req.isJsonObject()) {
                    code = 400;
                    answer = fail("The body is not a JSON object").toString();
                } else {
                    synchronized (this) {
                        answer = call.apply(req.getAsJsonObject()).toString();
                    }
                }
            }
            log(method, path, body, code + " " + answer);
            send(ex, code, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    fail(String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonElement parse(String s) {
        try {
            return new JsonParser().parse(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void log(String method, String path, String body, String answer) {
        if (System.getProperty("lmsserver.verbose") != null)
            System.err.println("[lmsserver] " + method + " /" + path + " " + body + " -> " + answer);
    }

    // ---------------------------------------------------------------- seed

    private void loadSeed() throws IOException {
        JsonObject seed;
        InputStream in = LmsServer.class.getResourceAsStream("/lmsserver/seed.json");
        if (in == null)
            in = Files.newInputStream(Paths.get("stubs/server/lmsserver/seed.json"));
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(r).getAsJsonObject();
        }
        long now = now();
        sharelink = str(seed, "sharelink");
        for (JsonElement e : seed.getAsJsonArray("branches"))
            branches.add(e.getAsString());
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!u.has("lastlogin"))
                u.addProperty("lastlogin", "");
            users.add(u);
        }
        for (JsonElement e : seed.getAsJsonArray("products"))
            addProduct(e.getAsString(), "", now);
        inactiveClients = seed.getAsJsonArray("inactiveclients");
        cards = seed.getAsJsonArray("cards");
    }

    /** A card's picture: one colour, its hue taken from the picture's name, so that the cards differ. */
    private static byte[] placeholderPng(String name) throws IOException {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor(Math.floorMod(name.hashCode(), 360) / 360f, 0.7f, 0.8f);
        for (int x = 0; x < 8; x++)
            for (int y = 0; y < 8; y++)
                img.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    private static long now() {
        return System.currentTimeMillis() / 1000 * 1000;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return (e == null || e.isJsonNull()) ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String format(String pattern, long t) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(t));
    }

    /** An app time ("MMM d yyyy h:mm aa", or one of the task formats), else -1. */
    private static long parseTime(String s) {
        for (String p : new String[]{APP_TIME, "MMM d yyyy h:mm:ss", TASK_TIME, "yyyy-MM-dd HH:mm:ss"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.ENGLISH);
                f.setLenient(false);
                return f.parse(s.trim()).getTime();
            } catch (Exception ignored) {
            }
        }
        return -1;
    }

    private static LocalDate day(long t) {
        return Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static LocalDate parseSearchDate(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(SEARCH_DATE, Locale.ENGLISH);
            f.setLenient(false);
            return day(f.parse(s.trim()).getTime());
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        return o;
    }

    private static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "failed");
        o.addProperty("msg", msg);
        return o;
    }

    private JsonObject user(String userid) {
        for (JsonObject u : users)
            if (str(u, "userid").equalsIgnoreCase(userid.trim()))
                return u;
        return null;
    }

    private boolean isStatus(String tag) {
        for (String[] s : STATUSES)
            if (s[0].equals(tag))
                return true;
        return false;
    }

    private static String statusName(String tag) {
        for (String[] s : STATUSES)
            if (s[0].equalsIgnoreCase(tag))
                return s[1];
        return tag;
    }

    private Task task(String taskid) {
        int id = num(taskid);
        for (Task t : tasks)
            if (t.id == id)
                return t;
        return null;
    }

    /** The visibility rule of the top comment. */
    private boolean sees(JsonObject viewer, Task t) {
        String me = str(viewer, "userid");
        if (str(viewer, "usertype").equalsIgnoreCase("admin"))
            return true;
        if (str(t.f, "userid").equalsIgnoreCase(me) || str(t.f, "adminid").equalsIgnoreCase(me))
            return true;
        if (viewer.has("manager") && viewer.get("manager").getAsBoolean()) {
            JsonObject assignee = user(str(t.f, "userid"));
            return assignee != null && str(assignee, "branchid").equalsIgnoreCase(str(viewer, "branchid"));
        }
        return false;
    }

    /** Visible tasks, newest first. */
    private List<Task> visibleTasks(JsonObject viewer) {
        List<Task> list = new ArrayList<>();
        for (int i = tasks.size() - 1; i >= 0; i--)
            if (sees(viewer, tasks.get(i)))
                list.add(tasks.get(i));
        return list;
    }

    private JsonObject taskJson(Task t) {
        JsonObject o = new JsonObject();
        o.addProperty("taskid", String.valueOf(t.id));
        for (Map.Entry<String, JsonElement> e : t.f.entrySet())
            o.add(e.getKey(), e.getValue());
        o.addProperty("statustime", format(TASK_TIME, t.statustime));
        o.addProperty("starttime", format(TASK_TIME, t.starttime));
        o.addProperty("createtime", format(TASK_TIME, t.createtime));
        JsonObject u = user(str(t.f, "userid"));
        o.addProperty("asigneemail", u == null ? "" : str(u, "email"));
        o.addProperty("asigneecity", u == null ? "" : str(u, "branchid"));
        o.addProperty("asigneename", u == null ? "" : str(u, "fullname"));
        return o;
    }

    private void addFollowup(Task t, String location, String desc) {
        Followup f = new Followup();
        f.taskid = t.id;
        f.userid = str(t.f, "userid");
        f.product = str(t.f, "product");
        f.location = location;
        f.desc = desc;
        f.taskstatus = str(t.f, "taskstatus");
        f.time = now();
        followups.add(f);
    }

    private JsonArray followupsJson(Predicate<Followup> which) {
        JsonArray arr = new JsonArray();
        for (int i = followups.size() - 1; i >= 0; i--) {
            Followup f = followups.get(i);
            if (!which.test(f))
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("location", f.location);
            o.addProperty("followuptime", format(APP_TIME, f.time));
            o.addProperty("taskid", String.valueOf(f.taskid));
            o.addProperty("desc", f.desc);
            o.addProperty("product", f.product);
            o.addProperty("taskstatus", f.taskstatus);
            arr.add(o);
        }
        return arr;
    }

    private void addProduct(String name, String adminid, long time) {
        JsonObject p = new JsonObject();
        p.addProperty("sl", String.valueOf(++lastProductSl));
        p.addProperty("product", name);
        p.addProperty("createtime", format(APP_TIME, time));
        p.addProperty("adminid", adminid);
        products.add(p);
    }

    // ---------------------------------------------------------------- calls

    private JsonElement login(JsonObject b) {
        JsonObject u = user(str(b, "userid"));
        if (u == null || !str(u, "password").equals(str(b, "password")))
            return fail("Invalid user id or password");
        u.addProperty("lastlogin", format(APP_TIME, now()));
        JsonObject data = new JsonObject();
        data.addProperty("usertype", str(u, "usertype"));
        data.addProperty("userid", str(u, "userid"));
        data.addProperty("branchid", str(u, "branchid"));
        data.addProperty("sharelink", sharelink);
        data.addProperty("manager", u.has("manager") && u.get("manager").getAsBoolean());
        data.addProperty("fullname", str(u, "fullname"));
        JsonObject o = ok();
        o.addProperty("msg", "Welcome " + str(u, "fullname"));
        o.add("data", data);
        return o;
    }

    private JsonElement cities() {
        JsonArray arr = new JsonArray();
        for (String c : branches) {
            JsonObject o = new JsonObject();
            o.addProperty("city", c);
            arr.add(o);
        }
        return arr;
    }

    private JsonElement products() {
        JsonArray arr = new JsonArray();
        for (JsonObject p : products) {
            JsonObject o = new JsonObject();
            o.addProperty("sl", str(p, "sl"));
            o.addProperty("product", str(p, "product"));
            o.addProperty("createtime", str(p, "createtime"));
            arr.add(o);
        }
        return arr;
    }

    private JsonElement createProduct(JsonObject b) {
        String name = str(b, "product").trim();
        if (name.isEmpty())
            return fail("Enter the product name");
        for (JsonObject p : products)
            if (str(p, "product").equalsIgnoreCase(name))
                return fail("The product " + name + " exists already");
        addProduct(name, str(b, "adminid"), now());
        JsonObject o = ok();
        o.addProperty("msg", "Product created");
        return o;
    }

    private JsonElement deleteProduct(JsonObject b) {
        String name = str(b, "product").trim();
        if (!products.removeIf(p -> str(p, "product").equalsIgnoreCase(name)))
            return fail("No product " + name);
        return ok();
    }

    private JsonElement users(JsonObject b) {
        String city = str(b, "city").trim();
        JsonArray arr = new JsonArray();
        for (JsonObject u : users) {
            if (!str(u, "branchid").equalsIgnoreCase(city))
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("userid", str(u, "userid"));
            o.addProperty("phone", str(u, "phone"));
            o.addProperty("email", str(u, "email"));
            o.addProperty("asigneename", str(u, "fullname"));
            o.addProperty("lastlogin", str(u, "lastlogin"));
            o.addProperty("address", str(u, "address"));
            arr.add(o);
        }
        return arr;
    }

    private JsonElement createUser(JsonObject b) {
        String userid = str(b, "userid").trim();
        String branch = str(b, "branchid").trim();
        if (userid.isEmpty() || str(b, "password").isEmpty())
            return fail("Enter the user id and password");
        if (!branches.contains(branch))
            return fail("No branch " + branch);
        if (user(userid) != null)
            return fail("The user id " + userid + " exists already");
        JsonObject u = new JsonObject();
        u.addProperty("userid", userid);
        u.addProperty("password", str(b, "password"));
        u.addProperty("usertype", "user");
        u.addProperty("manager", false);
        u.addProperty("fullname", str(b, "asigneename").trim());
        u.addProperty("email", str(b, "email").trim());
        u.addProperty("phone", str(b, "phone").trim());
        u.addProperty("address", str(b, "address").trim());
        u.addProperty("branchid", branch);
        u.addProperty("lastlogin", "");
        users.add(u);
        JsonObject o = ok();
        o.addProperty("msg", "User created");
        return o;
    }

    private JsonElement deleteUser(JsonObject b) {
        JsonObject u = user(str(b, "userid"));
        if (u == null)
            return fail("No user " + str(b, "userid"));
        users.remove(u);
        return ok();
    }

    private JsonElement locations(JsonObject b) {
        String userid = str(b, "userid").trim();
        JsonObject o = ok();
        o.add("data", followupsJson(f -> f.userid.equalsIgnoreCase(userid)));
        return o;
    }

    private JsonElement getTasks(JsonObject b) {
        JsonObject viewer = user(str(b, "userid"));
        if (viewer == null)
            return fail("No user " + str(b, "userid"));
        String status = str(b, "taskstatus").trim();
        int endid = num(str(b, "endid"));
        JsonArray data = new JsonArray();
        for (Task t : visibleTasks(viewer)) {
            if (data.size() == PAGE)
                break;
            if (str(t.f, "taskstatus").equalsIgnoreCase(status) && (endid <= 0 || t.id < endid))
                data.add(taskJson(t));
        }
        JsonObject o = ok();
        o.addProperty("taskstatus", status);
        o.add("data", data);
        return o;
    }

    private static final String[] TASK_FIELDS = {"taskstatus", "callstatus", "clientname", "phone", "email",
            "city", "address", "contactperson", "product", "adminid", "userid", "location", "desc", "source"};

    private JsonElement asignTask(JsonObject b) {
        String taskid = str(b, "taskid").trim();
        String callstatus = str(b, "callstatus").trim();
        String status = str(b, "taskstatus").trim();
        if (!status.isEmpty() && !isStatus(status))
            return fail("No task status " + status);
        String userid = str(b, "userid").trim();
        if (!userid.isEmpty() && user(userid) == null)
            return fail("No user " + userid);

        if (taskid.isEmpty() && callstatus.startsWith("@")) {   // reassign
            Task t = null;
            for (Task each : tasks)
                if (str(each.f, "phone").equals(str(b, "phone").trim())
                        && str(each.f, "product").equals(str(b, "product").trim()))
                    t = each;
            if (t == null)
                return fail("No task for " + str(b, "phone") + " / " + str(b, "product"));
            if (userid.isEmpty())
                return fail("Choose the user");
            t.f.addProperty("userid", userid);
            t.f.addProperty("taskstatus", "pending");
            t.f.addProperty("callstatus", callstatus);
            t.statustime = now();
            addFollowup(t, str(b, "location"), str(b, "desc"));
            return ok();
        }

        if (taskid.isEmpty()) {   // new task
            if (userid.isEmpty())
                return fail("Choose the user");
            if (str(b, "clientname").trim().isEmpty() || str(b, "phone").trim().isEmpty())
                return fail("Enter the client name and phone");
            Task t = new Task();
            t.id = ++lastTaskId;
            for (String k : TASK_FIELDS)
                t.f.addProperty(k, str(b, k).trim());
            if (status.isEmpty())
                t.f.addProperty("taskstatus", "pending");
            t.f.addProperty("ekycstatus", "");
            t.createtime = now();
            long start = parseTime(str(b, "starttime"));
            long st = parseTime(str(b, "statustime"));
            t.starttime = start < 0 ? t.createtime : start;
            t.statustime = st < 0 ? t.starttime : st;
            tasks.add(t);
            JsonObject o = ok();
            o.addProperty("taskid", String.valueOf(t.id));
            return o;
        }

        Task t = task(taskid);   // update
        if (t == null)
            return fail("No task " + taskid);
        for (String k : TASK_FIELDS)
            if (b.has(k) && !k.equals("taskstatus") && !k.equals("userid"))
                t.f.addProperty(k, str(b, k).trim());
        if (!status.isEmpty())
            t.f.addProperty("taskstatus", status);
        if (!userid.isEmpty())
            t.f.addProperty("userid", userid);
        long start = parseTime(str(b, "starttime"));
        long st = parseTime(str(b, "statustime"));
        if (start >= 0)
            t.starttime = start;
        if (st >= 0)
            t.statustime = st;
        addFollowup(t, str(b, "location"), str(b, "desc"));
        return ok();
    }

    private JsonElement deleteTask(JsonObject b) {
        Task t = task(str(b, "taskid"));
        if (t == null)
            return fail("No task " + str(b, "taskid"));
        tasks.remove(t);
        followups.removeIf(f -> f.taskid == t.id);
        return ok();
    }

    private JsonElement followup(JsonObject b) {
        int id = num(str(b, "taskid"));
        JsonObject o = ok();
        o.add("data", followupsJson(f -> f.taskid == id));
        return o;
    }

    private JsonElement serverTime() {
        JsonObject o = ok();
        o.addProperty("servertime", System.currentTimeMillis());
        return o;
    }

    private JsonElement search(JsonObject b) {
        JsonObject viewer = user(str(b, "userid"));
        if (viewer == null)
            return fail("No user " + str(b, "userid"));
        LocalDate from = parseSearchDate(str(b, "fromdate"));
        LocalDate to = parseSearchDate(str(b, "todate"));
        String text = str(b, "tag").trim().toLowerCase(Locale.ENGLISH);
        String status = str(b, "status").trim();
        Map<String, Integer> counts = new LinkedHashMap<>();
        JsonArray data = new JsonArray();
        for (Task t : visibleTasks(viewer)) {
            if (!status.isEmpty() && !str(t.f, "taskstatus").equalsIgnoreCase(status))
                continue;
            if (!inRange(day(t.createtime), from, to) && !inRange(day(t.statustime), from, to))
                continue;
            JsonObject j = taskJson(t);
            if (!text.isEmpty()) {
                String hay = String.join("\n", str(j, "clientname"), str(j, "phone"), str(j, "email"),
                        str(j, "city"), str(j, "userid"), str(j, "asigneename"), str(j, "product"),
                        str(j, "source"), String.format("PM%05d", t.id), String.valueOf(t.id))
                        .toLowerCase(Locale.ENGLISH);
                if (!hay.contains(text))
                    continue;
            }
            data.add(j);
            counts.merge(statusName(str(t.f, "taskstatus")), 1, Integer::sum);
        }
        JsonArray pie = new JsonArray();
        for (String[] s : STATUSES) {
            Integer n = counts.get(s[1]);
            if (n == null)
                continue;
            JsonObject p = new JsonObject();
            p.addProperty("taskstatus", s[1]);
            p.addProperty("value", n);
            pie.add(p);
        }
        JsonObject o = ok();
        o.addProperty("total", data.size());
        o.add("piedata", pie);
        o.add("data", data);
        return o;
    }

    private static boolean inRange(LocalDate d, LocalDate from, LocalDate to) {
        return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    private JsonElement inactiveUsers(JsonObject b) {
        int held = Math.max(0, num(str(b, "endid")));
        JsonArray data = new JsonArray();
        for (int i = held; i < inactiveClients.size() && i < held + PAGE; i++)
            data.add(inactiveClients.get(i));
        JsonObject o = ok();
        o.addProperty("taskstatus", str(b, "taskstatus"));
        o.add("data", data);
        return o;
    }

    private TreeMap<LocalDate, Day> days(JsonObject u) {
        return attendance.computeIfAbsent(str(u, "userid").toLowerCase(Locale.ENGLISH), k -> new TreeMap<>());
    }

    private JsonElement attendanceOpt(JsonObject b) {
        JsonObject u = user(str(b, "userid"));
        if (u == null)
            return fail("No user " + str(b, "userid"));
        Day d = days(u).get(day(now()));
        JsonObject o = ok();
        o.addProperty("logintag", d == null ? 0 : d.out == 0 ? 1 : 2);
        o.addProperty("intime", d == null ? "" : format(APP_TIME, d.in));
        o.addProperty("outtime", d == null || d.out == 0 ? "" : format(APP_TIME, d.out));
        return o;
    }

    private JsonElement updateAttendance(JsonObject b) {
        JsonObject u = user(str(b, "userid"));
        if (u == null)
            return fail("No user " + str(b, "userid"));
        TreeMap<LocalDate, Day> days = days(u);
        LocalDate today = day(now());
        Day d = days.get(today);
        switch (str(b, "logintag").trim()) {
            case "0":
                if (d != null)
                    return fail("Already logged in today");
                d = new Day();
                d.in = now();
                d.inloc = str(b, "location");
                days.put(today, d);
                return ok();
            case "1":
                if (d == null || d.out != 0)
                    return fail(d == null ? "Not logged in today" : "Already logged out today");
                d.out = now();
                d.outloc = str(b, "location");
                return ok();
            default:
                return fail("logintag is 0 (log in) or 1 (log out)");
        }
    }

    private JsonElement attendance(JsonObject b) {
        JsonObject u = user(str(b, "userid"));
        if (u == null)
            return fail("No user " + str(b, "userid"));
        LocalDate today = day(now());
        JsonArray data = new JsonArray();
        for (Map.Entry<LocalDate, Day> e : days(u).entrySet()) {
            Day d = e.getValue();
            boolean half = d.out == 0 ? e.getKey().isBefore(today) : d.out - d.in < HALF_DAY_MILLIS;
            JsonObject o = new JsonObject();
            o.addProperty("logindate", format(DAY, d.in));
            o.addProperty("tag", half ? 1 : 0);
            data.add(o);
        }
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }
}
