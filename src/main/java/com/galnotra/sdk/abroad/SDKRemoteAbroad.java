/*
 * Implements the SDKRemoteBase operations for this build. Each call either validates its arguments
 * and hands the work to a service looked up by number from SDKRuntime, or reports a result
 * directly when that service is absent. Login, friends and permission checks use service 4,
 * purchases use service 1, and connection state and sign-out use service 6. Friend-request paging
 * runs on the short-task executor through RequestsQueryTask, which reports back via the static
 * notify helpers. A RemoteException thrown by a caller's callback is printed and dropped.
 */
package com.galnotra.sdk.abroad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.galnotra.sdk.RemoteCallback;
import com.galnotra.sdk.ResultCallback;
import com.galnotra.sdk.SDKRemoteBase;
import com.galnotra.sdk.ServiceInvoker;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.constant.LoginType;

public class SDKRemoteAbroad extends SDKRemoteBase {

    public static final String QQ_LOGIN_STRATEGY_TAG = "QQLoginStrategy";

    public SDKRemoteAbroad(Context ctx) {
        super(ctx);
    }

    // Entry points used by the friend request task classes to report their result.
    public static void notifyNotLoggedIn(SDKRemoteAbroad abroad, ResultCallback callback, boolean success, int errCode, String msg, Bundle extra) {
        // All five helpers pass every argument to notifyResult unchanged. The names only mark
        // which case the calling task hit, so the success flag and the code come from the caller.
        abroad.notifyResult(callback, success, errCode, msg, extra);
    }

    public static void notifyUnknownError(SDKRemoteAbroad abroad, ResultCallback callback, boolean success, int errCode, String msg, Bundle extra) {
        abroad.notifyResult(callback, success, errCode, msg, extra);
    }

    public static void notifyServerError(SDKRemoteAbroad abroad, ResultCallback callback, boolean success, int errCode, String msg, Bundle extra) {
        abroad.notifyResult(callback, success, errCode, msg, extra);
    }

    public static void notifySuccess(SDKRemoteAbroad abroad, ResultCallback callback, boolean success, int errCode, String msg, Bundle extra) {
        abroad.notifyResult(callback, success, errCode, msg, extra);
    }

    public static void notifyNetworkError(SDKRemoteAbroad abroad, ResultCallback callback, boolean success, int errCode, String msg, Bundle extra) {
        abroad.notifyResult(callback, success, errCode, msg, extra);
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public void loginWithType(Bundle loginInfo, final ResultCallback callback) throws RemoteException {
        // A null bundle, a missing key or a null value all leave type null, and the call ends with
        // code 3.
        LoginType type = null;
        if(loginInfo != null && loginInfo.containsKey("LoginType")) {
            type = (LoginType) loginInfo.getSerializable("LoginType");
        }

        if(type == null) {
            if(callback != null)
                callback.onResult(false, 3, null);

            return;
        }

        switch (type) {
            // Only this login type is handled. The service's asynchronous result is relayed
            // unchanged, and a RemoteException from the caller's callback is printed rather than
            // thrown back into the service.
            case TYPE_FACEBOOK_LOGIN: {
                ServiceInvoker invoker = SDKRuntime.getInstance().getService(4);
                if (invoker != null) {
                    invoker.invoke("acquireThirdPartyInfo", new RemoteCallback() {
                        @Override
                        public void onCallback(boolean result, int errCode, Bundle extra) {
                            if(callback != null) {
                                try {
                                    callback.onResult(result, errCode, extra);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } else {
                    // When no service is registered under 4 the result is code -1, unlike the code
                    // 3 used for unsupported types.
                    if(callback != null)
                        callback.onResult(false, -1, null);
                }
            }
                break;
            default:
                if(callback != null)
                    callback.onResult(false, 3, null);

                break;

        }
    }

    @Override
    public void queryItems(final String skuType, final String[] productIds, final ResultCallback callback) {
        // An empty or null skuType is rejected with code 3, as is a product list with 0 or more
        // than 20 entries, before any thread hop. For example, 20 ids pass and 21 fail.
        if(TextUtils.isEmpty(skuType)) {
            notifyResult(callback, false, 3, "skuType parameter is null", null);
            return;
        }

        if(productIds == null || productIds.length <= 0 || productIds.length > 20) {
            notifyResult(callback, false, 3, "productId parameter is null or over 20 ", null);
            return;
        }

        // The service call runs on the sub-thread handler, so queryItems returns before the query
        // starts. The callback is passed straight to the service, which reports the result.
        SDKRuntime.getInstance().getThreadManager().getSubThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                ServiceInvoker invoker = SDKRuntime.getInstance().getService(1);
                if (invoker != null) {
                    invoker.invoke("queryItems", skuType, productIds, callback);
                }
            }
        });
    }

    @Override
    public void consumePurchased(String[] id, String[] signatures) {
        ServiceInvoker invoker = SDKRuntime.getInstance().getService(1);
        if(invoker != null) {
            invoker.invoke("consumePurchased", id, signatures);
        }
    }

    @Override
    public boolean hasFacebookPermission(String permission) {
        ServiceInvoker invoker = SDKRuntime.getInstance().getService(4);
        if(invoker != null) {
            // The invoke result is unboxed to a boolean for this call. Without the service the
            // answer is false.
            return (Boolean) invoker.invoke("isFacebookContainsPermission", permission);
        }
        return false;
    }

    @Override
    public void queryFriendRequests(String requestId, int page, ResultCallback callback) {
        // requestId must be non-empty and page starts at 1. A page of 0 or a blank id yields code
        // 3 with "Invalid parameter", and no task is queued.
        if(TextUtils.isEmpty(requestId) || page < 1) {
            notifyResult(callback, false, 3, "Invalid parameter", null);
            return;
        }

        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor()
                .execute(new RequestsQueryTask(this, callback, requestId, page));
    }

    @Override
    public void queryFriends(ResultCallback callback) {
        ServiceInvoker invoker = SDKRuntime.getInstance().getService(4);
        if(invoker != null) {
            invoker.invoke("queryFriends", callback);
        } else {
            // Without the service the caller still gets a success with an empty page (pageIndex 0,
            // hasNext false), so paging stops at once.
            if(callback != null) {
                Bundle page = new Bundle();
                page.putInt("pageIndex", 0);
                page.putBoolean("hasNext", false);
                try {
                    callback.onResult(true, 0, page);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean isConnected() {
        ServiceInvoker invoker = SDKRuntime.getInstance().getService(6);
        if(invoker != null) {
            // Same pattern as hasFacebookPermission, but on service 6.
            return (Boolean) invoker.invoke("isConnected");
        }
        return false;
    }

    @Override
    public void signOut(final ResultCallback callback) throws RemoteException {
        ServiceInvoker invoker = SDKRuntime.getInstance().getService(6);
        if(invoker != null) {
            // Sign-out completes asynchronously, and the wrapper relays the service's result and
            // code. A missing service reports -1 synchronously instead.
            invoker.invoke("signOut", new RemoteCallback() {
                @Override
                public void onCallback(boolean result, int errCode, Bundle extra) {
                    if(callback != null) {
                        try {
                            callback.onResult(result, errCode, extra);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            if(callback != null)
                callback.onResult(false, -1, null);
        }
    }
}
