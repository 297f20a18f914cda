/*
 * Shows the post-purchase layout as a dialog with no title bar and an OK button that closes it.
 * onCreateDialog removes the window title, onCreateView inflates the layout, and the button's
 * listener dismisses the fragment, which removes the dialog too.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.renvivex.sports.draftkit.R;

public class PostPurchaseDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.dialog_post_purchase, container);

        parent.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostPurchaseDialogFragment.this.dismiss();
            }
        });

        return parent;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The window feature has to be requested before any content is set, which is why it is
        // done here rather than in onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

}
