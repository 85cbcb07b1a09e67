/*
 * Resolves environment variables for scripts: the requested name is prefixed with the base name,
 * then looked up through the environment services delegate, either inside a toolkit or globally.
 * Depending on the variable and the model flag, lookup returns an intermediate scriptable, a
 * variable wrapper, or the variable's value read against the root versioning context. Names with
 * no variable fall back to getInternal. has runs the same lookup.
 */
package com.alvilin.core.script.js;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.delegate.EnvironmentServicesDelegate;
import com.alvilin.client.delegate.EnvironmentServicesDelegateFactory;
import com.alvilin.client.persistence.EnvironmentVariable;
import com.alvilin.client.persistence.EnvironmentVariableFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public abstract class AbstractTWEnvLookupScriptable extends AbstractToolkitLookupScriptable {
    private static final Logger logger = Logger.getLogger(AbstractTWEnvLookupScriptable.class);

    protected boolean model = false;
    
    /**
     * Example: base "a.b" and name "c" give "a.b.c". A null or empty base returns the name
     * unchanged.
     */
    protected String expandDotPathToName(String name) {
        final String base = getBaseName();
        if (base != null && !base.equals("")) {
            StringBuffer result = new StringBuffer(base);
            result.append(".");
            result.append(name);
            return result.toString();
        }
        return name;
    }

    public Object lookup(String name, Scriptable start) {
        if (logger.isDebugEnabled()) {  
            logger.debug("BEGIN: lookup(), name = " + name);
        }

        String varName = expandDotPathToName(name);
        
        Pair<Reference<POType.EnvironmentVariable>,com.alvilin.client.persistence.EnvironmentVariable> pair = null;

        try {
        	pair = lookupVariable(varName);
		} catch (AlraNoException e) {
			// A failed lookup becomes a script error that names the expanded variable.
			throw Context.reportRuntimeError("Unrecognized environment variable '" + varName + "' " + e);
		}
        // A missing variable (null second element) falls back to getInternal with the unexpanded
        // name. The pair itself is dereferenced without a null check.
        if (pair.getSecond() == null) {
            return getInternal(name, start);
        }
        Object result = null;
        if (pair.getSecond().isIntermediate()) {
            // Intermediate variables are wrapped in a scriptable derived from this object and
            // initialised in this scope, rather than resolved to a value.
            TWEnvIntermediateScriptable curScr = TWEnvIntermediateScriptable.makeIntermediate(this);
            curScr.setVariable(pair.getSecond());
            JSHelper.initJSObject(curScr, this);
            result = curScr;
        } else {
            // In model mode scripts get a wrapper around the variable definition instead of its
            // value.
            if (isModel()) {
                TWEnvironmentVariableScriptable curScr = new TWEnvironmentVariableScriptable(pair.getSecond());
                JSHelper.initJSObject(curScr, this);
                result = curScr;
            } else {
                final VersioningContext context = JavaScriptRunner.getRootVersioningContext();
                try {
					// The value is read against the root versioning context. A failure here is
					// logged and yields null, unlike lookup failures, which throw.
					result = getEnvDelegate().getVariableValue(context, pair.getFirst());
				} catch (AlraNoException ex) {
					logger.error("Received exception looking up value of environment variable",ex);
					return null;
				}
            }
        }
        return result;
    }

	protected Pair<Reference<POType.EnvironmentVariable>,com.alvilin.client.persistence.EnvironmentVariable> lookupVariable(String varName)
			throws AlraNoException {
		final VersioningContext context = JavaScriptRunner.getRootVersioningContext();

		// Toolkit objects search only their own toolkit's variables, while others use the global
		// lookup.
		if( isToolkit() ) {
        	return getEnvDelegate().lookupVariableInToolkit(context, getToolkitName(), varName);
        }
        else {
        	return getEnvDelegate().lookupVariable(context, varName);
        }
	}
    
    /**
     * Returns true only when the delegate finds a variable. Unlike lookup, it does not consult
     * getInternal.
     */
    public boolean has(String name, Scriptable start) {
        if (logger.isDebugEnabled()) {  
            logger.debug("BEGIN: has(), name = " + name);
        }
        String varName = expandDotPathToName(name);
        try {
        	final Pair<Reference<POType.EnvironmentVariable>,com.alvilin.client.persistence.EnvironmentVariable> pair = lookupVariable(varName);
        	final EnvironmentVariable varId = pair.getSecond();
            return (varId != null);
        }
        catch (AlraNoException ex) {
        	throw Context.reportRuntimeError("Caught exception while looking up variable '" + varName + "'");
        }
    }
    
    protected EnvironmentServicesDelegate getEnvDelegate() {
    	// A new delegate comes from the factory on each call, so delegates are not cached between
    	// lookups.
    	return EnvironmentServicesDelegateFactory.getInstance().newInstance();
    }
    
    public boolean isModel() {
        return model;
    }
    
    public void setModel(boolean model) {
    	this.model = model;
    }
    
    protected abstract String getBaseName();

	/**
	 * Reads against the current versioning context, whereas the other lookups in this class use
	 * the root context.
	 */
	protected EnvironmentVariable getEnvVar(Reference<POType.EnvironmentVariable> envVarRef) throws AlraNoException {
		return EnvironmentVariableFactory.getInstance().findByPrimaryKey(JavaScriptRunner.getCurrentVersioningContext(), envVarRef);
	}
}
