/*
 * Static helpers for servlet views. getPageRoot maps the request URI, or an explicit next page, to
 * a forward path with the extension removed. The encode methods escape text for HTML, XML, script
 * string literals, and script inside HTML attributes. The public encoders delegate to the private
 * implementations below or to StringUtilities, and the private ones return null for null.
 */
package com.alvilin.servlet.util;

import com.alvilin.core.StringUtilities;

import javax.servlet.http.HttpServletRequest;

public class Utility
{
    public static String fileVersion = "#%#Id#%#";

    public static StringBuffer getPageRoot(HttpServletRequest request)
    {
        // With context path /app, the URI /app/orders/list.do gives /html/orders/list, while
        // /app/view.jsp gives /view. The URI must contain a dot after the context path, or the
        // substring call throws StringIndexOutOfBoundsException.
        String requestString = request.getRequestURI();
        // figure out the html page to forward to
        StringBuffer page = null;
        if (requestString.endsWith(".jsp"))
        {
//          .jsp pages are taken from the root
            page = new StringBuffer("/");
        }
        else
        {
//          if the url specifiec a page to forward to...
            page = new StringBuffer("/html/");
        }

//      first, chop of the context path
        String contextPath = request.getContextPath();

//      next chop of the trailing file suffix (. ...)
        page.append(requestString.substring(contextPath.length() + 1, requestString.lastIndexOf('.')));

        return page;
    }

    public static StringBuffer getPageRoot(HttpServletRequest request, String nextPage)
    {
        if (nextPage == null)
        {
            return getPageRoot(request);
        }
        // Unlike the one-argument form, a named page always goes under /html/ whatever its
        // extension: report.jsp gives /html/report, and a.b.c gives /html/a.b because only the
        // last suffix is cut.
        StringBuffer page = new StringBuffer("/html/");
        // next, chop of the file suffix (. ...)
        int pos;
        if ((pos = nextPage.lastIndexOf('.')) > -1)
        {
            nextPage = nextPage.substring(0, pos);
        }
        page.append(nextPage);
        return page;
    }

    public static String htmlEncode(String str)
    {
        return htmlEncodeString(str);
    }

    public static String xmlEncode(String str)
    {
        return StringUtilities.xmlEncodeString(str);
    }

    public static String inlineJsEncode(String str)
    {
        return inlineJsEncodeImpl(str);
    }

    public static String jsEncode(String str)
    {
        return jsEncodeImpl(str);
    }

    private static String htmlEncodeString(String orig)
    {
        if (orig == null) return null;
        char[] chars = orig.toCharArray();
        // The first pass looks only for the five markup characters; when none occurs, the original
        // String object is returned without building a new one.
        boolean needsEncoding = false;
        for (int i = 0; i < chars.length; ++i)
        {
            switch (chars[i])
            {
                case '&':
                case '<':
                case '>':
                case '\'':
                case '"':
                {
                    needsEncoding = true;
                    break;
                }
            }
            if (needsEncoding) break;
        }

        if (!needsEncoding)
        {
            return orig;
        }

        StringBuffer strBuf = new StringBuffer();
        // In the second pass, <b>é</b> becomes &lt;b&gt;&#233;&lt;/b&gt;, because characters above
        // 127 are written as decimal references and a carriage return as &#xd;.
        for (int index = 0; index < chars.length; ++index)
        {
            switch (chars[index])
            {
                case '&':
                {
                    strBuf.append("&amp;");
                    break;
                }
                case '<':
                {
                    strBuf.append("&lt;");
                    break;
                }
                case '>':
                {
                    strBuf.append("&gt;");
                    break;
                }
                case '\'':
                {
                    strBuf.append("&#39;");
                    break;
                }
                case '"':
                {
                    strBuf.append("&quot;");
                    break;
                }
                case '\r' :
                {
                    strBuf.append("&#xd;");
                    break;
                }
                default:
                {
                    // non-ASCII characters become numeric character references
                    if ((int)chars[index] > 127)
                    {
                        strBuf.append("&#");
                        strBuf.append((int)chars[index]);
                        strBuf.append(";");
                    }
                    else
                        strBuf.append(chars[index]);
                }
            }
        }

        return strBuf.toString();
    }

    private static String jsEncodeImpl(String str)
    {
        if (str == null) return null;
        // Escapes text for a script string literal in either quote style: It's becomes It\'s, a
        // newline becomes the two characters backslash and n, and ESC becomes \x1B. Other control
        // characters and characters above 127 are copied unchanged.
        StringBuffer out = new StringBuffer();
        int len = str.length();
        for (int i = 0; i < len; i++)
        {
            char ch = str.charAt(i);
            switch (ch)
            {
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '\"': out.append("\\\""); break;
                case '\033': out.append("\\x1B"); break;
                case '\n': out.append("\\n"); break;
                case '\t': out.append("\\t"); break;
                case '\r': out.append("\\r"); break;
                default: out.append(ch);
            }
        }
        return out.toString();
    }

    /**
     * Same as jsEncodeImpl except double quotes become &quot;, for script placed inside a
     * double-quoted HTML attribute where the HTML parser decodes it first.
     */
    private static String inlineJsEncodeImpl(String str)
    {
        if (str == null) return null;
        StringBuffer out = new StringBuffer();
        int len = str.length();
        for (int i = 0; i < len; i++)
        {
            char ch = str.charAt(i);
            switch (ch)
            {
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                // After the HTML parser decodes &quot;, the script sees a bare double quote, so
                // the result only stays intact inside a single-quoted string literal; He said "hi"
                // becomes He said &quot;hi&quot;.
                case '\"': out.append("&quot;"); break;
                case '\033': out.append("\\x1B"); break;
                case '\n': out.append("\\n"); break;
                case '\t': out.append("\\t"); break;
                case '\r': out.append("\\r"); break;
                default: out.append(ch);
            }
        }
        return out.toString();
    }
}
