package com.alvilin.servlet;

import com.alvilin.data.HttpRequestModel;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Maintains the state of the current thread, for access by web components.
 * 
 */
public class WebComponentRegistry {
	private static final Category logCat = Logger.getLogger(WebComponentRegistry.class);	
    
    /**
     * Thread-specific data.
     */
    private static ThreadLocal instances = new ThreadLocal() {
        
        protected Object initialValue() {
            return new WebComponentRegistry();
        }
    };
    
    /**
     * Gets the registry for the current thread.
     * @return the registry for the current thread (not <code>null</code>)
     */
    private static WebComponentRegistry getInstance() {
        // Never null, because initialValue creates a registry on first access.
        return (WebComponentRegistry)instances.get();
    }
    
    /**
     * Sets the HttpRequestModel for the current thread.
     * @param inRequest
     */
    public static void set(HttpRequestModel inRequest) {
		// Replaces any model set earlier on this thread.
		if (logCat.isDebugEnabled()) {
			logCat.debug("set("+inRequest+")");
		}
    	getInstance().setForInstance(inRequest);
    }
    
    /**
     * Clears the HttpRequestModel for the current thread.
     */
    public static void clear() {
		if (logCat.isDebugEnabled()) {
			logCat.debug("clear()");
		}
    	// Only the model is dropped. The registry object stays with the thread.
    	getInstance().clearForInstance();
    }
    
    /**
     * Gets HttpRequestModel for current thread.
     * @return
     */
    public static HttpRequestModel getHttpRequest() {
		if (logCat.isDebugEnabled()) {
			logCat.debug("getHttpRequest()");
		}
    	// Returns null before set() and after clear() on this thread.
    	return getInstance().getHttpRequestForInstance();
    }
 
    /**
     * Stores HttpRequestModel for the current thread.
     */
    private HttpRequestModel request;
    
    /**
     * Creates a new WebComponentRegistry.
     */
    private WebComponentRegistry() {
        request = null;
    }

    /**
     * Sets request for this thread.
     * @param inRequestModel
     */
    private void setForInstance(HttpRequestModel inRequestModel) {
        request = inRequestModel;
    }
    
    /**
     * Clears request for this thread.
     */
    private void clearForInstance() {
        request = null;
    }    

    /**
     * Gets request for this thread.
     * @return
     */
    private HttpRequestModel getHttpRequestForInstance() {
        return request;
    }
    

 
}
