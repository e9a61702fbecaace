/*
 * Loads an optional bridge service class by reflection when the app manifest opts in through a
 * boolean meta-data flag, then hands initialization and event calls to FunnyComponentManager.
 * registerComponent must run before initFunnyDB and reportEvent, because those calls use the
 * methods cached during registration; without it they only log an error.
 */
package com.zaldetra.funnysdk.bootstrap;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.zaldetra.funnysdk.R;
import com.zaldetra.funnysdk.utils.FunnyLogKt;

import java.util.HashMap;

public class FunnyBootstrapImpl implements IFunnyBootstrap {
    public FunnyBootstrapImpl() {
    }

    /**
     * Guards registerComponent so that one instance registers only once. It is set after register
     * returns, and register catches its own failures, so a failed load still counts as registered.
     */
    boolean initialized = false;
    /**
     * Fully qualified name passed to Class.forName. Its simple name must equal
     * FunnyComponentManager.CLASS_NAME, or the later lookups find nothing.
     */
    String funnyBridgeServiceName = "com.belletec.eventAnalyzer" + ".FunnyBridgeService";
    private final String accessKeyId = "YOUR_ACCESS_KEY_ID";
    private final String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";
    private String endPoint = "";

    @Override
    public void registerComponent(Activity activity) {
        if (initialized) {
            // A second call on the same instance throws. FunnyBootstrap shares one instance, so
            // any repeated registerComponent call through it fails here.
            throw new RuntimeException(activity.getString(R.string.funny_cannot_initialize_twice));
        } else {
            register(activity);
            initialized = true;
        }
    }

    /**
     * 判断模块是否已在 manifest 的 meta-data 中声明加载
     *
     * @param activity     activity
     * @param deployedName 模块名
     * @return 已声明加载时为 true，否则为 false
     */
    private boolean isComponentLoaded(Activity activity, String deployedName) {
        // Only the "db_model" name is checked; any other name returns false without reading the
        // manifest.
        if (deployedName.equals("db_model")) {
            try {
                ApplicationInfo appInfo = activity.getApplication().getPackageManager()
                        .getApplicationInfo(activity.getPackageName(),
                                PackageManager.GET_META_DATA);
                // getBoolean yields false when the key is absent, so the module loads only when
                // the flag is explicitly true.
                return appInfo.metaData != null
                        && appInfo.metaData.getBoolean("com.belletec.eventAnalyzer.loader");
            } catch (PackageManager.NameNotFoundException e) {
                FunnyLogKt.logError("getMetaData error:" + e.getClass().getSimpleName());
            }
        }
        return false;
    }

    /**
     * 注册模块
     *
     * @param activity activity
     */

    private void register(Activity activity) {
        if (isComponentLoaded(activity, "db_model")) {
            try {
                FunnyComponentManager.register(Class.forName(funnyBridgeServiceName));
            } catch (Exception e) {
                // A load failure is shown as a short toast and logged but not rethrown, so the app
                // keeps running without the bridge.
                Toast.makeText(activity, e.getClass().getSimpleName(), Toast.LENGTH_SHORT).show();
                FunnyLogKt.logError("forName error:" + e.getClass().getSimpleName());
            }
        }
    }

    /**
     * 初始化数据库
     *
     * @param activity activity
     */
    @Override
    public void initFunnyDB(Activity activity, boolean enableRecommendedFeatures) {
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("accessKeyId", accessKeyId);
        metadata.put("accessKeySecret", accessKeySecret);
        metadata.put("endPoint", endPoint);
        FunnyComponentManager.invokeInitFunnyDBMethod(activity, metadata,
                1, enableRecommendedFeatures);
    }

    @Override
    public void reportEvent(String eventId, String eventName, int eventType) {
        FunnyComponentManager.invokeReportEventMethod(eventId, eventName, eventType);
    }
}
