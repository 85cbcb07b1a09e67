package com.alvilin.utility.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collection;

import org.apache.commons.httpclient.Cookie;

/**
 * The caller's part of an HTTP exchange made by {@link NetUtils#doHttpRequest}: prepares the
 * connection, takes the cookies the server sets and reads the response.
 */
public interface HttpConnectionCallback<T>
{
    /**
     * Called before any body is written, while request properties can still be set.
     */
    void setupConnection(HttpURLConnection connection) throws IOException;

    /**
     * Called after the request is sent and before doWithConnection.
     */
    void setCookies(Collection<Cookie> cookies);

    T doWithConnection(HttpURLConnection connection) throws IOException;
}
