package com.alvilin.core.script.js;

import com.alvilin.core.util.MessageCache;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * A JavaScript SavedSearch object.
 */
public class TWSavedSearchScriptable extends AbstractTypeAwareScriptableObject
{
	/** The JS name of this class. */
	private static final String CLASS_NAME = "TWSavedSearch";

	/** {@inheritDoc} */
	public String getClassName()
	{
		return CLASS_NAME;
	}

	/**
	 * This method is invoked by attempts to create a new instance of
	 * TWSavedSearch.  This is never a valid operation so we throw an
	 * exception
	 * 
	 * @param cx The JavaScript Context of this execution.
	 * @param args Arguments passed to the constructor.
	 * @param ctorObj The scriptable object upon which the
	 * constructor was called.
	 * @param inNewExpr True if this called invoked from a
	 * <code>new</code> expression.
	 */
	@SuppressWarnings("unused")
	public static Scriptable jsConstructor(Context cx, Object [] args, Function ctorObj, boolean inNewExpr)
	{
		throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.new_instance_disallowed", CLASS_NAME));
	}

	private void validateInitialization()
	{
		// Only the id marks an object as initialised; name and search may still be null after this
		// check passes.
		if (id == null)
		{
			throw Context.reportRuntimeError("SavedSearch object not initialized");
		}
	}

	private String id = null;
	private String name = null;
	private TWSearchScriptable search = null;

	/**
	 * @param id the id to set
	 */
	public void setId(String id)
	{
		this.id = id;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @param search the search to set
	 */
	public void setSearch(TWSearchScriptable search)
	{
		this.search = search;
	}

	public String jsGet_id()
	{
		validateInitialization();
		return id;
	}

	public String jsGet_name()
	{
		validateInitialization();
		return name;
	}

	public TWSearchScriptable jsGet_search()
	{
		validateInitialization();
		// The search object is re-parented into this object's scope every time it is read.
		JSHelper.initJSObject(search, this);
		return search;
	}
}
