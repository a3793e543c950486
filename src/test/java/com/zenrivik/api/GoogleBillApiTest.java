/*
 * Checks GoogleBillApi.startPurchase end to end. While BillingClient reports the store
 * unavailable, Lua receives retCode 2. After BillingClient.openStore and a fresh AppActivity, Lua
 * receives retCode 0 with a non-empty purchase token, and no token is left owned, which means the
 * purchase was also consumed.
 */
package com.zenrivik.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillApiTest {
    @Test
    public void purchaseIsUnpaidUntilTheStoreOpens() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        GoogleBillApi.startPurchase("gem_pack", 51);
        // The message ends in conn_ret:3, the BILLING_UNAVAILABLE code that startConnection gives
        // while no store is open.
        assertEquals(Arrays.asList("{\"retCode\":\"2\",\"purToken\":\"GP_BILL_ERR.QuerySuks:code-1conn_ret:3\"}"),
                Cocos2dxLuaJavaBridge.calls.get(51));

        BillingClient.openStore(Collections.singletonMap("gem_pack", "$0.99"));
        Robolectric.buildActivity(AppActivity.class).setup();
        GoogleBillApi.startPurchase("gem_pack", 52);
        JSONObject answer = new JSONObject(Cocos2dxLuaJavaBridge.calls.get(52).get(0));
        assertEquals("0", answer.getString("retCode"));
        assertTrue(answer.getString("purToken").length() > 0);
        // consumeAsync removes the token that launchBillingFlow added, so an empty set shows that
        // GoogleBillApi consumed the purchase.
        assertTrue(BillingClient.ownedTokens.isEmpty());
    }
}
