/*
 * Loops over the installed snapshots that are either the tip or active, sorted by display name,
 * and evaluates the body once for each. doStartTag gets the snapshots from the runtime services
 * delegate, passing whether this environment is a repository, then filters, sorts and copies them
 * into an array. locateNextSnapshot moves the index forward and stores the current snapshot, which
 * nested tags such as SnapshotNameTag read through getSnapshot.
 */
package com.alvilin.servlet.jsptags.epv;

import com.alvilin.client.delegate.EnvironmentServicesDelegateFactory;
import com.alvilin.client.delegate.RuntimeServicesDelegate;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.data.InstalledSnapshot;
import com.alvilin.server.ejb.persistence.SortedFilter;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextBodyTagSupport;
import com.alvilin.servlet.jsptags.context.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class SnapshotListTag extends ContextBodyTagSupport implements Context {
	private static final long serialVersionUID = -1651026089976797307L;
	public static final String fileVersion = "#%#Id#%#";

	private static final Category logCat = Logger.getLogger(EpvListTag.class.getName());

	public static final String TAG_NAME = "SnapshotList";

	/**
	 * -1 means the cursor is before the first entry; locateNextSnapshot increments before it
	 * reads.
	 */
	private int index = -1;
	private InstalledSnapshot[] snapshots = null;
	private InstalledSnapshot snapshot = null;

	public int doStartTag() throws JspException {
		try {
			List<InstalledSnapshot> activeSnapshotList = new ArrayList<InstalledSnapshot>();
			RuntimeServicesDelegate delegate = RuntimeServicesDelegateFactory.getInstance().newInstance();
			boolean isRepository = EnvironmentServicesDelegateFactory.getInstance().newInstance().isRepository();
			List<InstalledSnapshot> snapshotList = delegate.getInstalledSnapshots(new SortedFilter(), isRepository);

			for (InstalledSnapshot snapshot : snapshotList) {
				// Snapshots that are neither tip nor active are dropped from the list.
				if (snapshot.isTip() || snapshot.isActive()) {
					activeSnapshotList.add(snapshot);
				}
			}

			// String.compareTo orders by character code and is case-sensitive, so "B" (66) sorts
			// before "a" (97).
			Collections.sort(activeSnapshotList, new Comparator<InstalledSnapshot>() {

				public int compare(InstalledSnapshot snapshot1, InstalledSnapshot snapshot2) {
					return snapshot1.getDisplayName().compareTo(snapshot2.getDisplayName());
				}

			});
			
			snapshots = activeSnapshotList.toArray(new InstalledSnapshot[activeSnapshotList.size()]);

		} catch (final Exception ce) {
			logCat.error(ce);
			throwException(logCat, "servlet.jsptags.epv", "2");
		}

		// Resets the cursor so a reused tag instance starts again from the first snapshot.
		index = -1;
		return locateNextSnapshot();
	}

	public int doEndTag() throws JspException {
		return EVAL_PAGE;
	}

	public void release() {
		snapshots = null;
		snapshot = null;
	}

	/**
	 * Performs processing of the body
	 */
	public int doAfterBody() throws JspException {
		writeLastBodyContent(logCat);
		return locateNextSnapshot();
	}

	/**
	 * Moves to next snapshot
	 */
	private int locateNextSnapshot() throws LswTagException {
		++index;

		// Guards against the case where the array was never built, for example when the lookup
		// failed.
		if (snapshots == null) {
			throwException(logCat, "servlet.jsptags.epv", "3");
		}

		// Example with two snapshots: index 0 and 1 each set snapshot and return EVAL_BODY_AGAIN;
		// at index 2 it returns SKIP_BODY.
		if (index < snapshots.length) {
			snapshot = snapshots[index];
			return EVAL_BODY_AGAIN;
		} else {
			return SKIP_BODY;
		}
	}

	// ------------------------------------------------------- Interface methods

	/**
	 * Retrieves current snapshot
	 * 
	 * @throws LswTagException
	 */
	public InstalledSnapshot getSnapshot() throws LswTagException {
		return snapshot;
	}

	// ------------------------------------------------------------------ Others

	public String getTagName() {
		return TAG_NAME;
	}

}
