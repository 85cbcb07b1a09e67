/*
 * A String-to-String cache named WebAPIUserID whose serverLookup answers null for every key.
 */
package com.alvilin.webapi;

import com.alvilin.client.persistence.cache.FIFOCachedServerResultWithLookaside;
import com.alvilin.core.config.TWConfiguration;

public class WebAPIUserIDLookup extends FIFOCachedServerResultWithLookaside<String, String> {

    /**
     * Read from configuration once, when the class is initialized, so later configuration changes
     * do not affect it.
     */
    private static final int DEFAULT_MAX_USERIDS_IN_CACHE =
            TWConfiguration.getInstance().getCommon().getDefaultWebapiUseridCacheSize();


    public WebAPIUserIDLookup() {
        this(DEFAULT_MAX_USERIDS_IN_CACHE);
    }
    
    public WebAPIUserIDLookup(int maxEntries) {
        super("WebAPIUserID", maxEntries);
    }

    @Override
    public String serverLookup(String str) {
        return null;
    }

}
