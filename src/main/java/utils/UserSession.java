/*
 * Keeps the logged-in user's LoginModel in a static cache backed by JSON stored through
 * AppPreferenceHandler. It loads lazily on first read and writes through on each set. Logout also
 * clears the task and inactive-user handlers.
 */
package utils;

import com.cv.ProfitmartLms.xHandlers.InactiveUsersListHandler;
import com.cv.ProfitmartLms.xHandlers.TaskHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import pojo.LoginModel;

public class UserSession {

    private static LoginModel lrm;

    private static String publicIP = "";

    public static String getPublicIP() {
        return publicIP;
    }

    public static void setPublicIP(String publicIP) {
        UserSession.publicIP = publicIP;
    }

    public static LoginModel getLrm(){
        // When stored data is missing, empty or unparsable, null is returned and the load is
        // retried on the next call.
        if(lrm==null){
            try{
                String data=AppPreferenceHandler.getLRM();
                Gson gson=new Gson();
                if(data!=null && !data.isEmpty()){
                    lrm=gson.fromJson(data, new TypeToken<LoginModel>(){}.getType());
                }
            }catch (Exception ex){
                AppException.Print(ex);
            }
        }
        return lrm;
    }

    public static void logout(){
        setLrm(null);
        TaskHandler.clear();
        InactiveUsersListHandler.clear();
    }

    public static void setLrm(LoginModel lr){
        // The cache is assigned before saving, so a failed save still leaves the in-memory value
        // updated.
        lrm=lr;
        try{
            Gson gson=new Gson();
            AppPreferenceHandler.saveLrm(gson.toJson(lr));
        }catch (Exception ex){
            AppException.Print(ex);
        }
    }
}
