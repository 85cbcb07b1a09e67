/*
 * Holds one tracked variable use: a tracking point reference, a tracked variable id, a value
 * expression and an enabled flag. The typed setters fire property change events. The name-keyed
 * getPropertyValue and setPropertyValue reach the same four values and defer to the superclass for
 * any other name. propertiesToXML and propertiesFromXML handle the superclass's properties first,
 * then write or read each value as a child element of the given element. Only the tracking point
 * reference takes part in dependency finding and remapping.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesWithIdImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public abstract class BPDTrackedVariableUseImplAG extends BPDBeanPropertiesWithIdImpl implements Cloneable,
		Serializable {
	protected Reference<POType.TrackingPoint> trackingPointId = null;
	protected ID<POType.TrackedVariable> trackedVariableId = null;
	protected String valueExpression = null;
	protected boolean enabled = false;
	/**
	 * Transient and created lazily, so after deserialization or cloning these are null until
	 * getPropertyValidator next asks for them.
	 */
	protected transient StringPropertyValidator valueExpressionValidator;
	protected transient BooleanPropertyValidator enabledValidator;

	BPDTrackedVariableUseImplAG(BPDObjectIdImpl bPDObjectIdImplArg) {
		super(bPDObjectIdImplArg);
	}

	/**
	 * Validators exist only for valueExpression and enabled. Each is built once, bound to this
	 * object and reused, and any other name, including trackingPointId and trackedVariableId,
	 * falls through to the superclass.
	 */
	public TWPropertyValidator getPropertyValidator(String propertyName) {
		TWPropertyValidator validator = null;
		if ("valueExpression".equals(propertyName)) {
			if (valueExpressionValidator == null) {
				valueExpressionValidator = new StringPropertyValidator();
				valueExpressionValidator.setModelObject(this);
				valueExpressionValidator.setPropertyName("valueExpression");
			}
			validator = valueExpressionValidator;
		} else if ("enabled".equals(propertyName)) {
			if (enabledValidator == null) {
				enabledValidator = new BooleanPropertyValidator();
				enabledValidator.setModelObject(this);
				enabledValidator.setPropertyName("enabled");
			}
			validator = enabledValidator;
		}
		if (validator == null) {
			validator = super.getPropertyValidator(propertyName);
		}
		return validator;
	}

	public Collection<String> getPropertyNames() {
		// Appends to whatever collection the superclass returns, so that collection must accept
		// add; the four names come after the superclass's names.
		Collection<String> result = super.getPropertyNames();
		result.add("trackingPointId");
		result.add("trackedVariableId");
		result.add("valueExpression");
		result.add("enabled");
		return result;
	}

	public Object getPropertyValue(String propertyName) {
		if ("trackingPointId".equals(propertyName)) {
			return getTrackingPointId();
		}
		if ("trackedVariableId".equals(propertyName)) {
			return getTrackedVariableId();
		}
		if ("valueExpression".equals(propertyName)) {
			return getValueExpression();
		}
		if ("enabled".equals(propertyName)) {
			// The primitive flag is boxed so callers get an Object like the other properties.
			return isEnabled() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.getPropertyValue(propertyName);
	}

	public boolean setPropertyValue(String propertyName, Object propertyValue) {
		if ("trackingPointId".equals(propertyName)) {
			// Each branch casts without checking, so a value of the wrong type throws
			// ClassCastException; for "enabled" a null value also fails, with
			// NullPointerException, when it is unboxed.
			setTrackingPointId((Reference) propertyValue);
			return true;
		}
		if ("trackedVariableId".equals(propertyName)) {
			setTrackedVariableId((ID) propertyValue);
			return true;
		}
		if ("valueExpression".equals(propertyName)) {
			setValueExpression((String) propertyValue);
			return true;
		}
		if ("enabled".equals(propertyName)) {
			setEnabled((Boolean) propertyValue);
			return true;
		}
		return super.setPropertyValue(propertyName, propertyValue);
	}

	public Reference<POType.TrackingPoint> getTrackingPointId() {
		return trackingPointId;
	}

	public void setTrackingPointId(Reference<POType.TrackingPoint> trackingPointId) {
		// The old value is read before assignment so the change event can carry both the old and
		// the new value.
		Reference oldValue = getTrackingPointId();
		this.trackingPointId = trackingPointId;
		firePropertyChange("trackingPointId", oldValue, trackingPointId);
	}

	public ID<POType.TrackedVariable> getTrackedVariableId() {
		return trackedVariableId;
	}

	public void setTrackedVariableId(ID<POType.TrackedVariable> trackedVariableId) {
		ID oldValue = getTrackedVariableId();
		this.trackedVariableId = trackedVariableId;
		firePropertyChange("trackedVariableId", oldValue, trackedVariableId);
	}

	public String getValueExpression() {
		return valueExpression;
	}

	public void setValueExpression(String valueExpression) {
		String oldValue = getValueExpression();
		this.valueExpression = valueExpression;
		firePropertyChange("valueExpression", oldValue, valueExpression);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		boolean oldValue = isEnabled();
		this.enabled = enabled;
		firePropertyChange("enabled", oldValue, enabled);
	}

	public void propertiesToXML(Element element) {
		super.propertiesToXML(element);
		trackingPointIdToXML(element);
		trackedVariableIdToXML(element);
		valueExpressionToXML(element);
		enabledToXML(element);
	}

	protected void trackingPointIdToXML(Element parent) {
		Reference value = getTrackingPointId();
		if (value != null) {
			Element element = new Element("trackingPointId");
			XMLHelper.toXML(element, value);
			parent.addContent(element);
		}
	}

	protected void trackedVariableIdToXML(Element parent) {
		ID value = getTrackedVariableId();
		if (value != null) {
			Element element = new Element("trackedVariableId");
			XMLHelper.toXML(element, value);
			parent.addContent(element);
		}
	}

	protected void valueExpressionToXML(Element parent) {
		String value = getValueExpression();
		if (value != null) {
			Element element = new Element("valueExpression");
			XMLHelper.toXML(element, value);
			parent.addContent(element);
		}
	}

	protected void enabledToXML(Element parent) {
		// Only a true flag is written and false produces no element; enabledFromXML reads a
		// missing element as false, so the round trip keeps the value.
		boolean value = isEnabled();
		if (value) {
			Element element = new Element("enabled");
			XMLHelper.toXML(element, value);
			parent.addContent(element);
		}
	}

	public void propertiesFromXML(Element element) throws BpmnException {
		super.propertiesFromXML(element);
		trackingPointIdFromXML(element);
		trackedVariableIdFromXML(element);
		valueExpressionFromXML(element);
		enabledFromXML(element);
	}

	protected void trackingPointIdFromXML(Element element) throws BpmnException {
		Element child = element.getChild("trackingPointId");
		// A missing element leaves the field as it was rather than clearing it. Fields here are
		// assigned directly, so reading fires no property change events.
		if (child != null) {
			trackingPointId = XMLHelper.referenceFromXML(POType.TrackingPoint, child);
		}
	}

	protected void trackedVariableIdFromXML(Element element) throws BpmnException {
		Element child = element.getChild("trackedVariableId");
		if (child != null) {
			trackedVariableId = XMLHelper.idFromXML(POType.TrackedVariable, child);
		}
	}

	protected void valueExpressionFromXML(Element element) throws BpmnException {
		Element child = element.getChild("valueExpression");
		if (child != null) {
			valueExpression = XMLHelper.stringFromXML(child);
		}
	}

	protected void enabledFromXML(Element element) throws BpmnException {
		Element child = element.getChild("enabled");
		if (child != null) {
			enabled = XMLHelper.booleanFromXML(child);
		} else {
			// Unlike the other readers, enabled is reset when its element is absent, which matches
			// enabledToXML omitting false.
			enabled = false;
		}
	}

	/**
	 * This object has no children of its own; both visit methods only hand over to the superclass.
	 */
	public void visitChildren(BPDVisitor visitor) throws BpmnException {
		super.visitChildren(visitor);
	}

	public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException {
		super.visitChildren(element, visitor);
	}

	public Object clone() throws CloneNotSupportedException {
		BPDTrackedVariableUseImplAG clone = (BPDTrackedVariableUseImplAG) super.clone();
		// The validators are bound to the object that built them, so the clone drops them and
		// builds its own on demand.
		clone.valueExpressionValidator = null;
		clone.enabledValidator = null;
		return clone;
	}

	public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
		// Only the tracking point reference is reported; trackedVariableId is not listed as a
		// dependency.
		trackingPointIdInternalDependency(sourceId, location, l);
	}

	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
		boolean rc = false;
		if (trackingPointId != null) {
			Reference key = trackingPointId;
			if (dependencyUpdates.containsKey(key)) {
				// Goes through the setter, so the change event fires. If the map holds the key
				// with a null value, the reference becomes null and true is still returned.
				setTrackingPointId(dependencyUpdates.get(key));
				rc = true;
			}
		}
		return rc;
	}

	protected void trackingPointIdInternalDependency(ID sourceId, String location, List<PODependency> l) {
		if (trackingPointId != null) {
			// The location is a prefix the caller builds: with "trackedVariableUse:17/" the
			// entry's location becomes "trackedVariableUse:17/trackingPointId".
			PODependency dependency = new PODependency(sourceId, location + "trackingPointId", trackingPointId);
			l.add(dependency);
		}
	}
}
