/*
 * Returns the file name at the end of a slash- or backslash-separated path.
 */
package com.alvilin.portal.utils;

public class PathUtils {
    public static String extractFileName(String fullPath) {
        if(fullPath == null) {
            return null;
        }
        // A forward slash wins, so "a\b/c.txt" gives "c.txt"; a trailing slash gives "".
        int slash = fullPath.lastIndexOf('/');
        if(slash < 0) {
            slash = fullPath.lastIndexOf('\\');
        }
        if(slash < 0) {
            return fullPath;
        }
        return fullPath.substring(slash + 1);
    }
}
