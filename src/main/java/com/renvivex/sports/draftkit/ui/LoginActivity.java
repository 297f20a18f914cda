package com.renvivex.sports.draftkit.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.R;
import com.renvivex.sports.draftkit.Util;
import com.renvivex.sports.draftkit.analytics.OmnitureTrackingUtil;
import com.renvivex.sports.draftkit.app.DraftKitApplication;
import com.renvivex.sports.draftkit.model.Login;
import com.renvivex.sports.draftkit.network.CbsSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Sign-in screen. The login is saved before RESULT_OK is returned, because the callers read it
 * back with Util.getLogin. Opened after a purchase (extra show_post_purchase_dialog), it shows the
 * post-purchase dialog, and the login that follows is marked as purchased.
 */
public class LoginActivity extends RoboSpiceActivity {
    static final String EXTRA_SHOW_POST_PURCHASE_DIALOG = "show_post_purchase_dialog";

    EditText userIdText;
    EditText passwordText;
    boolean afterPurchase;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login);

        userIdText = (EditText) findViewById(R.id.userid);
        passwordText = (EditText) findViewById(R.id.password);
        findViewById(R.id.sign_in_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        afterPurchase = getIntent().getBooleanExtra(EXTRA_SHOW_POST_PURCHASE_DIALOG, false);
        // On recreation the FragmentManager restores the dialog itself.
        if (afterPurchase && savedInstanceState == null) {
            new PostPurchaseDialogFragment().show(getFragmentManager(), "post_purchase_dialog");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        OmnitureTrackingUtil.trackStateLogin(this);
    }

    void signIn() {
        String userId = userIdText.getText().toString();
        // An empty user id is refused before any request is made.
        if (TextUtils.isEmpty(userId)) {
            Toast.makeText(this, R.string.please_enter_a_user_id, Toast.LENGTH_SHORT).show();
            return;
        }
        Util.dismissKeyboard(this, passwordText);

        // No cache key: the login, with its access token, is not written to the request cache.
        getSecureSpiceManager().execute(new CbsSpiceRequest.LoginSpiceRequest(userId, passwordText.getText().toString()),
                new LoginRequestListener());
    }

    void onLogin(Login login) {
        if (login.isCommissioner()) {
            DraftKitApplication.getInstance().getKochava().event(Constants.KOCHAVA_EVENT_COMISSIONER_LOGIN_SUCCESS,
                    Constants.KOCHAVA_DEFAULT_EVENT_DATA);
            OmnitureTrackingUtil.trackActionCommissionerLoginSuccess(login);
        }

        if (afterPurchase) {
            // The purchase was known before this screen opened, so it now belongs to this login. The
            // extra carries no Play order id, so the signup goes without an invoice.
            UpgradeActivity.recordPurchase(this, login, null, new Runnable() {
                @Override
                public void run() {
                    finishLogin();
                }
            });
        } else {
            Util.saveLogin(this, login);
            finishLogin();
        }
    }

    void finishLogin() {
        // After a purchase nobody waits for this result (the splash has finished itself), so the
        // app goes on as the splash does for a signed-in user.
        if (afterPurchase) {
            Intent intent = new Intent(this, DraftKitActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        setResult(RESULT_OK);
        finish();
    }

    final class LoginRequestListener implements RequestListener<Login> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Util.displayNetworkErrorMessage(LoginActivity.this, spiceException);
        }

        @Override
        public void onRequestSuccess(Login login) {
            // Nothing is saved unless the login carries an access token.
            if (login == null) {
                Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(login.getAccessToken())) {
                Toast.makeText(LoginActivity.this, R.string.invalid_user_id_password, Toast.LENGTH_SHORT).show();
            } else {
                onLogin(login);
            }
        }
    }
}
