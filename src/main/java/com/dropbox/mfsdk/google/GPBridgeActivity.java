/*
 * Hosts a single purchase in a bare activity: it reads the "sku" extra, registers its callback on
 * the shared BillingManager and starts the purchase. Results are sent to MF.mfContext.listener,
 * and the activity closes on consume, error or verification.
 */
package com.dropbox.mfsdk.google;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.android.billingclient.api.Purchase;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.myinterface.IMFListener;

import java.util.List;

public class GPBridgeActivity extends Activity {

    private String sku;

    /**
     * 购买回调实现
     */
    private final BillingManager.BillingCallback billingCallback = new BillingManager.BillingCallback() {
        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Each purchase is forwarded separately, and the activity stays open until a later
            // callback closes it.
            for (Purchase purchase : purchases) {
                MF.mfContext.listener.onPurchasesUpdate(purchase);
            }
        }

        @Override
        public void onConsumeFinished(String token, int result, String orderId) {
            // Closes without reporting anything; success is reported through onVerifySuccess.
            finish();
        }

        @Override
        public void onError(int responseCode, String debugMessage) {
            MF.mfContext.listener.onFailed(
                            IMFListener.PAY,
                            responseCode,
                            debugMessage);
            finish();
        }

        @Override
        public void onVerifySuccess(String message) {
            MF.mfContext.listener.onSuccess(IMFListener.PAY, message);
            finish();
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Hides the navigation bar of MF.mContext every time the bridge closes.
        MF.hideNav(MF.mContext);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout baseLayout = new LinearLayout(this);
        baseLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        baseLayout.setBackgroundDrawable(null);

        // 拦截所有触摸事件
        baseLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // 返回true，消耗掉此事件
            }
        });
        setContentView(baseLayout);

        super.onCreate(savedInstanceState);
        sku = getIntent().getStringExtra("sku");
        if (BillingManager.getInstance() == null) {
            // The manager is built on MF.mContext rather than this activity, so it outlives the
            // bridge.
            BillingManager.getOrCreate((Activity) MF.mContext);
        }
        // Replaces any earlier listener, so only the newest bridge receives billing results.
        BillingManager.getInstance()
                .setListener(billingCallback)
                .launchPurchase(sku);
    }
}
