package com.alvilin.core.script.js;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.util.MessageCache;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * This is a AlraNo.XPDL.Process element as represented in JavaScript.
 */
public class TWProcessScriptable extends AbstractTypeAwareScriptableObject 
{
	private static final long serialVersionUID = 1169277059749528063L;
	
	private String id;
	private String name;
	private String description;
	private VersioningContext versioningContext;

	/**
	 * Creates an instance bound to the current thread's versioning context.
	 */
	public TWProcessScriptable()
	{
		// The no-argument constructor takes the versioning context of the thread that builds the
		// object, not the thread that later reads it.
		versioningContext = JSExecutionContext.ThreadExecutionContext.getThreadCurrentVersioningContext();		
	}
	
	/**
	 * Creates an instance for the given process.
	 * 
	 * @param id
	 * @param name
	 * @param description
	 * @param vc versioning context, or null to use the current thread's one
	 */
	public TWProcessScriptable(String id, String name, String description, VersioningContext vc) 
	{
		this.id = id;
		this.name = name;
		this.description=description;
		// A null context falls back to the current thread's context, so this field is null only
		// when that thread has none too.
		this.versioningContext=(vc!=null) ? vc : JSExecutionContext.ThreadExecutionContext.getThreadCurrentVersioningContext();
	}

	/**
	 * Creates an instance for the process the reference points to; its id is the id the reference
	 * targets. The process GUID is not shown to scripts.
	 *
	 * @param bpdRef reference to the process
	 * @param guid the process GUID
	 * @param name
	 * @param description
	 * @param vc versioning context, or null to use the current thread's one
	 */
	public TWProcessScriptable(Reference<POType.BPD> bpdRef, String guid, String name, String description, VersioningContext vc)
	{
		this(bpdRef.getId().toString(), name, description, vc);
	}

	public  VersioningContext getVersioningContext(){
		return versioningContext;
	}
	
	public void setVersioningContext(VersioningContext versioningContext){
		this.versioningContext = versioningContext;
	}

	public String getClassName() 
	{
		return "TWProcess";
	}
	
	/**
	 * Scripts can never create a TWProcess with new; instances come only from Java code.
	 */
	public static Scriptable jsConstructor(Context cx, Object [] args, Function ctorObj, boolean inNewExpr)
	{
		throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.new_instance_disallowed", "TWProcess"));
	}
	
	public String jsGet_id()
	{
		return id;
	}
	
	public String jsGet_name()
	{
		return name;
	}
	
	public String jsGet_description()
	{
		return description;
	}
}
