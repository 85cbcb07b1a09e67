/*
 * Turns strings into URLs, opens URL streams with optional basic authentication, and performs
 * single HTTP requests on HttpURLConnection. doHttpRequest encodes the form with encodeForm, puts
 * it in the query string or the body, lets the callback configure the connection, collects
 * Set-Cookie headers with parseCookies, then hands the response to the callback and disconnects in
 * a finally block.
 */
package com.alvilin.utility.net;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.cookie.CookieSpec;
import org.apache.commons.httpclient.cookie.MalformedCookieException;

/**
 * URL and HTTP helpers.
 */
public class NetUtils
{
    /**
     * The URL of the text: an absolute URL as it is, anything else as a path of the local file
     * system.
     */
    public static URL getAbsoluteURL(String uri)
    {
        try
        {
            // A string with no protocol or an unknown one, such as "conf/app.xml" or a Windows
            // drive path, throws here and is treated as a file path, resolved against the working
            // directory.
            return new URL(uri);
        }
        catch (MalformedURLException e)
        {
            try
            {
                return new File(uri).getAbsoluteFile().toURI().toURL();
            }
            catch (MalformedURLException e2)
            {
                throw new IllegalArgumentException("Not a URL or file path: " + uri, e2);
            }
        }
    }

    /** Opens the URL, with HTTP basic authentication when a user is given. */
    public static InputStream getInputStream(URL url, String user, String password) throws IOException
    {
        URLConnection conn = url.openConnection();
        // Credentials are added only for HTTP connections with a non-empty user; a null password
        // counts as empty.
        if (user != null && user.length() > 0 && conn instanceof HttpURLConnection)
        {
            String credentials = user + ":" + (password == null ? "" : password);
            conn.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        return conn.getInputStream();
    }

    /**
     * Makes one HTTP request. For POST the form parameters are sent URL-encoded in the body; for
     * GET they are added to the query string. The callback sets up the connection, receives the
     * cookies of the response and reads it.
     */
    public static <T> T doHttpRequest(String urlString, Map<String, String> formParameters, RequestMethod method,
            HttpConnectionCallback<T> callback) throws IOException
    {
        String form = encodeForm(formParameters);
        String target = urlString;
        if (method == RequestMethod.GET && form.length() > 0)
            target = urlString + (urlString.indexOf('?') >= 0 ? "&" : "?") + form;
        URL url = new URL(target);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try
        {
            connection.setRequestMethod(method.name());
            // Redirects are not followed, so a 3xx response and its own Set-Cookie headers reach
            // the callback.
            connection.setInstanceFollowRedirects(false);
            // Runs before the body is written, because request headers cannot be changed once
            // getOutputStream has connected.
            callback.setupConnection(connection);
            if (method == RequestMethod.POST)
            {
                byte[] body = form.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The fixed length must equal the bytes written, here the UTF-8 encoding of the
                // form.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try
                {
                    out.write(body);
                }
                finally
                {
                    out.close();
                }
            }
            // Reading the header fields completes the request, so cookies are delivered before the
            // callback reads the body.
            callback.setCookies(parseCookies(url, connection));
            return callback.doWithConnection(connection);
        }
        finally
        {
            // Because of this, the callback must finish reading the response inside
            // doWithConnection.
            connection.disconnect();
        }
    }

    private static String encodeForm(Map<String, String> parameters) throws UnsupportedEncodingException
    {
        StringBuilder sb = new StringBuilder();
        if (parameters != null)
        {
            for (Map.Entry<String, String> e : parameters.entrySet())
            {
                if (sb.length() > 0)
                    sb.append('&');
                // Keys and values are URL-encoded as UTF-8 and a null value becomes empty, e.g.
                // {q=a b} gives "q=a+b"; pairs follow the map's iteration order.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                  .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static Collection<Cookie> parseCookies(URL url, HttpURLConnection connection)
    {
        List<Cookie> cookies = new ArrayList<Cookie>();
        CookieSpec spec = CookiePolicy.getDefaultSpec();
        // A URL without a port uses its scheme's default, e.g. 443 for https; an empty path means
        // the root "/".
        int port = url.getPort() < 0 ? url.getDefaultPort() : url.getPort();
        String path = url.getPath().length() == 0 ? "/" : url.getPath();
        boolean secure = "https".equalsIgnoreCase(url.getProtocol());
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet())
        {
            // The status line comes back under a null key; header names are matched
            // case-insensitively.
            if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie"))
                continue;
            for (String value : header.getValue())
            {
                try
                {
                    // One header value can yield several cookies.
                    for (Cookie c : spec.parse(url.getHost(), port, path, secure, value))
                        cookies.add(c);
                }
                catch (MalformedCookieException e)
                {
                    // a cookie the spec cannot read is not kept
                }
            }
        }
        return cookies;
    }
}
