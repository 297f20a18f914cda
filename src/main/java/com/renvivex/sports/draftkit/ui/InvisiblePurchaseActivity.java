/*
 * Starts an in-app purchase as soon as it is created, without showing itself, and passes the
 * billing outcome back to its caller as its own result before finishing. The billing helper's
 * setup runs asynchronously, and the purchase flow is launched only once setup reports success.
 * The billing reply arrives in onActivityResult, where the helper handles it and may invoke the
 * purchase listener. The listener can record a response code in iabResult, which then replaces the
 * result code returned to the caller. The helper is disposed when the activity is destroyed.
 */
package com.renvivex.sports.draftkit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;

import java.util.Locale;

public class InvisiblePurchaseActivity extends BaseDraftKitActivity {

	public static final int REQUEST_PURCHASE = 1000;
	public final static String PURCHASE_ID = "com.cbssports.draftkit.premiumservices2015";
	private final static int REQUEST_DO_PURCHASE = 100;

	private final static String TAG = InvisiblePurchaseActivity.class.getSimpleName();

	private IabHelper purchaseHelper;

	private int iabResult;

	/**
	 * Invoked through the helper while it handles the billing reply; when no purchase comes back
	 * and the response is -1008, that code is kept so onActivityResult can report it instead of
	 * the platform result code.
	 */
	private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {

			if (info == null) {
				if (result.getResponse() == -1008) {
					iabResult = result.getResponse();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVisible(false);
		if (purchaseHelper == null) {

			String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
			purchaseHelper = new IabHelper(this, base64EncodedPublicKey);

			// The purchase flow uses REQUEST_DO_PURCHASE, so its reply comes back to
			// onActivityResult on this activity.
			purchaseHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

				public void onIabSetupFinished(IabResult result) {

					if (result.isSuccess()) {
						purchaseHelper.launchPurchaseFlow(InvisiblePurchaseActivity.this, PURCHASE_ID, REQUEST_DO_PURCHASE, purchaseFinishedListener);
					} else {
						Log.e(TAG, "IAB start setup failed: " + result.getMessage());
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() {

		if (purchaseHelper != null) {
			purchaseHelper.dispose();
			purchaseHelper = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// When the helper handles the reply, a nonzero iabResult overrides resultCode; for
		// example, a recorded -1008 is passed to setResult in place of the code delivered by the
		// platform.
		if (purchaseHelper.handleActivityResult(requestCode, resultCode, data)) {

			Log.d(TAG, String.format(Locale.US, "Billing result:  %d", resultCode));

			if (iabResult != 0) {
				resultCode = iabResult;
			}
		}

		Log.d(TAG, String.format(Locale.US, "Some other result"));

		// Every path forwards the resulting code and the original Intent to the caller and then
		// closes this activity.
		setResult(resultCode, data);
		finish();
	}

}
