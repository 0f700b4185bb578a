package com.galnotra.sdk;

import android.text.SpannableStringBuilder;

/** Builds a text of styled pieces: append(text, span, flags). */
public class SpannableTextBuilder extends SpannableStringBuilder {
}
