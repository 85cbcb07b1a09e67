package com.alvilin.servlet.jsptags.epv;

import com.alvilin.client.delegate.RuntimeServicesDelegate;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.persistence.Epv;
import com.alvilin.client.persistence.EpvVar;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoException;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextBodyTagSupport;
import com.alvilin.servlet.jsptags.context.EpvContext;
import com.alvilin.servlet.jsptags.context.EpvVarContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Iterates over all of the variables within an Epv, sorted by name.
 * 
 */
public class EpvVarListTag extends ContextBodyTagSupport implements EpvVarContext {
	/**
	 * The CVS file version.
	 */
	public static final String fileVersion = "#%#Id#%#";
	
	/**
	 * Log4J instance.
	 */
	private static final Category logCat = Logger.getLogger(EpvVarListTag.class.getName());

	/**
	 * The tag name.
	 */
	public static final String TAG_NAME = "EpvVarList";
	
	/**
	 * The sort comparator value for sorting by name.
	 */
	private static EpvVarComparator epvVarComparator = new EpvVarComparator();
	/**
	 * The list of variables.
	 */
	private List<EpvVar> epvvars = null;
	
	/**
	 * The iterator's index.
	 */
	private int index = -1;
	
	/** There may not always be one */
	private DependencyPath depPath = null;

	/**
	 * Retrieves the EPV's variables.
	 */
	public int doStartTag() throws JspException {

		// The list has to be nested inside an EPV context tag.
		EpvContext ec = (EpvContext) findEnclosingContext(EpvContext.class);
		if (ec == null) {
			throwException(logCat, "servlet.jsptags.epv", "2",
				new Object[] { getTagName()});
		}

		Epv epv = ec.getEpv();
		Reference<POType.Epv> epvRef = ec.getEpvReference();
		// The dependency path is kept so that nested value tags can read it through
		// getEpvVarDepPath.
		this.depPath = epvRef.getDependencyPath();
        RuntimeServicesDelegate delegate = RuntimeServicesDelegateFactory.getInstance().newInstance();
        epvvars = null;
        try {
            // Variables are listed only when the EPV exists and is exposed to the session user;
            // otherwise epvvars stays null and the body is skipped.
            if (epv != null && delegate.itemIsExposedToUser(epvRef, getSessionUid(), getVersioningContext())) {
                epvvars = epv.getEpvVars ();
            }
        } catch (AlraNoException e) {
		    throwException(logCat, "servlet.jsptags.epv", "2", e);
        }
            
        // A null list means either no EPV or no access, and the body is never evaluated.
        if(epvvars == null) {
            return SKIP_BODY;
        }
        
		// This sorts the list returned by getEpvVars in place, by case-insensitive name.
		Collections.sort(epvvars, epvVarComparator);
		// The index is reset on every start because tag instances can be reused.
		index = -1;
		// An empty list returns SKIP_BODY at once, so the body never runs.
		return locateNextEpvVar ();
	}
	
	/**
	 * Continue loop to the next variable, if any.
	 */
	public int doAfterBody () throws JspException {
		// The previous iteration's body content is written out before moving on.
		writeLastBodyContent (logCat);
		return locateNextEpvVar ();
	}
	
	/**
	 * Gets the next variable, if there are any more.
	 */
	private int locateNextEpvVar () throws LswTagException {
		
		// The index starts at -1, so the first call moves to element 0.
		index++;
		if (index < epvvars.size()) {
			return EVAL_BODY_AGAIN;
		} else {
			return SKIP_BODY;
		}
		
	} // locateNextEpvVar()

	/**
	 * Retrieves the variable.
	 */
	public EpvVar getEpvVar () throws LswTagException {
		// This is only valid while the body is running, when the index is within the list.
		return epvvars.get (index);
	}

	/**
	 * Releases state variables.
	 */
	public void release () {
		// The dependency path and index are left alone here; doStartTag sets them again.
		epvvars = null;
	} // release

	/** 
	 * Returns the tag name.
	 */
	public String getTagName() {
		return TAG_NAME;
	}
	
	/**
	 * Compares variables by their names.
	 */
	private static class EpvVarComparator implements Comparator<EpvVar> {
		/** Compares names, ignoring case.*/
		public int compare(EpvVar var1, EpvVar var2) {
			// Names must be non-null, or the sort will throw.
			return var1.getName().compareToIgnoreCase(var2.getName());
		}
	} // EpvVarComparator

	/**
	 * This can be null when no EPV context supplied a path.
	 */
	public DependencyPath getEpvVarDepPath() throws LswTagException {
		return depPath;
	}
}
