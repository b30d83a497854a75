package com.elvatix.adunion.base;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * the base class for automatically creating instance with reflection way with cache
 *
 * @param <T> class type needs to instantiated
 */
public abstract class ReflectiveCache<T> {
    private ConcurrentHashMap<String, WeakReference<T>> cache = new ConcurrentHashMap<>();

    /**
     * get an instance of T, if the java vm got the class but
     * do not recognize the class as subclass of T, this function
     * will throw <code>ClassCastException</code>
     *
     * @param className the full-qualified class name
     * @param clazz the T class
     * @return an instance of T
     *
     * @throws ClassNotFoundException if java vm cannot find the given class
     * @throws IllegalAccessException if the class's constructor cannot be called
     * @throws InstantiationException if the class is abstract class (including Java
     *                                interface), or if the class is array type of
     *                                primitive type
     * @throws NoSuchMethodException if the class's constructor was not declared
     * @throws InvocationTargetException if the constructor of the class throws exception
     *                                   while being called
     * @throws ClassCastException if java vm got the class but the class is not subclass of T
     *
     */
    protected T createInstance(String className, Class<T> clazz)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException, ClassCastException {
        // asSubclass fails with ClassCastException before any constructor runs, so a class outside
        // T is never instantiated.
        Class<? extends T> klass = Class.forName(className).asSubclass(clazz);
        // Only a no-argument constructor is looked up, so every class created here must declare
        // one; otherwise NoSuchMethodException.
        Constructor<? extends T> constructor = klass.getDeclaredConstructor();
        // Lets private or package-private no-argument constructors be used too.
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /**
     * same as {@code createInstance} method except to return from memory cache
     * using the given key first
     *
     * @param key used to search instance in memory cache
     * @param className the full-qualified class name
     * @param clazz the T class
     * @return an instance of T
     *
     * @throws ClassNotFoundException if java vm cannot find the given class
     * @throws IllegalAccessException if the class's constructor cannot be called
     * @throws InstantiationException if the class is abstract class (including Java
     *                                interface), or if the class is array type of
     *                                primitive type
     * @throws NoSuchMethodException if the class's constructor was not declared
     * @throws InvocationTargetException if the constructor of the class throws exception
     *                                   while being called
     * @throws ClassCastException if java vm got the class but the class is not subclass of T
     */
    protected T getOrCreate(String key, String className, Class<T> clazz)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException, ClassCastException {
        // Entries are weak, so an instance stays cached only while something else still holds it;
        // after collection a new one is built under the same key.
        WeakReference<T> ref = cache.get(key);
        // The referent is read once, so it cannot be collected between the check and the return.
        T t = ref == null ? null : ref.get();
        if (t == null) {
            // Lookup and put are separate steps, so two threads missing the same key may each
            // create an instance, and the last put wins.
            t = createInstance(className, clazz);
            cache.put(key, new WeakReference<T>(t));
        }
        return t;
    }
}
