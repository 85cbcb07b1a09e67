/*
 * Loops over the values of the EPV variable held by the enclosing EpvVarContext and evaluates the
 * body once for each value. doStartTag loads the values for either the branch tip or the current
 * snapshot, sorts them with the newest effective date first, and moves to the first entry.
 * doAfterBody writes the body output and moves to the next entry. Nested tags read the current
 * value through getEpvVarValue, which uses the list and index that these methods share.
 */
package com.alvilin.servlet.jsptags.epv;

import com.alvilin.client.persistence.EpvVarValue;
import com.alvilin.client.persistence.EpvVarValueFactory;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextBodyTagSupport;
import com.alvilin.servlet.jsptags.context.EpvVarContext;
import com.alvilin.servlet.jsptags.context.EpvVarValueContext;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class EpvVarValueListTag extends ContextBodyTagSupport implements EpvVarValueContext {
	public static final String fileVersion = "#%#Id#%#";
	private static final Category logCat = Logger.getLogger(EpvVarValueListTag.class.getName());

	public static final String TAG_NAME = "EpvVarValueList";

	/**
	 * The comparator has no state, so one static instance serves every tag instance.
	 */
	private static EpvVarValueComparator epvVarValueComparator = new EpvVarValueComparator();
	private List epvvarvalues = null;
	/**
	 * -1 means the cursor is before the first entry; locateNextEpvVarValue increments before it
	 * checks, so its first call lands on index 0.
	 */
	private int index = -1;

	@Override
	public int doStartTag() throws JspException {
		EpvVarContext varc = (EpvVarContext) findEnclosingContext(EpvVarContext.class);
		if (varc == null) {
			throwException(logCat, "servlet.jsptags.epvvar", "2", new Object[] { getTagName() });
		}
		try {
			DependencyPath depPath = varc.getEpvVarDepPath();
			VersioningContext context = getVersioningContext();
			// At the branch tip the values are looked up by branch ID; otherwise they are looked
			// up by snapshot ID.
			boolean tip = context.isTip();
			if (tip) {
				ID<POType.Branch> branchId = context.getBranchId();
				epvvarvalues = EpvVarValueFactory.getInstance().findByBranchIDAndEpvVarRef(branchId,
						new Reference(depPath, varc.getEpvVar().getId()));
			} else {
				epvvarvalues = EpvVarValueFactory.getInstance().findBySnapshotAndEpvVarRef(getSnapshotId(),
						new Reference(depPath, varc.getEpvVar().getId()));
			}
		} catch (AlraNoException e) {
			throw new JspException(e);
		}

		// A null result from the factory skips the body. An empty list also skips it, through
		// locateNextEpvVarValue.
		if (epvvarvalues == null)
			return SKIP_BODY;

		// The list is sorted in place, so the order seen by nested tags is the comparator's order
		// rather than the factory's.
		Collections.sort(epvvarvalues, epvVarValueComparator);

		// Resets the cursor so a reused tag instance starts again from the first value.
		index = -1;

		return locateNextEpvVarValue();
	}

	/**
	 * Processes body
	 */
	@Override
	public int doAfterBody() throws JspException {
		writeLastBodyContent(logCat);
		return locateNextEpvVarValue();
	}

	/**
	 * Moves to nex EPV var value
	 */
	private int locateNextEpvVarValue() throws LswTagException {
		++index;

		// Example with three values: index becomes 0, 1 and 2 and each returns EVAL_BODY_AGAIN; at
		// 3 it returns SKIP_BODY, so the body runs three times.
		if (index < epvvarvalues.size()) {
			return EVAL_BODY_AGAIN;
		} else {
			return SKIP_BODY;
		}
	}

	// ------------------------------------------------------ Interface methods

	/**
	 * Retrieves current epvvar value
	 */
	public EpvVarValue getEpvVarValue() throws LswTagException {
		// Valid only while the body is being evaluated, when index is between 0 and size - 1.
		return (EpvVarValue) epvvarvalues.get(index);
	}

	// ----------------------------------------------------------------- Others

	/**
	 * Releases used resources
	 */
	@Override
	public void release() {
		epvvarvalues = null;
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	/**
	 * Variable value comparator
	 */
	private static class EpvVarValueComparator implements Comparator<EpvVarValue> {

		@Override
		public int compare(EpvVarValue value1, EpvVarValue value2) {
			// Sorts in descending order of effective date. Equal dates return 0, and
			// Collections.sort is stable, so those values keep the factory's order.
			if (value1.getEffectiveOn().after(value2.getEffectiveOn()))
				return -1;
			else if (value1.getEffectiveOn().before(value2.getEffectiveOn()))
				return 1;
			else
				return 0;
		}

	}

}
