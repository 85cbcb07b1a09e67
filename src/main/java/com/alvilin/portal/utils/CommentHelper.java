/*
 * Maps a comment status code to the path of its 16x16 status icon under images/task_status/; the
 * table is filled once when the class loads.
 */
package com.alvilin.portal.utils;

import java.util.HashMap;
import java.util.Map;

public class CommentHelper
{
    private static Map typeIconsByStatus = new HashMap();

    private static final String PATH_TO_ICONS = "images/task_status/";

    static
    {
        typeIconsByStatus.put("65", PATH_TO_ICONS + "help_request_16x16.gif");
        typeIconsByStatus.put("63", PATH_TO_ICONS + "comment_16x16.gif");
        typeIconsByStatus.put("62", PATH_TO_ICONS + "help_request_16x16.gif");
        typeIconsByStatus.put("66", PATH_TO_ICONS + "help_request_16x16.gif");
    }

    /**
     * Any status not in the table, including null, returns null.
     */
    public static String getIconName(String status)
    {
        return (String) typeIconsByStatus.get(status);
    }
}
