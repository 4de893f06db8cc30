// Stand-in for the store's billing service.
package com.android.vending.billing;

import android.os.Handler;
import android.os.Looper;

public class BillingService {
    private static boolean paid;

    public interface Listener {
        void onPurchaseResult(String sku, boolean paid);
    }

    // Only tests change the answer.
    public static void answerPaid(boolean paid) {
        BillingService.paid = paid;
    }

    public static void purchase(String sku, Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseResult(sku, paid));
    }
}
