/*
 * Checks that building AppActivity registers it with SdkUtils, and that a cancelled picture pick
 * from HeadUtil.openLocalPicByClub reaches Lua function 11 as the string cancle.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.HeadUtil;
import org.cocos2dx.lib.SdkUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startHandsTheActivityOnAndACancelledPickReachesLua() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertSame(activity, SdkUtils.getActivity());

        HeadUtil.openLocalPicByClub("128x128", "head", 11);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The cancel passes through AppActivity.onActivityResult, where request 100 with a non-OK
        // code goes to HeadUtil.onCancleCallback, which sends cancle to Lua.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("cancle"), Cocos2dxLuaJavaBridge.calls.get(11));
    }
}
