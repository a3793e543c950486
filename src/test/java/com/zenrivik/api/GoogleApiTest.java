/*
 * Checks GoogleApi's sign-in answers to Lua. gpLogin starts an activity for a result, and the test
 * answers it through AppActivity. Lua function 41 or 42 receives a JSON string with retCode, gpid
 * and gpToken.
 */
package com.zenrivik.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleApiTest {
    @Test
    public void signInAnswersLuaOnce() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        GoogleApi.gpLogin(41);
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A success carries id and idToken extras, which come back as gpid g-1 and gpToken g-token
        // with retCode 0.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK,
                new Intent().putExtra("id", "g-1").putExtra("idToken", "g-token"));
        assertEquals(Arrays.asList("{\"retCode\":\"0\",\"gpid\":\"g-1\",\"gpToken\":\"g-token\"}"),
                Cocos2dxLuaJavaBridge.calls.get(41));

        GoogleApi.gpLogin(42);
        screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(screen, Activity.RESULT_CANCELED, null);
        // A second cancel is delivered straight to GoogleApi under code 9001, but the list for 42
        // still holds one answer: retCode 1 with 12501 in gpid.
        GoogleApi.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("{\"retCode\":\"1\",\"gpid\":\"12501\",\"gpToken\":\"\"}"),
                Cocos2dxLuaJavaBridge.calls.get(42));
    }
}
