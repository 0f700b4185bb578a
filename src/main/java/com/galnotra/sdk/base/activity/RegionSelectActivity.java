/*
 * Shows every region from the phone-code list in a dialog and returns the tapped region's dial
 * code to the caller. The adapter reads the PhoneCodeRegistry loaded in onCreate. onItemClick puts
 * the code under RESULT_PHONE_CODE_EXTRA with RESULT_OK, then finishes.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galnotra.sdk.PhoneCodeRegistry;
import com.galnotra.sdk.R;

import java.util.Locale;

public class RegionSelectActivity extends BaseDialogActivity implements AdapterView.OnItemClickListener {
    public static final String RESULT_PHONE_CODE_EXTRA = "ATTR_RESULT_PHONE_CODE";
    public PhoneCodeRegistry regionList;
    public ListView regionListView;

    /**
     * Treats a null registry as an empty list. Rows are recycled with a RegionViewHolder kept in
     * the view tag, so the child lookups run only when a row is first inflated.
     */
    public class RegionAdapter extends BaseAdapter {
        public RegionAdapter() {
        }

        @Override // android.widget.Adapter
        public int getCount() {
            return RegionSelectActivity.this.regionList == null ? 0 : RegionSelectActivity.this.regionList.size();
        }

        @Override // android.widget.Adapter
        public Object getItem(int position) {
            return RegionSelectActivity.this.regionList == null ? null : RegionSelectActivity.this.regionList.get(position);
        }

        @Override // android.widget.Adapter
        public long getItemId(int position) {
            return position;
        }

        /**
         * Region name and code come straight from the registry entry, with the code shown after a
         * plus sign, so 1 displays as +1.
         */
        @Override // android.widget.Adapter
        public View getView(int position, View view, ViewGroup viewGroup) {
            View itemView;
            RegionViewHolder regionViewHolder;
            if (view == null) {
                itemView = getLayoutInflater().inflate(R.layout.lilith_sdk_region_select_item, null);
                regionViewHolder = new RegionViewHolder();
                regionViewHolder.regionNameView = (TextView) itemView.findViewById(R.id.region_name);
                regionViewHolder.phoneCodeView = (TextView) itemView.findViewById(R.id.phone_code);
                itemView.setTag(regionViewHolder);
            } else {
                itemView = view;
                regionViewHolder = (RegionViewHolder) view.getTag();
            }
            PhoneCodeRegistry.Region region = (PhoneCodeRegistry.Region) getItem(position);
            if (region != null) {
                regionViewHolder.regionNameView.setText(region.regionName);
                regionViewHolder.phoneCodeView.setText(String.format(Locale.US, "+%d", Integer.valueOf(region.phoneCode)));
            }
            return itemView;
        }
    }

    public static class RegionViewHolder {
        public TextView regionNameView;
        public TextView phoneCodeView;
    }

    @Override // com.galnotra.sdk.base.activity.BaseDialogActivity, com.galnotra.sdk.base.BaseActivity, android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setDialogTitle(R.string.lilith_sdk_region_select_title);
        // The registry is loaded before the list view gets its adapter, so the adapter sees the
        // data on the first layout.
        this.regionList = PhoneCodeRegistry.load(this, R.raw.lilith_sdk_phone_code_list);
        setContentView(R.layout.lilith_sdk_region_select_layout);
        this.regionListView = (ListView) findViewById(R.id.list);
        this.regionListView.setAdapter(new RegionAdapter());
        this.regionListView.setOnItemClickListener(this);
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent;
        // Any tap finishes the dialog. A position outside the list or a null region finishes
        // without setting a result, which PhoneAssociateActivity ignores because it accepts only
        // RESULT_OK.
        if (this.regionList != null && position < this.regionList.size()) {
            PhoneCodeRegistry.Region region = this.regionList.get(position);
            if (region != null) {
                intent = new Intent();
                intent.putExtra(RESULT_PHONE_CODE_EXTRA, region.phoneCode);
                setResult(RESULT_OK, intent);
            }
        }
        finish();
    }
}
