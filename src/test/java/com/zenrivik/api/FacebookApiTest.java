/*
 * Robolectric tests of FacebookApi's login and friend list. answerLogin starts a login under a Lua
 * function id and answers the captured login intent with a chosen result. The tests then read what
 * reached Lua from Cocos2dxLuaJavaBridge's recorded calls and releases, keyed by that id. Friend
 * requests are answered from GraphRequest.served, and their callbacks only run once the main
 * looper is idled.
 */
package com.zenrivik.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookApiTest {
    private AppActivity activity;

    @Before
    public void start() {
        // Building the activity runs onCreate, which hands it to FacebookApi, so logins start from
        // this activity and their results come back through it.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // AccessToken's current token is static and would carry over from an earlier test, so each
        // test starts logged out.
        LoginManager.getInstance().logOut();
    }

    /**
     * Calls login(fn), takes the intent FacebookApi started, and answers it. receiveResult calls
     * AppActivity.onActivityResult with the request code that intent was started with, and that
     * method passes the result on to FacebookApi.
     */
    private void answerLogin(int fn, int resultCode, Intent answer) {
        FacebookApi.login(fn);
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(screen, resultCode, answer);
    }

    /**
     * Logs in as user 1001 with token fb-token and the given comma-separated scopes. Lua function
     * 20 takes the answer.
     */
    private void logIn(String grantedScopes) {
        answerLogin(20, Activity.RESULT_OK, new Intent().putExtra("user_id", "1001")
                .putExtra("access_token", "fb-token").putExtra("granted_scopes", grantedScopes));
    }

    @Test
    public void loginAnswersLuaAndReleasesTheFunction() {
        // A granted login gives code 0 with the user id as fbid and the token as fbtoken. The
        // function is then released.
        answerLogin(21, Activity.RESULT_OK, new Intent().putExtra("user_id", "1001")
                .putExtra("access_token", "fb-token").putExtra("granted_scopes", "public_profile,email"));
        assertEquals(Arrays.asList("{\"code\":\"0\",\"fbid\":\"1001\",\"fbtoken\":\"fb-token\"}"),
                Cocos2dxLuaJavaBridge.calls.get(21));
        assertTrue(Cocos2dxLuaJavaBridge.released.contains(21));
        assertTrue(FacebookApi.isLoggedIn());

        // A cancel with no intent gives code 1 with empty fields. isLoggedIn also turns false,
        // even though the login just before it succeeded.
        answerLogin(22, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("{\"code\":\"1\",\"fbid\":\"\",\"fbtoken\":\"\"}"), Cocos2dxLuaJavaBridge.calls.get(22));
        assertFalse(FacebookApi.isLoggedIn());

        // An error extra takes priority over the result code: the answer is code 2, with the
        // message "net down" carried in the fbid field.
        answerLogin(23, Activity.RESULT_CANCELED, new Intent().putExtra("error", "net down"));
        assertEquals(Arrays.asList("{\"code\":\"2\",\"fbid\":\"net down\",\"fbtoken\":\"\"}"),
                Cocos2dxLuaJavaBridge.calls.get(23));
    }

    @Test
    public void friendsNeedATokenWithUserFriends() {
        // There is no login yet, so getFBFriends returns -1 straight away.
        assertEquals(-1, FacebookApi.getFBFriends(31));

        logIn("public_profile");
        // Logged in without user_friends, so -5 is both returned and sent to Lua.
        assertEquals(-5, FacebookApi.getFBFriends(32));
        assertEquals(Arrays.asList("-5"), Cocos2dxLuaJavaBridge.calls.get(32));

        logIn("public_profile,user_friends");
        // The path is built from the logged-in user id 1001. A path with nothing in served would
        // get an error of code 2500 instead.
        GraphRequest.served.put("/1001/friends", "{\"data\":[{\"id\":\"7\",\"name\":\"Ann\"}]}");
        assertEquals(0, FacebookApi.getFBFriends(33));
        // The Graph callback is posted to the main looper, so Lua sees nothing until the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Lua receives only the data array, not the whole response body.
        assertEquals(Arrays.asList("[{\"id\":\"7\",\"name\":\"Ann\"}]"), Cocos2dxLuaJavaBridge.calls.get(33));

        GraphRequest.served.put("/1001/friends", "{\"error\":{\"code\":190,\"message\":\"expired\"}}");
        assertEquals(0, FacebookApi.getFBFriends(34));
        shadowOf(Looper.getMainLooper()).idle();
        // A Graph error of code 190 reaches Lua as -4, while getFBFriends itself has already
        // returned 0.
        assertEquals(Arrays.asList("-4"), Cocos2dxLuaJavaBridge.calls.get(34));

        GraphRequest.served.put("/1001/friends", "{\"error\":{\"code\":4,\"message\":\"too many calls\"}}");
        assertEquals(0, FacebookApi.getFBFriends(35));
        shadowOf(Looper.getMainLooper()).idle();
        // A Graph error of code 4 is passed on unchanged as 4, unlike 190.
        assertEquals(Arrays.asList("4"), Cocos2dxLuaJavaBridge.calls.get(35));
        assertTrue(Cocos2dxLuaJavaBridge.released.contains(35));
    }
}
