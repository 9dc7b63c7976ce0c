/*
 * Bridges a Unity game to the VK Android SDK. It finds the running Unity activity by reflection,
 * overwrites the SDK's app id by reflection, and turns JSON parameter text into VK requests. Game
 * calls enter through init, authorize, apiMethod, wallPost and logout, and results come back later
 * through the callback interfaces. init calls ModifyAppId before VK.initialize, so the id is
 * already changed when the SDK is set up. authorize passes its callback to VkAuthorizationActivity
 * through a static field, so only the latest callback is kept.
 */
package alnorex.vk.vkandroid;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.VKTokenExpiredHandler;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.api.sdk.requests.VKRequest;
import com.vk.dto.common.id.UserId;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VkAndroidSdkWrapper implements VKTokenExpiredHandler {

    /**
     * Name of the private static int field in VK that ModifyAppId overwrites; if the SDK has no
     * field of this name, the change is logged and skipped.
     */
    private static String APP_ID_FIELD_NAME = "cachedResourceAppId";
    /**
     * Cached UnityPlayer class, looked up on the first getUnityActivity call and reused
     * afterwards.
     */
    private static Class<?> unityPlayer;

    /**
     * The activity may be null when no Unity player is present; it is passed to VK.initialize as
     * is, along with the isDebug flag.
     */
    public void init(int appId, boolean isDebug) {

        Log.v(VkConsts.LOG_TAG,  "init("+appId+")");
        Activity activity = getUnityActivity();

        // Runs before VK.initialize so that the SDK is initialized with the overwritten app id.
        ModifyAppId(appId);

        VK.initialize(activity, isDebug);
    }

    public boolean isLoggedIn() {
        return VK.isLoggedIn();
    }

    /**
     * Stores an externally obtained token and user id as SDK credentials without running the login
     * flow.
     */
    public void SetToken(String token, Long user){
        VK.setCredentials(null, new UserId(user), token, null, true);
    }

    public void authorize(VkAuthorizationCallback callback, String[] scopes) {
        Log.v(VkConsts.LOG_TAG,  "authorize("+ callback.toString() +", "+ scopes +")");
        // Static hand-off: the activity reads this field when it reports its result, so a second
        // authorize call replaces the first callback.
        VkAuthorizationActivity.sAuthorizationCallback = callback;
        Intent intent = new Intent(getUnityActivity(), VkAuthorizationActivity.class);
        intent.putExtra(VkConsts.SCOPE_NAME, scopes);
        getUnityActivity().startActivity(intent);
    }

    /**
     * parameters is JSON object text; null or empty means no parameters, while malformed text
     * throws JSONException to the caller before any request is built.
     */
    public void apiMethod(String method, String parameters, final VkApiMethodCallback callback) throws JSONException {
        Log.v(VkConsts.LOG_TAG, "apiMethod("+ method +", "+parameters+", "+callback+")");

        JSONObject json = null;
        if (parameters != null && parameters.length() > 0){
            json = new JSONObject(parameters);
        }

        callApi(method, json, callback);
    }

    /**
     * Attachments are joined in a fixed order: the single image, then the array's images, then the
     * link. For example, imageId "1_2", imageIds {"3_4"} and link "x" give "photo1_2,photo3_4,x".
     */
    public void wallPost(String text, String link, String imageId, String[] imageIds, String groupId, final VkApiMethodCallback callback) throws JSONException {
        Log.v(VkConsts.LOG_TAG,  "wallPost("+ text +", "+ link +", "+ imageId +")");

        List<String> links =new ArrayList<>();
        if(imageId != null && imageId.length() > 0) {
            links.add("photo" + imageId);
        }
        if(imageIds != null) {
            for (int i = 0; i < imageIds.length; i++) {
                links.add("photo" + imageIds[i]);
            }
        }
        if(link != null && link.length() > 0){
            links.add(link);
        }

        JSONObject data = new JSONObject();
        try{
            data.put("message", text);
            // A community wall is addressed by the negative group id.
            if(groupId != null && groupId.length() > 0) {
                // Stored as a String, for example "123" becomes "-123", so callApi adds it through
                // its String branch.
                data.put("owner_id", "-" + groupId);
            }
            if(links.size() > 0) {
                String attach = links.get(0);
                for (int i = 1; i < links.size(); i++) {
                    attach += "," + links.get(i);
                }
                data.put("attachments", attach);
            }
        } catch (JSONException e){
            // Reports local code -1 and sends no request.
            callback.onError("Error on building wall.post data object : "+ e.getLocalizedMessage() , -1);
            return;
        }

        callApi("wall.post", data, callback);
    }

    public void uploadWallImage(String[] imageUris, final VkLoadImageCallback callback){
        Log.v(VkConsts.LOG_TAG,  "uploadImage("+imageUris.length+" images )");
        callback.onError("uploadWallImage is not implemented");
    }

    public void logout() {
        Log.v(VkConsts.LOG_TAG,  "logout()");

        VK.logout();
    }

    @Override
    public void onTokenExpired() {
        Log.e(VkConsts.LOG_TAG, "VK token expired! logging out!");
        logout();
    }

    /**
     * Reads UnityPlayer's static currentActivity field by reflection. It returns null, after
     * logging, when the class or field cannot be read or the field holds null.
     */
    private static Activity getUnityActivity(){
        try {
            if(unityPlayer == null)
                unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            Activity currentActivity = (Activity) unityPlayer.getField("currentActivity").get(null);
            if(currentActivity == null){
                Log.d(VkConsts.LOG_TAG, "Current unity activity is null");
            }
            return currentActivity;
        } catch (Exception ex) {
            Log.d(VkConsts.LOG_TAG, ex.toString());
            return null;
        }
    }

    /**
     * Copies each top-level JSON value into a request parameter according to its runtime type.
     * Text parsed by JSONObject yields values such as Boolean, Double, JSONArray or JSONObject,
     * and these reach the else branch.
     */
    private static void callApi(String method, JSONObject parameters, final VkApiMethodCallback callback){
        VKRequest request = new VKRequest(method, null);

        if(parameters != null && parameters.length() > 0) {
            Iterator<String> keys = parameters.keys();
            while (keys.hasNext()) {
                String key = keys.next();

                Object value = null;
                try {
                    value = parameters.get(key);
                } catch (JSONException e) {
                    //normally unreachable part of code because key iterator
                    Log.e(VkConsts.LOG_TAG, "Unreachable part of the code");
                }
                if(value instanceof Integer){
                    request.addParam(key, ((Integer)value).intValue());
                } else if (value instanceof String){
                    request.addParam(key, (String) value);
                } else if (value instanceof Long){
                    request.addParam(key, ((Long)value).longValue());
                } else if (value instanceof int[]){
                    request.addParam(key, (int[])value);
                } else if (value instanceof String[]){
                    request.addParam(key, (String[])value);
                } else if (value instanceof Object[]){
                    request.addParam(key, (Object[])value);
                }
                else {
                    // A single unsupported value aborts the whole call: the parameters already
                    // added are discarded and the callback gets code -1.
                    Log.e(VkConsts.LOG_TAG,"apiMethod() - unsupported type of param with key "  + key);
                    callback.onError("Unsupported type of param " + key, -1);
                    return;
                }

            }
        }

        // Runs asynchronously; the response object is passed to the caller as JSON text.
        VK.execute(request, new VKApiCallback<JSONObject>() {
            @Override
            public void success(JSONObject json) {
                Log.v(VkConsts.LOG_TAG,  "apiMethod() - onComplete. JSON: " + json.toString());

                callback.onSuccess(json.toString());
            }

            @Override
            public void fail(Exception e) {
                Log.v(VkConsts.LOG_TAG,  "apiMethod() - error. Message: " + e.toString());
                // VK API errors forward VK's own message and code, and any other failure is
                // reported with code 0. Callers can therefore tell local errors (-1), non-API
                // failures (0) and VK error codes apart.
                if(e instanceof VKApiExecutionException) {
                    VKApiExecutionException vkApiError = (VKApiExecutionException) e;
                    Log.d(VkConsts.LOG_TAG, vkApiError.getDetailMessage());

                    callback.onError(vkApiError.getErrorMsg(), vkApiError.getCode());
                }
                else {
                    callback.onError(e.toString(), 0);
                }
            }
        });
    }

    /**
     * Recursively converts nested JSONObject and JSONArray values into Map and List; all other
     * values, including JSONObject.NULL, are kept as they are.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Any lookup or access failure is only logged, so init goes on with whatever id the SDK
     * already had.
     */
    private static void ModifyAppId(int newAppId){
        Field idField = null;
        try {
            idField = VK.class.getDeclaredField(APP_ID_FIELD_NAME);
        } catch (NoSuchFieldException e) {
            Log.e(VkConsts.LOG_TAG, e.getLocalizedMessage());
            return;
        }
        idField.setAccessible(true);
        try {
            idField.setInt(null, newAppId);
            Log.d(VkConsts.LOG_TAG, "Field successfully changed to " + idField.getInt(null));
        } catch (IllegalAccessException e) {
            Log.e(VkConsts.LOG_TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Compares two arrays regardless of order by sorting clones, which leaves the inputs
     * unchanged; for example {"b","a"} and {"a","b"} are equal.
     */
    private static boolean checkEquality(String[] data1, String[] data2)
    {
        if (data1 == data2) return true;
        if (data1== null || data2 == null) return false;
        if (data1.length != data2.length) return false;
        String[] _data1 = data1.clone();
        String[] _data2 = data2.clone();
        Arrays.sort(_data1);
        Arrays.sort(_data2);
        for (int i = 0; i < _data1.length; i++)
        {
            if (!_data1[i].equals(_data2[i])) return false;
        }
        return true;
    }
}
