package com.alvilin.bpd.component.flowcomponent.event.model;

import com.alvilin.bpd.component.flowcomponent.common.model.BPDActivityParameterMapping;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.BooleanPropertyValidator;
import com.alvilin.client.persistence.common.validator.StringPropertyValidator;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

/**
 * Base class for message event actions.
 * <p>
 * It holds the message properties and provides:
 * <ul>
 * <li>property validators and generic property access by name
 * <li>saving to and restoring from XML
 * <li>visitor support via visitChildren()
 * <li>cloning of the parameter mapping arrays
 * <li>dependency support for the attached UCA
 * </ul>
 *
 * @see BPDEventActionImpl
 * @see BPDBeanPropertiesImpl
 */
public abstract class BPDMessageEventActionImplAG extends BPDEventImplementation implements Cloneable, Serializable
{
	// members

	/**
	 * Indicates if this message event consumes the message.
	 */
	protected boolean consumeMessage = true;
	

	/**
	 * Indicates if this message event uses a durable
	 * subscription.
	 */
	protected Boolean durableSubscription = Boolean.TRUE;
	

	/**
	 * The message condition.
	 */
	protected String messageCondition = null;
	

	/** 
	 * Indicates that the attached UCA ID has changed.
	 */
	protected boolean attachedUcaIdChanged;
	

	/**
	 * Indicates the ID of the attached UCA.
	 */
	protected Reference<POType.UCA> attachedUcaId;
	

	/** 
	 * Indicates the id of the BPD event.
	 */
	protected ID<POType.BpdEvent> bpdEventId = null;
	

	/**
	 * Refers to the correlation parameter.
	 */
	protected ID<POType.ProcessParameter> correlationParameterId = null;
	

	/**
	 * Input parameter mappings.
	 */
	protected BPDActivityParameterMapping[] inputActivityParameterMapping = new BPDActivityParameterMapping[0];
	

	/**
	 * Output parameter mappings.
	 */
	protected BPDActivityParameterMapping[] outputActivityParameterMapping = new BPDActivityParameterMapping[0];
	

	// validators, created on first request
	protected transient BooleanPropertyValidator consumeMessageValidator;
	protected transient BooleanPropertyValidator durableSubscriptionValidator;
	protected transient StringPropertyValidator messageConditionValidator;


	// constructors/initializers

	/**
	 * BPDMessageEventActionImplAG constructor.
	 *
	 * @param bpmnIdArg the id of this object
	 * @param parentArg the owning event action
	 */
	/*package*/ BPDMessageEventActionImplAG(BPDObjectIdImpl bpmnIdArg, BPDEventActionImpl parentArg)
	{
		// The parent is handed to the superclass; this class keeps no reference of its own to it.
		super(bpmnIdArg, parentArg);
	}


	// validator methods
	public TWPropertyValidator getPropertyValidator(final String propertyName)
	{
		// A null result here means the name is not one of the three validated properties, so the
		// superclass is asked instead.
		TWPropertyValidator rc = null;
		if ("consumeMessage".equals(propertyName))
		{
			// -- consumeMessage
			if (consumeMessageValidator == null)
			{
				// Validators are transient and built lazily, so after deserialization they are
				// simply rebuilt on first request.
				consumeMessageValidator = new BooleanPropertyValidator();
				consumeMessageValidator.setModelObject(this);
				consumeMessageValidator.setPropertyName("consumeMessage");
			}
			
			rc = consumeMessageValidator;
		}
		else
		if ("durableSubscription".equals(propertyName))
		{
			// -- durableSubscription
			if (durableSubscriptionValidator == null)
			{
				durableSubscriptionValidator = new BooleanPropertyValidator();
				durableSubscriptionValidator.setModelObject(this);
				durableSubscriptionValidator.setPropertyName("durableSubscription");
			}
			
			rc = durableSubscriptionValidator;
		}
		else
		if ("messageCondition".equals(propertyName))
		{
			// -- messageCondition
			if (messageConditionValidator == null)
			{
				messageConditionValidator = new StringPropertyValidator();
				messageConditionValidator.setModelObject(this);
				messageConditionValidator.setPropertyName("messageCondition");
			}
			
			rc = messageConditionValidator;
		}
		// Names without a validator at this level, including attachedUcaId and the mapping arrays,
		// fall through to the superclass.
		if (rc == null)
		{
			rc = super.getPropertyValidator(propertyName);
		}
		return rc;
	}


	// getters and setters
	/**
	 * Get the propertyNames
	 * @return Collection<String>
	 */
	public Collection<String> getPropertyNames()
	{
		// This adds to whatever collection the superclass returns, so that collection must accept
		// add().
		Collection<String> rc = super.getPropertyNames();
		rc.add("consumeMessage");
		rc.add("durableSubscription");
		rc.add("messageCondition");
		rc.add("attachedUcaIdChanged");
		rc.add("attachedUcaId");
		rc.add("bpdEventId");
		rc.add("correlationParameterId");
		rc.add("inputActivityParameterMapping");
		rc.add("outputActivityParameterMapping");
		return rc;
	}


	/**
	 * Get the property for some property <code>propertyName</code>
	 * @param propertyName The propertyName.
	 * @return Object
	 */
	public Object getPropertyValue(String propertyName)
	{
		// Boolean primitives are boxed as the Boolean.TRUE or Boolean.FALSE constants, so callers
		// never get null for them.
		Object rc = null;

		if ("consumeMessage".equals(propertyName))
		{
			// -- consumeMessage
			rc = isConsumeMessage() ? Boolean.TRUE : Boolean.FALSE;
		}
		else
		if ("durableSubscription".equals(propertyName))
		{
			// -- durableSubscription
			rc = getDurableSubscription();
		}
		else
		if ("messageCondition".equals(propertyName))
		{
			// -- messageCondition
			rc = getMessageCondition();
		}
		else
		if ("attachedUcaIdChanged".equals(propertyName))
		{
			// -- attachedUcaIdChanged
			rc = isAttachedUcaIdChanged() ? Boolean.TRUE : Boolean.FALSE;
		}
		else
		if ("attachedUcaId".equals(propertyName))
		{
			// -- attachedUcaId
			rc = getAttachedUcaId();
		}
		else
		if ("bpdEventId".equals(propertyName))
		{
			// -- bpdEventId
			rc = getBpdEventId();
		}
		else
		if ("correlationParameterId".equals(propertyName))
		{
			// -- correlationParameterId
			rc = getCorrelationParameterId();
		}
		else
		if ("inputActivityParameterMapping".equals(propertyName))
		{
			// -- inputActivityParameterMapping
			rc = getInputActivityParameterMapping();
		}
		else
		if ("outputActivityParameterMapping".equals(propertyName))
		{
			// -- outputActivityParameterMapping
			rc = getOutputActivityParameterMapping();
		}
		else
		{
			// Unknown names are left to the superclass, which decides what an unrecognized
			// property returns.
			rc = super.getPropertyValue(propertyName);
		}
		
		return rc;
	}

	
	/** set a propertyValue
	 * @param propertyName
	 * @param propertyValue
	 * @return boolean - true if we recognized the property, false if not
	 */
	public boolean setPropertyValue(String propertyName, Object propertyValue) 
	{
		// attachedUcaId and attachedUcaIdChanged have no case here, so they go to the superclass,
		// which reports whether it recognized them.
		boolean rc = true;

		if ("consumeMessage".equals(propertyName))
		{
			// -- consumeMessage
			setConsumeMessage(((Boolean)propertyValue).booleanValue());
		}
		else
		if ("durableSubscription".equals(propertyName))
		{
			// -- durableSubscription
			setDurableSubscription((Boolean) propertyValue);
		}
		else
		if ("messageCondition".equals(propertyName))
		{
			// -- messageCondition
			setMessageCondition((String) propertyValue);
		}
		else
		if ("bpdEventId".equals(propertyName))
		{
			// -- bpdEventId
			setBpdEventId((ID<POType.BpdEvent>) propertyValue);
		}
		else
		if ("correlationParameterId".equals(propertyName))
		{
			// -- correlationParameterId
			setCorrelationParameterId((ID<POType.ProcessParameter>) propertyValue);
		}
		else
		if ("inputActivityParameterMapping".equals(propertyName))
		{
			// -- inputActivityParameterMapping
			setInputActivityParameterMapping((BPDActivityParameterMapping[]) propertyValue);
		}
		else
		if ("outputActivityParameterMapping".equals(propertyName))
		{
			// -- outputActivityParameterMapping
			setOutputActivityParameterMapping((BPDActivityParameterMapping[]) propertyValue);
		}
		else
		{
			// The superclass result becomes the return value, telling the caller whether any level
			// recognized the name.
			rc = super.setPropertyValue(propertyName, propertyValue);
		}
		return rc;
	}

	/**
	 * Get the consumeMessage.
	 * Indicates if this message event consumes the message.
	 * @return boolean
	 */
	public boolean isConsumeMessage()
	{
		return consumeMessage;
	}

	
	/**
	 * Set the consumeMessage.
	 * @see #isConsumeMessage() for documentation
	 * @param consumeMessage The consumeMessage to set
	 */
	public void setConsumeMessage(boolean consumeMessage)
	{
		// The old value is read before assignment so the change event carries both values.
		boolean valOld = isConsumeMessage();
		this.consumeMessage = consumeMessage;
		firePropertyChange("consumeMessage", valOld, consumeMessage);
	}

	
	/**
	 * Get the durableSubscription.
	 * Indicates if this message event uses a durable
	 * subscription.
	 * @return Boolean
	 */
	public Boolean getDurableSubscription()
	{
		return durableSubscription;
	}

	
	/**
	 * Set the durableSubscription.
	 * @see #getDurableSubscription() for documentation
	 * @param durableSubscription The durableSubscription to set
	 */
	public void setDurableSubscription(Boolean durableSubscription)
	{
		// The property may be null; a null value is not written to XML and reads back as FALSE.
		Boolean valOld = getDurableSubscription();
		this.durableSubscription = durableSubscription;
		firePropertyChange("durableSubscription", valOld, durableSubscription);
	}

	
	/**
	 * Get the messageCondition.
	 * @return String
	 */
	public String getMessageCondition()
	{
		return messageCondition;
	}

	
	/**
	 * Set the messageCondition.
	 * @see #getMessageCondition() for documentation
	 * @param messageCondition The messageCondition to set
	 */
	public void setMessageCondition(String messageCondition)
	{
		String valOld = getMessageCondition();
		this.messageCondition = messageCondition;
		firePropertyChange("messageCondition", valOld, messageCondition);
	}

	
	/**
	 * Get the attachedUcaIdChanged.
	 * Indicates that the attached UCA ID has changed.
	 * @return boolean
	 */
	public boolean isAttachedUcaIdChanged()
	{
		return attachedUcaIdChanged;
	}

	
	/**
	 * Get the attachedUcaId.
	 * Indicates the ID of the attached UCA.
	 * @return Reference<POType.UCA>
	 */
	public Reference<POType.UCA> getAttachedUcaId()
	{
		return attachedUcaId;
	}

	
	/**
	 * Get the bpdEventId.
	 * Indicates the id of the BPD event.
	 * @return ID<POType.BpdEvent>
	 */
	public ID<POType.BpdEvent> getBpdEventId()
	{
		return bpdEventId;
	}

	
	/**
	 * Set the bpdEventId.
	 * @see #getBpdEventId() for documentation
	 * @param bpdEventId The bpdEventId to set
	 */
	public void setBpdEventId(ID<POType.BpdEvent> bpdEventId)
	{
		ID<POType.BpdEvent> valOld = getBpdEventId();
		this.bpdEventId = bpdEventId;
		firePropertyChange("bpdEventId", valOld, bpdEventId);
	}

	
	/**
	 * Get the correlationParameterId.
	 * Refers to the correlation parameter.
	 * @return ID<POType.ProcessParameter>
	 */
	public ID<POType.ProcessParameter> getCorrelationParameterId()
	{
		return correlationParameterId;
	}

	
	/**
	 * Set the correlationParameterId.
	 * @see #getCorrelationParameterId() for documentation
	 * @param correlationParameterId The correlationParameterId to set
	 */
	public void setCorrelationParameterId(ID<POType.ProcessParameter> correlationParameterId)
	{
		ID<POType.ProcessParameter> valOld = getCorrelationParameterId();
		this.correlationParameterId = correlationParameterId;
		firePropertyChange("correlationParameterId", valOld, correlationParameterId);
	}

	
	/**
	 * Get the inputActivityParameterMapping.
	 * @return BPDActivityParameterMapping[]
	 */
	public BPDActivityParameterMapping[] getInputActivityParameterMapping()
	{
		return inputActivityParameterMapping;
	}

	
	public BPDActivityParameterMapping getInputActivityParameterMapping(int index)
	{
		return inputActivityParameterMapping[index];
	}


	/**
	 * Set the inputActivityParameterMapping.
	 * @see #getInputActivityParameterMapping() for documentation
	 * @param inputActivityParameterMapping The inputActivityParameterMapping to set
	 */
	protected void setInputActivityParameterMapping(BPDActivityParameterMapping[] inputActivityParameterMapping)
	{
		BPDActivityParameterMapping[] valOld = getInputActivityParameterMapping();
		this.inputActivityParameterMapping = inputActivityParameterMapping;
		firePropertyChange("inputActivityParameterMapping", valOld, inputActivityParameterMapping);
	}

	
	protected void setInputActivityParameterMapping(int index, BPDActivityParameterMapping inputActivityParameterMapping)
		throws BpmnException
	{
		// The current array is copied before the slot is replaced, because the element is changed
		// in place and the copy is the only record of the previous contents.
		BPDActivityParameterMapping[] valOld = new BPDActivityParameterMapping[getInputActivityParameterMapping().length];
		System.arraycopy(this.inputActivityParameterMapping, 0, valOld, 0, this.inputActivityParameterMapping.length);
		// This throws ArrayIndexOutOfBoundsException when the index is outside the existing array;
		// the array is never grown.
		this.inputActivityParameterMapping[index] = inputActivityParameterMapping;
		firePropertyChange("inputActivityParameterMapping", valOld, this.inputActivityParameterMapping);
	}

	
	/**
	 * Get the outputActivityParameterMapping.
	 * @return BPDActivityParameterMapping[]
	 */
	public BPDActivityParameterMapping[] getOutputActivityParameterMapping()
	{
		return outputActivityParameterMapping;
	}

	
	public BPDActivityParameterMapping getOutputActivityParameterMapping(int index)
	{
		return outputActivityParameterMapping[index];
	}


	/**
	 * Set the outputActivityParameterMapping.
	 * @see #getOutputActivityParameterMapping() for documentation
	 * @param outputActivityParameterMapping The outputActivityParameterMapping to set
	 */
	protected void setOutputActivityParameterMapping(BPDActivityParameterMapping[] outputActivityParameterMapping)
	{
		BPDActivityParameterMapping[] valOld = getOutputActivityParameterMapping();
		this.outputActivityParameterMapping = outputActivityParameterMapping;
		firePropertyChange("outputActivityParameterMapping", valOld, outputActivityParameterMapping);
	}

	
	protected void setOutputActivityParameterMapping(int index, BPDActivityParameterMapping outputActivityParameterMapping)
		throws BpmnException
	{
		// The current array is copied before the slot is replaced, because the element is changed
		// in place and the copy is the only record of the previous contents.
		BPDActivityParameterMapping[] valOld = new BPDActivityParameterMapping[getOutputActivityParameterMapping().length];
		System.arraycopy(this.outputActivityParameterMapping, 0, valOld, 0, this.outputActivityParameterMapping.length);
		// This throws ArrayIndexOutOfBoundsException when the index is outside the existing array;
		// the array is never grown.
		this.outputActivityParameterMapping[index] = outputActivityParameterMapping;
		firePropertyChange("outputActivityParameterMapping", valOld, this.outputActivityParameterMapping);
	}


	// XML for saving
	/** Write properties to XML element
	 * @param element
	 */
	public void propertiesToXML(Element element)
	{
		// The mapping arrays are not written here; they are handled by the visitor methods below.
		super.propertiesToXML(element);
		consumeMessageToXML(element);
		durableSubscriptionToXML(element);
		messageConditionToXML(element);
		attachedUcaIdChangedToXML(element);
		attachedUcaIdToXML(element);
		bpdEventIdToXML(element);
		correlationParameterIdToXML(element);
	}


	/** Write consumeMessage to XML element
	 * @param parent
	 */
	protected void consumeMessageToXML(Element parent)
	{
		// property is boolean
		boolean value = isConsumeMessage();
		// Only true is written. The reader treats a missing element as false, so the two stay
		// consistent even though the field defaults to true.
		if (value)
		{
			Element element = new Element("consumeMessage");
			XMLHelper.toXML(element, value);
			parent.addContent(element);
		}
	}


	/** Write durableSubscription to XML element
	 * @param parent
	 */
	protected void durableSubscriptionToXML(Element parent)
	{
		// property is Boolean
		Boolean value = getDurableSubscription();
		// A null value writes nothing, and durableSubscriptionFromXML reads a missing element as
		// FALSE, so null does not survive a round trip.
		if (value != null)
		{
			Element element = new Element("durableSubscription");
			XMLHelper.toXML(element, value);
			parent.addContent(element);
		}
	}


	/** Write messageCondition to XML element
	 * @param parent
	 */
	protected void messageConditionToXML(Element parent)
	{
		// property is String
		String value = getMessageCondition();
		// Null writes nothing, and the reader then leaves the field unchanged.
		if (value != null)
		{
			Element element = new Element("messageCondition");
			XMLHelper.toXML(element, value);
			parent.addContent(element);
		}
	}


	/** Write attachedUcaIdChanged to XML element
	 * @param parent
	 */
	protected void attachedUcaIdChangedToXML(Element parent)
	{
		// property is boolean
		boolean value = isAttachedUcaIdChanged();
		// Only true is written; the reader restores false when the element is absent.
		if (value)
		{
			Element element = new Element("attachedUcaIdChanged");
			XMLHelper.toXML(element, value);
			parent.addContent(element);
		}
	}


	/** Write attachedUcaId to XML element
	 * @param parent
	 */
	protected void attachedUcaIdToXML(Element parent)
	{
		// property is Reference
		Reference value = getAttachedUcaId();
		// An absent reference writes nothing; the reader then leaves the current field value in
		// place.
		if (value != null)
		{
			Element element = new Element("attachedUcaId");
			XMLHelper.toXML(element, value);
			parent.addContent(element);
		}
	}


	/** Write bpdEventId to XML element
	 * @param parent
	 */
	protected void bpdEventIdToXML(Element parent)
	{
		// property is ID
		ID value = getBpdEventId();
		if (value != null)
		{
			Element element = new Element("bpdEventId");
			XMLHelper.toXML(element, value);
			parent.addContent(element);
		}
	}


	/** Write correlationParameterId to XML element
	 * @param parent
	 */
	protected void correlationParameterIdToXML(Element parent)
	{
		// property is ID
		ID value = getCorrelationParameterId();
		if (value != null)
		{
			Element element = new Element("correlationParameterId");
			XMLHelper.toXML(element, value);
			parent.addContent(element);
		}
	}


	// XML for restoring
	/** Read properties from XML element
	 * @param element
	 */
	public void propertiesFromXML(Element element)
		throws BpmnException
	{
		// Fields are assigned directly while reading, so no property change events fire during a
		// restore.
		super.propertiesFromXML(element);
		// -- consumeMessage
		consumeMessageFromXML(element);
		// -- durableSubscription
		durableSubscriptionFromXML(element);
		// -- messageCondition
		messageConditionFromXML(element);
		// -- attachedUcaIdChanged
		attachedUcaIdChangedFromXML(element);
		// -- attachedUcaId
		attachedUcaIdFromXML(element);
		// -- bpdEventId
		bpdEventIdFromXML(element);
		// -- correlationParameterId
		correlationParameterIdFromXML(element);
	}


	/** Read consumeMessage from XML element
	 * @param element
	 */
	protected void consumeMessageFromXML(Element element)
		throws BpmnException
	{
		Element child = element.getChild("consumeMessage");
		if (child != null)
		{
			// When the element is present it decides the value; this step does not fall back to
			// the field default.
			consumeMessage = XMLHelper.booleanFromXML(child);
		}
		else
		{
			// nothing is written when consumeMessage is false
			consumeMessage = false;
		}
		
	}

	
	/** Read durableSubscription from XML element
	 * @param element
	 */
	protected void durableSubscriptionFromXML(Element element)
		throws BpmnException
	{
		Element child = element.getChild("durableSubscription");
		if (child != null)
		{
			// An explicit element may hold either value; only a missing element forces FALSE.
			durableSubscription = XMLHelper.BooleanFromXML(child);
		}
		else
		{
			// an absent durableSubscription is read as false
			durableSubscription = Boolean.FALSE;
		}
		
	}

	
	/** Read messageCondition from XML element
	 * @param element
	 */
	protected void messageConditionFromXML(Element element)
		throws BpmnException
	{
		Element child = element.getChild("messageCondition");
		if (child != null)
		{
			// There is no else branch, so without the element the current value, null by default,
			// is kept.
			messageCondition = XMLHelper.stringFromXML(child);
		}
	}

	
	/** Read attachedUcaIdChanged from XML element
	 * @param element
	 */
	protected void attachedUcaIdChangedFromXML(Element element)
		throws BpmnException
	{
		Element child = element.getChild("attachedUcaIdChanged");
		if (child != null)
		{
			attachedUcaIdChanged = XMLHelper.booleanFromXML(child);
		}
		else
		{
			// nothing is written when attachedUcaIdChanged is false
			attachedUcaIdChanged = false;
		}
		
	}

	
	/** Read attachedUcaId from XML element
	 * @param element
	 */
	protected void attachedUcaIdFromXML(Element element)
		throws BpmnException
	{
		Element child = element.getChild("attachedUcaId");
		if (child != null)
		{
			// The generic POType constant is cast to the raw type to fit XMLHelper's signature.
			attachedUcaId = XMLHelper.referenceFromXML((POType) POType.UCA, child);
		}
	}

	
	/** Read bpdEventId from XML element
	 * @param element
	 */
	protected void bpdEventIdFromXML(Element element)
		throws BpmnException
	{
		Element child = element.getChild("bpdEventId");
		if (child != null)
		{
			// Only set when the element is present; otherwise the field keeps its current value.
			bpdEventId = XMLHelper.idFromXML((POType) POType.BpdEvent, child);
		}
	}

	
	/** Read correlationParameterId from XML element
	 * @param element
	 */
	protected void correlationParameterIdFromXML(Element element)
		throws BpmnException
	{
		Element child = element.getChild("correlationParameterId");
		if (child != null)
		{
			// Only set when the element is present; otherwise the field keeps its current value.
			correlationParameterId = XMLHelper.idFromXML((POType) POType.ProcessParameter, child);
		}
	}


	// accept for visitors
	/** Accept a visitor
	 * @param visitor
	 */
	public void visitChildren(BPDVisitor visitor)
		throws BpmnException
	{
		// The superclass children are visited first, then input mappings before output mappings.
		super.visitChildren(visitor);
		visitInputActivityParameterMapping(visitor);
		visitOutputActivityParameterMapping(visitor);
	}


	/** Accept a visitor; use existing child elements where available
	 * @param element
	 * @param visitor
	 */
	public void visitChildren(Element element, BPDVisitor visitor)
		throws BpmnException
	{
		// The order matches the other visitChildren so that restoring walks the same sequence as
		// saving.
		super.visitChildren(element, visitor);
		visitInputActivityParameterMapping(element, visitor);
		visitOutputActivityParameterMapping(element, visitor);
	}


	/** Visit inputActivityParameterMapping
	 * @param visitor
	 */
	protected void visitInputActivityParameterMapping(BPDVisitor visitor)
		throws BpmnException
	{
		BPDActivityParameterMapping[] value = getInputActivityParameterMapping();
		// Every array entry must be a BPDVisitorHost, or the cast below throws ClassCastException.
		if (value.length > 0)
		{
			for (int i = 0; i < value.length; i++)
			{
				BPDVisitorHost host = (BPDVisitorHost) value[i];
				host.accept("inputActivityParameterMapping", visitor);
			}
		}
	}


	// abstract methods for visit children
	protected abstract BPDActivityParameterMapping getInputActivityParameterMapping(BpmnObjectId bpmnId);
	protected abstract void removeInputActivityParameterMapping(BpmnObjectId bpmnId);
	protected abstract BPDVisitorHost createForRestoreInputActivityParameterMapping(BPDObjectIdImpl bpmnId, Element element)
		throws BpmnException;


	/** Visit inputActivityParameterMapping
	 * @param element
	 * @param visitor
	 */
	protected void visitInputActivityParameterMapping (Element element, BPDVisitor visitor)
		throws BpmnException
	{
		// Start with the ids of all entries in the underlying array.
		// Each id found in the XML is removed from this set;
		// the entries whose ids remain are then deleted.
		Set existingIds = getIdsOfExistingObjects(getInputActivityParameterMapping());
		// When the XML has no such children, the whole block is skipped, so existing entries are
		// kept rather than removed.
		List children = element.getChildren("inputActivityParameterMapping");
		if (!children.isEmpty())
		{
			for (int i = 0; i < children.size(); i++)
			{
				Element child = (Element)children.get(i);
				// The parent element is switched to each child while it is visited, then set back
				// to the outer element after the loop.
				visitor.setParentElement(child);
				BPDObjectIdImpl bpmnIdLoc = getOrCreateObjectId(child);
				// An entry with a matching id is updated in place; an unknown id creates a new
				// entry through the subclass factory.
				BPDActivityParameterMapping joinLoc = getInputActivityParameterMapping(bpmnIdLoc);
				if (joinLoc != null)
				{
					// Removing the id marks it as present in the XML, so it survives the deletion
					// pass below.
					existingIds.remove(joinLoc.getBpmnId());
					((BPDVisitorHost) joinLoc).accept(child, visitor);
				}
				else
				{
					BPDVisitorHost hostLoc = createForRestoreInputActivityParameterMapping(bpmnIdLoc, child);
					hostLoc.accept(child, visitor);
				}
			}
			// These are ids that are not found in the XML stream.
			// These entries must, therefore, be removed.
			for (Iterator iterator = existingIds.iterator(); iterator.hasNext();)
			{
				BpmnObjectId existingId = (BpmnObjectId)iterator.next();
				// Deletion runs only after all children are visited, so lookups in the loop still
				// see every original entry.
				removeInputActivityParameterMapping(existingId);
			}
			visitor.setParentElement(element);
		}
	}


	/** Visit outputActivityParameterMapping
	 * @param visitor
	 */
	protected void visitOutputActivityParameterMapping(BPDVisitor visitor)
		throws BpmnException
	{
		BPDActivityParameterMapping[] value = getOutputActivityParameterMapping();
		if (value.length > 0)
		{
			for (int i = 0; i < value.length; i++)
			{
				BPDVisitorHost host = (BPDVisitorHost) value[i];
				host.accept("outputActivityParameterMapping", visitor);
			}
		}
	}


	// abstract methods for visit children
	protected abstract BPDActivityParameterMapping getOutputActivityParameterMapping(BpmnObjectId bpmnId);
	protected abstract void removeOutputActivityParameterMapping(BpmnObjectId bpmnId);
	protected abstract BPDVisitorHost createForRestoreOutputActivityParameterMapping(BPDObjectIdImpl bpmnId, Element element)
		throws BpmnException;


	/** Visit outputActivityParameterMapping
	 * @param element
	 * @param visitor
	 */
	protected void visitOutputActivityParameterMapping (Element element, BPDVisitor visitor)
		throws BpmnException
	{
		// Start with the ids of all entries in the underlying array.
		// Each id found in the XML is removed from this set;
		// the entries whose ids remain are then deleted.
		Set existingIds = getIdsOfExistingObjects(getOutputActivityParameterMapping());
		// When the XML has no such children, the whole block is skipped, so existing entries are
		// kept rather than removed.
		List children = element.getChildren("outputActivityParameterMapping");
		if (!children.isEmpty())
		{
			for (int i = 0; i < children.size(); i++)
			{
				Element child = (Element)children.get(i);
				visitor.setParentElement(child);
				BPDObjectIdImpl bpmnIdLoc = getOrCreateObjectId(child);
				// An entry with a matching id is updated in place; an unknown id creates a new
				// entry through the subclass factory.
				BPDActivityParameterMapping joinLoc = getOutputActivityParameterMapping(bpmnIdLoc);
				if (joinLoc != null)
				{
					// Removing the id marks it as present in the XML, so it survives the deletion
					// pass below.
					existingIds.remove(joinLoc.getBpmnId());
					((BPDVisitorHost) joinLoc).accept(child, visitor);
				}
				else
				{
					BPDVisitorHost hostLoc = createForRestoreOutputActivityParameterMapping(bpmnIdLoc, child);
					hostLoc.accept(child, visitor);
				}
			}
			// These are ids that are not found in the XML stream.
			// These entries must, therefore, be removed.
			for (Iterator iterator = existingIds.iterator(); iterator.hasNext();)
			{
				BpmnObjectId existingId = (BpmnObjectId)iterator.next();
				// Deletion runs only after all children are visited, so lookups in the loop still
				// see every original entry.
				removeOutputActivityParameterMapping(existingId);
			}
			visitor.setParentElement(element);
		}
	}


	// clone
	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone()
		throws CloneNotSupportedException
	{
		// super.clone() copies the fields shallowly, so both arrays are replaced below to avoid
		// sharing mappings with the original.
		BPDMessageEventActionImplAG rc =  (BPDMessageEventActionImplAG)super.clone();
		rc.consumeMessageValidator = null;
		rc.durableSubscriptionValidator = null;
		rc.messageConditionValidator = null;
		// array clones
		rc.inputActivityParameterMapping = new BPDActivityParameterMapping[this.inputActivityParameterMapping.length];
		for (int i = 0; i < rc.inputActivityParameterMapping.length; i++)
		{
			// Each mapping is cloned through BPDBeanPropertiesImpl, so every entry must be that
			// type.
			rc.inputActivityParameterMapping[i] = (BPDActivityParameterMapping)((BPDBeanPropertiesImpl)this.inputActivityParameterMapping[i]).clone();
		}
		rc.outputActivityParameterMapping = new BPDActivityParameterMapping[this.outputActivityParameterMapping.length];
		for (int i = 0; i < rc.outputActivityParameterMapping.length; i++)
		{
			rc.outputActivityParameterMapping[i] = (BPDActivityParameterMapping)((BPDBeanPropertiesImpl)this.outputActivityParameterMapping[i]).clone();
		}
		return rc;
	}


	// dependencies
	/**
	 * Find internal dependencies
	 *
	 * @param sourceId
	 * @param location
	 * @param l
	 */
	public void internalFindDependencies(ID sourceId, String location, List<PODependency> l)
	{
		// attachedUcaId is the only dependency this level reports.
		attachedUcaIdInternalDependency(sourceId, location, l);
	}


	/**
	 * Update the dependencies.
	 * @param dependencyUpdates map from old to new references
	 * @return true if a dependency was changed
	 */
	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
	{
		boolean rc = false;

		// With no attached UCA there is nothing to remap, and the result stays false.
		if (attachedUcaId != null)
		{		
			Reference key = attachedUcaId;
			// The map is looked up by the current reference; the subclass decides what counts as a
			// change.
			if (dependencyUpdates.containsKey(key))
			{
				rc = updateDependencyAttachedUcaId(dependencyUpdates.get(key));
			}
		}

		return rc;
	}


	// Update dependency helpers.
	/**
	 * Dependency helper for internal dependency
	 * @param sourceId
	 * @param location
	 * @param l
	 */
	protected void attachedUcaIdInternalDependency(ID sourceId, String location, List<PODependency> l)
	{
		if (attachedUcaId != null)
		{
			// The property name is appended to location as is, so location must already end with
			// any separator it needs.
			PODependency dependency = new PODependency(sourceId, location + "attachedUcaId", attachedUcaId); 
			l.add(dependency);
		}
	}

	/**
	 * Update a dependency
	 * @param newId
	 * @return true if dependency was changed
	 */
	protected abstract boolean updateDependencyAttachedUcaId(Reference<POType.UCA> newId);
}
