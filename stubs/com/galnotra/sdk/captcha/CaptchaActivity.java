/*
 * Stand-in for Tencent's captcha page, which this build does not carry. It asks nothing: it
 * answers at once with a new ticket and randstr, as the page does when the player passes.
 */
package com.galnotra.sdk.captcha;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class CaptchaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("ticket", UUID.randomUUID().toString());
        result.putExtra("randstr", UUID.randomUUID().toString().substring(0, 8));
        setResult(RESULT_OK, result);
        finish();
    }
}
