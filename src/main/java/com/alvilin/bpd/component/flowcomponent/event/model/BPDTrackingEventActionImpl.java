/*
 * A concrete tracking event action that owns a list of tracked variable uses and supplies the list
 * hooks its abstract base calls for visiting, import, validation and dependencies. Uses are added
 * either directly, with a fresh id from the diagram factory, or while an import restores them.
 * clone copies each use and reattaches it to the copy. Export and overlay run the base step and
 * then walk the children with an export or import visitor, wrapping failures as
 * ExportImportException.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDExportVisitor;
import com.alvilin.bpd.model.impl.BPDImportVisitor;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.runtime.BPDBusinessProcessDiagram;
import com.alvilin.client.persistence.TrackingGroup;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.component.trackingpoint.persistence.TrackedVariableIdRef;
import com.alvilin.core.TrackingUUID;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class BPDTrackingEventActionImpl extends BPDTrackingEventActionImplAG implements BPDEventActionInterface,
		Serializable {
    private static final Logger logger = Logger.getLogger(BPDTrackingEventActionImpl.class);

	/**
	 * These are the same strings the base class uses as the tracking group property name and as
	 * the XML tag of each use.
	 */
	public static final String PROPERTY_TRACKING_GROUP_ID = "trackingGroupId";

	public static final String TAG_TRACKED_VARIABLE_USE = "trackedVariableUse";

	/**
	 * This list, not the base class's field of the same name, is what getTrackedVariableUses hands
	 * to the base class's visiting, validation and dependency code.
	 */
	private List<TrackedVariableIdRef> trackedVariableUses;

	public BPDTrackingEventActionImpl(BPDObjectIdImpl bpmnId, BPDEventActionImpl bPDEventImplArg) {
		super(bpmnId, bPDEventImplArg);
		trackedVariableUses = CollectionsFactory.<TrackedVariableIdRef> newArrayList();
		// Each new action gets its own external unique id through the setter, so a property change
		// event fires.
		setExternalUniqueId(TrackingUUID.getNextTrackingUUID());
	}

	protected BPDTrackedVariableUseImpl createForRestoreTrackedVariableUse(BPDObjectIdImpl id, Element element)
			throws BpmnException {
		// Called by the base class's import reconciliation for an XML child whose id matches no
		// existing use; the use is added here before the visitor reads its properties.
		BPDTrackedVariableUseImpl tvu = new BPDTrackedVariableUseImpl(id, this);
		trackedVariableUses.add(tvu);
		return tvu;
	}

	protected BPDTrackedVariableUseImpl getTrackedVariableUse(BpmnObjectId id) {
		// A linear search comparing object ids. Every element is cast, so the list must hold only
		// BPDTrackedVariableUseImpl, and null comes back when nothing matches.
		for (TrackedVariableIdRef trackedVariableUse : trackedVariableUses) {
			BPDTrackedVariableUseImpl tvu = (BPDTrackedVariableUseImpl) trackedVariableUse;
			if (id.getObjectId().equals(tvu.getBpmnId().getObjectId())) {
				return tvu;
			}
		}
		return null;
	}

	/**
	 * Returns the live list, so changes made by callers change this action.
	 */
	public List<TrackedVariableIdRef> getTrackedVariableUses() {
		return trackedVariableUses;
	}

	/**
	 * The superclass copies only its own list, which stays empty, so the uses kept here are cloned
	 * into a list of the clone's own and pointed at the clone.
	 */
	public Object clone() throws CloneNotSupportedException {
		BPDTrackingEventActionImpl clone = (BPDTrackingEventActionImpl) super.clone();
		clone.trackedVariableUses = CollectionsFactory.<TrackedVariableIdRef> newArrayList();
		for (TrackedVariableIdRef trackedVariableUse : trackedVariableUses) {
			BPDTrackedVariableUseImpl tvu = (BPDTrackedVariableUseImpl) ((BPDTrackedVariableUseImpl) trackedVariableUse).clone();
			tvu.setTrackingEvent(clone);
			clone.trackedVariableUses.add(tvu);
		}
		return clone;
	}

	public void removeTrackedVariableUse(BPDTrackedVariableUseImpl tvu) {
		trackedVariableUses.remove(tvu);
	}

	public BPDTrackedVariableUseImpl addTrackedVariableUse() {
		BPDTrackedVariableUseImpl tvu = new BPDTrackedVariableUseImpl(BPDBusinessProcessDiagramFactory.getInstance()
				.getNextId(), this);
		trackedVariableUses.add(tvu);
		return tvu;
	}

	public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
		super.export(element, exportImportContext);
		BPDExportVisitor exportVisitor = new BPDExportVisitor(element, exportImportContext);
		try {
			visitChildren(exportVisitor);
		} catch (BpmnException e) {
			throw ExportImportException.asExportImportException(e);
		}
	}

	public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
		super.overlay(element, exportImportContext);
		BPDImportVisitor importVisitor = new BPDImportVisitor(element, exportImportContext);
		try {
			visitChildren(element, importVisitor);
		} catch (Exception ex) {
			throw ExportImportException.asExportImportException(ex);
		}
	}

    protected boolean updateDependencyTrackingGroupId(Reference<POType.TrackingGroup> id) {
        // A null id always takes this branch, even when the current group is already null. The
        // fix-up runs before setTrackingGroupId so it still sees the old group: with current G1
        // and id G2 it receives G1 then G2, the group becomes G2 and true is returned. An id of G1
        // returns false and changes nothing.
        if (id == null || !id.equals(getTrackingGroupId())) {
            TrackingGroup.fixUpTrackedVariableRefs(((BPDBusinessProcessDiagram) getDiagram()).getVersioningContext(), getTrackedVariableUses(), getTrackingGroupId(), id);
            setTrackingGroupId(id);
            return true;
        }
        return false;
    }


}
