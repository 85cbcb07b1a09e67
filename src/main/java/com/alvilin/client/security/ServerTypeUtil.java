package com.alvilin.client.security;

import com.alvilin.client.delegate.CommonServicesDelegateFactory;
import com.alvilin.core.AlraNoException;

import org.apache.log4j.Logger;

/**
 * Utility that determines whether the server is a
 * repository server or a runtime server.
 */
public class ServerTypeUtil {

    private static final Logger logger = Logger.getLogger(ServerTypeUtil.class);

    /**
     * A missing or non-"true" property yields false, since Boolean.parseBoolean returns false for
     * null and any other text; the comparison ignores case.
     */
    public static boolean isRepository() throws AlraNoException {
        boolean b;
        String s = CommonServicesDelegateFactory.getInstance().newInstance().getSystemProperty("IsRepository");
        b = Boolean.parseBoolean(s);
        return b;
    }
}
