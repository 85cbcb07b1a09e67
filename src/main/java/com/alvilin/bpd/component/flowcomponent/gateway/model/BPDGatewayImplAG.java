package com.alvilin.bpd.component.flowcomponent.gateway.model;

import com.alvilin.bpd.component.flowcomponent.common.model.BPDFlowComponentModelImpl;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesWithIdImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.IntegerPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Abstract ancestor to gateways
 */
public abstract class BPDGatewayImplAG extends BPDFlowComponentModelImpl implements Cloneable, Serializable
{
	/** This property is a flag that determines how the name of the gateway is displayed. */
	protected Boolean nameVisible = false;
	/** The type of the gateway, as specified in {@link BpmnGateway} */
	protected int gatewayType = -1;
	/** The split/join type of the gateway */
	protected int splitJoinType = -1;
	/** The incoming condition as defined in BPMN */
	protected String incomingCondition = null;
	/** The outgoing condition as defined in BPMN */
	protected String outgoingCondition = null;
	/** Property validator for nameVisible */
	protected transient BooleanPropertyValidator nameVisibleValidator;
	/** Property validator for gatewayType */
	protected transient IntegerPropertyValidator gatewayTypeValidator;
	/** Property validator for splitJoinType */
	protected transient IntegerPropertyValidator splitJoinTypeValidator;
	/** Property validator for incomingCondition */
	protected transient StringPropertyValidator incomingConditionValidator;
	/** Property validator for outgoingCondition */
	protected transient StringPropertyValidator outgoingConditionValidator;
	/** Children gate */
	protected HashMap gates = new HashMap();

	public TWPropertyValidator getPropertyValidator(String propertyName)
	{
		TWPropertyValidator validator = null;
		// Each validator is created on first request and cached in a transient field, so after
		// deserialization it is rebuilt on the next call.
		if ("nameVisible".equals(propertyName))
		{
			if (nameVisibleValidator == null)
			{
				nameVisibleValidator = new BooleanPropertyValidator();
				nameVisibleValidator.setModelObject(this);
				nameVisibleValidator.setPropertyName("nameVisible");
			}
			validator = nameVisibleValidator;
		}
		else if ("gatewayType".equals(propertyName))
		{
			if (gatewayTypeValidator == null)
			{
				gatewayTypeValidator = new IntegerPropertyValidator();
				gatewayTypeValidator.setModelObject(this);
				gatewayTypeValidator.setPropertyName("gatewayType");
			}
			validator = gatewayTypeValidator;
		}
		else if ("splitJoinType".equals(propertyName))
		{
			if (splitJoinTypeValidator == null)
			{
				splitJoinTypeValidator = new IntegerPropertyValidator();
				splitJoinTypeValidator.setModelObject(this);
				splitJoinTypeValidator.setPropertyName("splitJoinType");
			}
			validator = splitJoinTypeValidator;
		}
		else if ("incomingCondition".equals(propertyName))
		{
			if (incomingConditionValidator == null)
			{
				incomingConditionValidator = new StringPropertyValidator();
				incomingConditionValidator.setModelObject(this);
				incomingConditionValidator.setPropertyName("incomingCondition");
			}
			validator = incomingConditionValidator;
		}
		else if ("outgoingCondition".equals(propertyName))
		{
			if (outgoingConditionValidator == null)
			{
				outgoingConditionValidator = new StringPropertyValidator();
				outgoingConditionValidator.setModelObject(this);
				outgoingConditionValidator.setPropertyName("outgoingCondition");
			}
			validator = outgoingConditionValidator;
		}

		// Names not handled here fall through to the superclass, which also happens for a null
		// propertyName.
		if (validator == null)
		{
			validator = super.getPropertyValidator(propertyName);
		}
		return validator;
	}

	public Collection<String> getPropertyNames()
	{
		// The names are appended to the collection the superclass returns, so it must be one that
		// allows add.
		Collection<String> result = super.getPropertyNames();

		result.add("nameVisible");
		result.add("gatewayType");
		result.add("splitJoinType");
		result.add("incomingCondition");
		result.add("outgoingCondition");

		return result;
	}

	public Object getPropertyValue(String propertyName)
	{
		if ("nameVisible".equals(propertyName))
		{
			return getNameVisible();
		}
		else if ("gatewayType".equals(propertyName))
		{
			return getGatewayType();
		}
		else if ("splitJoinType".equals(propertyName))
		{
			return getSplitJoinType();
		}
		else if ("incomingCondition".equals(propertyName))
		{
			return getIncomingCondition();
		}
		else if ("outgoingCondition".equals(propertyName))
		{
			return getOutgoingCondition();
		}
		return super.getPropertyValue(propertyName);
	}

	public boolean setPropertyValue(String propertyName, Object propertyValue)
	{
		// The value is cast to the setter's type; a wrong type throws ClassCastException, and a
		// null Integer for gatewayType or splitJoinType throws NullPointerException on unboxing.
		if ("nameVisible".equals(propertyName))
		{
			setNameVisible((Boolean) propertyValue);
			return true;
		}
		else if ("gatewayType".equals(propertyName))
		{
			setGatewayType((Integer) propertyValue);
			return true;
		}
		else if ("splitJoinType".equals(propertyName))
		{
			setSplitJoinType((Integer) propertyValue);
			return true;
		}
		else if ("incomingCondition".equals(propertyName))
		{
			setIncomingCondition((String) propertyValue);
			return true;
		}
		else if ("outgoingCondition".equals(propertyName))
		{
			setOutgoingCondition((String) propertyValue);
			return true;
		}
		return super.setPropertyValue(propertyName, propertyValue);
	}

	@SuppressWarnings("unchecked")
	public void validate(Collection<ValidationError> validationErrors)
	{
		super.validate(validationErrors);
		// Gate children are validated after the component itself, so their errors come after the
		// superclass errors in the same collection.
		if (getGates() != null)
		{
			Iterator iter = getGates().iterator();
			while (iter.hasNext())
			{
				TWModelObject child = (TWModelObject) iter.next();
				child.validate(validationErrors);
			}
		}
	}

	/*
	 * Getters/setters
	 */
	/** This property is a flag that determines how the name of the gateway is displayed.
	 * @return This property is a flag that determines how the name of the gateway is displayed. 
	 */
	public Boolean getNameVisible()
	{
		return this.nameVisible;
	}

	/** This property is a flag that determines how the name of the gateway is displayed.
	 * @param nameVisible the new value to set.
	 */
	public void setNameVisible(Boolean nameVisible)
	{
		// The old value is read before the field changes so listeners receive both values.
		Boolean oldValue = getNameVisible();
		this.nameVisible = nameVisible;
		firePropertyChange("nameVisible", oldValue, nameVisible);
	}

	/** The type of the gateway, as specified in {@link BpmnGateway}
	 * @return The type of the gateway, as specified in {@link BpmnGateway} 
	 */
	public int getGatewayType()
	{
		return this.gatewayType;
	}

	/** The type of the gateway, as specified in {@link BpmnGateway}
	 * @param gatewayType the new value to set.
	 */
	public void setGatewayType(int gatewayType)
	{
		// The ints are boxed when passed to firePropertyChange.
		int oldValue = getGatewayType();
		this.gatewayType = gatewayType;
		firePropertyChange("gatewayType", oldValue, gatewayType);
	}

	/** The split/join type of the gateway
	 * @return The split/join type of the gateway
	 */
	public int getSplitJoinType()
	{
		return this.splitJoinType;
	}

	/** The split/join type of the gateway
	 * @param splitJoinType the new value to set.
	 */
	public void setSplitJoinType(int splitJoinType)
	{
		int oldValue = getSplitJoinType();
		this.splitJoinType = splitJoinType;
		firePropertyChange("splitJoinType", oldValue, splitJoinType);
	}

	/** The incoming condition as defined in BPMN
	 * @return The incoming condition as defined in BPMN 
	 */
	public String getIncomingCondition()
	{
		return this.incomingCondition;
	}

	/** The incoming condition as defined in BPMN
	 * @param incomingCondition the new value to set.
	 */
	public void setIncomingCondition(String incomingCondition)
	{
		String oldValue = getIncomingCondition();
		this.incomingCondition = incomingCondition;
		firePropertyChange("incomingCondition", oldValue, incomingCondition);
	}

	/** The outgoing condition as defined in BPMN
	 * @return The outgoing condition as defined in BPMN 
	 */
	public String getOutgoingCondition()
	{
		return this.outgoingCondition;
	}

	/** The outgoing condition as defined in BPMN
	 * @param outgoingCondition the new value to set.
	 */
	public void setOutgoingCondition(String outgoingCondition)
	{
		String oldValue = getOutgoingCondition();
		this.outgoingCondition = outgoingCondition;
		firePropertyChange("outgoingCondition", oldValue, outgoingCondition);
	}

	/** Children gate
	 * @return Children gate
	 */
	abstract protected List getGates();

	/** Children gate getter
	 * @param id Id of the requested gate
	 * @return Gate. Null if not found
	 */
	abstract protected BpmnGate getGate(BpmnObjectId id);

	/*
	 * Serialization
	 */
	protected abstract BPDGateImpl createForRestoreGate(BPDObjectIdImpl id, Element element) throws BpmnException;

	/** Save internal information to the component element
	 * @param element Object's component element
	 */
	public void propertiesToXML(Element element)
	{
		// Child elements are added in this order after the superclass ones; propertiesFromXML
		// looks each one up by name, so the order only matters to readers of the XML text.
		super.propertiesToXML(element);
		nameVisibleToXML(element);
		gatewayTypeToXML(element);
		splitJoinTypeToXML(element);
		incomingConditionToXML(element);
		outgoingConditionToXML(element);
	}

	protected void nameVisibleToXML(Element element)
	{
		Boolean value = getNameVisible();
		// A null flag writes no element; reading it back then gives false, not null.
		if (value != null)
		{
			Element child = new Element("nameVisible");
			XMLHelper.toXML(child, value);
			element.addContent(child);
		}
	}

	protected void gatewayTypeToXML(Element element)
	{
		int value = getGatewayType();
		// -1 is the unset default from the field initializer; an unset type writes no element and
		// reads back as the current value, -1 on a new object.
		if (value != -1)
		{
			Element child = new Element("gatewayType");
			XMLHelper.toXML(child, value);
			element.addContent(child);
		}
	}

	protected void splitJoinTypeToXML(Element element)
	{
		// Same rule as gatewayType: -1 means unset and writes no splitJoinType element.
		int value = getSplitJoinType();
		if (value != -1)
		{
			Element child = new Element("splitJoinType");
			XMLHelper.toXML(child, value);
			element.addContent(child);
		}
	}

	protected void incomingConditionToXML(Element element)
	{
		String value = getIncomingCondition();
		if (value != null)
		{
			Element child = new Element("incomingCondition");
			XMLHelper.toXML(child, value);
			element.addContent(child);
		}
	}

	protected void outgoingConditionToXML(Element element)
	{
		String value = getOutgoingCondition();
		if (value != null)
		{
			Element child = new Element("outgoingCondition");
			XMLHelper.toXML(child, value);
			element.addContent(child);
		}
	}

	/**
	 * Restore internal information from the component element
	 * @param element Object's component element
	 */
	public void propertiesFromXML(Element element) throws BpmnException
	{
		super.propertiesFromXML(element);
		nameVisibleFromXML(element);
		gatewayTypeFromXML(element);
		splitJoinTypeFromXML(element);
		incomingConditionFromXML(element);
		outgoingConditionFromXML(element);
	}

	protected void nameVisibleFromXML(Element element) throws BpmnException
	{
		Element child = element.getChild("nameVisible");
		if (child != null)
		{
			nameVisible = XMLHelper.BooleanFromXML(child);
		}
		else
		{
			// Unlike the other properties, a missing nameVisible element resets the flag to false
			// instead of keeping the current value, so loading always restores the field default.
			nameVisible = false;
		}
	}

	protected void gatewayTypeFromXML(Element element) throws BpmnException
	{
		// When the element has no gatewayType child the current value is kept, so restoring onto
		// an existing object does not fall back to -1.
		Element child = element.getChild("gatewayType");
		if (child != null)
		{
			gatewayType = XMLHelper.intFromXML(child);
		}
	}

	protected void splitJoinTypeFromXML(Element element) throws BpmnException
	{
		Element child = element.getChild("splitJoinType");
		if (child != null)
		{
			splitJoinType = XMLHelper.intFromXML(child);
		}
	}

	protected void incomingConditionFromXML(Element element) throws BpmnException
	{
		Element child = element.getChild("incomingCondition");
		if (child != null)
		{
			incomingCondition = XMLHelper.stringFromXML(child);
		}
	}

	protected void outgoingConditionFromXML(Element element) throws BpmnException
	{
		Element child = element.getChild("outgoingCondition");
		if (child != null)
		{
			outgoingCondition = XMLHelper.stringFromXML(child);
		}
	}

	public void visitChildren(BPDVisitor visitor) throws BpmnException
	{
		super.visitChildren(visitor);
		visitGate(visitor);
	}

	public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException
	{
		super.visitChildren(element, visitor);
		visitGate(element, visitor);
	}

	protected void visitGate(BPDVisitor visitor) throws BpmnException
	{
		@SuppressWarnings("rawtypes")
		List hosts = getGates();
		// getGates() is abstract and may differ from the gates map; this walk has no null check,
		// unlike validate(), so an implementation must return a list here.
		for (int i = 0; i < hosts.size(); i++)
		{
			BPDGateImpl host = (BPDGateImpl) hosts.get(i);
			host.accept("gate", visitor);
		}
	}

	@SuppressWarnings("rawtypes")
	protected void visitGate(Element element, BPDVisitor visitor) throws BpmnException
	{
		// Remember all the objects in the model
		Set existingIds = getIdsOfExistingObjects(getGates());
		// Visit every gate element
		List children = element.getChildren("gate");
		for (int i = 0; i < children.size(); i++)
		{
			Element child = (Element) children.get(i);
			// Each gate is visited with its own element as parent; the caller's element is put
			// back only at the end, so an exception part way through leaves the visitor pointing
			// at the last gate element.
			visitor.setParentElement(child);
			BPDObjectIdImpl bpmnId = getOrCreateObjectId(child);
			// A gate found by id is updated in place; an unknown id means the element introduces a
			// new gate, which is built by the subclass via createForRestoreGate.
			BPDGateImpl bpmnObjectImpl = (BPDGateImpl) getGate(bpmnId);
			if (bpmnObjectImpl != null)
			{
				// This is not loading, just remove the object from the set
				existingIds.remove(bpmnObjectImpl.getBpmnId());
				// Visit the object
				bpmnObjectImpl.accept(child, visitor);
			}
			else
			{
				// Create an object for restore
				bpmnObjectImpl = createForRestoreGate(bpmnId, child);
				bpmnObjectImpl.accept(child, visitor);
			}
		}
		// Ids still left in the set belong to objects that are no longer in the element
		for (Iterator i = existingIds.iterator(); i.hasNext();)
		{
			BpmnObjectId id = (BpmnObjectId) i.next();
			// The gate is looked up again by id because remove() on an earlier gate may already
			// have dropped this one from the model.
			BPDGateImpl bpmnObjectImpl = (BPDGateImpl) getGate(id);
			// Skip objects that are already gone
			if (bpmnObjectImpl != null)
			{
				bpmnObjectImpl.remove();
			}
		}
		// Restore the element back
		visitor.setParentElement(element);
	}

	public Object clone() throws CloneNotSupportedException
	{
		// super.clone() copies the gates reference, so without the loop below the clone and the
		// original would share the same gate objects.
		BPDGatewayImplAG clone = (BPDGatewayImplAG) super.clone();
		clone.nameVisibleValidator = null;
		clone.gatewayTypeValidator = null;
		clone.splitJoinTypeValidator = null;
		clone.incomingConditionValidator = null;
		clone.outgoingConditionValidator = null;
		// Now clone each of the "contained" objects
		HashMap clonedGate = new HashMap();
		// Every entry value must be a BPDBeanPropertiesWithIdImpl or the cast fails.
		for (Iterator iter = clone.gates.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iter.next();
			BPDBeanPropertiesWithIdImpl entryClone = (BPDBeanPropertiesWithIdImpl) ((BPDBeanPropertiesWithIdImpl) entry.getValue()).clone();
			// The cloned map is keyed by each clone's own BPMN id, whatever key the original entry
			// had.
			clonedGate.put(entryClone.getBpmnId(), entryClone);
		}
		clone.gates = clonedGate;
		return clone;
	}

	@SuppressWarnings("rawtypes")
	public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
	{
	}

	@SuppressWarnings("rawtypes")
	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
	{
		return false;
	}
}
