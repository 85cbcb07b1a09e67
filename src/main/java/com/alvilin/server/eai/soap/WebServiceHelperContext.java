package com.alvilin.server.eai.soap;

import java.util.HashMap;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 *  This class is a small container for use as a context object.
 */
public class WebServiceHelperContext {

    private static final Category logger = Logger.getLogger(WebServiceHelperContext.class);

    private static class Wrapper {
        private Object obj;

        private Wrapper(Object obj) {
            // Mappings are kept by object identity, not equals(). Wrapper hashes with the object's
            // own hashCode() but compares with ==, so two equal but distinct objects get separate
            // entries, while one object seen twice maps to one result.
            this.obj = obj;
        }

        public int hashCode() {
            return obj == null ? 0 : obj.hashCode();
        }

        public boolean equals(Object otherWrapper) {
            if (!(otherWrapper instanceof Wrapper)) {
                return false;
            }
            return obj == ((Wrapper) otherWrapper).obj;
        }
    }

    /**
     * Keys are Wrapper instances. A lookup builds a fresh Wrapper, which matches a stored one only
     * when both hold the very same object.
     */
    private HashMap mappings = new HashMap();

    /** Do not calls this from outside of the class.  This is the "factory" method for creating an instance of this class. */
    WebServiceHelperContext() {
    }

    public void registerMapping(Object key, Object value) {
            if (logger.isDebugEnabled()) logger.debug("registerMapping()");
            //String or Boolean occurs frequently, it will cause trouble if regarded as the same String or Boolean,
            //  just ignore it.
             if (key instanceof String) {
                return;
            }
             if (key instanceof Boolean) {
                return;
            }
  
            mappings.put(new Wrapper(key), value);

    }

    public Object getMapping(Object key) {
        if (logger.isDebugEnabled()) logger.debug("getMapping()");
        return mappings.get(new Wrapper(key));
    }

    public boolean isRegistered(Object key) {
        boolean result = mappings.containsKey(new Wrapper(key));
        if (logger.isDebugEnabled()) logger.debug("isRegistered(), result = " + result);
        return result;
    }
}
