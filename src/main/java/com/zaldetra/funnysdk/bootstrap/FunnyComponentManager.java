/*
 * Global registry that creates one bridge service instance, caches it and its two entry methods in
 * static maps, and invokes them reflectively. register must come before either invoke method. If
 * it did not run or failed, the method lookup returns null, and the resulting exception is caught
 * and logged, so the call has no effect.
 */
package com.zaldetra.funnysdk.bootstrap;

import android.app.Activity;

import com.zaldetra.funnysdk.utils.FunnyLogKt;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class FunnyComponentManager {
    /**
     * The class and instance maps are keyed by the class's simple name. Only the first
     * registration is stored, and later ones leave both maps unchanged.
     */
    static final Map<String, Class<?>> map = new HashMap<>();
    static final Map<String, Object> objectMap = new HashMap<>();
    /**
     * Holds the resolved initFunnyDB and reportEvent methods, keyed by those names.
     */
    static final Map<String, Method> methodMap = new HashMap<>();
    public static final String CLASS_NAME = "FunnyBridgeService";
    public static final String INIT_FUNNY_DB_NAME = "initFunnyDB";
    public static final String REPORT_EVENT_NAME = "reportEvent";

    public FunnyComponentManager() {
    }

    public static void register(Class<?> server) {
        try {
            String key = server.getSimpleName();
            // newInstance needs an accessible no-argument constructor; any failure here is caught
            // below and logged.
            Object serviceImpl = server.newInstance();
            if (map.size() == 0) {
                map.put(key, server);
            }
            if (objectMap.size() == 0) {
                objectMap.put(key, serviceImpl);
            }
            registerMethod();
        } catch (Exception e) {
            FunnyLogKt.logError("register error" + e.getMessage());
        }
    }

    public static void registerMethod() {
        try {
            // The lookup uses the fixed CLASS_NAME, so only a class whose simple name is
            // FunnyBridgeService is found. Otherwise mClass is null and the exception is logged.
            Class<?> mClass = map.get(CLASS_NAME);
            // Parameter types must match exactly, and getDeclaredMethod does not search
            // superclasses.
            Method method = mClass.getDeclaredMethod(INIT_FUNNY_DB_NAME, Activity.class, HashMap.class,
                    int.class, boolean.class);
            Method method2 = mClass.getDeclaredMethod(REPORT_EVENT_NAME, String.class, String.class,
                    int.class);
            methodMap.put(INIT_FUNNY_DB_NAME, method);
            methodMap.put(REPORT_EVENT_NAME, method2);

        } catch (Exception e) {
            FunnyLogKt.logError("getDeclaredMethod error" + e.getMessage());
        }
    }

    public static void unRegister(Class<?> server) {
        map.remove(CLASS_NAME);
    }

    public static void unRegisterMethod(Method method) {
        // Removes only the first entry whose value equals the given method.
        methodMap.values().remove(method);
    }

    public static Method getMethod(String key) {
        return methodMap.get(key);
    }

    public static void invokeInitFunnyDBMethod(Activity activity, HashMap<String, String> metadata,
                                               int channel, boolean
                                                       enableRecommendedFeatures) {
        Object mObject = objectMap.get(CLASS_NAME);
        try {
            getMethod(INIT_FUNNY_DB_NAME).invoke(mObject, activity, metadata, channel,
                    enableRecommendedFeatures);
        } catch (Exception e) {
            FunnyLogKt.logError("invokeInitFunnyDB error" + e.getMessage());
        }
    }

    public static void invokeReportEventMethod(String eventId, String eventName, int eventType) {
        Object mObject = objectMap.get(CLASS_NAME);
        try {
            getMethod(REPORT_EVENT_NAME).invoke(mObject, eventId, eventName, eventType);
        } catch (Exception e) {
            FunnyLogKt.logError("invokeReportEvent error" + e.getMessage());
        }
    }
}
