/*
 * Part of the stand-in for Google Play's in-app billing helper (package
 * com.android.vending.billing.util): this activity takes the place of the store's purchase screen
 * that IabHelper.launchPurchaseFlow opens. It sells nothing: it answers RESULT_CANCELED at once,
 * so the purchase flow ends unpaid.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.os.Bundle;

public class BillingStandInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
