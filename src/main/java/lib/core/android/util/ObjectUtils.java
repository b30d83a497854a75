/*
 * A null check as a static method: true for any non-null object.
 */
package lib.core.android.util;

public class ObjectUtils {

    public static boolean isNotNull(Object object) {
        return object != null;
    }
}
