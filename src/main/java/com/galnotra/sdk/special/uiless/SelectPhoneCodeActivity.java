package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.PhoneCodeRegistry;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;

import java.util.Locale;

public class SelectPhoneCodeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String TAG = "SelectPhoneCodeActivity";

    public static final String ATTR_RESULT_PHONE_COUNTRY = "ATTR_RESULT_PHONE_COUNTRY";
    public static final String ATTR_RESULT_PHONE_CODE = "ATTR_RESULT_PHONE_CODE";

    public RelativeLayout backLayout;
    public ListView listView;
    public PhoneCodeRegistry phoneCodes;

    public static class ViewHolder {
        public TextView regionName;
        public TextView phoneCode;
    }

    public static PhoneCodeRegistry getPhoneCodes(SelectPhoneCodeActivity activity) {
        return activity.phoneCodes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneCodes = PhoneCodeRegistry.load(this, R.raw.lilith_sdk_phone_code_list);

        setContentView(R.layout.lilith_sdk_region_select_layout);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(new PhoneCodeAdapter());
        listView.setOnItemClickListener(this);

        backLayout = (RelativeLayout) findViewById(R.id.rl_back);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    public class PhoneCodeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (getPhoneCodes(SelectPhoneCodeActivity.this) == null) ? 0 : getPhoneCodes(SelectPhoneCodeActivity.this).size();
        }

        @Override
        public Object getItem(int position) {
            return (getPhoneCodes(SelectPhoneCodeActivity.this) == null) ? null : getPhoneCodes(SelectPhoneCodeActivity.this).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.lilith_sdk_region_select_item, null);
                holder = new ViewHolder();

                holder.regionName = (TextView) convertView
                        .findViewById(R.id.region_name);
                holder.phoneCode = (TextView) convertView
                        .findViewById(R.id.phone_code);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PhoneCodeRegistry.PhoneCodeEntry entry = (PhoneCodeRegistry.PhoneCodeEntry) getItem(position);
            if (entry != null) {
                holder.regionName.setText(entry.name);
                holder.phoneCode.setText(String.format(Locale.US, "+%d", entry.code));
            }

            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        if (phoneCodes != null && position < phoneCodes.size()) {

            PhoneCodeRegistry.PhoneCodeEntry entry = phoneCodes.get(position);
            if (entry != null) {
                Intent data = new Intent();
                data.putExtra(ATTR_RESULT_PHONE_CODE, entry.code);
                data.putExtra(ATTR_RESULT_PHONE_COUNTRY, entry.country);

                setResult(RESULT_OK, data);
            }
        }
        finish();

    }

}
