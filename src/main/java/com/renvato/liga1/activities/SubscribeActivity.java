/*
 * Runs the purchase of the "ads_free" product and reports back. A paid result records the
 * subscription, tells the rest of the app through a local broadcast and closes the screen. Any
 * other result shows a failure text and keeps the screen open for another try.
 */
package com.renvato.liga1.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.renvato.liga1.data.SettingsManager;
import com.zz.football.league.mex.pro.R;

public class SubscribeActivity extends AppCompatActivity implements BillingService.Listener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
    }

    public void buy(View v) {
        BillingService.purchase("ads_free", this);
    }

    @Override
    public void onPurchaseResult(String sku, boolean paid) {
        if (paid) {
            // Stored before the broadcast, so receivers that read isSubscribed() already see true.
            SettingsManager.getInstance().setSubscribed(true);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("intent_bought_subscription"));
            finish();
        } else {
            ((TextView) findViewById(R.id.status)).setText(R.string.subscribe_failed);
        }
    }
}
