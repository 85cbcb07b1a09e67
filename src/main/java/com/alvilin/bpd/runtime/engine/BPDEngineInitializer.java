/*
 * Holds a static init that only writes begin and end log messages, both guarded by the debug
 * check; the private constructor prevents instances.
 */
package com.alvilin.bpd.runtime.engine;

import org.apache.log4j.Category;

public class BPDEngineInitializer {

    private static final Category logger = Category.getInstance(BPDEngineInitializer.class);

    private BPDEngineInitializer() {
    }

    public static void init() {
        if (logger.isDebugEnabled()) {
            logger.debug("BEGIN: init()");
        }

        if (logger.isDebugEnabled()) {
            logger.info("END: init()");
        }

    }

}
