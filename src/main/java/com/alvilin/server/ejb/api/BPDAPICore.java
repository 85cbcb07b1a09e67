/*
 * Answers questions about a process diagram by loading it through BPDTransferDataHelperFactory for
 * a given versioning context and walking its content. One path looks up a flow object by GUID and
 * returns its name only when it is a task activity. The other path flattens every pool's private
 * variables, input parameters and output parameters into BusinessData. It does this by expanding
 * complex types recursively into dotted property paths that end in simple-typed leaves. The batch
 * variants loop over the single-item methods, log each failure and leave that item out.
 */
package com.alvilin.server.ejb.api;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivity;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImplementation;
import com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity.BPDTaskActivity;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModel;
import com.alvilin.bpd.model.bpmn.BpmnFlowObject;
import com.alvilin.bpd.model.impl.BPDLocalVariableImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.BPDPoolImpl;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.bpd.model.runtime.BPDFlowObject;
import com.alvilin.client.delegate.BPDAPIDelegate;
import com.alvilin.client.persistence.BPDTransferDataHelper;
import com.alvilin.client.persistence.BPDTransferDataHelperFactory;
import com.alvilin.client.persistence.TWClass;
import com.alvilin.client.persistence.TWClassFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;
import com.alvilin.data.api.BusinessData;
import com.alvilin.data.twclass.TWClassDefinitionData;
import com.alvilin.data.twclass.TWClassProperty;
import com.alvilin.server.CoreBean;
import com.alvilin.utility.ThunderdomeMarker;
import com.alvilin.utility.spring.TransactionType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;

@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.api.BPDAPIBean")
public class BPDAPICore implements BPDAPIDelegate
{
	private final static Logger log = Logger.getLogger(BPDAPICore.class);
	/**
	 * Created eagerly as the only instance, since the constructor is private and getInstance hands
	 * back this object.
	 */
	private static BPDAPICore instance = new BPDAPICore();
	
	public static BPDAPICore getInstance() {
		return instance;
	}
	
	private BPDAPICore() {
		// do nothing
	}
	
	@Override
	@TransactionType(propagation = Propagation.SUPPORTS)
	public String getTaskActivityName(VersioningContext versioningContext, ID<POType.BPD> bpdId, String guid)
		throws AlraNoException
	{
		// Stays null when the diagram is not found, the GUID matches no flow object, or the object
		// is not a task activity.
		String result = null;
		if (log.isDebugEnabled()) {
			log.debug("getTaskActivityName(...) bpdId=" + bpdId + ", guid=" + guid);
		}
		BPDTransferDataHelper transferDataHelper = BPDTransferDataHelperFactory
			.getInstance().findQuietlyByPrimaryKey(versioningContext, bpdId);
		if (transferDataHelper != null) {
			BPDBusinessProcessDiagram diagram = transferDataHelper.getDiagram();
			if (log.isDebugEnabled()) {
				// The XML dump runs only at debug level, and any failure in it is logged and
				// swallowed so that debugging never changes the lookup result.
				try {
					final String diagramXml = XMLUtilities.getXMLAsString(diagram.toXML());
					log.debug("getTaskActivityName(...) helper=" + diagramXml);
				}
				catch (Exception ex) {
					log.error("Exception dumping diagram to XML: suppressing exception", ex);
				}
			}
			
			BpmnFlowObject flowObject = diagram.findFlowObjectById(new BPDObjectIdImpl(guid));
			if (flowObject != null) {
				// The cast assumes every flow object in a runtime diagram is a BPDFlowObject,
				// which carries the component model.
				BPDFlowComponentModel model = ((BPDFlowObject)flowObject).getComponent();
				if (model instanceof BPDActivity) {
					BPDActivityImplementation implementation = ((BPDActivity)model).getImplementation();
					// Both checks must pass, so an activity with another kind of implementation,
					// or a non-activity component, gives null.
					if (implementation instanceof BPDTaskActivity) {
						result = flowObject.getName();
						if (log.isDebugEnabled()) {
							log.debug("getTaskActivityName(...) name=" + result);
						}
					}
				}
			}
		}
		return result;
	}
	
	@Override
	@TransactionType(propagation = Propagation.SUPPORTS)
	public HashMap<String, String> getTaskActivityNames(
			HashMap<String, ResolvedID<POType.BPD>> guidBpdIdMap)
	{
		HashMap<String, String> results = new HashMap<String, String>();
		// A GUID whose lookup throws is logged and left out of the map, while a GUID that resolves
		// to no task is stored with a null value.
		for (String guid : guidBpdIdMap.keySet())
		{
			try {
				ResolvedID<POType.BPD> rid  = guidBpdIdMap.get(guid);
				results.put(guid, getTaskActivityName(rid.getVersioningContext(), rid.getId(), guid));
			}
			catch (AlraNoException tex) {
				log.error("Cannot obtain Task Activity Name for GUID="+guid+": "+ tex);
			}
		}
		return results;
	}
	
	@Override
	@TransactionType(propagation = Propagation.SUPPORTS)
	public BusinessData getBusinessData(VersioningContext versioningContext, ID<POType.BPD> bpdId)
		throws AlraNoException
	{
		// Built before the lookup, so a missing diagram gives an empty BusinessData for this id
		// rather than null.
		BusinessData result = new BusinessData(bpdId);
		if (log.isDebugEnabled()) {
			log.debug("getBusinessData(...) bpdId=" + bpdId);
		}
		BPDTransferDataHelper transferDataHelper = BPDTransferDataHelperFactory
			.getInstance().findQuietlyByPrimaryKey(versioningContext, bpdId);
		if (transferDataHelper != null) {
			BPDBusinessProcessDiagram diagram = transferDataHelper.getDiagram();
			List pools = diagram.getPools();
			// Holds the complex types on the current expansion path of one variable, and is shared
			// by every recursive addLocalVariable call.
			Set<ID<POType.TWClass>> processedIds = CollectionsFactory.newHashSet();
			
			for (int i = 0; i < pools.size(); ++i) {
				BPDPoolImpl pool = (BPDPoolImpl)pools.get(i);

				// private variables
				List variables = pool.getPrivateVariables();
				for (int j = 0; j < variables.size(); ++j) {
					BPDLocalVariableImpl var = (BPDLocalVariableImpl)variables.get(j);
					addLocalVariable(
						versioningContext, var.getName(), var.getClassId(), result, processedIds);
					// Cleared after each top-level variable so that no leftover entries block the
					// next variable's type tree.
					processedIds.clear();
				}
				// input parameters
				variables = pool.getInputParameters();
				for (int j = 0; j < variables.size(); ++j) {
					BPDLocalVariableImpl var = (BPDLocalVariableImpl)variables.get(j);
					addLocalVariable(
						versioningContext, var.getName(), var.getClassId(), result, processedIds);
					processedIds.clear();
				}
				// output parameters
				variables = pool.getOutputParameters();
				for (int j = 0; j < variables.size(); ++j) {
					BPDLocalVariableImpl var = (BPDLocalVariableImpl)variables.get(j);
					addLocalVariable(
						versioningContext, var.getName(), var.getClassId(), result, processedIds);
					processedIds.clear();
				}
			}
		}
		return result;
	}

	@Override
	@TransactionType(propagation = Propagation.SUPPORTS)
	public Collection<BusinessData> getBusinessData(Collection<ResolvedID<POType.BPD>> bpdIds)
		throws AlraNoException
	{
		ArrayList<BusinessData> allBusinessData = new ArrayList<BusinessData>();
		// Failing ids are logged and skipped, so the list keeps input order but can be shorter
		// than bpdIds.
		for (ResolvedID<POType.BPD> bpdId : bpdIds) {
			if (log.isDebugEnabled()) {
				log.debug("getBusinessData(...) bpdId=" + bpdId);
			}
			try {
				allBusinessData.add(getBusinessData(bpdId.getVersioningContext(), bpdId.getId()));
			}
			catch (AlraNoException tw) {
				log.error("Cannot obtain Business Data for BPD=" + bpdId + ": " + tw);
			}
		}
		return allBusinessData;
	}

	/**
	 * Appends one Variable for each simple-typed leaf reachable from classId, naming it with the
	 * dotted path from the top-level variable. Types that are neither complex nor simple add
	 * nothing.
	 */
	private void addLocalVariable(VersioningContext versioningContext, String name, 
			Reference<POType.TWClass> classId, BusinessData result, Set<ID<POType.TWClass>> processedIds)
		throws AlraNoException
	{
		TWClass targetTWClass = TWClassFactory.getInstance()
			.findByPrimaryKey(versioningContext, classId);

		if (targetTWClass.isComplexType()) {
			ThunderdomeMarker.todo("THU-964");

			// already being expanded on the current path of this variable's type tree?
			if (processedIds.contains(Reference.getTargetId(classId))) {
				return; // a cycle back to an enclosing type
			} else {
				processedIds.add(Reference.getTargetId(classId));
			}

			TWClassDefinitionData targetTWClassDefData = targetTWClass.getDefinition();
			for (TWClassProperty property : targetTWClassDefData.getProperties()) {
				// Each property reference is resolved against the enclosing class's versioning
				// context, and the child then continues in the resolved context.
				ResolvedID<POType.TWClass> newClassRef = Reference.resolve(
					targetTWClass.getVersioningContext(), property.getClassRef());
				addLocalVariable(newClassRef.getVersioningContext(), name + "." + property.getName(),
						Reference.getLocalReference(newClassRef.getId()), result, processedIds);
			}
			// Popping the type after its properties lets a type appear more than once in different
			// branches. For example, Order with billing and shipping of type Address yields the
			// leaves of both order.billing and order.shipping.
			processedIds.remove(Reference.getTargetId(classId));
		}
		else if (targetTWClass.isSimpleType()) {
			// Leaf case: the variable's type is the simple class's name, and the class object
			// itself is kept as well.
			BusinessData.Variable businessDataVar = new BusinessData.Variable();
			businessDataVar.setName(name);
			businessDataVar.setType(targetTWClass.getName());
			businessDataVar.setTwType(targetTWClass);
			result.addVariable(businessDataVar);
		}
	}
}
