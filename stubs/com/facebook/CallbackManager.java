// Stand-in for the Facebook SDK's CallbackManager: hands the login screen's answer to the login callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 64206;

    public FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        // Reads the answer from plain extras set by a test, not from the Facebook SDK's own result
        // format. A missing expiry means the token never expires.
        String error = data == null ? null : data.getStringExtra("error");
        if (error != null) {
            loginCallback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_OK) {
            AccessToken token = new AccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"),
                    scopes(data.getStringExtra("granted_scopes")), scopes(data.getStringExtra("denied_scopes")),
                    data.getLongExtra("expires", Long.MAX_VALUE), data.getLongExtra("data_access_expires", Long.MAX_VALUE));
            AccessToken.setCurrentAccessToken(token);
            loginCallback.onSuccess(new LoginResult(token));
        } else {
            loginCallback.onCancel();
        }
        return true;
    }

    private static Set<String> scopes(String list) {
        Set<String> scopes = new HashSet<>();
        if (list != null && !list.isEmpty()) {
            scopes.addAll(Arrays.asList(list.split(",")));
        }
        return scopes;
    }
}
