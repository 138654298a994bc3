/*
 * Bridges Lua game code to Google Play billing through PaymentUtil, with each request carrying a
 * Lua function handle that is answered once as a JSON string. Requests such as
 * getUncompleteOrders, purchase and finishPurchase store their handle and call PaymentUtil. The
 * answers come back through onGetUncompleteOders, onPurchaseResult and onConsumeResult. Purchases
 * reported by pull or purchase are kept in uncomOrders until finishPurchase consumes a matching
 * one. The last purchase result and price also feed the AppsFlyer revenue events.
 */
package com.solrolix.googleplaypayment;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.solrolix.pay.util.PaymentUtil;
import com.solrolix.pay.util.Purchase;
import com.solrolix.pay.util.PurchaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;

public class DHLuaGPPayment {

    /**
     * Each field holds a Lua function handle, or -1 when none is pending. A handle is called once,
     * released and reset to -1. A newer request of the same kind overwrites the stored handle.
     */
    private static int getUncompOderCallback = -1;
    private static int purchaseCallback = -1;
    private static int consumeCallback = -1;

    /**
     * Holds purchases from pull answers and purchase results until finishPurchase finds and
     * consumes a match. Entries are appended with no duplicate check.
     */
    private static ArrayList<Purchase> uncomOrders = new ArrayList<Purchase>();

    /**
     * Holds the purchase given to onPurchaseResult while a callback was pending, and the price
     * from the last purchase call. Both AppsFlyer methods report from these.
     */
    private static Purchase purchasesAppFlyer;
    private static float priceAppFlyer;
    public static PurchaseActivity purchaseActivity = null;
    public static GLSurfaceView glSurfaceView = null;

    /**
     * Builds the object Lua gets for each order: orderId, goodsId (the SKU) and receipt (the
     * purchase token).
     */
    private static JSONObject formatPurchaseToJson(Purchase purchase) {
        JSONObject ps = new JSONObject();

        try {
            if(!purchase.getOrderId().isEmpty() && purchase.getOrderId() != "") {
                ps.put("orderId", purchase.getOrderId());
            }
            else {
                // Stands in for an empty order ID. For SKU gem1 it gives testgem1---- followed by
                // a time-seeded number, which is computed in int arithmetic, so it can wrap and be
                // negative.
                Random rd = new Random(System.currentTimeMillis());
                ps.put("orderId", "test"+purchase.getSku()+"----"+(rd.nextInt() + rd.nextInt() * 1000));
            }
            ps.put("goodsId", purchase.getSku());
            ps.put("receipt", purchase.getToken());
        }
        catch (Exception e) {

        }

        return ps;
    }


    public static void initIAP() {


    }

    /**
     * The answer arrives later through PaymentUtil.onPull, which calls onGetUncompleteOders on the
     * GL thread.
     */
    public static void getUncompleteOrders(int callback) {
        getUncompOderCallback = callback;
        PaymentUtil.pull();
    }

    /**
     * Sends the pending callback status 0, or -1 when status is the STATUS_ERROR constant, plus an
     * orders array that is empty when purchases is null.
     */
    public static void onGetUncompleteOders(String status, Purchase[] purchases) {
        if(getUncompOderCallback != -1) {
            int code = 0;
            if(status == PaymentUtil.STATUS_ERROR) {
                code = -1;
            }
            JSONObject json = new JSONObject();
            JSONArray jsonPs = new JSONArray();
            if(purchases != null) {
                for(Purchase p : purchases) {
                    JSONObject ps = formatPurchaseToJson(p);
                    try {
                        jsonPs.put(ps);
                    }
                    catch (Exception e) {

                    }
                }
            }
            try {
                json.put("status", code);
                json.put("orders", jsonPs);

            }
            catch (Exception e) {

            }
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(getUncompOderCallback, json.toString());
            Cocos2dxLuaJavaBridge.releaseLuaFunction(getUncompOderCallback);

            getUncompOderCallback = -1;
        }

        // These are stored even when no callback was waiting, so finishPurchase can consume them
        // later.
        if(purchases != null) {
            for(Purchase p: purchases) {
                uncomOrders.add(p);
            }
        }
    }

    /**
     * The price is not passed to the store, only kept for the AppsFlyer revenue event. The result
     * arrives in onPurchaseResult.
     */
    public static void purchase(String goodsId, String developerPayload,float price, int callback) {
        Log.d("price = ",""+price);
        purchaseCallback = callback;
        PaymentUtil.pay(goodsId, developerPayload,price);
        priceAppFlyer = price;

    }

    /**
     * Sends Lua the status, and when a purchase exists, its order object and developer payload.
     */
    public static void onPurchaseResult(String status, Purchase purchase) {
        if(purchaseCallback != -1) {
            int code = 0;
            if(status == PaymentUtil.STATUS_ERROR) {
                code = -1;
            }
            JSONObject json = new JSONObject();
            JSONObject ps = null;

            if(purchase != null) {
                ps = formatPurchaseToJson(purchase);
            }
            try {
                json.put("status", code);
                if(ps != null) {
                    json.put("order", ps);
                    json.put("developerPayload",purchase.getDeveloperPayload());
                }

            }
            catch (Exception e) {

            }

            // This is remembered only when a Lua callback was pending, so a result with no waiting
            // callback leaves the previous value in place.
            purchasesAppFlyer = purchase;
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(purchaseCallback, json.toString());
            Cocos2dxLuaJavaBridge.releaseLuaFunction(purchaseCallback);
            purchaseCallback = -1;
        }
        if(purchase != null) {
            uncomOrders.add(purchase);
        }
    }

    /**
     * Sends af_purchase with the stored price as revenue in USD, reporting an empty order ID as
     * content id test. It does nothing until a purchase result has been stored.
     */
    public static void appsFlyerAdd(){
        Log.d("appsFlyerAddInJava","");
        if(purchasesAppFlyer != null){
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_revenue", priceAppFlyer);
            eventValue.put("af_content_type",purchasesAppFlyer.getSku());
            eventValue.put("af_currency", "USD");
            if(!purchasesAppFlyer.getOrderId().isEmpty() && purchasesAppFlyer.getOrderId() != "") {
                eventValue.put("af_content_id",purchasesAppFlyer.getOrderId());
            }
            else {
                eventValue.put("af_content_id","test");
            }


            AppsFlyerLib.getInstance().trackEvent(purchaseActivity, "af_purchase", eventValue);
        }
    }
    /**
     * When the stored SKU differs from GoodsID, it logs a buyError event whose one key and value
     * carry both IDs, then stops. Otherwise it sends af_purchase only when there is an order ID.
     */
    public static void appsFlyerAddNoTest(String GoodsID,String isAddTest){
        if(!purchasesAppFlyer.getSku().equals(GoodsID)){
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("purchases ="+purchasesAppFlyer.getSku(),"GoodsID="+GoodsID);
            AppsFlyerLib.getInstance().trackEvent(purchaseActivity, "buyError", eventValue);
            return ;
        }
        if(!purchasesAppFlyer.getOrderId().isEmpty() && purchasesAppFlyer.getOrderId() != "") {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_revenue", priceAppFlyer);
            eventValue.put("af_content_type",purchasesAppFlyer.getSku());
            eventValue.put("af_currency", "USD");
            eventValue.put("af_content_id",purchasesAppFlyer.getOrderId());
            AppsFlyerLib.getInstance().trackEvent(purchaseActivity, "af_purchase", eventValue);
        }
    }
    public static void restorePurchase(int callback) {

    }

    /**
     * Takes the first stored purchase whose SKU equals goodsId and whose order ID equals orderId
     * or is empty. For example, a stored entry with an empty order ID and SKU gem1 matches
     * finishPurchase(gem1, X). A match is consumed and answered later in onConsumeResult, while no
     * match answers status -1 at once.
     */
    public static void finishPurchase(String goodsId, String orderId, int callback) {
        consumeCallback = callback;
        Purchase p = null;
        for(Purchase info: uncomOrders) {
            Log.d("info-getOrderId","="+info.getOrderId());
            Log.d("orderId","="+orderId);
            Log.d("equals","="+info.getOrderId().equals(orderId));
            Log.d("isEmpty","="+info.getOrderId().isEmpty());
            Log.d("is=''","="+(info.getOrderId() == ""));
            Log.d("all = ","="+(info.getOrderId().equals(orderId) || info.getOrderId().isEmpty() || info.getOrderId() == (""))  );

            if(info.getOrderId().equals(orderId) || info.getOrderId().isEmpty() || info.getOrderId() == ("")) {
                Log.d("info.getSku()","="+info.getSku());
                Log.d("goodsId","="+goodsId);
                Log.d("all2","="+info.getSku().equals(goodsId));

                if(info.getSku().equals(goodsId)) {
                    Log.d("p","=info");
                    p = info;
                    break;
                }
            }
        }

        if(p != null) {
            ArrayList<Purchase> ps = new ArrayList<Purchase>();
            ps.add(p);
            PaymentUtil.consume(ps);
            // The entry is dropped as soon as consume is requested, not when it completes.
            uncomOrders.remove(p);
        }
        else {
            if(consumeCallback != -1) {
                int code = -1;
                JSONObject json = new JSONObject();
                try {
                    json.put("status", code);

                }
                catch (Exception e) {

                }
                Log.d("回调准备", "finishPurchase: "+consumeCallback);
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(consumeCallback, json.toString());
                Cocos2dxLuaJavaBridge.releaseLuaFunction(consumeCallback);

                consumeCallback = -1;
            }
        }
    }

    /**
     * Always answers status 0 to the pending finishPurchase callback, because the per-purchase
     * consume results are only logged in PaymentUtil.
     */
    public static void onConsumeResult() {
        Log.e("test", "onConsumeMultiFinished: " + consumeCallback);
        if(consumeCallback != -1) {
            int code = 0;

            JSONObject json = new JSONObject();
            try {
                json.put("status", code);
            }
            catch (Exception e) {

            }
            Log.e("test", "onConsumeMultiFinishedToString: " + json.toString());
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(consumeCallback, json.toString());
            Cocos2dxLuaJavaBridge.releaseLuaFunction(consumeCallback);

            consumeCallback = -1;
        }
    }
}
