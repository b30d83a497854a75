package lib.common.android.util;

/**
 * Tells whether an optional library's class is present.
 */
public class ReflectUtils {

    /**
     * @param className the fully qualified class name
     * @return true when the class cannot be loaded
     */
    public static boolean isClassMissing(String className) {
        try {
            // initialize is false, so the class's static initialiser does not run just because of
            // this check.
            Class.forName(className, false, ReflectUtils.class.getClassLoader());
            return false;
        } catch (ClassNotFoundException | LinkageError e) {
            return true;
        }
    }
}
