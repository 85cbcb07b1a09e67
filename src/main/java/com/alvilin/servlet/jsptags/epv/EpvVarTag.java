package com.alvilin.servlet.jsptags.epv;

import com.alvilin.client.persistence.EpvVar;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextTagSupport;
import com.alvilin.servlet.jsptags.context.EpvContext;
import com.alvilin.servlet.jsptags.context.EpvVarContext;
import com.alvilin.servlet.jsptags.context.TWClassContext;

import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Insert to create an EpvVar context.
 *
 */
public class EpvVarTag extends ContextTagSupport implements EpvVarContext, TWClassContext {
	/**
     * The CVS file version.
	 */
	public static final String fileVersion = "#%#Id#%#";
	
	/**
	 * Log4J instance.
	 */
	private static final Category logCat = Logger.getLogger(EpvVarTag.class.getName());

	/**
	 * The tag name.
	 */
	public static final String TAG_NAME = "EpvVar";
	
	/**
	 * The variable id attribute name.
	 */
	public static final String ATTR_EPVVAR_ID = "zEpvVarId";
	
	/**
	 * The attribute names.
	 */
	public static final String[] ATTRIBUTE_NAMES = { ATTR_EPVVAR_ID };

	/**
	 * The current variable.
	 */
	private EpvVar epvVar = null;
	
	/**
	 * The Epv dependency path.
	 */
	private DependencyPath depPath = null;
	
	/**
	 * Variable id.
	 */
    private String zEpvVarId = null;
	
	/**
	 * Sets variable id.
	 */
	public void setZEpvVarId (String zEpvVarId) {
		this.zEpvVarId = zEpvVarId;
	}
	
	/**
	 * Gets variable id.
	 */
	public String getZEpvVarId() {
		// An empty attribute is treated like an unset one and falls back to the named value
		// lookup.
		if (zEpvVarId != null && !("").equals(zEpvVarId)) {
			return zEpvVarId;
		} else {
			return this.getStringValue (ATTR_EPVVAR_ID);
		}
	}
	

	/**
	 * Adds the current variable to the context.
	 */
	public int doStartTag() throws JspException {
		
		try {
			String id = getZEpvVarId();
			// A missing or blank id skips the body, so no variable context is set up.
			if (id == null || id.trim().length() == 0)
				return SKIP_BODY;
	
			EpvContext ec = (EpvContext) findEnclosingContext(EpvContext.class);
			// An EPV context is needed here; without one, the NullPointerException is caught below
			// and reported as a tag error.
			List<EpvVar> epvvars = ec.getEpv().getEpvVars();
			Iterator<EpvVar> it = epvvars.iterator();
			epvVar = null;
			while (it.hasNext()) {
				EpvVar var = it.next();
				// The match is made on the external id form, the same one EpvVarIdTag prints.
				if (ID.toExternalString(var.getEpvVarId()).equals(id)) {
					// With no match epvVar stays null, yet the body still runs, so nested tags
					// have to handle a null variable.
					epvVar = var;
					break;
				}
			}
			Reference<POType.Epv> epvRef = ec.getEpvReference();
			this.depPath = epvRef.getDependencyPath();
		}
		catch (Exception ce) {
			ce.printStackTrace();
			throwException(logCat, "servlet.jsptags.epv", "2");
		}		
		return EVAL_BODY_INCLUDE;

	} // doStartTag

	/**
	 * Releases state variables.
	 */
	public void release () {
		// The dependency path is left alone; the next doStartTag that reaches it sets it again.
		epvVar = null;
		zEpvVarId = null;
	} // release

	/**
	 * Returns the current variable.
	 */
	public EpvVar getEpvVar () throws LswTagException {
		
		if (logCat.isDebugEnabled()) {
			logCat.debug("getEpvVar(...) epvVar " + epvVar);
		}
		return epvVar;

	} // getEpvVar()
	
	/** 
	 * Returns the tag name.
	 */
	public String getTagName() {
		return TAG_NAME;
	}
	
	/**
	 * Returns the TWClass for this EPV variable.
	 * @return the TWClass for this EPV variable.
	 * @throws LswTagException
	 */
	public TWClass getTWClass() throws LswTagException {
		try {
			EpvContext ec = (EpvContext) findEnclosingContext(EpvContext.class);
			Reference<POType.Epv> epvRef = ec.getEpvReference();
			// The class is resolved through the EPV's dependency path, so its version matches the
			// EPV's.
			VersioningContext epvContext = Reference.resolveQuietly(getVersioningContext (), epvRef.getDependencyPath());
			// This needs a variable to have been found in doStartTag; if none was found, epvVar is
			// null here.
			Reference<POType.TWClass> classRef = epvVar.getVariableTypeRef ();
			return TWClassFactory.getInstance().findByPrimaryKey (epvContext, classRef);
		} catch (AlraNoException e) {
			throw new LswTagException (logCat, e);
		}
	}

	public DependencyPath getEpvVarDepPath() throws LswTagException {
		return depPath;
	}

}
