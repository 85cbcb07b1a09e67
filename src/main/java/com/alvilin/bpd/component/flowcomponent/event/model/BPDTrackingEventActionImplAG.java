/*
 * An abstract base for a tracking event action: it keeps a tracking group reference and an
 * external unique id, and manages tracked variable uses through abstract hooks that a subclass
 * implements. Validation, visiting, dependency finding and dependency remapping each walk the list
 * from getTrackedVariableUses() besides handling the group reference. Importing from XML
 * reconciles that list with the element's trackedVariableUse children, updating, creating or
 * removing uses by object id. Properties are written and read as child elements after the
 * superclass's own.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public abstract class BPDTrackingEventActionImplAG extends BPDEventImplementation implements Cloneable,
		Serializable {
	protected Reference<POType.TrackingGroup> trackingGroupId = null;
	protected String externalUniqueId = null;
	protected transient StringPropertyValidator externalUniqueIdValidator;
	/**
	 * Only clone touches this field directly; every other walk over uses goes through
	 * getTrackedVariableUses().
	 */
	protected ArrayList trackedVariableUses = new ArrayList();

	BPDTrackingEventActionImplAG(BPDObjectIdImpl bPDObjectIdImplArg, BPDEventActionImpl bPDEventActionImplArg) {
		super(bPDObjectIdImplArg, bPDEventActionImplArg);
	}

	/**
	 * Only externalUniqueId has a validator here, built once and bound to this object; other names
	 * go to the superclass.
	 */
	public TWPropertyValidator getPropertyValidator(String propertyName) {
		TWPropertyValidator validator = null;
		if ("externalUniqueId".equals(propertyName)) {
			if (externalUniqueIdValidator == null) {
				externalUniqueIdValidator = new StringPropertyValidator();
				externalUniqueIdValidator.setModelObject(this);
				externalUniqueIdValidator.setPropertyName("externalUniqueId");
			}
			validator = externalUniqueIdValidator;
		}
		if (validator == null) {
			validator = super.getPropertyValidator(propertyName);
		}
		return validator;
	}

	public Collection<String> getPropertyNames() {
		Collection<String> result = super.getPropertyNames();
		result.add("trackingGroupId");
		result.add("externalUniqueId");
		return result;
	}

	public Object getPropertyValue(String propertyName) {
		if ("trackingGroupId".equals(propertyName)) {
			return getTrackingGroupId();
		}
		if ("externalUniqueId".equals(propertyName)) {
			return getExternalUniqueId();
		}
		return super.getPropertyValue(propertyName);
	}

	public boolean setPropertyValue(String propertyName, Object propertyValue) {
		if ("trackingGroupId".equals(propertyName)) {
			// Unchecked casts, so a value of the wrong type throws ClassCastException.
			setTrackingGroupId((Reference) propertyValue);
			return true;
		}
		if ("externalUniqueId".equals(propertyName)) {
			setExternalUniqueId((String) propertyValue);
			return true;
		}
		return super.setPropertyValue(propertyName, propertyValue);
	}

	public void validate(Collection<ValidationError> validationErrors) {
		super.validate(validationErrors);
		// Each child is validated into the same collection after the superclass, so the parent's
		// errors come first; every element must be a TWModelObject.
		if (getTrackedVariableUses() != null) {
			Iterator iter = getTrackedVariableUses().iterator();
			while (iter.hasNext()) {
				TWModelObject child = (TWModelObject) iter.next();
				child.validate(validationErrors);
			}
		}
	}

	public Reference<POType.TrackingGroup> getTrackingGroupId() {
		return trackingGroupId;
	}

	public void setTrackingGroupId(Reference<POType.TrackingGroup> trackingGroupId) {
		Reference oldValue = getTrackingGroupId();
		this.trackingGroupId = trackingGroupId;
		firePropertyChange("trackingGroupId", oldValue, trackingGroupId);
	}

	public String getExternalUniqueId() {
		return externalUniqueId;
	}

	public void setExternalUniqueId(String externalUniqueId) {
		String oldValue = getExternalUniqueId();
		this.externalUniqueId = externalUniqueId;
		firePropertyChange("externalUniqueId", oldValue, externalUniqueId);
	}

	abstract protected List getTrackedVariableUses();

	abstract protected BPDTrackedVariableUseImpl getTrackedVariableUse(BpmnObjectId id);

	public void propertiesToXML(Element element) {
		super.propertiesToXML(element);
		trackingGroupIdToXML(element);
		externalUniqueIdToXML(element);
	}

	protected void trackingGroupIdToXML(Element parent) {
		Reference value = getTrackingGroupId();
		if (value != null) {
			Element element = new Element("trackingGroupId");
			XMLHelper.toXML(element, value);
			parent.addContent(element);
		}
	}

	protected void externalUniqueIdToXML(Element parent) {
		String value = getExternalUniqueId();
		if (value != null) {
			Element element = new Element("externalUniqueId");
			XMLHelper.toXML(element, value);
			parent.addContent(element);
		}
	}

	public void propertiesFromXML(Element element) throws BpmnException {
		super.propertiesFromXML(element);
		trackingGroupIdFromXML(element);
		externalUniqueIdFromXML(element);
	}

	protected void trackingGroupIdFromXML(Element element) throws BpmnException {
		Element child = element.getChild("trackingGroupId");
		// A missing element leaves the current value unchanged, and the field is set without a
		// property change event.
		if (child != null) {
			trackingGroupId = XMLHelper.referenceFromXML(POType.TrackingGroup, child);
		}
	}

	protected void externalUniqueIdFromXML(Element element) throws BpmnException {
		Element child = element.getChild("externalUniqueId");
		if (child != null) {
			externalUniqueId = XMLHelper.stringFromXML(child);
		}
	}

	public void visitChildren(BPDVisitor visitor) throws BpmnException {
		super.visitChildren(visitor);
		visitTrackedVariableUse(visitor);
	}

	public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException {
		super.visitChildren(element, visitor);
		visitTrackedVariableUse(element, visitor);
	}

	protected void visitTrackedVariableUse(BPDVisitor visitor) throws BpmnException {
		List hosts = getTrackedVariableUses();
		for (int i = 0; i < hosts.size(); i++) {
			BPDTrackedVariableUseImpl host = (BPDTrackedVariableUseImpl) hosts.get(i);
			// Every use is visited under the tag "trackedVariableUse", the same tag the import
			// side looks for.
			host.accept("trackedVariableUse", visitor);
		}
	}

	abstract protected BPDTrackedVariableUseImpl createForRestoreTrackedVariableUse(BPDObjectIdImpl id, Element element)
			throws BpmnException;

	protected void visitTrackedVariableUse(Element element, BPDVisitor visitor) throws BpmnException {
		// These are the ids of uses present before the import. Each one matched by an XML child is
		// taken out, so whatever remains afterwards belongs to a use absent from the XML.
		Set existingIds = getIdsOfExistingObjects(getTrackedVariableUses());
		List children = element.getChildren("trackedVariableUse");
		for (int i = 0; i < children.size(); i++) {
			Element child = (Element) children.get(i);
			// Points the visitor at the child while it is handled; the parent element is restored
			// after the loop.
			visitor.setParentElement(child);
			BPDObjectIdImpl objectId = getOrCreateObjectId(child);
			BPDTrackedVariableUseImpl trackedVariableUse = getTrackedVariableUse(objectId);
			if (trackedVariableUse != null) {
				existingIds.remove(trackedVariableUse.getBpmnId());
				trackedVariableUse.accept(child, visitor);
			} else {
				// No use has this id yet, so the subclass creates one and the visitor fills it
				// from the same child.
				createForRestoreTrackedVariableUse(objectId, child).accept(child, visitor);
			}
		}
		// For example, with existing uses A and B and XML children A and C, A is updated, C is
		// created, and B is left in the set and removed here. C was never in the set, because the
		// set was built before the loop.
		Iterator iterator = existingIds.iterator();
		while (iterator.hasNext()) {
			BpmnObjectId objectId = (BpmnObjectId) iterator.next();
			BPDTrackedVariableUseImpl bpmnObjectImpl = getTrackedVariableUse(objectId);
			if (bpmnObjectImpl != null) {
				bpmnObjectImpl.remove();
			}
		}
		visitor.setParentElement(element);
	}

	public Object clone() throws CloneNotSupportedException {
		BPDTrackingEventActionImplAG clone = (BPDTrackingEventActionImplAG) super.clone();
		clone.externalUniqueIdValidator = null;
		ArrayList clonedTrackedVariableUse = new ArrayList();
		// Clones the elements of this class's own field, not the list returned by
		// getTrackedVariableUses(), so a subclass keeping its uses elsewhere must clone them
		// itself.
		for (int i = 0; i < clone.trackedVariableUses.size(); i++) {
			clonedTrackedVariableUse.add(((BPDBeanPropertiesImpl) clone.trackedVariableUses.get(i)).clone());
		}
		clone.trackedVariableUses = clonedTrackedVariableUse;
		return clone;
	}

	public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
		Iterator iter = getTrackedVariableUses().iterator();
		while (iter.hasNext()) {
			BPDTrackedVariableUseImpl o = (BPDTrackedVariableUseImpl) iter.next();
			// Each use gets a location prefix naming its object id: with an empty location and id
			// 17, the use reports "trackedVariableUse:17/trackingPointId".
			String newlocation = location + "trackedVariableUse:" + o.getBpmnId().getObjectId() + "/";
			o.internalFindDependencies(sourceId, newlocation, l);
		}
		trackingGroupIdInternalDependency(sourceId, location, l);
	}

	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
		boolean rc = false;
		Iterator iter = getTrackedVariableUses().iterator();
		while (iter.hasNext()) {
			BPDTrackedVariableUseImpl o = (BPDTrackedVariableUseImpl) iter.next();
			// The non-short-circuit |= still calls every use after one has returned true.
			rc |= o.updateExternalDependencies(dependencyUpdates);
		}
		if (trackingGroupId != null) {
			Reference key = trackingGroupId;
			// Remapping goes through the setter, so a property change event fires.
			if (dependencyUpdates.containsKey(key)) {
				setTrackingGroupId(dependencyUpdates.get(key));
				rc = true;
			}
		}
		return rc;
	}

	protected void trackingGroupIdInternalDependency(ID sourceId, String location, List<PODependency> l) {
		if (trackingGroupId != null) {
			PODependency dependency = new PODependency(sourceId, location + "trackingGroupId",
					trackingGroupId);
			l.add(dependency);
		}
	}
}
