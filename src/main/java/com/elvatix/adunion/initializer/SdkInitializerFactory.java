/*
 * Maps platform ids to initializer classes and builds initializers by reflection, keeping one
 * instance per class name in a static cache. createInitializer looks up the class name for the
 * data's platformId, and loadInitializer returns the cached instance or calls instantiate. Any
 * exception is logged and turned into a null result. The factory itself is a lazily created
 * singleton held by InstanceHolder.
 */
package com.elvatix.adunion.initializer;

import lib.common.android.util.Logger;

import com.elvatix.adunion.initializer.platform.GdtInitializer;
import com.elvatix.adunion.initializer.platform.MobvistaInitializer;
import com.elvatix.adunion.initializer.platform.TouTiaoInitializer;
import com.elvatix.adunion.core.model.PlatformData;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class SdkInitializerFactory {

    /**
     * Keyed by class name; weak keys let the runtime drop an entry, after which the next request
     * simply instantiates again.
     */
    private static Map<String, SdkInitializer> instanceCache = new WeakHashMap<String, SdkInitializer>();

    private static class InstanceHolder {
        public static final SdkInitializerFactory instance = new SdkInitializerFactory();
    }

    /**
     * Filled once in the static block below; its keys "1", "3" and "5" are the same ids as the
     * allow-list in SdkInitDispatcher.
     */
    private static Map<String, String> classNames = new HashMap<String, String>();

    static {
        classNames.put("1", GdtInitializer.class.getName());
        classNames.put("3", MobvistaInitializer.class.getName());
        classNames.put("5", TouTiaoInitializer.class.getName());
    }

    private SdkInitializerFactory() {
    }

    public static SdkInitializerFactory getInstance() {
        return InstanceHolder.instance;
    }

    public SdkInitializer createInitializer(PlatformData platformData) {
        if (platformData == null) {
            return null;
        }
        SdkInitializer initializer = null;
        try {
            // An unknown platformId gives a null class name, so Class.forName throws and the catch
            // below returns null; a class that does not implement SdkInitializer fails the same
            // way in asSubclass.
            initializer = loadInitializer(classNames.get(platformData.platformId));
            Logger.debug("InitializeFactory", "InitializeSDK instantiate success");
        } catch (Exception e) {
            Logger.warn("InitializeFactory", "InitializeSDK instantiate failed,"
                    + e.getMessage());
        }
        return initializer;
    }

    /**
     * Load the initializer for a class name, reusing a cached instance if there is one.
     *
     * @param className Initializer class name
     * @return SdkInitializer
     */
    private SdkInitializer loadInitializer(String className)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException {

        SdkInitializer initializer;
        if (instanceCache.get(className) == null) {
            initializer = instantiate(className, SdkInitializer.class);
            instanceCache.put(className, initializer);
        } else {
            initializer = instanceCache.get(className);
        }

        return initializer;
    }

    /**
     * Instantiate a SdkInitializer
     */
    protected SdkInitializer instantiate(String className, Class<SdkInitializer> type)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException {
        Class<?> clazz = Class.forName(className);
        Class<? extends SdkInitializer> adapterClass = clazz.asSubclass(type);
        // Requires a no-argument constructor; setAccessible lets that constructor be private.
        Constructor<? extends SdkInitializer> constructor = adapterClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
