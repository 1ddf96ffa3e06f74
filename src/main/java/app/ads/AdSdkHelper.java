/*
 * Initializes the TTAdSdk once per process, starts it, and reports the result to an optional
 * callback. The personalized-ads switch is stored in the "ADNotice" SharedPreferences under
 * "isOpen" and defaults to true. It is sent to the SDK as a JSON data string, both when the SDK is
 * initialized and whenever setAdInfo changes it. Calls follow one path: init, then initIfNeeded,
 * then startSdk. TTAdSdk.init runs only while the static initialized flag is false, and
 * TTAdSdk.start is skipped once isReady reports true.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.json.JSONArray;
import org.json.JSONObject;

import sysavo.com.lqssn.App;

/**
 * 穿山甲初始化入口。
 */
public class AdSdkHelper {

    /**
     * Set after the first TTAdSdk.init call and never cleared; isReady also requires it, so the
     * SDK counts as ready only after this helper has initialized it.
     */
    private static boolean initialized;

    private static TTAdConfig buildConfig() {
        return new TTAdConfig.Builder()
                .appId(AdConstants.getAppId())
                .directDownloadNetworkType()
                .data(buildPersonalAdsJson(isAdOpen()))
                .allowShowNotify(true)
                .debug(false)
                .supportMultiProcess(false)
                .build();
    }

    private static void initIfNeeded(TTAdSdk.Callback callback) {
        if (!initialized) {
            TTAdSdk.init(App.getContext(), buildConfig());
            initialized = true;
        }
        startSdk(callback);
    }

    private static void startSdk(TTAdSdk.Callback callback) {
        // When the SDK is already ready, the callback gets success synchronously and start is not
        // called again.
        if (isReady()) {
            if (callback != null) {
                callback.success();
            }
            return;
        }

        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                if (callback != null) {
                    callback.success();
                }
            }

            @Override
            public void fail(int code, String message) {
                if (callback != null) {
                    callback.fail(code, message);
                }
            }
        });
    }

    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }

    private static String buildPersonalAdsJson(boolean personalAds) {
        try {
            JSONArray list = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("name", "personal_ads_type");
            // For example, true yields [{"name":"personal_ads_type","value":"1"}] and false yields
            // the same entry with "0".
            obj.put("value", personalAds ? "1" : "0");
            list.put(obj);
            return list.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if building the JSON throws, in which case the SDK receives an empty data
        // string.
        return "";
    }

    public static boolean isAdOpen() {
        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences("ADNotice", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isOpen", true);
    }

    public static void init(TTAdSdk.Callback callback) {
        initIfNeeded(callback);
    }

    public static boolean isReady() {
        return initialized && TTAdSdk.isSdkReady();
    }

    public static void setAdInfo(boolean isOpen) {
        SharedPreferences sharedPreferences = App.getContext().getSharedPreferences("ADNotice", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("isOpen", isOpen).apply();
        // The value is persisted first, so a later buildConfig reads it. Only the data field is
        // pushed to the SDK, which applies the change without initializing again.
        TTAdSdk.updateAdConfig(new TTAdConfig.Builder().data(buildPersonalAdsJson(isOpen)).build());
    }
}
