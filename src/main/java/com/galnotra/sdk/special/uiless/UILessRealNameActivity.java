/*
 * Collects identity details in a dialog form: name, ID number, birth date, sex, place and date of
 * issue, plus email and phone when a feature flag is on. It submits them through service 14. Text
 * watchers on the name and ID number fields enable Next only while both are non-empty, and picking
 * a birth date can also enable it. The two date fields are filled from a picker in day-month-year
 * form, and submitForm reverses them to year-month-day before sending. Results arrive at
 * submitListener, which is registered only while the dialog is resumed: a failure shows an error
 * dialog and a success closes the form.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.RealNameSubmitter;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.FeatureType;
import com.galnotra.sdk.RealNameResultListener;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.DialogFactory;

import i.b.a.g.TimePickerBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class UILessRealNameActivity extends BaseDialogActivity implements View.OnClickListener {

    public EditText realNameInput;
    public EditText idNumberInput;
    public TextView birthDateView;
    public EditText idPlaceInput;
    public TextView idDateView;
    public EditText emailInput;
    public EditText phoneInput;
    public TextView noticeView;
    public Button nextButton;

    public View backButton;

    /**
     * The selected spinner position as a string, so the second entry gives "1"; it stays null
     * until the spinner reports a selection.
     */
    public String sexCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int orientation = getResources().getConfiguration().orientation;
        // Only landscape and portrait have a layout here, and the same value is passed to
        // applyOrientation.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_realname_landscape);
            applyOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_realname_portrait);
            applyOrientation(Configuration.ORIENTATION_PORTRAIT);
        }
        backButton = findViewById(R.id.iv_abroad_account_back);
        realNameInput = (EditText) findViewById(R.id.et_abroad_set_real_name);
        idNumberInput = (EditText) findViewById(R.id.et_abroad_set_id_number);
        birthDateView = (TextView) findViewById(R.id.tv_abroad_set_birth_date);
        Spinner sexSpinner = (Spinner) findViewById(R.id.et_abroad_set_sex);
        idPlaceInput = (EditText) findViewById(R.id.et_abroad_set_id_number_place);
        idDateView = (TextView) findViewById(R.id.tv_abroad_set_id_number_date);
        LinearLayout phoneView = (LinearLayout) findViewById(R.id.ll_abroad_set_phone);
        LinearLayout emailView = (LinearLayout) findViewById(R.id.ll_abroad_set_email);
        emailInput = (EditText) findViewById(R.id.et_abroad_set_email);
        phoneInput = (EditText) findViewById(R.id.et_abroad_set_phone);

        noticeView = (TextView) findViewById(R.id.tv_abroad_set_notice);
        nextButton = (Button) findViewById(R.id.bt_abroad_set_next);

        // Each clickable view gets its own SingleClickListener wrapping this activity; onClick
        // then tells the views apart by reference.
        backButton.setOnClickListener(new SingleClickListener(this));
        birthDateView.setOnClickListener(new SingleClickListener(this));
        idDateView.setOnClickListener(new SingleClickListener(this));
        nextButton.setOnClickListener(new SingleClickListener(this));

        // The entry order in this string-array resource fixes which sexCode each option sends.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.lilith_sdk_new_real_name_sex, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sexSpinner.setAdapter(adapter);
        sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sexCode = position + "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        idNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher also checks the other field, so clearing either one disables Next
                // again.
                if (!s.toString().isEmpty() && !TextUtils.isEmpty(realNameInput.getText().toString())) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });

        realNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the ID number watcher with the two fields swapped.
                if (!s.toString().isEmpty() && !TextUtils.isEmpty(idNumberInput.getText().toString())) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });

        // Email and phone rows are hidden unless the flag is on; submitForm checks the same flag,
        // so hidden fields are sent as empty strings.
        if (!LoginStrategyFactory.getInstance().isEnabled(FeatureType.TYPE_IS_VIETNAM_PB)) {
            emailView.setVisibility(View.GONE);
            phoneView.setVisibility(View.GONE);
        }

        initContext(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so submit results are only handled while the
        // form is in front.
        registerCallback(submitListener, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterCallback(submitListener);
    }

    @Override
    public boolean isCancelableOnBack() {
        return true;
    }

    @Override
    public boolean isCancelableOnTouchOutside() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == birthDateView) {
            showDatePicker(new DateSelectListener() {
                @Override
                public void onDateSelected(Date date) {
                    // This format must match submitForm, which splits on "-" and expects the day
                    // first and the year last.
                    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                    String dateStr = formatter.format(date);
                    birthDateView.setText(dateStr);
                    birthDateView.setTextColor(getResources().getColor(R.color.lilith_sdk_font_content_black));

                    // Picking a birth date can only enable Next, never disable it, and the birth
                    // date itself is not part of the enable rule.
                    if (!TextUtils.isEmpty(realNameInput.getText().toString()) && !TextUtils.isEmpty(idNumberInput.getText().toString())) {
                        nextButton.setEnabled(true);
                    }
                }
            });
        } else if (v == idDateView) {
            showDatePicker(new DateSelectListener() {
                @Override
                public void onDateSelected(Date date) {
                    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                    String dateStr = formatter.format(date);
                    // The issue date never changes the state of Next.
                    idDateView.setText(dateStr);
                    idDateView.setTextColor(getResources().getColor(R.color.lilith_sdk_font_content_black));
                }
            });
        } else if (v == nextButton) {
            submitForm();
        } else if (v == backButton) {
            finish();
        }
    }

    public final RealNameResultListener submitListener = new RealNameResultListener() {
        @Override
        public void onFail(int regionCode, int result, Map<String, String> resultMap) {
            // The result code picks the error shown; the form stays open so the user can correct
            // it.
            DialogFactory.showError(UILessRealNameActivity.this, result);
        }

        @Override
        public void onSuccess(int regionCode, int result, Map<String, String> resultMap) {
            finish();
        }
    };

    private void showDatePicker(final DateSelectListener listener) {
        // Closes any soft keyboard left open by a text field before the picker appears.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

        // The picker's selection is passed straight on to the caller's listener.
        TimePickerBuilder picker = new TimePickerBuilder(this, new i.b.a.i.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                listener.onDateSelected(date);
            }
        });
        picker.setCancelText(getResources().getString(R.string.lilith_sdk_new_real_name_cancel));
        picker.setSubmitText(getResources().getString(R.string.lilith_sdk_new_real_name_submit));
        picker.setLabel("", "", "", "", "", "");

        picker.build().show();
    }

    /**
     * Lets each date field supply its own handling for the date the picker returns.
     */
    public interface DateSelectListener {
        void onDateSelected(Date date);
    }

    /**
     * Validates the fields, reorders both dates, and hands everything to the real name service;
     * any failure along the way shows the notice and sends nothing.
     */
    private void submitForm() {
        try {
            String realNameStr = realNameInput.getText().toString();
            String idNumberStr = idNumberInput.getText().toString();
            String birthDateStr = birthDateView.getText().toString();
            String idPlaceStr = idPlaceInput.getText().toString();
            String idDateStr = idDateView.getText().toString();

            String emailStr = "";
            String phoneStr = "";
            if (LoginStrategyFactory.getInstance().isEnabled(FeatureType.TYPE_IS_VIETNAM_PB)) {
                emailStr = emailInput.getText().toString();
                phoneStr = phoneInput.getText().toString();
                // Email and phone are checked only when non-empty: email must contain '@' and
                // phone must be numeric, while empty values pass and are sent as "".
                if ((!TextUtils.isEmpty(emailStr) && !emailStr.contains("@")) ||
                        (!TextUtils.isEmpty(phoneStr) && !ParamsUtils.isNumeric(phoneStr))) {
                    noticeView.setVisibility(View.VISIBLE);
                    return;
                }
            }
            // Reverses the day-month-year text, so "25-12-1990" splits into ["25","12","1990"] and
            // becomes "19901225"; text with fewer than two dashes throws here and is caught below.
            String[] birthdayDivider = birthDateStr.split("-");
            String birthdayStr = birthdayDivider[2] + birthdayDivider[1] + birthdayDivider[0];
            // The issue date is reordered the same way, so it must also have been picked before
            // submitting.
            String[] idNumberDivider = idDateStr.split("-");
            String idNumberDateStr = idNumberDivider[2] + idNumberDivider[1] + idNumberDivider[0];

            // The ID number must be numeric with 9 or 12 digits
            if (!ParamsUtils.isNumeric(idNumberStr) || (idNumberStr.length() != 9 && idNumberStr.length() != 12)) {
                noticeView.setVisibility(View.VISIBLE);
                return;
            }
            // Clears a notice left over from an earlier failed attempt.
            noticeView.setVisibility(View.GONE);

            // Service id 14 is the real name submitter
            RealNameSubmitter realNameSubmitter = (RealNameSubmitter)SDKRuntime.getInstance().getHandler(14);
            // Arguments go in this order: name, birthday, ID number, sex code, place, issue date,
            // email, phone.
            realNameSubmitter.submit(realNameStr, birthdayStr, idNumberStr, sexCode, idPlaceStr, idNumberDateStr,emailStr,phoneStr);
        } catch (Exception e) {
            // Any exception, including a date that was never picked, shows the same notice as a
            // validation failure.
            noticeView.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }
}
