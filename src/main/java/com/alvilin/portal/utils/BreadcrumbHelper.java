/*
 * Builds the HTML breadcrumb link for a process instance, pointing at its details page and showing
 * both names escaped for HTML.
 */
package com.alvilin.portal.utils;

import com.alvilin.psapi.data.BPD;
import com.alvilin.psapi.data.BPDInstance;

public class BreadcrumbHelper
{
    public static String formatInstanceName(BPD bpd, BPDInstance bpdInstance)
    {
        return formatInstanceName(bpd, bpdInstance, null);
    }
    public static String formatInstanceName(BPD bpd, BPDInstance bpdInstance, String title)
    {
        // Any missing name, or a name that is the literal string "null", yields an empty
        // breadcrumb rather than a link.
        if (null == bpdInstance || null == bpd || null == bpd.getName() || null == bpdInstance.getName() ||
                "null".equals(bpd.getName()) || "null".equals(bpdInstance.getName()))
        {
            return "";
        }
        else
        {
            StringBuffer buff = new StringBuffer();
            buff.append("<a href=\"");
            buff.append("getProcessDetails.do?instanceId=").append(bpdInstance.getBpdInstanceID());
            buff.append("\">");
            // Example: BPD "Order", instance "#12" with id 7 and title "Review" give <a
            // href="getProcessDetails.do?instanceId=7">Order (#12)</a> : Review.
            buff.append(escapeHtml(bpd.getName())).append(" (").append(escapeHtml(bpdInstance.getName())).append(")");
            buff.append("</a>");
            // The title is added as given, and only when it is non-empty and not the string
            // "null".
            if (null != title && !"".equals(title) && !"null".equals(title))
            {
                buff.append(" : ").append(title);
            }
            return buff.toString();
        }
    }

    /**
     * Escapes the five characters significant in HTML text and attribute values, e.g. a<b becomes
     * a&lt;b; all others pass through.
     */
    private static String escapeHtml(String text)
    {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
