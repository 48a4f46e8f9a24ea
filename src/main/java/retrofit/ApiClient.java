/*
 * Keeps one Retrofit service that posts a body to a full URL. getBaseUrl reads the server address
 * from preferences, tidies it and stores it in BASE_URL and its host in API_IP; getApiService
 * rebuilds Retrofit whenever BASE_URL differs from the base it was built with. An address change
 * therefore takes effect only after getBaseUrl has run.
 */
package retrofit;

import android.os.Handler;
import android.os.Looper;

import com.cv.ProfitmartLms.xApplication;

import enums.ePrefTag;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

import utils.AppException;
import utils.AppPreference;

public class ApiClient {

    /**
     * Used when the preference is missing or blank, or no preference object exists yet.
     */
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";

    // The server address is the preference ePrefTag.BASE_URL, read again for every call
    public static String BASE_URL = DEFAULT_BASE_URL;
    public static String API_IP = "127.0.0.1";

    private static final OkHttpClient okHttpClient = new OkHttpClient();
    private static Retrofit retrofit;
    private static ApiService apiService;

    public interface ApiService {
        @POST
        Call<ResponseBody> post(@Url String url, @Body RequestBody body);
    }

    static {
        getBaseUrl();
    }

    public static synchronized String getBaseUrl() {
        try {
            AppPreference preference = xApplication.getPreference();
            String url = (preference == null) ? null : preference.getString(ePrefTag.BASE_URL, DEFAULT_BASE_URL);
            if (url == null || url.trim().isEmpty())
                url = DEFAULT_BASE_URL;
            url = url.trim();
            // Retrofit requires a base URL ending in "/".
            if (!url.endsWith("/"))
                url += "/";
            API_IP = HttpUrl.get(url).host();
            BASE_URL = url;
        } catch (Exception e) {
            AppException.Print(e);
        }
        return BASE_URL;
    }

    public static synchronized ApiService getApiService() {
        if (retrofit == null || !retrofit.baseUrl().equals(HttpUrl.get(BASE_URL))) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(okHttpClient)
                    .callbackExecutor(mainHandler::post)
                    .build();
            apiService = retrofit.create(ApiService.class);
        }
        return apiService;
    }
}
