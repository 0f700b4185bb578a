/*
 * Runs one purchase in a transparent activity and reports the outcome by broadcast. onCreate picks
 * the first PayType in PAY_TYPES for which createPayStrategy returns non-null. It copies the
 * purchase extras from the intent into payParams, shows a loading dialog, notifies every reporter
 * and starts the strategy. The strategy calls back onPaySuccess or onPayFailed. Each of these
 * notifies reporters, closes the dialog and calls sendPayResultBroadcast, which sends the result
 * and finishes. Without an intent or a strategy, failure is broadcast at once with code -5.
 */
package com.galnotra.sdk.abroad.activity;

import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.BaseReportHandler;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

@NotifyLifeCycle
public class PayActivity extends BaseActivity implements BasePayStrategy.PayListener {

    /**
     * Order matters: onCreate stops at the first type that yields a strategy, so earlier entries
     * win.
     */
    public static final PayType PAY_TYPES[] = new PayType[] {
            PayType.TYPE_GOOGLE,
            PayType.TYPE_PLAY_PHONE,
            PayType.TYPE_MY_CARD,
            PayType.TYPE_HUAWEI_ABROAD,
            PayType.TYPE_SAMSUNG
    };

    public static final int PAY_REQUEST_CODE = 1000;
    public final String tag = "PayActivity";
    public BasePayStrategy payStrategy;
    /**
     * Filled from the intent in onCreate; sendPayResultBroadcast later reads "pay_item_id" from it
     * for the broadcast.
     */
    public final Map<String, String> payParams = new HashMap<>();
    public LoadingDialog loadingDialog;


    @Override
    public void onPaySuccess(int state, Map<String, String> bundle, BasePayStrategy payStrategy) {
        LLog.d(tag, "Pay success...info >> " + bundle);
        for (BaseReportHandler reporter : SDKRuntime.getInstance().getReporters()) {
            reporter.reportPaySuccess();
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        sendPayResultBroadcast(true, 0, payStrategy, bundle);
    }

    @Override
    public void onPayFailed(int errorCode, Map<String, String> bundle, BasePayStrategy payStrategy) {
        LLog.re("Pay failed", "errorCode = " + errorCode);
        for (BaseReportHandler reporter : SDKRuntime.getInstance().getReporters()) {
            reporter.reportPayFailed();
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        sendPayResultBroadcast(false, errorCode, payStrategy, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTransparentWindow(true);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // 找到对应的支付策略
            for (PayType sdkType  : PAY_TYPES) {
                payStrategy = LoginStrategyFactory.getInstance().createPayStrategy(this, sdkType, this);
                if (payStrategy != null) break;
            }

            if (payStrategy != null) {
                // The item type defaults to 1 and is read from the intent only for the Google
                // strategy. For Google, 1 becomes "inapp" and 2 becomes "subs". Any other value,
                // such as 3, adds no "pay_item_type" entry, although the raw number still reaches
                // setSkuItemType.
                int skuItemType = 1;
                if (intent.hasExtra("pay_item_type")
                        && payStrategy.getType() == PayType.TYPE_GOOGLE) {
                    skuItemType = intent.getIntExtra("pay_item_type", 1);
                }

                if (payStrategy.getType() == PayType.TYPE_GOOGLE) {
                    if (skuItemType == 1) { // inapp
                        payParams.put("pay_item_type", "inapp");
                    } else if (skuItemType == 2) { // subscription
                        payParams.put("pay_item_type", "subs");
                    }
                }

                if (intent.hasExtra("pay_item_id")) {
                    payParams.put("pay_item_id",
                            intent.getStringExtra("pay_item_id"));
                }
                // Read as an int with default 0 and stored as its decimal string, so 99 becomes
                // "99"; the result map is parsed back with the same key.
                if (intent.hasExtra("pay_value")) {
                    payParams.put("pay_value",
                            intent.getIntExtra("pay_value", 0) + "");

                }
                if (intent.hasExtra("pay_name")) {
                    payParams.put("pay_name",
                            intent.getStringExtra("pay_name"));
                }
                if (intent.hasExtra("pay_desc")) {
                    payParams.put("pay_desc",
                            intent.getStringExtra("pay_desc"));
                }
                if (intent.hasExtra("context")) {
                    payParams.put("context",
                            intent.getStringExtra("context"));
                }

                // Any earlier dialog is closed before the field is replaced.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                loadingDialog = new LoadingDialog(this, true)
                        .setMessage(R.string.lilith_sdk_abroad_connecting);
                loadingDialog.show();

                for (BaseReportHandler reporter : SDKRuntime.getInstance().getReporters()) {
                    reporter.reportPrePay();
                }
                // The sku type must be set before setInitInfo(...).pay() starts the flow.
                payStrategy.setSkuItemType(skuItemType);
                payStrategy.setInitInfo(payParams).pay();
                return;
            }
        }
        // Reached when the intent is null or no PayType produced a strategy; the broadcast also
        // finishes the activity.
        sendPayResultBroadcast(false, -5, null, null);
    }

    /**
     * Parses "pay_value" and "pay_item_quantity" from the strategy's result map, defaulting to 0
     * and 1. A missing key, a null map or a non-numeric value such as "1.5" (which raises
     * NumberFormatException) leaves the default. The item id comes from payParams, not from the
     * result. With a null strategy the pay type is TYPE_NONE. The method ends with finish, so
     * every call closes the activity.
     */
    private void sendPayResultBroadcast(boolean success, int errCode,
                                        BasePayStrategy payStrategy, Map<String, String> result) {
        int returnAmount = 0;
        int returnItemQuantity = 1;
        if (result != null) {
            if (result.containsKey("pay_value")) {
                try {
                    returnAmount = Integer.parseInt(result.get("pay_value"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (result.containsKey("pay_item_quantity")) {
                try {
                    returnItemQuantity = Integer.parseInt(result.get("pay_item_quantity"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        PayType payType = payStrategy == null ? PayType.TYPE_NONE : payStrategy.getType();

        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));

        intent.putExtra("type", 5);
        intent.putExtra("success", success);
        intent.putExtra("price", returnAmount);
        intent.putExtra("item_id", payParams.get("pay_item_id"));
        intent.putExtra("pay_type", payType);
        intent.putExtra("", errCode);
        intent.putExtra("quantity", returnItemQuantity);
                sendBroadcast(intent);
        finish();
    }

}
