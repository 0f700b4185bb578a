/*
 * After each edit of the identify screen's name field, re-checks the whole text with
 * InputValidator and hides the notice, so an earlier error message disappears as soon as the
 * player types.
 */
package com.galnotra.sdk;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.galnotra.sdk.base.activity.UILessDomesticIdentifyActivity;

/** Marks the real-name screen's name valid or not as it is typed, and clears the notice. */
public class NameTextWatcher implements TextWatcher {
    private final UILessDomesticIdentifyActivity activity;

    public NameTextWatcher(UILessDomesticIdentifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The full current text is validated, not just the change, so pasting or deleting gives
        // the same result as typing.
        UILessDomesticIdentifyActivity.getNameText(activity).setContentValid(InputValidator.isValidName(s.toString()));
        UILessDomesticIdentifyActivity.getNoticeText(activity).setVisibility(View.INVISIBLE);
    }
}
