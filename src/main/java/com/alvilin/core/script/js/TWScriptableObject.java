package com.alvilin.core.script.js;

import com.gartaro.langutil.collections.CollectionsFactory;

import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * An extension of AbstractTypeAwareScriptableObject that resolves registered
 * namespaces as properties.
 */
public abstract class TWScriptableObject
    extends AbstractTypeAwareScriptableObject implements NamespaceAware
{
	
	private static final long serialVersionUID = -255621320014279641L;
	/** log4j Logger */
	private static final Logger logger = Logger.getLogger(TWScriptableObject.class);

	/** A Map of Namespace name to namespace implementation */
	private Map<String, Object> namespaces;

	/**
	 * Constructor
	 */
	public TWScriptableObject()
	{
		// The map must exist before registerNamespaces runs, because subclass overrides call
		// registerNamespace from inside this constructor, before their own field initializers have
		// run.
		namespaces = CollectionsFactory.newHashMap();
		registerNamespaces();
	}

	/**
	 * No-op subclasses should override to register their namespaces
	 */
	public void registerNamespaces()
	{
		// No-op implementation.
	}

	/**
	 * Register a namespace to a specific class.
	 * 
	 * @param name
	 *            - a name used to reference the namespace class
	 * @param clazz
	 *            - the implementation class
	 */
	protected void registerNamespace(String name, Class<? extends Scriptable> clazz)
	{
		namespaces.put(name, clazz);
	}

	/**
	 * Register a namespace to a NamespaceScriptableFactory.  By using the
	 * factory instead of a Class object, a runtime determination can be made
	 * about the implementation of the namespace.
	 * 
	 * @param name
	 *            - a name used to reference the namespace class
	 * @param factory
	 *            - the factory for the class(es)    
	 */
	protected void registerNamespace(String name, NamespaceScriptableFactory<? extends Scriptable> factory)
	{
		namespaces.put(name, factory);
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.mozilla.javascript.ScriptableObject#get(java.lang.String,
	 *      org.mozilla.javascript.Scriptable)
	 */
	@Override
	public Object get(String name, Scriptable start)
	{
		if(logger.isDebugEnabled())
			logger.debug("BEGIN: get(), name = " + name);
		
		Object value = null;
		// Registered namespaces take precedence over getPropertyValue and over ordinary slots, so
		// a script cannot reach a property that has the same name as a namespace.
		if (namespaces.containsKey(name))
		{
			Object namespace = namespaces.get(name);
            if (namespace instanceof Class<?>)
            {                
    			// A fresh instance is built on every read, so two reads of the same namespace name
    			// give two different objects.
    			value = JSHelper.newClass((Class<? extends Scriptable>)namespace, start);
            }
            else if (namespace instanceof NamespaceScriptableFactory<?>)
            {                
                value = ((NamespaceScriptableFactory<?>)namespace).create(start);
                // null always means not found
    			if (value == null) {
    				// The factory signals absence with null, which is turned into NOT_FOUND so
    				// that Rhino reports the property as undefined.
    				value = NOT_FOUND;
    			}
            }
            else
            {
                // Only a Class or a NamespaceScriptableFactory is ever stored, because both
                // registerNamespace overloads accept only those types.
                throw Context.reportRuntimeError("Unhandled implementation for " + name + " namespace: " + namespace);
            }
		}
		else
		{
			value = getPropertyValue(name, start);
			// Only null falls through to the slot lookup; a NOT_FOUND returned by getPropertyValue
			// is passed back to the caller unchanged.
			if (value == null)
			{
				value = super.get(name, start);
			}
		}
		
		if(logger.isDebugEnabled())
			logger.debug("END: get(), name = " + name + ", value = " + value);
		return value;
	}

	/**
	 * This is the "get property" scriptable interface for any properties that
	 * are not defined as namespaces. Override this method to return a custom
	 * property value.
	 *
	 * @param name - The name of the property.
	 * @param start - The scriptable object from where the value is to be
	 *        retrieved.
	 * @return The value of the property.
	 */
	protected Object getPropertyValue(String name, Scriptable start)
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.mozilla.javascript.ScriptableObject#put(java.lang.String,
	 *      org.mozilla.javascript.Scriptable, java.lang.Object)
	 */
	@Override
	public void put(String name, Scriptable start, Object value)
	{
		if (logger.isDebugEnabled()) {
			logger.debug("BEGIN: put(), name = " + name + ", value = " + value);
		}
		
		super.put(name, start, value);
		
		if(logger.isDebugEnabled())
			logger.debug("END: put(), name = " + name + ", value = " + value);
	}
	
	@Override
	public boolean has(String name, Scriptable start)
    {
		if (logger.isDebugEnabled()) {
			logger.debug("BEGIN: has(), name = " + name);
		}	

		boolean result = false;
		if (namespaces.containsKey(name)) {
			result = true;
		} else {
			Object value = getPropertyValue(name, start);
			// A name counts as present when getPropertyValue returns anything other than null or
			// NOT_FOUND, which keeps has() in step with get().
			if (value == null || value == NOT_FOUND) {
				result = super.has(name, start);
			} else {
				result = true;
			}
		}
		
		if(logger.isDebugEnabled())
			logger.debug("END: has(), name = " + name + ", result = " + result);
		return result;
    }


	/**
	 * Gets the names of the registered namespaces.
	 *
	 * @return A Set of properties (namespaces).
	 */
	protected Set<String> getAllProperties() {
		// This is the live key set of the map, not a copy, so later registrations show up in it.
		return namespaces.keySet();
	}
	

}
