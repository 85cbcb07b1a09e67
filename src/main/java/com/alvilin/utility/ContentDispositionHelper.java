/*
 * Writes the disposition type, then the file name percent-encoded as UTF-8. User agents containing
 * MSIE or Trident get only that encoded name; all others get an ASCII fallback name plus a
 * filename* parameter.
 */
package com.alvilin.utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the Content-Disposition header value for a download in the form the requesting browser
 * understands for non-ASCII file names.
 */
public class ContentDispositionHelper
{
    public static String getBrowserSpecificHeader(String fileName, boolean attachment, String userAgent)
    {
        String type = attachment ? "attachment" : "inline";
        if (fileName == null)
            return type;
        String encoded;
        try
        {
            // URLEncoder writes spaces as '+', so they are turned into %20; for example "a b.pdf"
            // becomes a%20b.pdf.
            encoded = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
        String ua = userAgent == null ? "" : userAgent;
        if (ua.contains("MSIE") || ua.contains("Trident"))
            return type + "; filename=\"" + encoded + "\"";
        // Characters outside printable ASCII become '_' and double quotes become single quotes, so
        // the quoted fallback stays valid; for example café.pdf becomes caf_.pdf.
        String ascii = fileName.replaceAll("[^\\x20-\\x7e]", "_").replace("\"", "'");
        return type + "; filename=\"" + ascii + "\"; filename*=UTF-8''" + encoded;
    }
}
