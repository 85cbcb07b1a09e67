package com.alvilin.utility.net;

/**
 * HTTP request methods used by {@link NetUtils#doHttpRequest}.
 */
public enum RequestMethod
{
    /**
     * Only GET and POST can be requested.
     */
    GET,
    POST
}
