/*
 * Abstract base for event flow components that holds five scalar properties (nameVisible,
 * eventType, cancelActivity, repeatable, doCloseTask) and two child lists: event actions and
 * simulation scenario configs. Access by property name (validators, names, get, set) handles these
 * five and passes any other name to the superclass. Setters fire property change events with the
 * old and new value. XML output writes each non-null property as a child element, and XML input
 * reads them back in the same order. The Element form of visitChildren matches in-memory children
 * to XML children by id, creates missing ones through abstract factories and removes those the XML
 * no longer contains.
 */
package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesImpl;
import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.IntegerPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

@SuppressWarnings("unchecked")
public abstract class BPDEventImplAG extends com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModelImpl
		implements Cloneable, Serializable {
	/**
	 * Initial values for a new instance; propertiesFromXML overwrites them, and for the Boolean
	 * properties it uses FALSE when the element is absent.
	 */
	protected Boolean nameVisible = Boolean.FALSE;

	/**
	 * No default is set, so a fresh event writes no eventType element until a value is assigned.
	 */
	protected Integer eventType = null;

	protected Boolean cancelActivity = Boolean.TRUE;

	protected Boolean repeatable = Boolean.FALSE;

	protected Boolean doCloseTask = Boolean.TRUE;

	/**
	 * The clone method reads and deep-copies this field directly, while the other operations go
	 * through the abstract getEventActions.
	 */
	protected ArrayList eventActions = new ArrayList();

	protected ArrayList simulationScenarioConfigs = new ArrayList();

	/**
	 * The validators are built lazily and bound to this object through setModelObject. They are
	 * transient and cleared on clone, so a copy never reuses validators bound to the original.
	 */
	protected transient BooleanPropertyValidator nameVisibleValidator;

	protected transient IntegerPropertyValidator eventTypeValidator;

	protected transient BooleanPropertyValidator cancelActivityValidator;

	protected transient BooleanPropertyValidator repeatableValidator;

	protected transient BooleanPropertyValidator doCloseTaskValidator;

	/**
	 * The first request for a known name creates its validator and caches it, and later requests
	 * return the same instance. Any name not handled here falls through to the superclass.
	 */
	public TWPropertyValidator getPropertyValidator(String propertyName) {
		TWPropertyValidator validator = null;
		if ("nameVisible".equals(propertyName)) {
			if (this.nameVisibleValidator == null) {
				this.nameVisibleValidator = new BooleanPropertyValidator();
				this.nameVisibleValidator.setModelObject(this);
				this.nameVisibleValidator.setPropertyName("nameVisible");
			}
			validator = this.nameVisibleValidator;
		} else if ("eventType".equals(propertyName)) {
			if (this.eventTypeValidator == null) {
				this.eventTypeValidator = new IntegerPropertyValidator();
				this.eventTypeValidator.setModelObject(this);
				this.eventTypeValidator.setPropertyName("eventType");
			}
			validator = this.eventTypeValidator;
		} else if ("cancelActivity".equals(propertyName)) {
			if (this.cancelActivityValidator == null) {
				this.cancelActivityValidator = new BooleanPropertyValidator();
				this.cancelActivityValidator.setModelObject(this);
				this.cancelActivityValidator.setPropertyName("cancelActivity");
			}
			validator = this.cancelActivityValidator;
		} else if ("repeatable".equals(propertyName)) {
			if (this.repeatableValidator == null) {
				this.repeatableValidator = new BooleanPropertyValidator();
				this.repeatableValidator.setModelObject(this);
				this.repeatableValidator.setPropertyName("repeatable");
			}
			validator = this.repeatableValidator;
		} else if ("doCloseTask".equals(propertyName)) {
			if (this.doCloseTaskValidator == null) {
				this.doCloseTaskValidator = new BooleanPropertyValidator();
				this.doCloseTaskValidator.setModelObject(this);
				this.doCloseTaskValidator.setPropertyName("doCloseTask");
			}
			validator = this.doCloseTaskValidator;
		}
		if (validator == null) {
			validator = super.getPropertyValidator(propertyName);
		}
		return validator;
	}

	/**
	 * The collection returned by the superclass is extended in place with the five local names.
	 */
	public Collection<String> getPropertyNames() {
		Collection<String> result = super.getPropertyNames();
		result.add("nameVisible");
		result.add("eventType");
		result.add("cancelActivity");
		result.add("repeatable");
		result.add("doCloseTask");
		return result;
	}

	public Object getPropertyValue(String propertyName) {
		if ("nameVisible".equals(propertyName))
			return getNameVisible();
		if ("eventType".equals(propertyName))
			return getEventType();
		if ("cancelActivity".equals(propertyName))
			return getCancelActivity();
		if ("repeatable".equals(propertyName))
			return getRepeatable();
		if ("doCloseTask".equals(propertyName))
			return getDoCloseTask();
		return super.getPropertyValue(propertyName);
	}

	/**
	 * Returns true for the five local names. A value of the wrong type throws ClassCastException
	 * at the cast, and null passes through and is stored. Example: ("eventType", 3) calls
	 * setEventType(3), fires the change and returns true.
	 */
	public boolean setPropertyValue(String propertyName, Object propertyValue) {
		if ("nameVisible".equals(propertyName)) {
			setNameVisible((Boolean) propertyValue);
			return true;
		}
		if ("eventType".equals(propertyName)) {
			setEventType((Integer) propertyValue);
			return true;
		}
		if ("cancelActivity".equals(propertyName)) {
			setCancelActivity((Boolean) propertyValue);
			return true;
		}
		if ("repeatable".equals(propertyName)) {
			setRepeatable((Boolean) propertyValue);
			return true;
		}
		if ("doCloseTask".equals(propertyName)) {
			setDoCloseTask((Boolean) propertyValue);
			return true;
		}
		return super.setPropertyValue(propertyName, propertyValue);
	}

	/**
	 * Validates the superclass state first, then every child in both lists, adding errors to the
	 * shared collection. A null list is skipped.
	 */
	public void validate(Collection<ValidationError> validationErrors) {
		super.validate(validationErrors);
		if (getEventActions() != null) {
			TWModelObject child;
			// The loop body fetches the next child and the update clause validates it, so each
			// element is validated once, in list order.
			for (Iterator iter = getEventActions().iterator(); iter.hasNext(); child
					.validate(validationErrors))
				child = (TWModelObject) iter.next();

		}
		if (getSimulationScenarioConfigs() != null) {
			TWModelObject child;
			for (Iterator iter = getSimulationScenarioConfigs()
					.iterator(); iter.hasNext(); child
					.validate(validationErrors))
				child = (TWModelObject) iter.next();

		}
	}

	public Boolean getNameVisible() {
		return this.nameVisible;
	}

	/**
	 * The old value is read before the write so that listeners get both values; each setter below
	 * follows the same pattern.
	 */
	public void setNameVisible(Boolean nameVisible) {
		Boolean oldValue = getNameVisible();
		this.nameVisible = nameVisible;
		firePropertyChange("nameVisible", oldValue, nameVisible);
	}

	public Integer getEventType() {
		return this.eventType;
	}

	public void setEventType(Integer eventType) {
		Integer oldValue = getEventType();
		this.eventType = eventType;
		firePropertyChange("eventType", oldValue, eventType);
	}

	public Boolean getCancelActivity() {
		return this.cancelActivity;
	}

	public void setCancelActivity(Boolean cancelActivity) {
		Boolean oldValue = getCancelActivity();
		this.cancelActivity = cancelActivity;
		firePropertyChange("cancelActivity", oldValue, cancelActivity);
	}

	public Boolean getRepeatable() {
		return this.repeatable;
	}

	public void setRepeatable(Boolean repeatable) {
		Boolean oldValue = getRepeatable();
		this.repeatable = repeatable;
		firePropertyChange("repeatable", oldValue, repeatable);
	}

	/**
	 * Subclasses supply the live lists and id lookups that visiting, validation and dependency
	 * handling depend on.
	 */
	protected abstract List getEventActions();

	protected abstract BPDEventActionImpl getEventAction(BpmnObjectId paramBpmnObjectId);

	public Boolean getDoCloseTask() {
		return this.doCloseTask;
	}
	
	public void setDoCloseTask(Boolean doCloseTask) {
		Boolean oldValue = getDoCloseTask();
		this.doCloseTask = doCloseTask;
		firePropertyChange("doCloseTask", oldValue, doCloseTask);
	}

	protected abstract List getSimulationScenarioConfigs();

	protected abstract BPDSimulationScenarioEventConfigImpl getSimulationScenarioConfig(
			BpmnObjectId paramBpmnObjectId);

	/**
	 * The superclass properties come first, then the five local ones in a fixed order. A null
	 * value produces no element.
	 */
	public void propertiesToXML(Element element) {
		super.propertiesToXML(element);

		nameVisibleToXML(element);
		eventTypeToXML(element);
		cancelActivityToXML(element);
		repeatableToXML(element);
		doCloseTaskToXML(element);
	}

	protected void nameVisibleToXML(Element parent) {
		Boolean value = getNameVisible();
		if (value != null) {
			Element element = new Element("nameVisible");
			XMLHelper.toXML(element, value);
			parent.addContent(element);
		}
	}

	protected void eventTypeToXML(Element parent) {
		Integer value = getEventType();
		if (value != null) {
			Element element = new Element("eventType");
			XMLHelper.toXML(element, value);
			parent.addContent(element);
		}
	}

	protected void cancelActivityToXML(Element parent) {
		Boolean value = getCancelActivity();
		if (value != null) {
			Element element = new Element("cancelActivity");
			XMLHelper.toXML(element, value);
			parent.addContent(element);
		}
	}

	protected void repeatableToXML(Element parent) {
		Boolean value = getRepeatable();
		if (value != null) {
			Element element = new Element("repeatable");
			XMLHelper.toXML(element, value);
			parent.addContent(element);
		}
	}

	protected void doCloseTaskToXML(Element parent) {
		Boolean value = getDoCloseTask();
		if (value != null) {
			Element element = new Element("doCloseTask");
			XMLHelper.toXML(element, value);
			parent.addContent(element);
		}
	}

	public void propertiesFromXML(Element element) throws BpmnException {
		super.propertiesFromXML(element);

		nameVisibleFromXML(element);
		eventTypeFromXML(element);
		cancelActivityFromXML(element);
		repeatableFromXML(element);
		doCloseTaskFromXML(element);
	}

	/**
	 * A missing element resets the value to FALSE instead of keeping the current one.
	 */
	protected void nameVisibleFromXML(Element element) throws BpmnException {
		Element child = element.getChild("nameVisible");
		if (child != null)
			this.nameVisible = XMLHelper.BooleanFromXML(child);
		else
			this.nameVisible = Boolean.FALSE;
	}

	/**
	 * Unlike the Boolean readers, a missing element leaves eventType unchanged.
	 */
	protected void eventTypeFromXML(Element element) throws BpmnException {
		Element child = element.getChild("eventType");
		if (child != null)
			this.eventType = XMLHelper.integerFromXML(child);
	}

	/**
	 * When the element is absent the result is FALSE, even though a new instance starts with TRUE.
	 */
	protected void cancelActivityFromXML(Element element) throws BpmnException {
		Element child = element.getChild("cancelActivity");
		if (child != null)
			this.cancelActivity = XMLHelper.BooleanFromXML(child);
		else
			this.cancelActivity = Boolean.FALSE;
	}

	protected void repeatableFromXML(Element element) throws BpmnException {
		Element child = element.getChild("repeatable");
		if (child != null)
			this.repeatable = XMLHelper.BooleanFromXML(child);
		else
			this.repeatable = Boolean.FALSE;
	}

	/**
	 * As with cancelActivity, absence yields FALSE although the field starts as TRUE.
	 */
	protected void doCloseTaskFromXML(Element element) throws BpmnException {
		Element child = element.getChild("doCloseTask");
		if (child != null)
			this.doCloseTask = XMLHelper.BooleanFromXML(child);
		else
			this.doCloseTask = Boolean.FALSE;
	}

	/**
	 * Visits run in this order: superclass children, then each event action, then each simulation
	 * config.
	 */
	public void visitChildren(BPDVisitor visitor) throws BpmnException {
		super.visitChildren(visitor);
		visitEventAction(visitor);

		visitSimulationScenarioConfig(visitor);
	}

	public void visitChildren(Element element, BPDVisitor visitor)
			throws BpmnException {
		super.visitChildren(element, visitor);
		visitEventAction(element, visitor);
		visitSimulationScenarioConfig(element, visitor);
	}

	/**
	 * Each action is visited under the tag "eventAction", the same name the Element variant reads
	 * back.
	 */
	protected void visitEventAction(BPDVisitor visitor) throws BpmnException {
		List hosts = getEventActions();
		for (int i = 0; i < hosts.size(); i++) {
			BPDEventActionImpl host = (BPDEventActionImpl) hosts.get(i);
			host.accept("eventAction", visitor);
		}
	}

	protected abstract BPDEventActionImpl createForRestoreEventAction(
			com.alvilin.bpd.model.impl.BPDObjectIdImpl paramBPDObjectIdImpl,
			Element paramElement) throws BpmnException;

	protected void visitEventAction(Element element, BPDVisitor visitor)
			throws BpmnException {
		// Holds the ids of current children. Any id still in the set after the loop has no
		// matching XML child and is removed.
		Set existingIds = getIdsOfExistingObjects(getEventActions());

		List children = element.getChildren("eventAction");
		for (int i = 0; i < children.size(); i++) {
			Element child = (Element) children.get(i);
			// The visitor's parent is pointed at the child element while that child is processed,
			// and it is restored to the event's element at the end.
			visitor.setParentElement(child);

			com.alvilin.bpd.model.impl.BPDObjectIdImpl objectId = getOrCreateObjectId(child);

			// Looks for an existing action with the id taken from the XML child.
			BPDEventActionImpl eventAction = getEventAction(objectId);

			// Example: existing ids {A, B} and XML children A and C. A is matched and dropped from
			// the set, C is created from its element, and B stays in the set and is removed below.
			if (eventAction != null) {
				existingIds.remove(eventAction.getBpmnId());
			} else {
				eventAction = createForRestoreEventAction(objectId, child);
			}

			// Matched and newly created actions alike are then visited with their XML element.
			eventAction.accept(child, visitor);
		}

		// objects not present in the XML are removed
		Iterator iterator = existingIds.iterator();
		while (iterator.hasNext()) {
			BpmnObjectId objectId = (BpmnObjectId) iterator.next();
			BPDEventActionImpl bpmnObjectImpl = getEventAction(objectId);
			// The lookup can return null, in which case there is nothing to remove.
			if (bpmnObjectImpl != null) {
				bpmnObjectImpl.remove();
			}
		}

		visitor.setParentElement(element);
	}

	protected void visitSimulationScenarioConfig(BPDVisitor visitor)
			throws BpmnException {
		List hosts = getSimulationScenarioConfigs();
		for (int i = 0; i < hosts.size(); i++) {
			BPDSimulationScenarioEventConfigImpl host = (BPDSimulationScenarioEventConfigImpl) hosts
					.get(i);
			host.accept("simulationScenarioConfig", visitor);
		}
	}

	protected abstract BPDSimulationScenarioEventConfigImpl createForRestoreSimulationScenarioConfig(
			com.alvilin.bpd.model.impl.BPDObjectIdImpl paramBPDObjectIdImpl,
			Element paramElement) throws BpmnException;

	protected void visitSimulationScenarioConfig(Element element,
			BPDVisitor visitor) throws BpmnException {
		// Uses the same reconcile steps as visitEventAction: match by id, create missing configs,
		// then remove configs the XML no longer lists.
		Set existingIds = getIdsOfExistingObjects(getSimulationScenarioConfigs());

		List children = element.getChildren("simulationScenarioConfig");
		for (int i = 0; i < children.size(); i++) {
			Element child = (Element) children.get(i);
			// The parent element is switched for each child and restored once all children are
			// processed.
			visitor.setParentElement(child);

			com.alvilin.bpd.model.impl.BPDObjectIdImpl objectId = getOrCreateObjectId(child);

			BPDSimulationScenarioEventConfigImpl simulationScenarioConfig = getSimulationScenarioConfig(objectId);

			if (simulationScenarioConfig != null) {
				existingIds.remove(simulationScenarioConfig.getBpmnId());
			} else {
				simulationScenarioConfig = createForRestoreSimulationScenarioConfig(
						objectId, child);
			}

			simulationScenarioConfig.accept(child, visitor);
		}

		// objects not present in the XML are removed
		Iterator iterator = existingIds.iterator();
		while (iterator.hasNext()) {
			BpmnObjectId objectId = (BpmnObjectId) iterator.next();
			BPDSimulationScenarioEventConfigImpl bpmnObjectImpl = getSimulationScenarioConfig(objectId);
			if (bpmnObjectImpl != null) {
				bpmnObjectImpl.remove();
			}
		}
		visitor.setParentElement(element);
	}

	/*
	 * Clone
	 */

	public Object clone() throws CloneNotSupportedException {
		// super.clone copies fields shallowly, so the validators are reset here and both child
		// lists are replaced with new lists of cloned elements. Without this, the clone and the
		// original would share child objects.
		BPDEventImplAG clone = (BPDEventImplAG) super.clone();
		clone.nameVisibleValidator = null;
		clone.eventTypeValidator = null;
		clone.cancelActivityValidator = null;
		clone.repeatableValidator = null;
		clone.doCloseTaskValidator = null;

		ArrayList clonedEventAction = new ArrayList();
		// Every element is cast to BPDBeanPropertiesImpl before cloning, so any other element type
		// throws ClassCastException.
		for (int i = 0; i < clone.eventActions.size(); ++i) {
			clonedEventAction
					.add(((BPDBeanPropertiesImpl) clone.eventActions.get(i))
							.clone());
		}
		clone.eventActions = clonedEventAction;

		ArrayList clonedSimulationScenarioConfig = new ArrayList();
		for (int i = 0; i < clone.simulationScenarioConfigs.size(); ++i) {
			clonedSimulationScenarioConfig
					.add(((BPDBeanPropertiesImpl) clone.simulationScenarioConfigs
							.get(i)).clone());
		}
		clone.simulationScenarioConfigs = clonedSimulationScenarioConfig;

		return clone;
	}

	/**
	 * Only event actions are searched. Each gets a location extended with its id: with location
	 * "events/" and id "x1", the action receives "events/eventAction:x1/".
	 */
	public void internalFindDependencies(ID sourceId, String location,
			List<PODependency> l) {
		for (Iterator iter = getEventActions().iterator(); iter.hasNext();) {
			BPDEventActionImpl o = (BPDEventActionImpl) iter.next();
			String newlocation = location
					+ "eventAction:" + o.getBpmnId().getObjectId() + "/";
			o.internalFindDependencies(sourceId, newlocation, l);
		}
	}

	/**
	 * The non-short-circuit |= makes every action update its references. The result is true if at
	 * least one action reported a change.
	 */
	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
		boolean rc = false;
		for (Iterator iter = getEventActions().iterator(); iter.hasNext();) {
			BPDEventActionImpl o = (BPDEventActionImpl) iter.next();
			rc |= o.updateExternalDependencies(dependencyUpdates);
		}
		return rc;
	}
}
