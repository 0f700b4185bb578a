package com.galnotra.sdk;

import android.widget.CompoundButton;

/** The "I agree to the terms" box of a login screen. */
public interface ProtocolCheckView {

    void setProtocolActivityScale(float scale);

    boolean getChecked();

    void setChecked(boolean checked);

    void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener);
}
