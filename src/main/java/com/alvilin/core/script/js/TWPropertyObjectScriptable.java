/*
 * Resolves a property name read from this namespace to a persisted class in the current versioning
 * context and returns a JavaScript constructor for it. The non-array instance also registers
 * arrayOf and listOf sub-namespaces, whose array subclass overrides isArray so the same lookup
 * yields constructors for arrays of the class instead.
 */
package com.alvilin.core.script.js;

import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * The JavaScript backing of a PropertyObject namespace: looking up a class
 * name returns a JavaScript class constructor for that class (or for arrays
 * of it).
 */

public class TWPropertyObjectScriptable extends TWScriptableObject
{
	private static final long serialVersionUID = 1997345299082328399L;

	private static final Logger logger = Logger.getLogger(TWPropertyObjectScriptable.class); 

	public TWPropertyObjectScriptable()
	{
	}
	
	@Override
	public String getClassName()
	{
		return "TWPropertyObject";
	}
	
	/**
	 * Register the "arrayOf" and "listOf" namespaces for non-array instances.
	 */
	public void registerNamespaces()
	{
		// Array instances skip this, so arrayOf and listOf cannot be chained; both names map to
		// the same array class and behave alike.
		if (!isArray())
		{
			registerNamespace("arrayOf", TWPropertyObjectArrayOfScriptable.class);
			registerNamespace("listOf", TWPropertyObjectArrayOfScriptable.class);
		}
	}

	protected Object getPropertyValue(String name, Scriptable start)
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("BEGIN: get(), name = " + name);
		}

		// A lookup failure is only logged and leaves twClass null, so the script gets the same
		// no-such-class error as it would for an unknown name.
		TWClass twClass = null;
		try
		{
			VersioningContext context = JavaScriptRunner.getCurrentVersioningContext();
			Reference<POType.TWClass> twClassRef = ReferenceHelper.getClassByName(context, name);
			twClass = TWClassFactory.getInstance().findByPrimaryKey(context, twClassRef);
		}
		catch (AlraNoException e)
		{
			logger.error(e);
		}


		if (twClass == null)
		{
			throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.TWPropertyObjectScriptable.no_such_class", name));
		}

		// Create the TWClassJSConstructor to return as backing of the property
		TWClassJSConstructor classJSConstructor = JSHelper.newClass(TWClassJSConstructor.class, start);
		// For example, reading Customer through arrayOf sets Customer as the array item class,
		// while reading it directly sets it as the class itself.
		if (isArray())
		{
			classJSConstructor.setArrayItemTWClass(twClass);
		}
		else
		{
			classJSConstructor.setTWClass(twClass);
		}

		if (logger.isDebugEnabled())
		{
			logger.debug("END: get(), " + "name = " + name + ", classJSConstructor = " + classJSConstructor);
		}

		return classJSConstructor;
	}

	protected boolean isArray()
	{
		return false;
	}
}
