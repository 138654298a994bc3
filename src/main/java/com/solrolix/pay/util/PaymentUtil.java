/*
 * Moves payment calls between the game's GL thread and the Android UI thread. Requests from
 * DHLuaGPPayment run on purchaseActivity's UI thread, and store answers are queued onto the
 * GLSurfaceView thread before reaching DHLuaGPPayment. init must run before any other method,
 * because they all use the activity or view it stores, and it also hands both to DHLuaGPPayment.
 */
package com.solrolix.pay.util;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.solrolix.googleplaypayment.DHLuaGPPayment;

import java.util.List;

public class PaymentUtil {



    public static final String STATUS_OK = "ok";
    public static final String STATUS_ERROR = "error";
    /**
     * Price from the last pay request, stored before the hop to the UI thread.
     */
    public static float S_price;

    private static PurchaseActivity purchaseActivity = null;
    private static GLSurfaceView glSurfaceView = null;

    public static void init(PurchaseActivity activity, GLSurfaceView sv) {
        purchaseActivity = activity;
        glSurfaceView = sv;

        DHLuaGPPayment.purchaseActivity = activity;
        DHLuaGPPayment.glSurfaceView = sv;

    }

    public static void pull() {
        purchaseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                purchaseActivity.pull();
            }
        });
    }

    /**
     * Queueing the answer keeps the Lua bridge calls in DHLuaGPPayment on the GL thread.
     */
    public static void onPull(final String status, final Purchase[] purchases) {
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                DHLuaGPPayment.onGetUncompleteOders(status, purchases);
            }
        });
    }

    public static void pay(final String productId, final String developerPayload,float price)
    {
        S_price = price;
        purchaseActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                purchaseActivity.pay(productId,developerPayload);
            }
        });
    }

    public static void onPay(final String status, final Purchase purchase) {
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                DHLuaGPPayment.onPurchaseResult(status, purchase);
            }
        });
    }

    public static void consume(final List<Purchase> purchases) {
        purchaseActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("IABDEBUG", "加入监听");
                purchaseActivity.consume(purchases, consumeFinishedListener);
            }
        });
    }

    /**
     * One listener serves every consume request: it logs each result, then calls onConsumeResult
     * once for the whole batch.
     */
    private static IabHelper.OnConsumeMultiFinishedListener consumeFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, final List<IabResult> results) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    for (IabResult info : results) {
                        Log.e("iabdebug",  info.isSuccess() + " " + info.getResponse() + " " + info.getMessage());
                    }

                    DHLuaGPPayment.onConsumeResult();
                }
            });
        }
    };
}
