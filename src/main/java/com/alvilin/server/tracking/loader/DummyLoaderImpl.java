package com.alvilin.server.tracking.loader;

import java.math.BigDecimal;

import org.apache.log4j.Logger;

public class DummyLoaderImpl implements Loader {
	private static final Logger log = Logger.getLogger(DummyLoaderImpl.class);

	protected BigDecimal userid;
    protected boolean isValidated;


    @Override
    public void setUserid(BigDecimal userid) {
    	this.userid = userid;
	}
	
    public void validate() throws ValidationException {
    	if (log.isDebugEnabled()) {
    		log.debug("validate()");
    	}
        // Nothing is checked, so validate never throws and isValidated returns true after any
        // call.
        isValidated = true;
    }


    public boolean isValidated() {
    	if (log.isDebugEnabled()) {
    		log.debug("isValidated()");
    	}
    	return this.isValidated;
    }

    public void store() {
    	if (log.isDebugEnabled()) {
    		log.debug("store()");
    	}
    }
}
