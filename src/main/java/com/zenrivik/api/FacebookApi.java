/*
 * Connects Facebook login and friends-list lookup to Lua callbacks. setActivity must run first: it
 * stores the activity, creates the callback manager and registers the login handlers, and the host
 * Activity must forward its results through onActivityResult so the SDK can finish a login. login
 * stores a Lua function handle, ends any current session and starts a read-permission login, and
 * the registered handlers report the outcome through onLoginCallback as a JSON string.
 * getFBFriends checks the token and permissions synchronously and returns a status code, and when
 * the checks pass it sends an async Graph request whose result reaches the stored Lua function as
 * a JSON array string or an error-code string.
 */
package com.zenrivik.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookApi {
    public static String TAG = "ZenriVik";
    /**
     * Created by setActivity, so onActivityResult would dereference null if it ran before
     * setActivity.
     */
    public static CallbackManager callbackManager; // 授权回调

    public final static int success = 1;
    public final static int failure = 0;

    public static void setActivity(final Activity activity) {
        mActivity = activity;
        callbackManager = CallbackManager.Factory.create();
        // The handlers map each outcome to a code: "0" passes the user id and token, "1" (cancel)
        // passes empty strings, and "2" puts the exception message in the fbid slot.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG, "===================onSuccess==========================");
                        AccessToken accessToken = loginResult.getAccessToken();
                        String token = accessToken.getToken();
                        FacebookApi.onLoginCallback("0",accessToken.getUserId(), token);
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "================onCancel==========================");
                        FacebookApi.onLoginCallback("1", "", "");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d(TAG, "================onError==========================" + exception.getMessage());
                        FacebookApi.onLoginCallback("2", exception.getMessage(), "");
                    }
                });
    }

    public static Activity mActivity;
    /**
     * Lua function handle from the latest login call; a second call before the first result
     * arrives overwrites it.
     */
    private static int loginLuaCallBack = 0;

    public static void login(int callback) {
        loginLuaCallBack = callback;
        // Any existing session is ended before permissions are requested, so each call goes
        // through a new login.
        if(isLoggedIn()) {
            Log.d(TAG, "================logOut==========================");
            LoginManager.getInstance().logOut();
        }
        Log.d(TAG, "================logInWithReadPermissions==========================");
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
    }

    public static boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token with an empty permission set is treated as not logged in.
        return accessToken != null && !accessToken.getPermissions().isEmpty();
    }

    //在Activity里加入回调
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Builds {"code","fbid","fbtoken"}, so a cancel sends {"code":"1","fbid":"","fbtoken":""};
     * releasing the handle afterwards makes it single-use, and each login must pass a fresh one.
     */
    public static void onLoginCallback(String code,String fbid, String fbtoken)
    {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);
            obj.put("fbid", fbid);
            obj.put("fbtoken", fbtoken);
        }catch (JSONException e){
        }
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(loginLuaCallBack, obj.toString());

        Cocos2dxLuaJavaBridge.releaseLuaFunction(loginLuaCallBack);
    }

    //请求FB好友列表
    private static int requestFriendsCallback = 0;
    /**
     * Returns -1 with no token (Lua not called), -2 for an expired token, -3 when user_friends was
     * declined (Lua not called), -5 when it was neither granted nor declined, and 0 once the
     * request is sent, with the result arriving later.
     */
    public static int getFBFriends(int callback) {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (null == accessToken) {
            return -1;
        }
        // Stored only after the null check, so the -1 path leaves any earlier handle in place.
        requestFriendsCallback = callback;

        if (accessToken.isExpired() || accessToken.isDataAccessExpired())
        {
            FacebookApi.onGetFriendsFail("-2");
            return -2;
        }
        Set<String> permissions = accessToken.getPermissions();
        if (!permissions.contains("user_friends")) {
            Set<String> declinedPermissions = accessToken.getDeclinedPermissions();
            if (declinedPermissions.contains("user_friends")) {
                //用户已拒绝好友权限
                return -3;
            }else
            {
                FacebookApi.onGetFriendsFail("-5");
                return -5;
            }
        }
        // The path is built from the token's user id, so user id 123 gives "/123/friends".
        GraphRequest graphRequest = GraphRequest.newGraphPathRequest(accessToken,
                String.format("/%s/friends", accessToken.getUserId()), new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        FacebookRequestError error = response.getError();
                        // Mapping 190 to "-4" lets Lua tell an expired token apart from other
                        // Graph errors, which are forwarded as their numeric code string.
                        if (error != null && error.getErrorCode() == 190) {
                            //the Graph API error code for an expired access token
                            Log.d(TAG, "refresh CurrentAccessToken >>>>>");
                            FacebookApi.onGetFriendsFail("-4");
                        }else if (error != null) {
                            FacebookApi.onGetFriendsFail(String.valueOf(error.getErrorCode()));
                        }else{
                            FacebookApi.onGetFriendsSucc(response.getJSONObject());
                        }
                    }
                });
        // Returns at once; the callback runs when the response arrives.
        graphRequest.executeAsync();
        return 0;
    }

    private static void onGetFriendsSucc(JSONObject obj)
    {
        try
        {
            // Only the "data" array is forwarded, as JSON text; if it is missing, the exception is
            // only logged and the Lua function is not called.
            JSONArray datas = obj.getJSONArray("data");
            String  listarrstr = datas.toString();
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(requestFriendsCallback, listarrstr);
            Cocos2dxLuaJavaBridge.releaseLuaFunction(requestFriendsCallback);
        }
        catch (Exception ee)
        {
            Log.w(TAG, "error friends data");
        }
    }

    private static void onGetFriendsFail(String errcode)
    {
        // Failures are sent as bare strings such as "-4", not JSON, so the Lua side must tell a
        // numeric string apart from a JSON array.
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(requestFriendsCallback,errcode);
        Cocos2dxLuaJavaBridge.releaseLuaFunction(requestFriendsCallback);
    }
}
