/*
 * Shows a progress dialog with a message while work runs. newInstance stores the message in the
 * arguments so that it is restored along with the fragment, and a null message shows dk__sending.
 */
package support.core.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.resources.values.Strings;

/** "Sending…", while a request runs; a message of null shows the default one. */
public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        // Back presses and taps outside the dialog cannot close it, so whoever shows it must
        // dismiss it when the work ends.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("message");
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(message != null ? message : getString(Strings.dk__sending));
        return dialog;
    }
}
