/*
 * One method per server action: each builds the address set from the current base URL, wraps the
 * JSON object as a body and returns a Call that has not been sent, so the caller must enqueue or
 * execute it. Actions that take no parameters send an empty JSON object.
 */
package retrofit;

import enums.URLs;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class ApiRepository {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Built fresh on each call, so a changed base URL preference is used by the next request
     * without restarting the app.
     */
    private static URLs urls() {
        return new URLs(ApiClient.getBaseUrl());
    }

    /**
     * urls() is evaluated as an argument before this runs, so ApiClient.getBaseUrl has already
     * refreshed BASE_URL when getApiService compares it with the built base.
     */
    private static Call<ResponseBody> post(String url, JSONObject obj) {
        // A null object becomes "{}", so the server always receives a JSON object; e.g.
        // getProducts posts "{}".
        String body = (obj == null) ? "{}" : obj.toString();
        // The text is encoded as UTF-8, the charset named in JSON.
        return ApiClient.getApiService().post(url, RequestBody.create(JSON, body));
    }

    public static Call<ResponseBody> login(JSONObject obj) {
        return post(urls().LOGIN, obj);
    }

    public static Call<ResponseBody> getBranches() {
        // Uses the CITIES address of URLs.
        return post(urls().CITIES, null);
    }

    public static Call<ResponseBody> getProducts() {
        return post(urls().PRODUCTS, null);
    }

    public static Call<ResponseBody> createProduct(JSONObject obj) {
        return post(urls().CREATEPRODUCT, obj);
    }

    public static Call<ResponseBody> deleteProduct(JSONObject obj) {
        return post(urls().DELETEPRODUCT, obj);
    }

    public static Call<ResponseBody> getUsers(JSONObject obj) {
        return post(urls().USERS, obj);
    }

    public static Call<ResponseBody> createUser(JSONObject obj) {
        return post(urls().CREATE_USER, obj);
    }

    public static Call<ResponseBody> deleteUser(JSONObject obj) {
        return post(urls().DELETE_USER, obj);
    }

    public static Call<ResponseBody> getLocations(JSONObject obj) {
        return post(urls().GETLOCATIONS, obj);
    }

    public static Call<ResponseBody> getTasks(JSONObject obj) {
        return post(urls().GETTASKS, obj);
    }

    public static Call<ResponseBody> asignTask(JSONObject obj) {
        return post(urls().ASIGNTASK, obj);
    }

    public static Call<ResponseBody> deleteTask(JSONObject obj) {
        return post(urls().DELETETASK, obj);
    }

    public static Call<ResponseBody> getFollowup(JSONObject obj) {
        return post(urls().FOLLOWUP, obj);
    }

    public static Call<ResponseBody> getServerTime() {
        return post(urls().SERVERTIME, null);
    }

    public static Call<ResponseBody> getSearch(JSONObject obj) {
        return post(urls().SEARCH, obj);
    }

    public static Call<ResponseBody> getInactiveUsers(JSONObject obj) {
        return post(urls().INACTIVEUSERS, obj);
    }

    public static Call<ResponseBody> getAttendanceOpt(JSONObject obj) {
        return post(urls().ATTENDANCEOPT, obj);
    }

    public static Call<ResponseBody> updateAttendance(JSONObject obj) {
        return post(urls().UPDATEATTENDANCE, obj);
    }

    public static Call<ResponseBody> getAttendance(JSONObject obj) {
        return post(urls().ATTENDANCE, obj);
    }

    public static Call<ResponseBody> getCardSwipeDatas() {
        return post(urls().CARDSWIPEDATAS, null);
    }
}
