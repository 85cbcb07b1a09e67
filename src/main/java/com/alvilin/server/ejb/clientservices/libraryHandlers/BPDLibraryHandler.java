/*
 * A library handler for items of type POType.BPD, backed by business process diagram objects that
 * it loads, copies, renames, deletes and updates through BPDBusinessProcessDiagramFactory.
 * createTreeElement reads participant references, activity and flow locations, simulation
 * scenarios, parameters and a reserved name from the attributes and child elements of a version
 * summary's stored XML. clonePO and copy both clone a diagram. When auto-tracking is on for the
 * default pool, they give the clone a restricted name that ends in the current time in
 * milliseconds and is kept to 30 characters. Parse and factory failures come out as
 * AlraNoException.
 */
package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.runtime.BPDPool;
import com.alvilin.client.delegate.common.TWTreeBPDElement;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.TWTreeNode;
import com.alvilin.client.persistence.AbstractLibraryPOFactory;
import com.alvilin.client.persistence.BPDTransferDataHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.ExceptionHandler;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.utility.ThunderdomeMarker;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.jdom.Element;

public class BPDLibraryHandler extends VersionedLibraryHandler<POType.BPD, BPDTransferDataHelper>
{

    private final static Category logger = Logger.getLogger(BPDLibraryHandler.class);
    
	@Override
	protected AbstractLibraryPOFactory<POType.BPD, BPDTransferDataHelper> getFactory()
	{
		return null;
	}

	@Override
	public POType.BPD getPOType()
	{
		return POType.BPD;
	}

	@Override
	protected TWTreeElement<POType.BPD> createTreeElement(POVersionSummary<POType.BPD> versionSummary) throws AlraNoException
	{
		// Each of these values keeps its default when the XML is absent or empty, or when it lacks
		// the matching attribute or children.
		Reference<POType.Participant> exposedParticipantRef = null;
		Reference<POType.Participant> exposedBusinessDataParticipantRef = null;
		Reference<POType.Participant> exposedPerfMetricParticipantRef = null;
		List<TWTreeBPDElement.BPDParameterElement> params = CollectionsFactory.newArrayList();
		Map<BpmnObjectId, String> simulationScenarioNames = CollectionsFactory.newHashMap();
		String reservedName = null;
		boolean isTrackingEnabled = false;
		Map<String, List<String>> typeToDependencyLocations = CollectionsFactory.newHashMap();
		
		String xmlString = versionSummary.getXml();

		//parse the xml off the po and set technical details to have the information from the xml
		if(xmlString != null && !"".equals(xmlString))
		{
			try
			{
				// Any parse or conversion error in this block, such as malformed XML or a param
				// type that is not a number, is rethrown as AlraNoException.
				Element xml = XMLUtilities.stringToElement(xmlString);
				
				String ref = xml.getAttributeValue("exposedParticipantRef");
				if(ref != null)
					exposedParticipantRef = POType.Participant.cast(Reference.fromExternalString(ref));

				ref = xml.getAttributeValue("exposedBusinessDataParticipantRef");
				if(ref != null)
					exposedBusinessDataParticipantRef = POType.Participant.cast(Reference.fromExternalString(ref));

				ref = xml.getAttributeValue("exposedPerfMetricParticpantRef");
				if(ref != null)
					exposedPerfMetricParticipantRef = POType.Participant.cast(Reference.fromExternalString(ref));

				List<String> activityLocations = CollectionsFactory.newArrayList();
				List activityElements = xml.getChildren("activity");
				Iterator it = activityElements.iterator();
				while(it.hasNext())
				{
					Element activityElement = (Element) it.next();
					// Each entry is the bpmnId and the name joined by a slash: bpmnId "12" and
					// name "Review" give "12/Review". A missing attribute appears as "null"
					// through string concatenation.
					activityLocations.add(activityElement.getAttributeValue("bpmnId") + "/" + activityElement.getAttributeValue("name"));
				}
				// The Activity key is added only when at least one activity child exists, so
				// consumers see no key at all rather than an empty list.
				if(!activityLocations.isEmpty())
					typeToDependencyLocations.put("Activity", activityLocations);
				
				List<String> flowLocations = CollectionsFactory.newArrayList();
				List flowElements = xml.getChildren("flow");
				Iterator it1 = flowElements.iterator();
				while(it1.hasNext())
				{
					Element flowElement = (Element) it1.next();
					flowLocations.add(flowElement.getAttributeValue("bpmnId") + "/" + flowElement.getAttributeValue("name"));
				}
				// The same rule as for activities: SequenceFlow is present only when at least one
				// flow element exists.
				if(!flowLocations.isEmpty())
					typeToDependencyLocations.put("SequenceFlow", flowLocations);
				
				List<Element> scenarioElements = xml.getChildren("scenario");
				for(Element scenarioElement : scenarioElements)
				{
					// Scenarios are keyed by id, so a repeated id keeps the name from the last
					// matching element.
					simulationScenarioNames.put(new BPDObjectIdImpl(scenarioElement.getAttributeValue("id")), scenarioElement.getAttributeValue("name"));
				}
								
				List<Element> xmlParams = xml.getChildren("param");
				for(Element xmlParam : xmlParams)
				{
					String name = xmlParam.getAttributeValue("name");
					String desc = xmlParam.getAttributeValue("desc");
					// parseInt throws when the type attribute is missing or not a number, which
					// aborts the whole element build.
					Integer type = Integer.parseInt(xmlParam.getAttributeValue("type"));
					ID<POType.BpdParameter> id = POType.BpdParameter.cast(ID.fromExternalString(xmlParam.getAttributeValue("id")));
					Reference<POType.TWClass> classRef = POType.TWClass.cast(Reference.fromExternalString(xmlParam.getAttributeValue("classId")));
					// parseBoolean gives true only for "true" in any letter case; a missing
					// attribute gives false.
					boolean hasDefault = Boolean.parseBoolean(xmlParam.getAttributeValue("hasDefault"));
					boolean isArray = Boolean.parseBoolean(xmlParam.getAttributeValue("isArray"));
					String defaultVal = xmlParam.getAttributeValue("defaultValue");
					params.add(new TWTreeBPDElement.BPDParameterElement(name, desc, type, id, classRef, hasDefault, isArray, defaultVal));
				}

				reservedName = xml.getAttributeValue("reservedName");
			}
			catch(Exception e)
			{
				throw AlraNoException.asAlraNoException(e);
			}
		}
		// The tree element takes the versioning context of the current thread, not a context
		// stored on the summary.
		return new TWTreeBPDElement(VersionedAccess.get().getThreadVersioningContext(), versionSummary.getId(), versionSummary.getVersionId(),
				versionSummary.getVersionSummaryId(), versionSummary.getName(), versionSummary.getDescription(), versionSummary.getGuid(),
				simulationScenarioNames, isTrackingEnabled, typeToDependencyLocations, exposedParticipantRef, exposedBusinessDataParticipantRef,
				exposedPerfMetricParticipantRef, params, versionSummary.getValidationErrors(), versionSummary.getLastModified(),
				versionSummary.getLastModifiedBy(), reservedName);
	}
	
	/**
	 * Clones the helper's diagram, adjusts the auto-tracking name and returns the clone's PO. The
	 * clone is not saved here, unlike in copy.
	 */
	@Override
	public BPDTransferDataHelper clonePO(BPDTransferDataHelper origPO) throws AlraNoException
	{
		try
		{
			BPDBusinessProcessDiagramImpl obj = (BPDBusinessProcessDiagramImpl) origPO.getDiagram();
			BPDBusinessProcessDiagramImpl newobj = (BPDBusinessProcessDiagramImpl) obj.clone();
			BPDPool oldPool = obj.getDefaultPool();
			BPDPool newPool = newobj.getDefaultPool();
			//
			// If auto-tracking is enabled on the default pool, generate a new
			// restricted name from the old one and set it.
			Boolean autoTracking = newPool.getAutoTrackingEnabled();
			// A null Boolean from getAutoTrackingEnabled counts as disabled.
			if (autoTracking != null && autoTracking)
			{
				// The new name is built from the original diagram's pool, not from the clone's
				// pool.
				String oldRestrictedName = oldPool.getRestrictedName();
				String now = Long.toString(System.currentTimeMillis());
				int len = oldRestrictedName.length() + now.length();
				//
				// -- keep the combined name within 30 characters
				// 
				int chop = len - 30;
				// For example, a 20-character old name plus a 13-digit millisecond string gives
				// len 33 and chop 3, so the first 17 characters are kept and the result is 30
				// characters long. When len is 30 or less, nothing is cut.
				if (chop > 0)
				{
					oldRestrictedName = oldRestrictedName.substring(0, oldRestrictedName.length() - chop);
				}
				oldRestrictedName += now;
				newPool.setRestrictedName(oldRestrictedName);
			}
			return newobj.getBusinessProcessDiagramPo();
		}
		catch(Exception e)
		{
			throw AlraNoException.asAlraNoException(e);
		}
	}
	
	/**
	 * Loads the diagram, clones it under a unique name and adjusts the auto-tracking name as
	 * clonePO does. It then saves the clone and returns a tree node built from the saved copy's
	 * version summary.
	 */
	@Override
	public TWTreeNode copy(TWTreeNode<POType.BPD> element, List<String> copyMessages) throws AlraNoException
	{
		try
		{
			BPDBusinessProcessDiagramFactory factory = BPDBusinessProcessDiagramFactory.getInstance();
			BPDBusinessProcessDiagramImpl obj = factory.findByPrimaryKey(element.getVersioningContext(), element.getId());
			
			BPDBusinessProcessDiagramImpl newobj = (BPDBusinessProcessDiagramImpl) obj.clone();
			// Pick a unique name for the copy.
			newobj.setName(findUniqueName(newobj.getName()));
			BPDPool oldPool = obj.getDefaultPool();
			BPDPool newPool = newobj.getDefaultPool();
			//
			// If auto-tracking is enabled on the default pool, generate a new
			// restricted name from the old one and set it.
			Boolean autoTracking = newPool.getAutoTrackingEnabled();
			if (autoTracking != null && autoTracking)
			{
				String oldRestrictedName = oldPool.getRestrictedName();
				String now = Long.toString(System.currentTimeMillis());
				int len = oldRestrictedName.length() + now.length();
				//
				// -- keep the combined name within 30 characters
				// 
				int chop = len - 30;
				if (chop > 0)
				{
					oldRestrictedName = oldRestrictedName.substring(0, oldRestrictedName.length() - chop);
				}
				oldRestrictedName += now;
				newPool.setRestrictedName(oldRestrictedName);
				// Reports the renamed tracking group to the caller through copyMessages, which
				// must accept additions.
				copyMessages.add("Changed the name of new BPD " + newobj.getName() + "'s auto-tracking group to " + oldRestrictedName);				
			}
			// The save happens before the summary is looked up by the new object's id in the
			// thread's snapshot context.
			factory.save(element.getVersioningContext(), newobj);
			
			POVersionSummary<POType.BPD> summary = VersionedAccess.get().getThreadSnapshotContext().getPOVersionSummary(newobj.getId());
			return createTreeElementWithTags(summary);		
		}
		catch ( Throwable t )
		{
			// Any Throwable, errors included, is passed to ExceptionHandler, and the exception it
			// returns is thrown.
			throw ExceptionHandler.returnProcessedException(logger, t);
		}
	}

	@Override
	public boolean rename(TWTreeNode<POType.BPD> element, String newName) throws AlraNoException
	{
		try
		{
			BPDBusinessProcessDiagramFactory factory = BPDBusinessProcessDiagramFactory.getInstance();
			// Loads the diagram for modification, sets the name and saves it with the diagram's
			// own versioning context. The method either returns true or throws.
			BPDBusinessProcessDiagramImpl obj = factory.findByPrimaryKeyToModify(element.getVersioningContext(), element.getId());
			obj.setName(newName);
			factory.save(obj.getVersioningContext(), obj);
			return true;
		}
		catch ( Throwable t )
		{
			throw ExceptionHandler.returnProcessedException(logger, t);
		}
	}

	@Override
	public boolean delete(TWTreeNode<POType.BPD> element) throws AlraNoException
	{
		try
		{
			BPDBusinessProcessDiagramFactory factory = BPDBusinessProcessDiagramFactory.getInstance();
			// Returns true after the factory removal; a failure is thrown rather than reported as
			// false.
			factory.remove(element.getVersioningContext(), element.getId());
			return true;
		}
		catch ( Throwable t )
		{
			throw ExceptionHandler.returnProcessedException(logger, t);
		}
	}

	@Override
	protected BPDTransferDataHelper getPOToModify(VersioningContext context, ID id)
	{
		// NOP
		return null;
	}

	@Override
	protected void savePO(VersioningContext context, BPDTransferDataHelper po)
	{
		// NOP
	}

	@Override
	public boolean changeDeps(VersioningContext context, ID<POType.BPD> id, Map<Reference, Reference> changedeps, boolean aboutToBeDeleted)
			throws AlraNoException
	{
		BPDBusinessProcessDiagramFactory factory = BPDBusinessProcessDiagramFactory.getInstance();
		
		BPDBusinessProcessDiagramImpl obj = factory.findByPrimaryKeyToModify(context, id);
		
		// The diagram is saved only when updateExternalDependencies reports a change, and that
		// flag is returned.
		boolean anychange = obj.updateExternalDependencies(changedeps);

		if(anychange)
		{
			factory.save(context, obj);
			ThunderdomeMarker.todo("THU-1211");
		}
		
		return anychange;
	}

	@Override
	public boolean changeDeps(BPDTransferDataHelper po, Map<Reference, Reference> dependencyUpdates) throws AlraNoException
	{
		// Both updates run before the results are combined, so the diagram and the helper are each
		// updated even when the first one reports a change.
		boolean updateDiagram = po.getDiagram().updateExternalDependencies(dependencyUpdates);
		boolean updateBPD = po.updateExternalDependencies(dependencyUpdates);
		
		return updateBPD || updateDiagram;
	}

	@Override
	public void refreshDeps(VersioningContext context, ID<POType.BPD> id)
			throws AlraNoException
	{
		ThunderdomeMarker.todo("THU-1211");
		throw new UnsupportedOperationException();
	}
	
}
