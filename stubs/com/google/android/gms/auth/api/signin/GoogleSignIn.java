// Stand-in for Google Sign-In's GoogleSignIn: makes the client and reads the sign-in screen's answer.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Ignores the activity, and reads the account from "id" and "idToken" extras rather than a Play
 * services sign-in result, else fails with the "status" extra or cancelled.
 */
public class GoogleSignIn {
    public static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.getStringExtra("id") != null) {
            return new Task<>(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("idToken")), null);
        }
        int status = data == null ? SIGN_IN_CANCELLED : data.getIntExtra("status", SIGN_IN_CANCELLED);
        return new Task<>(null, new ApiException(status));
    }
}
