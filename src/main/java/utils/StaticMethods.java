/*
 * Static helpers shared across the app: they read fields from JSON responses with fallbacks
 * instead of exceptions, reformat server date strings into display patterns, validate and mask
 * user text, build rounded drawables, load images through Picasso, and query the device for its
 * name, identifier and connectivity. The date helpers all share one set of static SimpleDateFormat
 * instances, so each call parses and formats with the same objects. Many methods catch any
 * exception, pass it to AppException.Print and return a default (empty string, zero, false, null
 * or the input unchanged), so callers get a value instead of an exception. The device identifier
 * is cached in a static field once it holds a non-empty value.
 */
package utils;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cv.ProfitmartLms.xActivities.BaseActivity;
import com.cv.ProfitmartLms.xApplication;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.RequestCreator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import xCustomViews.PicassoTrustAll;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class StaticMethods {
    /**
     * Input pattern for getFormatedViewDate, and _viewFormat is its output pattern. No Locale is
     * passed to any formatter here, so month names and the AM/PM marker follow the device's
     * default locale.
     */
    private static SimpleDateFormat _responseFormat = new SimpleDateFormat("dd-MM-yyyy");
    private static SimpleDateFormat _viewFormat = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Shared parse pattern for the timestamp helpers: getFormatedCheckinTime,
     * getFormatedViewDateModel, getHourFromDate and getFormatedDate all read 24-hour timestamps
     * with seconds in this shape.
     */
    private static SimpleDateFormat _responseFormatCheckinHistory=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Output patterns used only by getFormatedViewDateModel; hh with a gives a 12-hour clock with
     * an AM/PM marker, while HH further down gives a 24-hour clock.
     */
    private static SimpleDateFormat _dateTime=new SimpleDateFormat("dd MMM yyyy hh:mm:ss a");
    private static SimpleDateFormat _dateTime1=new SimpleDateFormat("dd MMM yyyy hh:mm a");
    private static SimpleDateFormat dateMMM=new SimpleDateFormat("dd MMM yyyy");
    private static SimpleDateFormat dateMM=new SimpleDateFormat("dd/MM/yyyy");

    private static SimpleDateFormat time12HrsFormatter = new SimpleDateFormat("hh:mm:ss a");
    private static SimpleDateFormat time24HrsFormatter = new SimpleDateFormat("HH:mm");

    private static SimpleDateFormat checkinFormatter=new SimpleDateFormat("dd MMM, hh:mm a");

    /**
     * Cache for getIMEI. It stays empty while the phone-state permission is missing, so each later
     * call tries the lookup again.
     */
    private static String IMEI="";

    /**
     * Returns null rather than an empty object when the text is not valid JSON, so callers must
     * null-check it before passing it to the getters below.
     */
    public static JSONObject getDataObjectFromResponse(String data) {
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            AppException.Print(e);
        }
        return null;
    }

    /**
     * Returns "" when the key is absent or mainObj is null, since the resulting exception is
     * caught. The text "null" is also mapped to "", which covers both a JSON null value and a
     * literal "null" string.
     */
    public static String getString(String key, JSONObject mainObj) {
        try {
            if (mainObj.has(key)) {
                String result = mainObj.optString(key);
                if (result != null && !result.equals("null")) {
                    return result;
                }
            }
        } catch (Exception e) {
            AppException.Print(e);
        }
        return "";
    }


    /**
     * False for a missing key, a null object, or a value that optBoolean cannot read as a boolean.
     */
    public static boolean getBoolean(String key, JSONObject mainObj) {
        try {
            if (mainObj.has(key)) {
                return mainObj.optBoolean(key,false);
            }
        } catch (Exception e) {
            AppException.Print(e);
        }
        return false;
    }


    /**
     * Same lookup as the two-argument getString with a caller-supplied fallback. A key that is
     * present with an empty string still returns "", not the default.
     */
    public static String getString(String key, JSONObject mainObj, String defaultValue) {

        try {
            if (mainObj.has(key)) {
                String result = mainObj.optString(key);
                if (result != null && !result.equals("null")) {
                    return result;
                }
            }
        } catch (Exception e) {
            AppException.Print(e);
        }
        return defaultValue;
    }


    /**
     * Zero for a missing key or a null object. optInt also yields 0 for a value it cannot coerce,
     * so a real 0 and a bad value look the same.
     */
    public static int getInt(String key, JSONObject mainObj) {
        try {
            if (mainObj.has(key)) {
                return mainObj.optInt(key);
            }
        } catch (Exception e) {
            AppException.Print(e);
        }
        return 0;
    }


    /**
     * Follows the same rules as getInt, with an explicit 0 fallback for values that cannot be read
     * as a long.
     */
    public static long getLong(String key, JSONObject mainObj) {
        try {
            if (mainObj.has(key)) {
                return mainObj.optLong(key,0);
            }
        } catch (Exception e) {
            AppException.Print(e);
        }
        return 0;
    }


    /**
     * method is used for checking valid email id format.
     */
    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Accepts either kind of login id. Text containing @ must pass the email pattern; any other
     * text passes if it has at least six characters and at least one digit. For example, "abc123"
     * passes, while "12345" fails on length.
     */
    public static boolean isValidEmailMobile(CharSequence string) {
        if (string.toString().contains("@")) {
            return isValidEmail(string);
        }
        if (string.length() > 5 && string.toString().matches(".*\\d.*")) {
            return true;
        }
        return false;
    }
    /**
     * Masks all but the last four characters of the account number with "X"
     *
     * @param accountNumber User account Number
     * @return String
     */
    public static String getmaskAccount(String accountNumber) {
        String mastAccountno = accountNumber;
        int total_char = mastAccountno.length();
        // Strings of four characters or fewer come back unmasked. For example, "1234567890" has 10
        // characters, so six X's are put before "7890", giving "XXXXXX7890".
        if (total_char > 4) {
            String only_four = mastAccountno.substring(total_char - 4, total_char);
            StringBuilder addLastFour = new StringBuilder();
            for (int i = 0; i < total_char - 4; i++) {
                addLastFour.append("X");
            }
            addLastFour.append(only_four);
            mastAccountno = addLastFour.toString();
        }
        return mastAccountno;
    }

    /**
     * Shows the selected text in grey while position 0 is selected and in black otherwise,
     * treating the first entry as a placeholder. This replaces any item-selected listener already
     * set on the spinner.
     */
    public static void SetSpinnerSelection(final Spinner spinner_select) {

        spinner_select.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The spinner shows its current selection as child 0; the cast requires the
                    // item layout to be a TextView, and any failure is caught below.
                    TextView selectedText = (TextView) parent.getChildAt(0);
                    if (position == 0) {
                        selectedText.setTextColor(Color.rgb(158, 158, 158));
                    } else {
                        selectedText.setTextColor(Color.BLACK);
                    }
                } catch (Exception e) {
                    AppException.Print(e);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * A blank URL leaves the ImageView as it is. With isLatest, Picasso skips both its disk cache
     * and its memory cache, so a changed image at the same URL is fetched again.
     */
    public static void setImage(String url, ImageView imageView, boolean isLatest) {
        if (TextUtils.isEmpty(url) || url.isEmpty()) return;
        RequestCreator rc = PicassoTrustAll.getInstance(xApplication.getContext()).load(url);
        if (isLatest) {
            rc.networkPolicy(NetworkPolicy.NO_CACHE);
            rc.memoryPolicy(MemoryPolicy.NO_CACHE);
        }
        rc.into(imageView);
    }

    /**
     * Parses with _responseFormat and formats with _viewFormat. If parsing fails, the original
     * string is returned so the view still shows something.
     */
    public static String getFormatedViewDate(String oldDate) {
        try {
            Date date = _responseFormat.parse(oldDate);
            return _viewFormat.format(date);
        } catch (Exception e) {
            AppException.Print(e);
        }
        return oldDate;
    }

    /**
     * Drops the year and seconds from a full timestamp. Unparsable input is returned as it is.
     */
    public static String getFormatedCheckinTime(String oldDate) {
        try {
            Date date = _responseFormatCheckinHistory.parse(oldDate);
            return checkinFormatter.format(date);
        } catch (Exception e) {
            AppException.Print(e);
        }
        return oldDate;
    }

    /**
     * Parses once and fills every display variant from that single Date. On failure it returns a
     * DateModel whose fields are all empty strings, never null.
     */
    public static DateModel getFormatedViewDateModel(String oldDate) {
        try {
            Date date = _responseFormatCheckinHistory.parse(oldDate);
            DateModel dateModel=new DateModel();
            dateModel.setDateTime(_dateTime.format(date));
            dateModel.setDateTime1(_dateTime1.format(date));
            dateModel.setDateMMM(dateMMM.format(date));
            dateModel.setDateMM(dateMM.format(date));
            dateModel.setTime12HrsFormat(time12HrsFormatter.format(date));
            dateModel.setTime24HrsFormat(time24HrsFormatter.format(date));
            return dateModel;
        } catch (Exception e) {
            AppException.Print(e);
            return new DateModel();
        }
    }

    /**
     * Hour of day (0–23) in the default time zone. It returns 0 on failure, which looks the same
     * as midnight.
     */
    public static int getHourFromDate(String oldDate) {
        try {
            Date date = _responseFormatCheckinHistory.parse(oldDate);
            return date.getHours();
        } catch (Exception e) {
            AppException.Print(e);
        }
        return 0;
    }

    /**
     * Returns null on failure, unlike the string variants, which return their input.
     */
    public static Date getFormatedDate(String oldDate) {
        try {
            return _responseFormatCheckinHistory.parse(oldDate);
        } catch (Exception e) {
            AppException.Print(e);
        }
        return null;
    }

    /**
     * Rounds only the top two corners, with a radius of 8 pixels. setCornerRadii takes x/y pairs
     * in the order top-left, top-right, bottom-right, bottom-left, so each value appears twice.
     */
    public static Drawable getDarkDrawable(int color) {
        GradientDrawable draw = new GradientDrawable();
        draw.setShape(GradientDrawable.RECTANGLE);
        draw.setColor(color);
        float a = 8;
        float topLeft = a, topRight = a, bottomRight = 0, bottomLeft = 0;
        draw.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        return draw;
    }

    /**
     * Mirror of getDarkDrawable: square top corners and bottom corners rounded by 8, with the fill
     * at three quarters of the color's opacity.
     */
    public static Drawable getTransperentDrawable(int color) {
        GradientDrawable draw = new GradientDrawable();
        draw.setShape(GradientDrawable.RECTANGLE);
        draw.setColor(getColorWithAlpha(color));
        float a = 8;
        float topLeft = 0, topRight = 0;
        draw.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, a, a, a, a});
        return draw;
    }

    /**
     * Scales only the alpha channel by 0.75 and keeps the RGB values. For example, an opaque 255
     * becomes 191.25, which rounds to 191.
     */
    private static int getColorWithAlpha(int color) {
        float alpha = Color.alpha(color);
        alpha = Math.round(alpha * 0.75f);
        return Color.argb((int) alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    /**
     * Trims the text before parsing, so " 42 " gives 42. Null, empty, decimal or out-of-range text
     * returns defaultValue.
     */
    public static int getInt(String key, int defaultValue) {
        try {
            return Integer.parseInt(key.trim());
        } catch (Exception e) {
            AppException.Print(e);
            return defaultValue;
        }
    }

    public static double getDouble(String key) {
        return getDouble(key, 0);
    }

    /**
     * Double.parseDouble itself ignores surrounding whitespace. Null or non-numeric text returns
     * the int default widened to a double.
     */
    public static double getDouble(String key, int defaultValue) {
        try {
            return Double.parseDouble(key);
        } catch (Exception e) {
            AppException.Print(e);
            return defaultValue;
        }
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " (" + Build.MODEL + ")";
    }

    /**
     * Returns the cached value when one is set. Otherwise it looks up an identifier only if
     * READ_PHONE_STATE is granted: the IMEI through getImei from API 26 or getDeviceId before
     * that, falling back to the secure Android ID. Without the permission it returns the cache,
     * which is still "".
     */
    public static String getIMEI() {
        try {
            if(!TextUtils.isEmpty(IMEI)){
                return IMEI;
            }
            TelephonyManager telephonyManager = (TelephonyManager) xApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if(ContextCompat.checkSelfPermission(xApplication.getContext(), Manifest.permission.READ_PHONE_STATE) == PERMISSION_GRANTED){
                String imeiString = null;
                try {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        imeiString=telephonyManager.getImei();
                    }else{
                        imeiString=telephonyManager.getDeviceId();
                    }
                } catch (SecurityException ex) {
                    // recent Android versions refuse the IMEI even with the permission: the Android ID stands in
                    AppException.Print(ex);
                }
                if (imeiString != null && !imeiString.isEmpty()){
                    IMEI = imeiString;
                } else {
                    // This branch uses the current activity's content resolver, so it needs
                    // BaseActivity to hold an active instance. Any failure here is caught below
                    // and leaves IMEI unchanged.
                    IMEI = Settings.Secure.getString(BaseActivity.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            }
        } catch (Exception ex) {
            AppException.Print(ex);
        }
        return IMEI;
    }

    /**
     * Adds a 30% dim to the window behind the popup. The number of getParent steps follows the
     * popup's view nesting: one extra level when a background is set, and one more from API 23.
     * Call it only after the popup is shown, because updateViewLayout needs the container to be
     * attached to the window manager already.
     */
    public static void dimBehind(PopupWindow popupWindow) {
        View container;
        if (popupWindow.getBackground() == null) {
            if (Build.VERSION.SDK_INT >= 23)
                container = (View) popupWindow.getContentView().getParent();
            else container = popupWindow.getContentView();
        } else {
            if (Build.VERSION.SDK_INT >= 23)
                container = (View) popupWindow.getContentView().getParent().getParent();
            else container = (View) popupWindow.getContentView().getParent();
        }
        Context context = popupWindow.getContentView().getContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.3f;
        wm.updateViewLayout(container, p);
    }

    /**
     * Counts only active Wi-Fi and mobile networks as online. Any other type, or no network at
     * all, shows a toast on the current activity and returns false, so callers need no message of
     * their own.
     */
    public static boolean isInternetAvl() {
        ConnectivityManager cm = (ConnectivityManager) BaseActivity.getLatestContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return true;
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return true;
        }
        BaseActivity.getActivity().showToast("Internet not available");
        return false;
    }

    /**
     * Title-cases each run of ASCII letters, making the first letter upper case and the rest lower
     * case. For example, "hELLO wORLD-x" becomes "Hello World-X", and "o'neil" becomes "O'Neil"
     * because non-letters split runs. On failure the input is returned, so null comes back as
     * null.
     */
    public static String FirstLetterCapitalize(String str) {
        try {
            StringBuffer stringBuffer = new StringBuffer();
            Pattern pattern = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(str);
            while (matcher.find()) {
                matcher.appendReplacement(stringBuffer,
                        matcher.group(1).toUpperCase() + matcher.group(2).toLowerCase());
            }
            return matcher.appendTail(stringBuffer).toString();
        } catch (Exception ex) {
            AppException.Print(ex);
        }
        return str;
    }

    /**
     * One timestamp rendered in six display patterns by getFormatedViewDateModel. Every field
     * starts as "", so the getters of a model from a failed parse return empty strings, not null.
     */
    public static class DateModel{
        /**
         * Date with 12-hour time including seconds; dateTime1 holds the same value without
         * seconds.
         */
        String dateTime;
        String dateTime1;
        String dateMMM;
        String dateMM;
        String time12HrsFormat;
        String time24HrsFormat;

        public DateModel() {
            dateTime="";
            dateTime1="";
            dateMMM="";
            dateMM="";
            time12HrsFormat="";
            time24HrsFormat="";
        }

        public String getDateTime() {
            return dateTime;
        }

        public String getDateTime1() {
            return dateTime1;
        }

        public void setDateTime(String dateTime) {
            this.dateTime = dateTime;
        }

        public void setDateTime1(String dateTime1) {
            this.dateTime1 = dateTime1;
        }

        public String getDateMMM() {
            return dateMMM;
        }

        public void setDateMMM(String dateMMM) {
            this.dateMMM = dateMMM;
        }

        public String getDateMM() {
            return dateMM;
        }

        public void setDateMM(String dateMM) {
            this.dateMM = dateMM;
        }

        public String getTime12HrsFormat() {
            return time12HrsFormat;
        }

        public void setTime12HrsFormat(String time12HrsFormat) {
            this.time12HrsFormat = time12HrsFormat;
        }

        public String getTime24HrsFormat() {
            return time24HrsFormat;
        }

        public void setTime24HrsFormat(String time24HrsFormat) {
            this.time24HrsFormat = time24HrsFormat;
        }
    }

    /**
     * Builds a new list on each call, so changes made by one caller never reach another. The
     * entries always come in the order added here.
     */
    public static ArrayList<String> getsources() {
      ArrayList <String> sources = new ArrayList<>();
        sources.add("GOOGLE");
        sources.add("FACEBOOK");
        sources.add("LEAF");
        sources.add("MANUAL");
        sources.add("WEBSITE");
        return sources;
    }

    /**
     * Converts a code point to a String and uses a surrogate pair above U+FFFF, so 0x1F600 gives
     * two chars. An invalid code point makes Character.toChars throw IllegalArgumentException.
     */
    public static String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }
}
