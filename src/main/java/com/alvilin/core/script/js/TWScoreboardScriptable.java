package com.alvilin.core.script.js;

import com.alvilin.client.persistence.Scoreboard;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * A JavaScript Scoreboard object.
 */
public class TWScoreboardScriptable extends AbstractTypeAwareScriptableObject
{
	/** The JavaScript name of this class. */
	private static final String CLASS_NAME = "TWScoreboard";
	/** The Scoreboard instance used for constructing this JavaScript object. */
	private Scoreboard scoreboard = null;
	private String exposedUrl = null;

	public TWScoreboardScriptable()
	{
		super();
	}

	public TWScoreboardScriptable(Scoreboard scoreboard)
	{
		super();
		this.scoreboard = scoreboard;
	}

	public void setScoreboard(Scoreboard scoreboard)
	{
		this.scoreboard = scoreboard;
	}

	public void setExposedUrl(String exposedUrl)
	{
		this.exposedUrl = exposedUrl;
	}

	public String getClassName()
	{
		return CLASS_NAME;
	}

	/**
	 * Ensure this JavaScript object has a Scoreboard set; reports a
	 * JavaScript runtime error otherwise.
	 */
	private void validateInitialization()
	{
		// Every getter checks this first, so an empty TWScoreboard fails with a clear message
		// instead of a NullPointerException.
		if (scoreboard == null)
		{
			throw Context.reportRuntimeError("Scoreboard object not initialized");
		}
	}

	/**
	 * This method is invoked by attempts to create a new instance of
	 * TWScoreboard.  This is never a valid operation so we throw an
	 * exception.
	 * 
	 * @param cx The JavaScript Context of this execution.
	 * @param args Arguments passed to the constructor.
	 * @param ctorObj The scriptable object upon which the
	 * constructor was called.
	 * @param inNewExpr True if this called invoked from a
	 * <code>new</code> expression.
	 */
	public static Scriptable jsConstructor(Context cx, Object [] args, Function ctorObj, boolean inNewExpr)
	{
		throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.new_instance_disallowed", CLASS_NAME));
	}

	/**
	 * Get the identifier associated with this Scoreboard.
	 * 
	 * @return The identifier for this Scoreboard.
	 */
	public String jsGet_id()
	{
		validateInitialization();
		// The external string form of the id is returned, not the raw persistence id.
		return ID.toExternalString(scoreboard.getId());
	}

	/**
	 * Get the persistence-independent identifier for this Scoreboard.
	 * 
	 * @return The system id of this Scoreboard.
	 */
	public String jsGet_systemID()
	{
		validateInitialization();
		return scoreboard.getGuid();
	}

	/**
	 * Get the human name of this Scoreboard entry.
	 * 
	 * @return Return the human name associated with this Scoreboard.
	 */
	public String jsGet_name()
	{
		validateInitialization();
		return scoreboard.getName();
	}

	public String jsGet_url() throws AlraNoException
	{
		validateInitialization();
		// The URL is only what a caller set; it can be null even when a scoreboard is present.
		return exposedUrl;
	}

	/**
	 * Get the human title of this Scoreboard.
	 * 
	 * @return Return the human title associated with this Scoreboard.
	 */
	public String jsGet_title() throws AlraNoException
	{
		validateInitialization();
		return scoreboard.getTitle();
	}
}
