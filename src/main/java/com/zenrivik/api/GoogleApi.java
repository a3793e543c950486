/*
 * Runs Google Sign-In for Lua callers. setActivity builds a sign-in client that asks for the
 * profile and an ID token for GP_CLIENT_ID, and it must run before gpLogin. gpLogin stores a Lua
 * function handle and launches the sign-in intent under RC_SIGN_IN. The host Activity forwards its
 * results to onActivityResult, which reads the account for that request code and reports it as
 * JSON. The handle is cleared after one delivery, so each login reports at most one result.
 */
package com.zenrivik.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleApi {

    /**
     * Passed to requestIdToken, so the returned ID token is issued for this client id.
     */
    public static String GP_CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";

    public static GoogleSignInAccount acct;
    public static Activity mActivity;
    private static GoogleSignInClient mGoogleSignInClient;
    public static int gpLoginCallBack=0;
    /**
     * Lets onActivityResult pick this sign-in result out of the other activity results it
     * receives.
     */
    private static final int RC_SIGN_IN = 9001;

    public static void setActivity(Activity activity) {
        mActivity = activity;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                // Request the IDToken for the server
                .requestIdToken(GP_CLIENT_ID)
                .requestProfile()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
    }

    /**
     * Needs setActivity first, since mGoogleSignInClient and mActivity are set only there.
     */
    public static void gpLogin(int luaCall)  {
        gpLoginCallBack = luaCall;
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    //在Activity里加入回调
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private static void handleSignInResult(@NonNull Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in fails or is cancelled, so those cases
            // reach the catch with a status code.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String personId = account.getId();
            String idToken = account.getIdToken();
            Log.d("GP_LOGIN", "handleSignInResult: Token received");

            onLoginCallback("0",personId,idToken);
        } catch (ApiException error) {
            Log.d("GP_LOGIN", "handleSignInResult error code:" + error.getStatusCode());
            Log.d("GP_LOGIN", "handleSignInResult error msg:" + error);
            // The status code goes in the gpid slot, giving
            // {"retCode":"1","gpid":"<status>","gpToken":""}.
            onLoginCallback("1",String.valueOf(error.getStatusCode()),"");
        }
    }

    private static void onLoginCallback(String errcode,String gpid, String gpToken)
    {
        // Zero means no pending login; resetting it after delivery means a repeated result is
        // dropped.
        if(gpLoginCallBack != 0)
        {
            JSONObject obj = new JSONObject();
            try {
                obj.put("retCode", errcode);
                obj.put("gpid", gpid);
                obj.put("gpToken", gpToken);
            }catch (JSONException e){
            }
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(gpLoginCallBack, obj.toString());
            gpLoginCallBack = 0;
        }
    }
}
