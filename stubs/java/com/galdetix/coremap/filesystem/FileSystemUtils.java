// Stand-in for the host map application's FileSystemUtils: the string and collection checks the plug-in uses.
package com.galdetix.coremap.filesystem;

import java.util.Collection;

public class FileSystemUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /** Equal strings, or both empty. */
    public static boolean isEquals(String lhs, String rhs) {
        return isEmpty(lhs) ? isEmpty(rhs) : lhs.equals(rhs);
    }
}
