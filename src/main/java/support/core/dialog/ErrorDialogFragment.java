/*
 * Builds an alert dialog with one OK button, which only dismisses it. The message travels in the
 * fragment's arguments under "message", so it comes back when the fragment is recreated. A null
 * message falls back to the dk__error_submit string.
 */
package support.core.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.resources.values.Strings;

/** Tells the player that a request failed; a message of null shows the default one. */
public class ErrorDialogFragment extends DialogFragment {

    public static ErrorDialogFragment newInstance(String message) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on the arguments that newInstance sets.
        String message = getArguments().getString("message");
        return new AlertDialog.Builder(getActivity())
                .setMessage(message != null ? message : getString(Strings.dk__error_submit))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
