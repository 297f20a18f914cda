/*
 * Shows a small input dialog for one value tied to a list position and reports the accepted text
 * over EventBus as an Event.UpdateValueStatEvent, not as a return value. Callers build it through
 * newInstance, which stores the position, a starting value and the infinity flag in the fragment
 * arguments. The OK handler reads the position and flag back from those arguments. onCreateDialog
 * inflates the layout and keeps the EditText in a field, and onCreateView then focuses that field
 * and asks for the soft keyboard.
 */
package com.renvivex.sports.draftkit.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.renvivex.sports.draftkit.Constants;
import com.renvivex.sports.draftkit.Event;
import com.renvivex.sports.draftkit.R;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class SetValueDialog extends DialogFragment {

    /**
     * The arguments go into a Bundle rather than into fields so that they survive the framework
     * recreating the fragment, and the handler reads them back with getArguments().
     */
    public static SetValueDialog newInstance(int position, String value, boolean infinityAllowed){
        SetValueDialog dialog = new SetValueDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_VALUE, value);
        args.putBoolean(ARG_INFINITY_ALLOWED, infinityAllowed);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Assigned in onCreateDialog and read later by onCreateView and by the OK handler, so both of
     * them depend on the dialog having been built first.
     */
    EditText value;
    static final String ARG_INFINITY_ALLOWED = "arg_infinity_allowed";
    static final String ARG_POSITION = "arg_position";
    static final String ARG_VALUE = "arg_value";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Log.d(Constants.TAG, "SetValueDialog.onCreateDialog...");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dialog_set_value, null);
        value = (EditText)view.findViewById(R.id.value);
        builder.setView(view)
               // Add action buttons
               .setTitle(R.string.enter_value)
               .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       SetValueDialog.this.getDialog().cancel();
                   }
               })
               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {

                       double val = 0.0;
                       boolean handledAsInfinity = false;

                       // The infinity token is accepted only when the caller allowed it. It is
                       // compared after trimming and posted as the trimmed text, unchanged, and
                       // handledAsInfinity stops the numeric branch below from also posting.
                       if (Constants.USER_INPUT_INFINITY.equals(value.getText().toString().trim()) && getArguments().getBoolean(ARG_INFINITY_ALLOWED, false)) {
                           handledAsInfinity = true;
                           EventBus.getDefault().post(new Event.UpdateValueStatEvent(getArguments().getInt(ARG_POSITION), value.getText().toString().trim()));
                           SetValueDialog.this.getDialog().dismiss();
                       }

                       boolean isDouble = true;
                       if (!handledAsInfinity) {
                           try {
                               // Any text that Double.parseDouble rejects, including an empty
                               // field, clears isDouble, so the user gets the error toast and no
                               // event is posted.
                               val = Double.parseDouble(value.getText().toString());
                           } catch (NumberFormatException e) {
                               isDouble = false;
                           }
                           if (isDouble) {
                               // Formatting uses the default locale with grouping turned off. For
                               // example, 1234.0 is posted as "1234" and 1234.5 as "1234.5". By
                               // default at most three fraction digits are kept, so 1.23456
                               // becomes "1.235".
                               NumberFormat nf = DecimalFormat.getInstance();
                               nf.setGroupingUsed(false);
                               ((DecimalFormat) nf).setDecimalSeparatorAlwaysShown(false);
                               String str = nf.format(val);
                               EventBus.getDefault().post(new Event.UpdateValueStatEvent(getArguments().getInt(ARG_POSITION), str));
                           } else {
                               Toast.makeText(getActivity(), R.string.invalid_value, Toast.LENGTH_SHORT).show();
                           }
                           // The dialog is dismissed for both valid and invalid input, so a bad
                           // entry closes it after the toast.
                           SetValueDialog.this.getDialog().dismiss();
                       }
                   }
               });
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // DialogFragment creates its dialog before calling onCreateView, which is why value and
        // getDialog() are already set here. Forcing the soft input visible opens the keyboard on
        // the focused field.
        value.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
