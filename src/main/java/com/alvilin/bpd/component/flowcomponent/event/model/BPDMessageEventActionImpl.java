/*
 * Keeps a diagram action's message-event settings in two parallel forms and keeps them in step.
 * One form is the BPD-side output parameter mappings, held in the inherited output array and in
 * the shared bpdParameterMappings list; the other is the persistence-side ParameterMapping objects
 * inside a BPDEventPO. Setting the PO, overlaying from XML and creating a mapping each link a BPD
 * mapping to the PO mapping with the same process parameter id. The attached UCA reference leads,
 * through the registry's tree-element lookup, to a UCA element and then to its process, whose
 * output parameters drive the lazily built inner MessageEventMappingAdapter during refresh,
 * creation and validation. The correlation parameter id names one of those output parameters and
 * is cleared, kept or remapped depending on which setter or refresh path runs; most input-mapping
 * hooks do nothing, return null or empty, or throw.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDActivityParameterMapping;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDActivityParameterMappingImpl;
import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;
import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.delegate.common.TWCallableElement;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.TWTreeProcessElement;
import com.alvilin.client.delegate.common.UCATreeElement;
import com.alvilin.client.persistence.BPDEventPO;
import com.alvilin.client.persistence.BPDEventPOFactory;
import com.alvilin.client.persistence.ContextAndTypeTreeElementsLookup;
import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.common.BrokenReferenceException;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.callable.BPDParameterMappingAdapter;
import com.alvilin.core.callable.BPDParameterMappingParent;
import com.alvilin.core.callable.TWCallableInputParameter;
import com.alvilin.core.callable.TWCallableInputParameterMapping;
import com.alvilin.core.callable.TWCallableMapping;
import com.alvilin.core.callable.TWCallableMappingAdapter;
import com.alvilin.core.callable.TWCallableOutputParameter;
import com.alvilin.core.callable.TWCallableOutputParameterMapping;
import com.alvilin.core.callable.TWCallableParameter;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class BPDMessageEventActionImpl extends BPDMessageEventActionImplAG implements BPDEventActionInterface, Cloneable, Serializable,
        BPDParameterMappingParent<POType.ProcessParameter>, TWCallableMapping<POType.TWProcess, POType.ProcessParameter, POType.ProcessParameter>

{
    private static final Logger log = Logger.getLogger(BPDMessageEventActionImpl.class);
	/**
	 * Name of the child element that export writes and overlay looks for; it holds the BPDEventPO
	 * content followed by its parameter mappings.
	 */
	public static final String TAG_BPD_EVENT = "bpdEvent";
	public static final String TAG_BPD_PARAMETER_MAPPING = "bpdParameterMapping";
    /**
     * Property names for change events; of these, the code in this class fires only
     * PROPERTY_ATTACHED_UCA_ID.
     */
    public static final String PROPERTY_INPUT_ACTIVITY_PARAMETER_MAPPING = "inputActivityParameterMapping";
    public static final String PROPERTY_OUTPUT_ACTIVITY_PARAMETER_MAPPING = "outputActivityParameterMapping";
    public static final String PROPERTY_ATTACHED_UCA_ID = "attachedUcaId";
    public static final String PROPERTY_ATTACHED_PROCESS_DETAILS = "attachedProcessDetails";

    /**
     * Message ids are the fully qualified class name plus a suffix; validate reports the null-id
     * case as fatal and the invalid-id case as a warning.
     */
    private static final String MESSAGE_ID_INVALID_CORRELATION_PARAMETER_ID=BPDMessageEventActionImpl.class.getName()+".MESSAGE_ID_INVALID_CORRELATION_PARAMETER_ID";
    private static final String MESSAGE_ID_NULL_CORRELATION_PARAMETER_ID=BPDMessageEventActionImpl.class.getName()+".MESSAGE_ID_NULL_CORRELATION_PARAMETER_ID";

	/**
	 * BPD-side mappings created or restored by this class, input and output alike; id lookup,
	 * removal, export, overlay linking and clone all walk this list rather than the inherited
	 * arrays.
	 */
	private List<BPDActivityParameterMappingImpl> bpdParameterMappings = CollectionsFactory.newArrayList();
	/**
	 * Persistence-side counterpart of this event; it starts as a fresh factory-made PO and is
	 * replaced wholesale by setBPDEventPO or by clonePO in clone.
	 */
	private BPDEventPO bpdEventPO = BPDEventPOFactory.getInstance().createBPDEventPO();
    /**
     * Built on first use by getCallableMapping; transient, and cleared in clone because an
     * inner-class instance stays bound to the object that created it.
     */
    private transient MessageEventMappingAdapter callableMapping;

    /**
     * Both arguments go straight to the generated superclass; the mapping list and the PO are
     * already set by their field initializers.
     */
    public BPDMessageEventActionImpl(BPDObjectIdImpl bpmnId, BPDEventActionImpl bPDEventImplArg) {
        super(bpmnId, bPDEventImplArg);
    }

    public VersioningContext getVersioningContext() {
        // The cast requires the owning action to sit in a BPDBusinessProcessDiagramImpl; the
        // validation and refresh paths test this context for null before resolving any reference.
        return ((BPDBusinessProcessDiagramImpl) getDiagram()).getVersioningContext();
    }

    public void setAttachedUcaId(Reference<POType.UCA> attachedUcaId) {
        // A change is assumed whenever the old or the new reference is null, so setting null over
        // null still counts. On a change the correlation id is cleared, since it named an output
        // of the previous UCA's process, and the PO's UCA reference is updated. The
        // property-change event fires even when nothing changed.
        Reference<POType.UCA> oldValue = getAttachedUcaId();
        this.attachedUcaId = attachedUcaId;
        if ((oldValue == null) || (attachedUcaId == null) || (!oldValue.equals(attachedUcaId))) {
            attachedUcaIdChanged = true;
            setCorrelationParameterId(null);
            bpdEventPO.setUcaRef(attachedUcaId);
        }
        firePropertyChange(PROPERTY_ATTACHED_UCA_ID, oldValue, getAttachedUcaId());
    }

    public void setAttachedUcaIdKeepCorrelation(Reference<POType.UCA> attachedUcaId) {
        // Same change test and PO update as setAttachedUcaId, but the correlation id is left as
        // is; setUcaRefByUser and updateDependencyAttachedUcaId call this after refreshMappings
        // has already remapped that id onto the new process's parameters.
        Reference<POType.UCA> oldValue = getAttachedUcaId();
        this.attachedUcaId = attachedUcaId;
        if ((oldValue == null) || (attachedUcaId == null) || (!oldValue.equals(attachedUcaId))) {
            attachedUcaIdChanged = true;
            bpdEventPO.setUcaRef(attachedUcaId);
        }
        firePropertyChange(PROPERTY_ATTACHED_UCA_ID, oldValue, getAttachedUcaId());
    }

    private void internalSetAttachedUcaId(Reference<POType.UCA> attachedUcaId) throws BpmnException {
        // Called from setBPDEventPO, where the PO is the source of the reference, so nothing is
        // written back to the PO; the correlation id it clears is set again from the PO straight
        // afterwards.
        Reference<POType.UCA> oldValue = getAttachedUcaId();
        this.attachedUcaId = attachedUcaId;
        if ((oldValue == null) || (attachedUcaId == null) || (!oldValue.equals(attachedUcaId))) {
            attachedUcaIdChanged = true;
            setCorrelationParameterId(null);
        }
        firePropertyChange(PROPERTY_ATTACHED_UCA_ID, oldValue, getAttachedUcaId());
    }

    private void updateParameterMapping(BPDActivityParameterMapping parameterMapping, TWCallableParameter<POType.ProcessParameter> parameter, Reference<POType.TWClass> classRef) {
        // Fills a BPD-side mapping from a process parameter; the parameter's list flag becomes the
        // mapping's array flag and classRef its class id.
        parameterMapping.setParameterId(parameter.getId());
        parameterMapping.setArray(parameter.isList());
        parameterMapping.setName(parameter.getName());
        parameterMapping.setClassId(classRef);
    }

    private void updateParameterMapping(ParameterMapping parameterMapping, TWCallableParameter<POType.ProcessParameter> parameter, Reference<POType.TWClass> classRef) {
        // PO-side twin of the overload above: the same values go through the ParameterMapping's
        // differently named setters, so both sides describe the parameter alike.
        parameterMapping.setParameterId(parameter.getId());
        parameterMapping.setList(parameter.isList());
        parameterMapping.setName(parameter.getName());
        parameterMapping.setClassRef(classRef);
    }

	/**
	 * The attached UCA id change flag is not written to XML, so this method does nothing.
	 */
	protected void attachedUcaIdChangedToXML(Element parent) {
    }

    //Restored input mappings are kept in the shared mapping list.
    protected BPDVisitorHost createForRestoreInputActivityParameterMapping(BPDObjectIdImpl id, Element element) throws BpmnException {
        // Marked as input and appended to the list but not to an inherited array; because the
        // id-based input lookup below returns null, this mapping is reached through
        // bpdParameterMappings, not by id.
        BPDActivityParameterMappingImpl mapping = new BPDActivityParameterMappingImpl(id, getAction());
        mapping.setInput(true);
        bpdParameterMappings.add(mapping);
        return mapping;
    }

    private BPDActivityParameterMapping createParameterMapping() {
        // Gets a fresh id from the diagram factory with this action as owner. The output array is
        // copied into a list, extended by one and written back through
        // setOutputActivityParameterMapping, so the array and the shared list gain the same
        // object. Example: with two output mappings the array grows to length three and the new
        // mapping sits at index 2.
        BPDActivityParameterMappingImpl parameterMapping=new BPDActivityParameterMappingImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
        List<BPDActivityParameterMapping> existing=CollectionsFactory.newArrayList(Arrays.asList(outputActivityParameterMapping));
        existing.add(parameterMapping);
        setOutputActivityParameterMapping(existing.toArray(new BPDActivityParameterMapping[existing.size()]));
        bpdParameterMappings.add(parameterMapping);
        return parameterMapping;
    }

    //Overriding the iteration over all parameter mappings from the super to do nothing since there are no input parameter mappings.
    protected BPDActivityParameterMapping getInputActivityParameterMapping(BpmnObjectId id) {
        return null;
    }

    private BPDActivityParameterMapping getParameterMapping(BpmnObjectId id) {
        // Linear search by BPMN object id over input and output entries of the shared list;
        // returns the first match, or null when none matches.
        for (BPDActivityParameterMappingImpl bpdActivityParameterMapping : bpdParameterMappings) {
            if (bpdActivityParameterMapping.getBpmnId().equals(id)) {
                return bpdActivityParameterMapping;
            }
        }
        return null;
    }

    //There are no input parameter mappings to remove
    protected void removeInputActivityParameterMapping(BpmnObjectId id) {
    }

    private void removeParameterMapping(BpmnObjectId id) {
        // Index loop so the entry can be removed by position; it stops after the first mapping
        // with the id, and the inherited arrays are not touched here.
        for (int i = 0; i < bpdParameterMappings.size(); i++) {
            BPDActivityParameterMappingImpl bpdActivityParameterMapping = bpdParameterMappings.get(i);
            if (bpdActivityParameterMapping.getBpmnId().equals(id)) {
                bpdParameterMappings.remove(i);
                return;
            }
        }
    }

    //Overriding the create for restore for output parameter mappings to set both the list and the array with one create
    protected BPDVisitorHost createForRestoreOutputActivityParameterMapping(BPDObjectIdImpl id, Element element) throws BpmnException {
        // Each restored output rebuilds the output array from the entire shared list in list
        // order. Example: after the third restored output the array holds the three mappings plus
        // anything already in the list.
        BPDActivityParameterMappingImpl mapping = new BPDActivityParameterMappingImpl(id, getAction());
        mapping.setInput(false);
        bpdParameterMappings.add(mapping);
        outputActivityParameterMapping = bpdParameterMappings.toArray(new BPDActivityParameterMapping[bpdParameterMappings.size()]);
        return mapping;
    }

    //Output parameter mappings are looked up in and removed from the shared mapping list
    protected BPDActivityParameterMapping getOutputActivityParameterMapping(BpmnObjectId id) {
        return getParameterMapping(id);
    }

    protected void removeOutputActivityParameterMapping(BpmnObjectId id) {
        removeParameterMapping(id);
    }

    
    public BPDEventPO getBPDEventPO() {
        return this.bpdEventPO;
    }

    public void setBPDEventPO(BPDEventPO bpdEventPO) throws BpmnException {
        if (log.isDebugEnabled()) {
            log.debug("setBPDEventPO(...)");
        }
        this.bpdEventPO = bpdEventPO;
        // Order matters here: internalSetAttachedUcaId clears the correlation id on a change, so
        // the PO's correlation id must be applied after it.
        setBpdEventId(bpdEventPO.getBpdEventId());
        internalSetAttachedUcaId(bpdEventPO.getUcaRef());
        setCorrelationParameterId(bpdEventPO.getCorrelationParameterId());
        List<ParameterMapping> parameterMappings = bpdEventPO.getParameterMappings();
        // Indexes the PO mappings by process parameter id; if two PO mappings share an id, the
        // later one wins.
        Map<ID<POType.ProcessParameter>,ParameterMapping> parameterMappingsByProcessParameterId=CollectionsFactory.newHashMap(parameterMappings.size());
        for (ParameterMapping parameterMapping : parameterMappings) {
            parameterMappingsByProcessParameterId.put(parameterMapping.getParameterId(),parameterMapping);
        }
        // Each BPD mapping whose parameter id has a PO mapping is linked to it. BPD mappings
        // without a match keep whatever link they had, and PO mappings without a BPD counterpart
        // stay unlinked.
        for (BPDActivityParameterMappingImpl bpdActivityParameterMapping : bpdParameterMappings) {
            ParameterMapping parameterMapping=parameterMappingsByProcessParameterId.get(bpdActivityParameterMapping.getParameterId());
            if (parameterMapping!=null) {
                if (log.isDebugEnabled()) {
                    log.debug("setBPDEventPO(...) linking bpdParameterMapping for processParameterId "+bpdActivityParameterMapping.getParameterId());
                }
                bpdActivityParameterMapping.setParameterMapping(parameterMapping);
            }
        }
    }

	public void prepareSave() {
        if (log.isDebugEnabled()) {
            log.debug("prepareSave()");
        }
        bpdEventPO.prepareSave();
	}

	public void syncWithServer(Map updates) {
        if (log.isDebugEnabled()) {
            log.debug("syncWithServer(...)");
        }
        // With no UCA attached, nothing is synced. Afterwards the event id is copied back from the
        // PO, since the sync can update it there.
        if (getAttachedUcaId() != null) {
	        bpdEventPO.syncWithServer(updates);
	        setBpdEventId(bpdEventPO.getBpdEventId());
        }
	}

	public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
		// Superclass content is written first. The bpdEvent child is added only when a UCA is
		// attached, and overlay tests for exactly that child.
		super.export(element, exportImportContext);
        if (getAttachedUcaId() != null) {
            Element bpdEventElement = new Element(TAG_BPD_EVENT);
            element.addContent(bpdEventElement);
            bpdEventPO.export(bpdEventElement, exportImportContext);
            for (BPDActivityParameterMappingImpl bpdActivityParameterMapping : bpdParameterMappings) {
                ParameterMapping parameterMapping = bpdActivityParameterMapping.getParameterMapping();
                // A mapping never linked to a PO mapping gets a temporary ParameterMapping built
                // from its own fields. It is neither stored nor linked, so each export gives it a
                // newly generated version UUID.
                if (parameterMapping == null) {
                    parameterMapping = new ParameterMapping(bpdEventPO);
                    parameterMapping.setProcessParameterId(bpdActivityParameterMapping.getParameterId());
                    parameterMapping.setUseDefault(bpdActivityParameterMapping.isUseDefault());
                    parameterMapping.setValue(bpdActivityParameterMapping.getValue());
                    parameterMapping.setClassRef(bpdActivityParameterMapping.getClassId());
                    parameterMapping.setList(bpdActivityParameterMapping.isArray());
                    parameterMapping.setIsInput(bpdActivityParameterMapping.isInput());
                    parameterMapping.setName(bpdActivityParameterMapping.getName());
                    parameterMapping.setVersionId(TWUUID.newUUID());
                }
                // One parameterMapping element per shared-list entry, nested in the bpdEvent
                // element after the PO's own content.
                Element parameterMappingElement = new Element("parameterMapping");
                parameterMapping.export(parameterMappingElement, exportImportContext);
                bpdEventElement.addContent(parameterMappingElement);
            }
        }
    }

	public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
		super.overlay(element, exportImportContext);
        if (log.isDebugEnabled()) {
            log.debug("overlay(...)");
        }
        // Without a bpdEvent child the PO and the mappings are left untouched; the UCA-based
        // refresh further down still runs.
        Element bpdEventElement = element.getChild(TAG_BPD_EVENT);
		if (bpdEventElement != null) {
			try {
				// Recreates the PO if the field is null, so the overlay always has a target
				// object.
				if (bpdEventPO == null) {
					bpdEventPO = BPDEventPOFactory.getInstance().createBPDEventPO();
				}
				bpdEventPO.overlay(bpdEventElement, exportImportContext);
				List<ParameterMapping> parameterMappings = bpdEventPO.getParameterMappings();
				// The index is filled from the existing BPD mappings; the PO list's size is only a
				// capacity hint. A duplicate parameter id keeps the later BPD mapping.
				Map<ID<POType.ProcessParameter>,BPDActivityParameterMappingImpl> parameterMappingsByProcessParameterId=CollectionsFactory.newHashMap(parameterMappings.size());
		        for (BPDActivityParameterMappingImpl bpdParameterMapping : bpdParameterMappings) {
		            parameterMappingsByProcessParameterId.put(bpdParameterMapping.getParameterId(), bpdParameterMapping);
		        }
				// Each PO mapping either updates the BPD mapping with the same parameter id or
				// gets a new output mapping. Example: with BPD mappings for P1 and P2 and PO
				// mappings for P2 and P3, P2 is copied over, P3 gets a new mapping appended to the
				// output array, and P1 stays as it was.
				for (ParameterMapping parameterMapping : parameterMappings) {
		            BPDActivityParameterMappingImpl activityParameterMapping = parameterMappingsByProcessParameterId.get(parameterMapping.getParameterId());
		            if (activityParameterMapping != null) {
		                if (log.isDebugEnabled()) {
		                    log.debug("setBPDEventPO(...) linking bpdParameterMapping for processParameterId "+activityParameterMapping.getParameterId());
		                }
		                copyParameterMapping(activityParameterMapping, parameterMapping);
		            } else {
		            	// The cast holds because createParameterMapping always builds a
		            	// BPDActivityParameterMappingImpl. It is appended to the output array and
		            	// to bpdParameterMappings.
		            	activityParameterMapping = (BPDActivityParameterMappingImpl) createParameterMapping();
		            	// The parameter id is set explicitly because copyParameterMapping does not
		            	// copy it.
		            	activityParameterMapping.setParameterId(parameterMapping.getParameterId());
		            	copyParameterMapping(activityParameterMapping, parameterMapping);
		            	activityParameterMapping.setParameterMapping(parameterMapping);
		            }
		        }
			} catch (AlraNoException e) {
				// A failure from the PO overlay surfaces to the caller as an
				// ExportImportException.
				throw ExportImportException.asExportImportException(e);
			}
		}
		// Resolution uses the import context's versioning context rather than this action's own.
		// Every step resolves quietly, so an unresolvable UCA or process just skips the refresh.
		if (getAttachedUcaId() != null) {
	    	VersioningContext exportImportVC = exportImportContext.getVersioningContext();
	        ResolvedID<POType.UCA> rid = Reference.resolveQuietly(exportImportVC, getAttachedUcaId());
		    if (rid != null) {
		        UCATreeElement ucaElement = (UCATreeElement) getTreeElementLookup().lookup(rid.getVersioningContext(), rid.getId());
		        if (ucaElement != null) {
		            ResolvedID<POType.TWProcess> processRid = Reference.resolveQuietly(ucaElement.getVersioningContext(), ucaElement.getProcessRef());
		            if (processRid != null) {
		                TWTreeProcessElement processElement = (TWTreeProcessElement) getTreeElementLookup().lookup(processRid.getVersioningContext(), processRid.getId());
		                if (processElement != null) {
		                    // The process reference gets the UCA reference's dependency path
		                    // prefixed, the same way getCallableRef builds it.
		                    Reference<POType.TWProcess> processRef = Reference.prepend(getAttachedUcaId().getDependencyPath(), ucaElement.getProcessRef());
                            getCallableMapping().refreshMappings(processElement, exportImportVC, processRef);
		                }
		            }
		        }
		    }
		}
	}

	private void copyParameterMapping(BPDActivityParameterMappingImpl bpdActivityParameterMapping, ParameterMapping parameterMapping) {
        // Copies value, name, class and list flag. The parameter id, input flag and use-default
        // flag are not copied, so a caller that needs them sets them itself.
        bpdActivityParameterMapping.setParameterMapping(parameterMapping);
        bpdActivityParameterMapping.setValue(parameterMapping.getValue());
        bpdActivityParameterMapping.setName(parameterMapping.getName());
        bpdActivityParameterMapping.setClassId(parameterMapping.getClassRef());
        bpdActivityParameterMapping.setArray(parameterMapping.isList());
    }

    public BpmnBusinessProcessDiagram getDiagram() {
        return getAction().getDiagram();
    }

    /**
     * Boolean-typed aliases for the consume-message property of the generated superclass.
     */
    public Boolean getDoConsumeMessage() {
        return isConsumeMessage();
    }

    public void setDoConsumeMessage(Boolean consume) throws BpmnException {
        setConsumeMessage(consume);
    }

    public Object clone() throws CloneNotSupportedException {
        if (log.isDebugEnabled()) {
            log.debug("clone()");
        }
        // The fields declared in this class come over shallowly from super.clone, so the list,
        // adapter and PO are replaced below.
        BPDMessageEventActionImpl clone = (BPDMessageEventActionImpl) super.clone();
        clone.bpdParameterMappings=CollectionsFactory.newArrayList();
        // Each mapping in the clone's arrays is re-pointed at the clone. It joins the clone's list
        // only if the original list held the original array's entry at the same index, so list
        // membership carries over by position.
        for (int i=0;i<clone.inputActivityParameterMapping.length;i++) {
            ((BPDActivityParameterMappingImpl) clone.inputActivityParameterMapping[i]).setActivity(clone);
            if (bpdParameterMappings.contains(inputActivityParameterMapping[i])) {
                clone.bpdParameterMappings.add((BPDActivityParameterMappingImpl) clone.inputActivityParameterMapping[i]);
            }
        }
        for (int i=0;i<clone.outputActivityParameterMapping.length;i++) {
            ((BPDActivityParameterMappingImpl) clone.outputActivityParameterMapping[i]).setActivity(clone);
            if (bpdParameterMappings.contains(outputActivityParameterMapping[i])) {
                clone.bpdParameterMappings.add((BPDActivityParameterMappingImpl) clone.outputActivityParameterMapping[i]);
            }
        }
        // Dropped so that getCallableMapping builds a new adapter bound to the clone instead of
        // one that still acts on the original.
        clone.callableMapping=null;
        try {
            // The PO is cloned on its own. Its checked AlraNoException is wrapped in a
            // RuntimeException, because clone declares only CloneNotSupportedException.
            clone.bpdEventPO=(BPDEventPO)bpdEventPO.clonePO();
            return clone;
        } catch (AlraNoException e) {
            throw new RuntimeException(e);
        }
    }

	protected boolean updateDependencyAttachedUcaId(Reference<POType.UCA> updateTo) {
		// An identical non-null reference is a no-op and returns false. Null over null falls
		// through, still calls the setter and returns true.
		if ((updateTo != null) && updateTo.equals(getAttachedUcaId())) {
			return false;
		}
        Reference<POType.UCA> ucaRef = POType.UCA.cast(updateTo);
        // Mappings are refreshed against the new UCA's process before the reference is stored, so
        // the refresh can move the correlation id onto the new parameter ids, and the
        // keep-correlation setter then leaves it alone. If any resolution or lookup fails, there
        // is no refresh, but the reference is still updated.
        if ((ucaRef != null) && (getVersioningContext() != null)) {
                TWTreeProcessElement processElement = null;
                Reference<POType.TWProcess> processRef=null;
                ResolvedID<POType.UCA> rid = Reference.resolveQuietly(getVersioningContext(), ucaRef);
                if (rid != null) {
                    UCATreeElement ucaElement = (UCATreeElement) getTreeElementLookup().lookup(rid.getVersioningContext(), rid.getId());
                    if (ucaElement != null) {
                        processRef=ucaElement.getProcessRef();
                        ResolvedID<POType.TWProcess> processRid = Reference.resolveQuietly(ucaElement.getVersioningContext(), ucaElement.getProcessRef());
                        if (processRid != null) {
                            processElement = (TWTreeProcessElement) getTreeElementLookup().lookup(processRid.getVersioningContext(), processRid.getId());
                        }
                    }
                }
                if (processElement != null) {
                    getCallableMapping().refreshMappings(processElement, getVersioningContext(), Reference.prepend(ucaRef.getDependencyPath(), processRef));
                }
        }
        setAttachedUcaIdKeepCorrelation(ucaRef);
        return true;
    }

	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
        // Every part runs unconditionally because |= does not short-circuit. The result is true if
        // any of the input array, output array, superclass or PO reported a change.
        BPDActivityParameterMapping[] parameterMappings = getInputActivityParameterMapping();
        boolean result = updateMappingExternalDependencies(dependencyUpdates, parameterMappings);
        parameterMappings = getOutputActivityParameterMapping();
        result |= updateMappingExternalDependencies(dependencyUpdates, parameterMappings);
        result |= super.updateExternalDependencies(dependencyUpdates);
        result |= getBPDEventPO().updateExternalDependencies(dependencyUpdates);
        return result;
    }

    private boolean updateMappingExternalDependencies(Map<Reference, Reference> dependencyUpdates, BPDActivityParameterMapping[] parameterMappings) {
        // A null array counts as no change.
        boolean result = false;
        if (parameterMappings != null) {
            for (BPDActivityParameterMapping mapping : parameterMappings) {
                result |= mapping.updateExternalDependencies(dependencyUpdates);
            }
        }
        return result;
    }

    //don't need any of the functionality for the input parameters
    public void removeBPDParameterMapping(BPDParameterMappingAdapter.Input<POType.ProcessParameter> mapping) {
    }

    public void removeBPDParameterMapping(BPDParameterMappingAdapter.Output<POType.ProcessParameter> mapping) {
        // Removes by the adapted mapping's BPMN id, through removeParameterMapping, from the
        // shared list.
        removeParameterMapping(mapping.getBpmnId());
    }

    /**
     * Not supported; the callable ref is derived from the attached UCA and its process.
     */
    public void setCallableRef(Reference<POType.TWProcess> callableRef) {
        throw new UnsupportedOperationException();
    }

    private MessageEventMappingAdapter getCallableMapping() {
        // The delegating methods go through here rather than the field, which is null after
        // deserialization, after clone and before first use.
        if (callableMapping==null) {
            callableMapping=new MessageEventMappingAdapter();
        }
        return callableMapping;
    }

    /**
     * The TWCallableMapping methods from here on forward to the inner adapter, which reads and
     * writes this action's output mappings.
     */
    public List<TWCallableInputParameterMapping<POType.ProcessParameter>> getInputParameterMappings() {
        return getCallableMapping().getInputParameterMappings();
    }

    public void setInputParameterMappings(List<TWCallableInputParameterMapping<POType.ProcessParameter>> inputParameterMappings) {
        getCallableMapping().setInputParameterMappings(inputParameterMappings);
    }

    public List<TWCallableOutputParameterMapping<POType.ProcessParameter>> getOutputParameterMappings() {
        return getCallableMapping().getOutputParameterMappings();
    }

    public void setOutputParameterMappings(List<TWCallableOutputParameterMapping<POType.ProcessParameter>> outputParameterMappings) {
        getCallableMapping().setOutputParameterMappings(outputParameterMappings);
    }

    public TWCallableInputParameterMapping<POType.ProcessParameter> findInputParameterMapping(TWCallableInputParameter<POType.ProcessParameter> parameter) {
        return getCallableMapping().findInputParameterMapping(parameter);
    }

    public TWCallableOutputParameterMapping<POType.ProcessParameter> findOutputParameterMapping(TWCallableOutputParameter<POType.ProcessParameter> parameter) {
        return getCallableMapping().findOutputParameterMapping(parameter);
    }

    /**
     * The adapter throws UnsupportedOperationException for input creation; output creation adds a
     * linked mapping on both the BPD side and the PO side.
     */
    public TWCallableInputParameterMapping<POType.ProcessParameter> createInputParameterMapping(TWCallableInputParameter<POType.ProcessParameter> parameter, Reference<POType.TWClass> classRef) {
        return getCallableMapping().createInputParameterMapping(parameter, classRef);
    }

    public TWCallableOutputParameterMapping<POType.ProcessParameter> createOutputParameterMapping(TWCallableOutputParameter<POType.ProcessParameter> parameter, Reference<POType.TWClass> classRef) {
        return getCallableMapping().createOutputParameterMapping(parameter, classRef);
    }

    public void reflectCurrentState(TWCallableElement<POType.TWProcess, POType.ProcessParameter, POType.ProcessParameter> callableElement) {
        getCallableMapping().reflectCurrentState(callableElement);
    }

    public Reference<POType.TWProcess> getCallableRef() {
        // With no UCA attached this returns null. Otherwise it returns the UCA's process reference
        // prefixed with the UCA reference's dependency path, resolved through getUcaTreeElement.
        return getAttachedUcaId()!=null?Reference.prepend(getAttachedUcaId().getDependencyPath(), getUcaTreeElement().getProcessRef()):null;
    }

    private UCATreeElement getUcaTreeElement() {
        // Uses the strict Reference.resolve, unlike the resolveQuietly calls elsewhere, so a
        // resolution failure propagates out of getCallableRef.
        ResolvedID<POType.UCA> rid = Reference.resolve(getVersioningContext(), getAttachedUcaId());
        return (UCATreeElement) getTreeElementLookup().lookup(rid.getVersioningContext(), rid.getId());
    }

    private ContextAndTypeTreeElementsLookup getTreeElementLookup() {
        // Fetched from the global Registry on every call rather than cached in a field.
        return Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_AND_TYPE_TREE_ELEMENTS_LOOKUP);
    }

    /**
     * Walks from the UCA reference to the UCA element, then to the process reference and the
     * process element. It records a validation error at the first step that fails and goes no
     * further. When every step succeeds, the adapter reflects the process's current state. Nothing
     * is checked without a versioning context.
     */
    private void reflectCurrentState(Collection<ValidationError> validationErrors) {
        if (getVersioningContext()!=null) {
            ResolvedID<POType.UCA> rid = null;
            try {
                rid = Reference.resolve(getVersioningContext(), getAttachedUcaId());
            } catch (BrokenReferenceException e) {
                ValidationError.addStandardError(validationErrors, this, "","Attached UCA is unreachable", "Attached UCA is unreachable");
            }
            if (rid != null) {
                // This lookup takes a context-and-type pair and returns a map of all elements of
                // that type keyed by id, instead of the single-element lookup used elsewhere.
                Map<ID, TWTreeElement> ucaElements = (Map<ID, TWTreeElement>) getTreeElementLookup().lookup(new Pair(rid.getVersioningContext(), POType.UCA));
                UCATreeElement ucaElement = (UCATreeElement) ucaElements.get(rid.getId());
                if (ucaElement != null) {
                    ResolvedID<POType.TWProcess> processRid = null;
                    try {
                        processRid = Reference.resolve(ucaElement.getVersioningContext(), ucaElement.getProcessRef());
                    } catch (BrokenReferenceException e) {
                        ValidationError.addStandardError(validationErrors, this,"", "Attached Service of attached UCA is unreachable", "Attached Service of attached UCA is unreachable");
                    }
                    if (processRid != null) {
                        Map<ID, TWTreeElement> processElements = (Map<ID, TWTreeElement>) getTreeElementLookup().lookup(new Pair(processRid.getVersioningContext(), POType.TWProcess));
                        TWTreeProcessElement processElement = (TWTreeProcessElement) processElements.get(processRid.getId());
                        if (processElement != null) {
                            getCallableMapping().reflectCurrentState(processElement);
                        } else {
                            ValidationError.addStandardError(validationErrors, this, "","Attached Service of attached UCA is unreachable", "Attached Service of attached UCA is unreachable");
                        }
                    }
                } else {
                    ValidationError.addStandardError(validationErrors, this, "","Attached UCA is unreachable", "Attached UCA is unreachable");
                }
            }
        }
    }

    public void validate(Collection<ValidationError> validationErrors) {
        super.validate(validationErrors);
        // Once a UCA is attached, a missing correlation id is fatal. If the process is found, the
        // membership check below also warns, because a null id equals no parameter id.
        if ((getAttachedUcaId() != null)&&(getCorrelationParameterId()==null)) {
            ValidationError.addFatalError(validationErrors, this, "correlationParameterId", MESSAGE_ID_NULL_CORRELATION_PARAMETER_ID, "Correlation Parameter ID must not be null.");
        }
        if (getAttachedUcaId()!=null) {
            // reflectCurrentState records unreachable-reference errors and syncs the adapter; the
            // resolution chain below is walked again to check the correlation id against the
            // process outputs.
            reflectCurrentState(validationErrors);
            ResolvedID<POType.UCA> ucaRid = null;
            try {
                ucaRid = Reference.resolve(getVersioningContext(), getAttachedUcaId());
            } catch (BrokenReferenceException e) {
                ValidationError.addStandardError(validationErrors, this, "","Attached UCA is unreachable", "Attached UCA is unreachable");
            }
            if (ucaRid != null) {
                Map<ID, TWTreeElement> ucaElements = (Map<ID, TWTreeElement>) getTreeElementLookup().lookup(new Pair(ucaRid.getVersioningContext(), POType.UCA));
                UCATreeElement ucaElement = (UCATreeElement) ucaElements.get(ucaRid.getId());
                if (ucaElement != null) {
                    ResolvedID<POType.TWProcess> processRid = null;
                    try {
                        processRid = Reference.resolve(ucaElement.getVersioningContext(), ucaElement.getProcessRef());
                    } catch (BrokenReferenceException e) {
                        ValidationError.addStandardError(validationErrors, this,"", "Attached Service of attached UCA is unreachable", "Attached Service of attached UCA is unreachable");
                    }
                    if (processRid != null) {
                        Map<ID, TWTreeElement> processElements = (Map<ID, TWTreeElement>) getTreeElementLookup().lookup(new Pair(processRid.getVersioningContext(), POType.TWProcess));
                        TWTreeProcessElement processElement = (TWTreeProcessElement) processElements.get(processRid.getId());
                        if (processElement!=null) {
                            boolean validCorrelationParameterId=false;
                            // The correlation id must equal the id of one of the process's output
                            // parameters. Example: with outputs P1 and P2, a correlation id of P3
                            // adds one warning and P2 adds none.
                            for (TWCallableOutputParameter<POType.ProcessParameter> parameter : processElement.getOutputParameters()) {
                                if (parameter.getId().equals(getCorrelationParameterId())) {
                                    validCorrelationParameterId=true;
                                    break;
                                }
                            }
                            if (!validCorrelationParameterId) {
                                ValidationError.addWarning(validationErrors, this, "correlationParameterId", MESSAGE_ID_INVALID_CORRELATION_PARAMETER_ID, "Correlation Parameter ID does not match ID of existing parameter on attached service.");
                            }
                        }
                    }
                }
            }
        }
    }


    public void refreshMappings(TWCallableElement<POType.TWProcess, POType.ProcessParameter, POType.ProcessParameter> callableElement) {
        getCallableMapping().refreshMappings(callableElement);
    }

    /**
     * Ignored; the callable is set through setUcaRefByUser.
     */
    public void setCallableRefByUser(Reference<POType.TWProcess> callableRef, TWCallableElement<POType.TWProcess, POType.ProcessParameter, POType.ProcessParameter> newElement) {
    }

    public void setUcaRefByUser(Reference<POType.UCA> ucaRef, TWTreeProcessElement newElement, Reference<POType.TWProcess> processRef) throws AlraNoException {
        getCallableMapping().setUcaRefByUser(ucaRef, newElement, processRef);
    }

    public void refreshMappings() {
        getCallableMapping().refreshMappings();
    }

    /**
     * Adapter bound to the enclosing action. It builds its view of output mappings from the
     * action's output array, creates new ones through the action's creation methods, and keeps the
     * adapted mappings in fields inherited from TWCallableMappingAdapter.
     */
    private class MessageEventMappingAdapter extends TWCallableMappingAdapter<POType.TWProcess, POType.ProcessParameter> {

        public MessageEventMappingAdapter() {
        }

        public void populateParameterMappingsMaps() {
            //don't need any of the functionality for this method for input parameter mappings
        }

        public VersioningContext getVersioningContext() {
            return BPDMessageEventActionImpl.this.getVersioningContext();
        }

        public Reference<POType.TWProcess> getCallableRef() {
            return BPDMessageEventActionImpl.this.getCallableRef();
        }

        /**
         * Forwards to the outer setter, which throws, so setting the callable ref through the
         * adapter fails too.
         */
        public void setCallableRef(Reference<POType.TWProcess> callableRef) {
            BPDMessageEventActionImpl.this.setCallableRef(callableRef);
        }

        //don't need any of the functionality for this method for input parameter mappings
        public TWCallableInputParameterMapping<POType.ProcessParameter> createInputParameterMapping(TWCallableInputParameter<POType.ProcessParameter> parameter, Reference<POType.TWClass> classRef) {
            throw new UnsupportedOperationException();
        }

        /**
         * Creates one output mapping on each side and links them: a BPD mapping appended to the
         * output array and the shared list, and a PO mapping added to the BPDEventPO, both filled
         * from the parameter. The wrapped result is added to the inherited outputParameterMappings
         * list and returned.
         */
        @SuppressWarnings("unchecked")
        public TWCallableOutputParameterMapping<POType.ProcessParameter> createOutputParameterMapping(TWCallableOutputParameter<POType.ProcessParameter> parameter, Reference<POType.TWClass> classRef) {
            BPDActivityParameterMappingImpl activityParameterMapping=(BPDActivityParameterMappingImpl)BPDMessageEventActionImpl.this.createParameterMapping();
            BPDMessageEventActionImpl.this.updateParameterMapping(activityParameterMapping, parameter, classRef);
            ParameterMapping eventPOMapping=BPDMessageEventActionImpl.this.bpdEventPO.addParameterMapping();
            BPDMessageEventActionImpl.this.updateParameterMapping(eventPOMapping, parameter, classRef);
            activityParameterMapping.setParameterMapping(eventPOMapping);
            // The mapping's parameter id was just set from the parameter. Example: with no
            // correlation id, creating mappings for P1 and then P2 sets the correlation id to P1,
            // and the P2 call leaves it unchanged.
            if (BPDMessageEventActionImpl.this.getCorrelationParameterId()==null) {
                BPDMessageEventActionImpl.this.setCorrelationParameterId(activityParameterMapping.getParameterId());
            }
            TWCallableOutputParameterMapping<POType.ProcessParameter> adaptedMapping = BPDParameterMappingAdapter.createOutputParameterMapping(activityParameterMapping, parameter, BPDMessageEventActionImpl.this);
            outputParameterMappings.add(adaptedMapping);
            return adaptedMapping;
        }

        private void setUcaRefByUser(Reference<POType.UCA> ucaRef, TWTreeProcessElement newElement, Reference<POType.TWProcess> processRef) throws AlraNoException {
            // The refresh runs against the new process first, which remaps the correlation id;
            // only then is the UCA stored, and with the keep-correlation setter, since
            // setAttachedUcaId would clear the id just remapped.
            refreshMappings(newElement, getVersioningContext(), processRef);
            BPDMessageEventActionImpl.this.setAttachedUcaIdKeepCorrelation(ucaRef);
        }

        /**
         * Matches each output parameter of the given element to an existing mapping, fixes matched
         * mappings up against callableRef and removes the rest. A null element means no outputs,
         * so every existing mapping is removed.
         */
        public void refreshMappings(TWCallableElement<POType.TWProcess, POType.ProcessParameter, POType.ProcessParameter> callableElement, VersioningContext context, Reference<POType.TWProcess> callableRef) {
            this.callableElement=callableElement;
            List<TWCallableOutputParameter<POType.ProcessParameter>> outputParameters = callableElement!=null?CollectionsFactory.newArrayList(callableElement.getOutputParameters()):Collections.<TWCallableOutputParameter<POType.ProcessParameter>>emptyList();
            List<TWCallableOutputParameterMapping<POType.ProcessParameter>> matchedOutputMappings=CollectionsFactory.newArrayList(outputParameters.size());
            //the maps have to be copies since we are going to remove entries from them in the loop below
            Map<ID<POType.ProcessParameter>,? extends TWCallableOutputParameterMapping<POType.ProcessParameter>> outputMappings = CollectionsFactory.newHashMap(getOutputMappingsMap());

            for (TWCallableOutputParameter<POType.ProcessParameter> parameter : outputParameters) {
                // Only the remaining copy is searched, so a mapping claimed by one parameter
                // cannot be matched again to another.
                TWCallableOutputParameterMapping<POType.ProcessParameter> mapping = findParameterMapping(context, parameter, outputMappings.values());
                if (mapping != null) {
                    // The id is read before fixupMapping, which can change it; the copy is keyed
                    // by the old id. The correlation id follows the change and is written to the
                    // field, not through setCorrelationParameterId. Example: correlation id P1,
                    // whose mapping now matches a parameter identified as P2, becomes P2.
                    ID<POType.ProcessParameter> originalId = mapping.getParameterId();
                    outputMappings.remove(originalId);
                    fixupMapping(parameter, mapping, callableRef);
                    if (originalId.equals(BPDMessageEventActionImpl.this.correlationParameterId)) {
                        BPDMessageEventActionImpl.this.correlationParameterId=mapping.getParameterId();
                    }
                    matchedOutputMappings.add(mapping);
                }
            }
            // A mapping that no output parameter claimed is removed through its own remove().
            for (TWCallableOutputParameterMapping<POType.ProcessParameter> parameterMapping: outputMappings.values()) {
                parameterMapping.remove();
            }
            // The adapter's output list becomes the matched mappings, in the element's output
            // parameter order.
            setOutputParameterMappings(matchedOutputMappings);
        }

        public Map<ID<POType.ProcessParameter>,? extends TWCallableOutputParameterMapping<POType.ProcessParameter>> getOutputMappingsMap() {
            // Built fresh on each call from the enclosing action's output array, with each BPD
            // mapping wrapped and keyed by parameter id. A later mapping with the same id replaces
            // an earlier one, and a null array gives an empty map.
            Map<ID<POType.ProcessParameter>,TWCallableOutputParameterMapping<POType.ProcessParameter>> map = CollectionsFactory.newHashMap();
            if (BPDMessageEventActionImpl.this.getOutputActivityParameterMapping() != null) {
                for (BPDActivityParameterMapping parameterMapping : BPDMessageEventActionImpl.this.getOutputActivityParameterMapping()) {
                    map.put(parameterMapping.getParameterId(), BPDParameterMappingAdapter.adaptOutputParameterMapping(parameterMapping, BPDMessageEventActionImpl.this));
                }
            }
            return map;
        }
        
        //don't need any of the functionality for this method for input parameter mappings
        public Map<ID<POType.ProcessParameter>,? extends TWCallableInputParameterMapping<POType.ProcessParameter>> getInputMappingsMap() {
            return Collections.emptyMap();
        }

        public void refreshMappings() {
            // Same quiet resolution chain as overlay, but in this action's own versioning context
            // and through the one-argument refresh, with no process reference passed. Any failed
            // step leaves the mappings unchanged.
            if (getVersioningContext()!=null) {
                ResolvedID<POType.UCA> rid = Reference.resolveQuietly(getVersioningContext(), BPDMessageEventActionImpl.this.getAttachedUcaId());
                if (rid != null) {
                    UCATreeElement ucaElement = (UCATreeElement) BPDMessageEventActionImpl.this.getTreeElementLookup().lookup(rid.getVersioningContext(), rid.getId());
                    if (ucaElement != null) {
                        ResolvedID<POType.TWProcess> processRid = Reference.resolveQuietly(ucaElement.getVersioningContext(), ucaElement.getProcessRef());
                        if (processRid != null) {
                            TWTreeProcessElement processElement = (TWTreeProcessElement) BPDMessageEventActionImpl.this.getTreeElementLookup().lookup(processRid.getVersioningContext(), processRid.getId());
                            if (processElement != null) {
                                refreshMappings(processElement);
                            }
                        }
                    }
                }
            }
        }
    }
}
