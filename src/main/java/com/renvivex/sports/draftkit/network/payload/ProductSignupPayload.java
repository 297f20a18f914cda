/*
 * Builds the JSON body for a product signup request, starting with a fixed "mpid" entry. Callers
 * then set a referral code and an optional invoice on the same object. toString returns the JSON
 * text of whatever has been set so far. JSON errors are logged and do not reach the caller.
 */
package com.renvivex.sports.draftkit.network.payload;

import android.util.Log;

import com.renvivex.sports.draftkit.model.ProductSignup;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductSignupPayload {
    private static final String TAG = ProductSignup.class.getSimpleName();

    public enum RefCode {
        PAID, COMMISSIONER
    }

    private final String KEY_INVOICE = "invoice";
    private final String KEY_REFCODE = "refcode";

    private JSONObject jsonPayload = new JSONObject();

    public ProductSignupPayload() {
        try {
            jsonPayload.put("mpid", "23712");
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Each call overwrites the previous "refcode" value. refCode must not be null, because
     * switching on a null enum throws NullPointerException.
     */
    public void setRefCode(RefCode refCode) {
        try {
            switch(refCode) {
                case PAID:
                    jsonPayload.put(KEY_REFCODE, "Android-paid");
                    break;
                case COMMISSIONER:
                    jsonPayload.put(KEY_REFCODE, "Android-commissioner");
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * A null invoice removes any earlier "invoice" entry instead of storing null, so the key is
     * left out of the body.
     */
    public void setInvoice(String invoice) {
        try {
            if(invoice == null) {
                if(jsonPayload.has(KEY_INVOICE))
                    jsonPayload.remove(KEY_INVOICE);
            } else {
                jsonPayload.put(KEY_INVOICE, invoice);
            }
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
    }

    @Override
    public String toString() {
        return jsonPayload.toString();
    }
}
