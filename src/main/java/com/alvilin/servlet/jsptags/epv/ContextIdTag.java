/*
 * Prints the external string form of the versioning context of the snapshot held by the nearest
 * enclosing SnapshotListTag, and never evaluates its body. The tag only works nested inside such a
 * list; outside one, or when the list has no current snapshot, it reports a tag error.
 */
package com.alvilin.servlet.jsptags.epv;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.data.InstalledSnapshot;
import com.alvilin.servlet.jsptags.ContextTagSupport;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/** Context tag that writes out the versioning context of the enclosing snapshot.
 * 
 * 
 */
public class ContextIdTag extends ContextTagSupport
{
	private static final long serialVersionUID = -7885187294026669636L;

	private static final Category logCat = Logger.getLogger(ContextIdTag.class.getName());

	public String getTagName()
	{
		return "ContextId";
	}

	@Override
	public int doStartTag() throws JspTagException
	{
		SnapshotListTag slt = (SnapshotListTag)findEnclosingContext(SnapshotListTag.class);

		if(slt == null)
			throwException(logCat, "servlet.jsptags.epv", "1", new Object[] {getTagName()});

		InstalledSnapshot snapshot = slt.getSnapshot();

		if (snapshot == null)
			throwException(logCat, "servlet.jsptags", "1", new Object[] { getTagName() });

		ID<POType.Snapshot> snapshotID = snapshot.getSnapshotID();

		VersioningContext context;
		// A snapshot ID gives a context fixed to that snapshot; without one the context follows
		// the tip of the snapshot's branch.
		if (snapshotID != null)
		{
			context = VersioningContext.forSnapshot(snapshotID);
		}
		else
		{
			ID<POType.Branch> branchId = snapshot.getBranchID();
			context = VersioningContext.forTipOfBranch(branchId);
		}

		// A null context writes nothing; an output failure is reported as a tag error.
		if (context != null)
		{
			try
			{
				pageContext.getOut().print(VersioningContext.toExternalString(context));
			}
			catch (IOException ioe)
			{
				throwException(logCat, "servlet.jsptags", "1", new Object[] { getTagName() });
			}
		}

		return SKIP_BODY;
	}

}
