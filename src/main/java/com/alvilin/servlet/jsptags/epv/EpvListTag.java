/*
 * Runs its body once per epv visible to the session's user in the current versioning context and
 * in every context reached through its dependency paths, exposing each as the current epv through
 * EpvContext. doStartTag collects the epvs, gives shared names distinguishing labels, sorts by
 * label, optionally keeps only those linked to a report, and starts iteration; doAfterBody writes
 * each pass's output and advances. The getters read the entry at index, so they are valid only
 * while the body runs.
 */
package com.alvilin.servlet.jsptags.epv;

import com.alvilin.client.delegate.RuntimeServicesDelegate;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.persistence.Epv;
import com.alvilin.client.persistence.EpvFactory;
import com.alvilin.client.persistence.Project;
import com.alvilin.client.persistence.ProjectFactory;
import com.alvilin.client.persistence.Report;
import com.alvilin.client.persistence.ReportEpvLink;
import com.alvilin.client.persistence.ReportFactory;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.DependencyPath;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.servlet.exceptions.LswTagException;
import com.alvilin.servlet.jsptags.ContextBodyTagSupport;
import com.alvilin.servlet.jsptags.context.EpvContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.JspException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/** Epv list tag iterates over all the epvs visible in the current context,
 * exposing each one as the current epv of the body.
 * 
 * 
 */
public class EpvListTag extends ContextBodyTagSupport implements EpvContext
{
	public final static String fileVersion = "#%#Id#%#";
	private final static Category logCat = Logger.getLogger(EpvListTag.class.getName());
	public static final String TAG_NAME = "EpvList";

	public static final String ATTR_REPORT_ID = "zReportId";

	public static final String[] ATTRIBUTE_NAMES = 
	{
		ATTR_REPORT_ID,		
	};

	private String zReportId = null;

	public void setZReportId(String zReportId)
	{
		this.zReportId = zReportId;
	}

	/**
	 * Lazily reads the zReportId attribute when no value was set, caching it until release.
	 */
	public String getZReportId()
	{
		if (zReportId == null)
			zReportId = getStringValue(ATTR_REPORT_ID);

		return zReportId;
	}

	/**
	 * Position in epvs of the entry the body currently sees; -1 before iteration starts.
	 */
	private int index = -1;

	/**
	 * Built fresh by doStartTag; still null when iteration is attempted, locateNextEpv reports an
	 * error.
	 */
	private List<EpvData> epvs = null;

	public int doStartTag() throws JspException
	{
		try
		{
			// if there isn't a valid version for this context we don't have to do anything
			VersioningContext context = getVersioningContext();
			// An invalid context returns before any lookup, so the body is skipped.
			if(VersioningContext.invalid.equals(context))
				return SKIP_BODY;

			Report report = null;
			if(getZReportId() != null)
			{
				report = ReportFactory.getInstance().findQuietlyByPrimaryKey(
					getVersioningContext(),
					POType.Report.cast(ID.fromExternalString(getZReportId())));
			}

			final Set<EpvData> epvSet = new HashSet<EpvData>();

			final Map<Epv, Reference<POType.Epv>> epvMap = new HashMap<Epv, Reference<POType.Epv>>();

			// Names seen more than once; only these go through disambiguation.
			final Set<String> multipleNameSet = new HashSet<String>();

			// Groups entries by raw epv name so every sharer of a name can be relabelled together.
			final Map<String, List<EpvData>> epvNamesMap = new HashMap<String, List<EpvData>>();

			final RuntimeServicesDelegate delegate = RuntimeServicesDelegateFactory.getInstance().newInstance();

			/*
			 * now -- assemble a list of all of the epvs within
			 * the main projects dependency path as well as
			 * within the subProjects dependency path as well
			 */

			try
			{
				// Each visited context supplies its epvs, and references are built from the
				// visit's dependency path so an epv from a dependency is addressed relative to the
				// starting context.
				ReferenceHelper.breadthFirstVisit(getVersioningContext(), new ReferenceHelper.ContextPredicate()
				{
					public boolean visit(DependencyPath path, VersioningContext context)
					{
						List<Epv> epvList;

						// get all epvs in a context that are exposed to the user

						try
						{
							List<Epv> epvTempList = EpvFactory.getInstance().findAll(context);

							epvList = new ArrayList<Epv>(epvTempList.size());

							for(Epv epv : epvTempList)
							{
								// Exposure is checked against the starting versioning context, not
								// the visited one.
								if(!delegate.itemIsExposedToUser(
									new Reference<POType.Epv>(path, epv.getId()),
									getSessionUid(),
									getVersioningContext()))
									continue;

								epvList.add(epv);
							}
						}
						catch (AlraNoException e)
						{
							// visit declares no checked exceptions, so the lookup failure is
							// wrapped here and caught around the whole visit.
							throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
						}

						/* now -- record each epv with a reference relative
						* to the current dependency path
						*/

						for(Epv epv : epvList)
						{
							epvMap.put(epv, new Reference<POType.Epv>(path, epv.getId()));

							EpvData data = new EpvData(
								new Reference<POType.Epv>(path, epv.getId()),
								epv,
								epv.getName());

							epvSet.add(data);

							// The second occurrence of a name marks it as shared; the first only
							// starts its list.
							if(epvNamesMap.containsKey(epv.getName()))
							{
								epvNamesMap.get(epv.getName()).add(data);
								multipleNameSet.add(epv.getName());
							}
							else
							{
								List<EpvData> theList = new ArrayList<EpvData>(1);
								theList.add(data);
								epvNamesMap.put(epv.getName(), theList);
							}
						}

						return false;
					}
				});
			}
			catch(AlraNoRuntimeException e1)
			{
				logCat.error("Caught runtime exception trying to find epvs", e1);

				throwException(logCat, "servlet.jsptags.epv", "2");
			}

			// Runs before sorting so entries are ordered by their final display names.
			disambiguateNames(getVersioningContext(), multipleNameSet, epvNamesMap);

			epvs = new ArrayList<EpvData>(epvSet.size());
			epvs.addAll(epvSet);

			// Case-insensitive order, so alpha and Beta sort as alpha, Beta.
			Collections.sort(epvs, new Comparator<EpvData>()
			{
				public int compare(EpvData o1, EpvData o2)
				{
					return (o1.displayName.compareToIgnoreCase(o2.displayName));
				}
			});

			// Keeps the sorted order and retains an entry once for each report link whose
			// reference equals the entry's and that the user may see; entries with no such link
			// are dropped.
			if(report != null)
			{
				List<ReportEpvLink> reportEpvs = report.getReportEpvLinks();

				Iterator<ReportEpvLink> it;

				ReportEpvLink link;

				List<EpvData> newList = new ArrayList<EpvData>();

				EpvData current;

				for(int i = 0; i < epvs.size(); i++)
				{
					current = epvs.get(i);

					it = reportEpvs.iterator();

					while(it.hasNext())
					{
						link = it.next();

						if(link.getEpvRef().equals(current.epvRef))
						{
							if(delegate.itemIsExposedToUser(link.getEpvRef(), getSessionUid(), getVersioningContext()))
							{
								newList.add(current);
							}
						}
					}
				}

				epvs = newList;
			}

		}
		catch(Exception ce)
		{
			// Any exception while building the list is reported as the generic epv error.
			throwException(logCat, "servlet.jsptags.epv", "2");
		}

		// Starting at -1 lets locateNextEpv step to entry 0; an empty list skips the body at once.
		index = -1;
		return locateNextEpv();
	}

	private void disambiguateNames(VersioningContext vContext, Set<String> multipleNameSet, Map<String, List<EpvData>> epvNamesMap) throws AlraNoException
	{
		for (String name : multipleNameSet)
		{
			disambiguateSingleName(vContext, epvNamesMap.get(name));
		}
	}

	/**
	 * Relabels every epv sharing one name, grouping them by project and then snapshot. Within a
	 * project holding more than one sharer, labels show the project unless all sharers are in it,
	 * then the snapshot, plus the guid where one snapshot holds several. A project holding a
	 * single sharer labels it with the project only. Example: three Cost epvs, two in snapshot S1
	 * of project P and one in project Q, become Cost (P, S1, guid) twice and Cost (Q).
	 */
	private void disambiguateSingleName(VersioningContext vContext, List<EpvData> nameSharers) throws AlraNoException
	{
		if(nameSharers.size() == 1)
		{
			return;
		}

		// map snapshot to epvs
		Map<ID<POType.Snapshot>, List<EpvData>> snapshotMap = new HashMap<ID<POType.Snapshot>, List<EpvData>>();

		// map project to snapshot to epvs
		Map<ID<POType.Project>, Map<Snapshot, List<EpvData>>> projectMap = new HashMap<ID<POType.Project>, Map<Snapshot, List<EpvData>>>();

		// loop through all of the epvs with this name
		for (EpvData data : nameSharers)
		{
			// what context?
			VersioningContext resolvedContext = Reference.resolveQuietly(vContext, data.epvRef.getDependencyPath());

			// add to snapshot map
			ID<POType.Snapshot> snapshotId = resolvedContext.getSnapshotId();
			if(snapshotMap.containsKey(snapshotId))
			{
				snapshotMap.get(snapshotId).add(data);
			}
			else
			{
				List<EpvData> list = new ArrayList<EpvData>(1);
				list.add(data);
				snapshotMap.put(resolvedContext.getSnapshotId(), list);
			}

			// add to project map
			Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(resolvedContext.getSnapshotId());

			ID<POType.Project> projectId = snapshot.getProjectId();
			if(projectMap.containsKey(projectId))
			{
				if(projectMap.get(projectId).containsKey(snapshot))
					projectMap.get(projectId).get(snapshot).add(data);
				else
				{
					List<EpvData> dataList = new ArrayList<EpvData>(1);
					dataList.add(data);
					projectMap.get(projectId).put(snapshot, dataList);
				}
			}
			else
			{
				Map<Snapshot, List<EpvData>> map = new HashMap<Snapshot, List<EpvData>>(1);

				List<EpvData> dataList = new ArrayList<EpvData>(0);
				dataList.add(data);

				map.put(snapshot, dataList);
				projectMap.put(snapshot.getProjectId(), map);
			}
		}

		for (ID<POType.Project> projectId : projectMap.keySet())
		{
			Project project = ProjectFactory.getInstance().findByPrimaryKey(projectId);

			Map<Snapshot, List<EpvData>> map = projectMap.get(projectId);
			
			// total counts the sharers of this name inside this project across all its snapshots.
			int total = 0;
			for(List<EpvData> dataList : map.values())
			{
				total += dataList.size();
			}
			
			if(total > 1)
			{
				boolean showProjectName = true;
				// When every sharer is in this project the project name adds nothing; e.g. three
				// sharers all in P, two in S1 and one in S2, become Cost (S1, guid) twice and Cost
				// (S2).
				if (total == nameSharers.size())
					showProjectName = false;

				for(Snapshot snapshot : map.keySet())
				{
					List<EpvData> dataList = map.get(snapshot);

					boolean showGuid = false;
					// when two epvs with the same name appear in the same
					// snapshot they need to be differentiated from each other,
					// whereas if all of the epvs sharing the name are from the
					// same project, just include the snapshot name
					if (dataList.size() > 1)
						showGuid = true;

					for(EpvData data : dataList)
					{
						StringBuffer displayName = new StringBuffer(data.epv.getName());

						displayName.append(" (");
						if(showProjectName)
						{
							displayName.append(project.getName());
							displayName.append(", ");
						}

						// add snapshot name
						displayName.append(snapshot.getName());

						if(showGuid)
						{
							displayName.append(", ");
							// show epv guid
							displayName.append(data.epv.getGuid());
						}

						displayName.append(")");
						data.displayName = displayName.toString();
					}
				}
			}
			else
			{
				// total is 1 here, so the map holds one list of one entry, labelled with the
				// project name only.
				for (List<EpvData> dataList : map.values())
				{
					dataList.get(0).displayName = dataList.get(0).epv.getName() + " (" + project.getName() + ")";
				}
			}
		}
	}

	public int doEndTag() throws JspException
	{
		return EVAL_PAGE;
	}

	public void release()
	{
		// Clears per-use state so a reused instance starts fresh.
		epvs = null;
		zReportId = null;
		index = -1;
	}

	public int doAfterBody() throws JspException
	{
		// Writes the output of the pass just finished before moving to the next epv.
		writeLastBodyContent(logCat);

		return locateNextEpv();
	}

	private int locateNextEpv() throws LswTagException
	{
		index++;

		if(this.epvs == null)
			throwException(logCat, "servlet.jsptags.epv", "3");

		// With 3 entries, indexes 0, 1 and 2 run the body and index 3 stops the loop.
		if(index < epvs.size())
			return EVAL_BODY_AGAIN;

		return SKIP_BODY;
	}

	/**
	 * Pairs an epv with its reference relative to the starting context and the label shown for it;
	 * displayName starts as the raw name and may be rewritten by disambiguation.
	 */
	private class EpvData
	{
		public Reference<POType.Epv> epvRef = null;
		public String displayName = null;
		public Epv epv = null;

		public EpvData(Reference<POType.Epv> epvRef, Epv epv, String displayName)
		{
			this.epvRef = epvRef;
			this.epv = epv;
			this.displayName = displayName;
		}
	}

	public Epv getEpv() throws LswTagException
	{
		return epvs.get(index).epv;
	}

	public Reference<POType.Epv> getEpvReference() throws LswTagException
	{
		return epvs.get(index).epvRef;
	}

	public String getEpvDisplayName() throws LswTagException
	{
		return epvs.get(index).displayName;
	}

	public String getTagName()
	{
		return TAG_NAME;
	}
}
