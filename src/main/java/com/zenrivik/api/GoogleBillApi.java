/*
 * Runs Google Play one-time in-app purchases for Lua callers. setActivity builds a BillingClient
 * with a purchase listener and connects, retrying only on BILLING_UNAVAILABLE while retries
 * remain. startPurchase stores a Lua handle and queries the SKU as INAPP, and each returned detail
 * launches the billing flow. Purchase results arrive asynchronously in onPurchaseBillResult, and
 * handlePurchase sends each completed purchase's token to Lua and then consumes it. A query
 * failure and a purchase success share one stored handle, which is cleared after its first
 * delivery.
 */
package com.zenrivik.api;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleBillApi {

    public static Activity mActivity;
    private static BillingClient billingClient;
    private static PurchasesUpdatedListener purchaseUpdateListener;

    /**
     * Decremented on each BILLING_UNAVAILABLE result and never reset, so from 3 there are at most
     * three connection attempts: failures leave 2 (retry), 1 (retry), then 0 (stop).
     */
    private static int recnn_times = 3; //最大连接次数
    /**
     * Keeps its initial value until the first setup result arrives, and is appended to
     * query-failure messages.
     */
    public static int connect_retcode = 202103;

    /**
     * Zero means no Lua function is waiting for a purchase result.
     */
    public static int gpPurchaseCallback=0;

    public static void setActivity(Activity activity) {
        mActivity = activity;
        Log.d("GP_PURCHASE:==== >>>","init and connect >>>>>>");
        purchaseUpdateListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                onPurchaseBillResult(billingResult,purchases);
            }
        };

        billingClient = BillingClient.newBuilder(mActivity)
                .setListener(purchaseUpdateListener)
                .enablePendingPurchases().build(); //必须调用才能建立连接

        doConnectGp();
    }

    private static void doConnectGp()
    {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Kept so later query failures can report the connection state.
                connect_retcode =  billingResult.getResponseCode();
                Log.d("GP_PURCHASE:==== >>>","ConnectGp CODE:>>>>>>> " + connect_retcode);
                if(connect_retcode == BillingClient.BillingResponseCode.OK)
                {
                    Log.d("GP_PURCHASE:==== >>>","ConnectGp SUCCESS");
                }else {
                    // Other non-OK codes are logged but start no retry.
                    if(connect_retcode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                        recnn_times--;
                        Log.d("GP_PURCHASE:==== >>>","ConnectGp Retry:>>>>>>> " + recnn_times);
                        if(recnn_times > 0)
                        {
                            //recnn
                            doConnectGp();
                        }
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logs; no reconnection is attempted here.
                Log.d("GP_PURCHASE:==== >>>","ConnectGp Discnn !!!!");
            }
        });
    }

    /**
     * Needs setActivity first, and it overwrites any handle that is still pending.
     */
    public static void startPurchase(String sku,int purCallback)  {
        gpPurchaseCallback = purCallback;
        Log.d("GP_PURCHASE:==== >>>","startPurchase: "+ sku);

        //发起商品查询
        doQuerySkus(sku);
    }

    private static void doQuerySkus(String sku)
    {
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder skuParam = SkuDetailsParams.newBuilder();
        skuParam.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        Log.d("GP_PURCHASE:==== >>>","QuerySkus: " + sku);
        /**
         * 查询到商品之后SkuDetails列表中数据，并返回对应的Billingresult,这里应该通过回调来实现
         *
         * onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) ：
         * 查询商品的信息,通过返回一个包含SkuDetails对象的List
         */
        billingClient.querySkuDetailsAsync(skuParam.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,  List<SkuDetails> skuDetailsList) {
                        int retCode = billingResult.getResponseCode();
                        Log.d("GP_PURCHASE:==== >>>","QuerySkus result: " + retCode);
                        Log.d("GP_PURCHASE:==== >>>","QuerySkus details: " + skuDetailsList);
                        //查询商品成功发起支付
                        if (retCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                //调起支付
                                Log.d("GP_PURCHASE:==== >>>","SkuDetails: " + skuDetails.getSku() + skuDetails.getPrice());
                                doLaunchPurchase(skuDetails);
                            }
                        }else
                        {
                            // With a query code of 3 and a connection code of 0, Lua receives
                            // purToken "GP_BILL_ERR.QuerySuks:code3conn_ret:0".
                            onLuaCallback("2","GP_BILL_ERR.QuerySuks:code"+retCode+"conn_ret:"+connect_retcode);
                        }
                    }
                });
    }

    private static void doLaunchPurchase(SkuDetails skuDetails)
    {
        // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        // The launch result is only logged; a failed launch does not reach Lua.
        BillingResult billingResult = billingClient.launchBillingFlow(mActivity, flowParams);
        Log.d("GP_PURCHASE:==== >>>", "LaunchBill : " +billingResult.getResponseCode());

        //购买结果在PurchasesUpdatedListener的onPurchasesUpdated方法中处理
    }

    /**
     * 支付结果回调函数
     * @param billingResult 支付结果
     * @param purchases 支付商品列表
     */
    private static void onPurchaseBillResult(BillingResult billingResult,  @Nullable List<Purchase> purchases)
    {
        int retCode =billingResult.getResponseCode();
        Log.d("GP_PURCHASE:==== >>>","onBillResult code: " +retCode);
        // Only OK with a non-null list is processed; USER_CANCELED is logged, and other codes do
        // nothing, so neither sends anything to Lua.
        if(retCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            //支付成功，处理购买的商品
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
        else if (retCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.d("GP_PURCHASE:==== >>>", "onBillResult ERROR:  User Cancelled");
        }
    }

    /**
     * 处理支付通过的商品
     * @param purchase
     */
    private static void handlePurchase(Purchase purchase) {
        // Purchases in other states, such as pending, are skipped here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            //确认商品购买成功, 拿到购买token交给Lua层
            String token = purchase.getPurchaseToken();
            Log.d("GP_PURCHASE:==== >>>", "HandlePurchase Token: " + token);
            // The handle is cleared inside onLuaCallback, so if one update holds two purchases,
            // only the first token reaches Lua, and it is sent before consumption finishes.
            onLuaCallback("0",token);
            //消费商品
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(token)
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, @NonNull String s) {
                    billingResult.getResponseCode();
                }
            };
            // Consuming a one-time product lets the same SKU be bought again.
            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * Sends {"retCode","purToken"}; on a query failure, purToken holds the error text instead of a
     * token.
     */
    private static void onLuaCallback(String retCode,String purToken)
    {
        if(gpPurchaseCallback != 0)
        {
            JSONObject obj = new JSONObject();
            try {
                obj.put("retCode", retCode);
                obj.put("purToken", purToken);
            }catch (JSONException e){
            }
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(gpPurchaseCallback, obj.toString());
            gpPurchaseCallback = 0;
        }
    }
}
