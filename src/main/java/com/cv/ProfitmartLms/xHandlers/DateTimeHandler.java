/*
 * Turns server status timestamps in a few text layouts into Date values and formats them for
 * display, falling back to a cached server clock. servertime starts as the device clock and
 * changes only when getServerTime gets a successful reply. getCurrentServerDate reads that value,
 * so setTodayDate and setTodayTime show it. setDate tries getFormattedDate first; if that gives
 * null, it fetches server time and fills both views from the callback. The SimpleDateFormat fields
 * are shared statics reused across the methods.
 */
package com.cv.ProfitmartLms.xHandlers;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit.ApiRepository;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.AppException;
import utils.StaticMethods;

public class DateTimeHandler {
    public static SimpleDateFormat DDMMYYYY = new SimpleDateFormat("dd/MM/yyyy");
    public static SimpleDateFormat DDMMMYYYY = new SimpleDateFormat("dd MMM yyyy");
    public static SimpleDateFormat dateSdf = new SimpleDateFormat("MMM d yyyy");
    public static SimpleDateFormat timeSdf = new SimpleDateFormat("h:mm aa");

    /**
     * regex1 to regex4 match three letters, a day, a four-digit year, h:mm and a two-letter
     * marker, which responseSdf parses. regex1 already matches every string the other three
     * accept, since its digit ranges include theirs.
     */
    private static final String regex1 = "[a-zA-Z]{3} [0-9]{1,2} [0-9]{4} [0-9]{1,2}:[0-9]{1,2} [a-zA-Z]{2}";
    private static final String regex2 = "[a-zA-Z]{3} [0-9]{1,2} [0-9]{4} [0-9]{1}:[0-9]{1,2} [a-zA-Z]{2}";
    private static final String regex3 = "[a-zA-Z]{3} [0-9]{1} [0-9]{4} [0-9]{1,2}:[0-9]{1,2} [a-zA-Z]{2}";
    private static final String regex4 = "[a-zA-Z]{3} [0-9]{1} [0-9]{4} [0-9]{1}:[0-9]{1,2} [a-zA-Z]{2}";
    /**
     * regex5 and regex6 match the layout with seconds and no AM/PM marker, which responseSdf1
     * parses. regex6 accepts every string regex5 does.
     */
    private static final String regex5 = "[a-zA-Z]{3} [0-9]{1} [0-9]{4} [0-9]{1,2}:[0-9]{1,2}:[0-9]{1,2}";
    private static final String regex6 = "[a-zA-Z]{3} [0-9]{1,2} [0-9]{4} [0-9]{1,2}:[0-9]{1,2}:[0-9]{1,2}";

    public static SimpleDateFormat responseSdf = new SimpleDateFormat("MMM d yyyy h:mm aa");
    public static SimpleDateFormat responseSdf1 = new SimpleDateFormat("MMM d yyyy h:mm:ss");

    /**
     * Used only as the input layout in getFormattedDateTime.
     */
    public static SimpleDateFormat responseSdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");


    /**
     * Runs once getServerTime finishes, whether the request succeeded, failed or threw while
     * reading the body.
     */
    public interface OnServerTimeUpdate {
        void onServerTimeUpdate();
    }

    /**
     * Epoch milliseconds; holds the device time until a successful server reply replaces it.
     */
    private static long servertime = System.currentTimeMillis();

    public static void setServertime(long servertime) {
        DateTimeHandler.servertime = servertime;
    }

    public static long getServertime() {
        return servertime;
    }

    /**
     * Returns at once, and the listener runs later from Retrofit's callback. If building or
     * enqueueing the call throws, the listener is never called.
     */
    public static void getServerTime(OnServerTimeUpdate listener) {
        try {
            ApiRepository.getServerTime().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            // The body can be read only once. The JSON must carry a "servertime"
                            // long.
                            String s = response.body().string();
                            JSONObject jObj = new JSONObject(s);
                            setServertime(StaticMethods.getLong("servertime", jObj));
                        }
                    } catch (Exception e) {
                        AppException.Print(e);
                    }
                    // without the server's answer the last known time stands
                    if (listener != null)
                        listener.onServerTimeUpdate();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (listener != null)
                        listener.onServerTimeUpdate();
                }
            });
        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    /**
     * Overwrites the view only when it still shows a placeholder starting with "DD" or a date
     * earlier than the server time. Text that fails to parse counts as old, because isOldDate
     * starts as true.
     */
    public static void setTodayDate(TextView dateTv) {
        try {
            if (dateTv.getText().toString().startsWith("DD") || isOldDate(dateTv))
                dateTv.setText(dateSdf.format(getCurrentServerDate(0)));
        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    public static void setTodayTime(TextView timeTv) {
        try {
            // Example: a server time of 10:45 AM shows as 11:15 AM.
            Date nextHour = getCurrentServerDate(30);
            timeTv.setText(timeSdf.format(nextHour)); // current + 30 min
        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    /**
     * A futureMins of zero or less leaves the server time unchanged.
     */
    private static Date getCurrentServerDate(int futureMins) {
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTimeInMillis(getServertime());
            if (futureMins > 0)
                cal.add(Calendar.MINUTE, futureMins);
        } catch (Exception e) {
            AppException.Print(e);
        }
        return cal.getTime();
    }

    private static boolean isOldDate(TextView dateTv) {
        boolean isOldDate = true;
        try {
            String strDate = dateTv.getText().toString().trim();
            // dateSdf has no time part, so the parsed date is midnight. Today's date is therefore
            // earlier than the current server moment and counts as old, so setTodayDate rewrites
            // it with the same text.
            Date tvDate = dateSdf.parse(strDate);
            Date currentDate = getCurrentServerDate(0);
            isOldDate = (tvDate.compareTo(currentDate) < 0);
        } catch (Exception e) {
            AppException.Print(e);
        }
        return isOldDate;
    }

    /**
     * Returns null when the string matches none of the six patterns, fails to parse, or is null.
     * The NullPointerException is caught. Lowercase am/pm is uppercased first so the "aa" pattern
     * can read it.
     */
    private static Date getFormattedDate(String statustime) {
        Date date = null;

        try {
            String strTime = statustime;
            if (statustime.contains("pm"))
                strTime = statustime.replace("pm", "PM");
            if (statustime.contains("am"))
                strTime = statustime.replace("am", "AM");
            try {
                // The marker layouts are tried before the seconds layouts; a string matching
                // neither leaves date null.
                if (strTime.matches(regex1) || strTime.matches(regex2) || strTime.matches(regex3) || strTime.matches(regex4))
                    date = responseSdf.parse(strTime);
                else if (strTime.matches(regex5) || strTime.matches(regex6))
                    date = responseSdf1.parse(strTime);
            } catch (Exception e) {
                AppException.Print(e);
            }
        } catch (Exception e) {
            AppException.Print(e);
        }

        return date;
    }


    public static void setDate(String statustime, TextView dateTv, TextView timeTv){
        try {
            Date date = getFormattedDate(statustime);
            if (date == null) {
                // The lambda runs after the network call, so the views are filled after setDate
                // has returned.
                getServerTime(() -> {//server time updated (or the last known one), now fill in today's date and time
                    setTodayDate(dateTv);
                    setTodayTime(timeTv);
                });
            }else {
                dateTv.setText(dateSdf.format(date));
                timeTv.setText(timeSdf.format(date));
            }
        } catch (Exception e) {
            AppException.Print(e);
        }
    }

    /**
     * Unparseable input falls back to the device's current time, not the cached server time.
     */
    public static Date getStatusDate(String statustime) {
        Date date = getFormattedDate(statustime);
        return (date == null) ? new Date() : date;
    }

    /**
     * Returns "" when the text cannot be parsed.
     */
    public static String getTaskDate(String statustime) {
        try {
            Date date = getFormattedDate(statustime);
            if (date != null)
                return dateSdf.format(date);
        } catch (Exception e) {
            AppException.Print(e);
        }
        return "";
    }

    public static String getTaskTime(String statustime) {
        try {
            Date date = getFormattedDate(statustime);
            if (date != null)
                return timeSdf.format(date);
        } catch (Exception e) {
            AppException.Print(e);
        }
        return "";
    }

    /**
     * Expects a 24-hour hh. Example: hh=14, mm=5 builds "14:05", which is parsed as HH:mm and
     * formatted as "2:05 PM".
     */
    public static String getFormatted12HoursTime(int hh, int mm) {
        String h = (((hh < 10) ? "0" : "") + hh);
        String m = (((mm < 10) ? "0" : "") + mm);
        String time = "";
        try {
            String shortTime = h + ":" + m;
            SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm");
            Date date = inputFormat.parse(shortTime);
            time = timeSdf.format(date);
        } catch (Exception e) {
            AppException.Print(e);
        }
        // Only reached when parsing above failed and left time empty.
        if (time.isEmpty()) {
            String amPm = (hh < 12) ? "AM" : "PM";
            if (hh > 12)
                hh -= 12;
            time = hh + ":" + ((mm < 10) ? "0" : "") + m + " " + amPm;
        }
        return time;
    }

    /**
     * Turns "dd MMM yyyy" text into "dd/MM/yyyy"; returns "" when parsing fails.
     */
    public static String getSearchReqDate(String reqDate) {
        try {
            Date date = DDMMMYYYY.parse(reqDate);
            if (date != null)
                return DDMMYYYY.format(date);
        } catch (Exception e) {
            AppException.Print(e);
        }
        return "";
    }

    /**
     * Example: text ending in "14:05:00.0" becomes the "MMM d yyyy" date followed by "2:05 PM";
     * returns "" on failure.
     */
    public static String getFormattedDateTime(String dateTime) {
        try {
            Date date = responseSdf2.parse(dateTime);
            if (date != null)
                return responseSdf.format(date);
        } catch (Exception e) {
            AppException.Print(e);
        }
        return "";
    }
}
