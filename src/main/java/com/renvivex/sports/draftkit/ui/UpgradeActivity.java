package com.renvivex.sports.draftkit.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.analytics.OmnitureTrackingUtil;
import com.renvivex.sports.draftkit.app.DraftKitApplication;
import com.renvivex.sports.draftkit.model.Login;
import com.renvivex.sports.draftkit.model.ProductSignup;
import com.renvivex.sports.draftkit.network.CbsSpiceRequest;
import com.renvivex.sports.draftkit.network.payload.ProductSignupPayload;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Upgrade prompt that every trial lock opens: three pages with dot indicators, a close button and
 * an upgrade button that runs the purchase through InvisiblePurchaseActivity.
 */
public class UpgradeActivity extends RoboSpiceActivity {
    private static final String TAG = UpgradeActivity.class.getSimpleName();

    /**
     * One layout per pager page; page n is marked by page_indicator_n.
     */
    static final int[] PAGE_LAYOUTS = {R.layout.upgrade_page_1, R.layout.upgrade_page_2, R.layout.upgrade_page_3};

    ImageView[] pageIndicators;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);

        pageIndicators = new ImageView[] {
                (ImageView) findViewById(R.id.page_indicator_0),
                (ImageView) findViewById(R.id.page_indicator_1),
                (ImageView) findViewById(R.id.page_indicator_2)
        };

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new UpgradePagerAdapter());
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageIndicator(position);
            }
        });
        showPageIndicator(pager.getCurrentItem());

        findViewById(R.id.upgrade_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        findViewById(R.id.upgrade_upgrade_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DraftKitApplication.getInstance().getKochava().event(Constants.KOCHAVA_EVENT_UPGRADE_BUTTON_PRESSED,
                        Constants.KOCHAVA_DEFAULT_EVENT_DATA);
                OmnitureTrackingUtil.trackActionUpgradeClicked(UpgradeActivity.this);
                startActivityForResult(new Intent(UpgradeActivity.this, InvisiblePurchaseActivity.class),
                        InvisiblePurchaseActivity.REQUEST_PURCHASE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        OmnitureTrackingUtil.trackStateUpgradePrompt(this);
    }

    void showPageIndicator(int page) {
        for (int i = 0; i < pageIndicators.length; i++) {
            pageIndicators[i].setImageResource(i == page ? R.drawable.page_selected : R.drawable.page_unselected);
        }
    }

    /**
     * Leaves with the slide-down animation, the reverse of how Util.showUpgradeActivity opens it.
     */
    void close() {
        finish();
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == InvisiblePurchaseActivity.REQUEST_PURCHASE) {
            if (resultCode == RESULT_OK) {
                onPurchase(data);
            } else {
                // Any other code, the -1008 InvisiblePurchaseActivity substitutes included, is
                // shown to the user.
                showPurchaseErrorDialog(resultCode);
            }
        }
    }

    void onPurchase(Intent data) {
        DraftKitApplication.getInstance().getKochava().event(Constants.KOCHAVA_EVENT_UPGRADE_PURCHASE_SUCCESSFUL,
                Constants.KOCHAVA_DEFAULT_EVENT_DATA);
        // Tracked before the login is marked, so the hit reports the service level the user had.
        OmnitureTrackingUtil.trackActionNewPaymentEvent(this);

        Login login = Util.getLogin(this);
        if (login == null) {
            // The purchase is tied to a login at sign-in, as the splash does for an owned product.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra(LoginActivity.EXTRA_SHOW_POST_PURCHASE_DIALOG, true);
            Util.transitionToActivity(this, intent);
        } else {
            recordPurchase(this, login, getOrderId(data), new Runnable() {
                @Override
                public void run() {
                    close();
                }
            });
        }
    }

    /**
     * Marks the login as purchased, saves it and sends the paid product signup, with the Play order
     * id as its invoice when there is one. The screen waits for the signup, so the request is not
     * dropped when it stops its spice managers; then runs, whether the signup answered or failed:
     * the login is already saved as purchased, so a failed signup is only logged.
     */
    static void recordPurchase(RoboSpiceActivity activity, Login login, String invoice, final Runnable then) {
        login.setHasPurchased(true);
        Util.saveLogin(activity, login);

        ProductSignupPayload payload = new ProductSignupPayload();
        payload.setRefCode(ProductSignupPayload.RefCode.PAID);
        payload.setInvoice(invoice);
        activity.getSecureSpiceManager().execute(
                new CbsSpiceRequest.ProductSignupSpiceRequest(login.getAccessToken(), payload),
                new RequestListener<ProductSignup.Body>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        Log.e(TAG, "Product signup failed", spiceException);
                        then.run();
                    }

                    @Override
                    public void onRequestSuccess(ProductSignup.Body body) {
                        Log.d(TAG, "Product signup: " + body);
                        then.run();
                    }
                });
    }

    /**
     * The Play order id from the purchase data handed back by InvisiblePurchaseActivity, or null
     * when there is none.
     */
    static String getOrderId(Intent data) {
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        if (purchaseData == null) {
            return null;
        }
        try {
            return new JSONObject(purchaseData).optString("orderId", null);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to read the purchase data", e);
            return null;
        }
    }

    void showPurchaseErrorDialog(int errorCode) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_purchase_error);

        TextView errorCodeText = (TextView) dialog.findViewById(R.id.txt_error_code);
        errorCodeText.setText(getString(R.string.txt_error_code, errorCode));

        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Plain views, one inflated layout per page.
     */
    final class UpgradePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGE_LAYOUTS.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = getLayoutInflater().inflate(PAGE_LAYOUTS[position], container, false);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
