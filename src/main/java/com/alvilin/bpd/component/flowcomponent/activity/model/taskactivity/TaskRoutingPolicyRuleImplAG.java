package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesWithIdImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Base for a routing rule with the values to match, an advanced send-to flag and a description. It
 * has no child objects of its own.
 */
public abstract class TaskRoutingPolicyRuleImplAG extends BPDBeanPropertiesWithIdImpl implements Cloneable, Serializable
{
	TaskRoutingPolicyRuleImplAG(BPDObjectIdImpl objectId)
	{
		super(objectId);
	}

	@Override
	public TWPropertyValidator getPropertyValidator(String propertyName) 
	{
		TWPropertyValidator validator = null;
		if (validator == null)
			validator = super.getPropertyValidator(propertyName);
		return validator;
	}

	@Override
	public Collection<String> getPropertyNames() 
	{
		Collection<String> result = super.getPropertyNames();


		result.add("valuesToMatch");
		result.add("isAdvancedSendTo");
		result.add("sendToDescription");
		return result;
	}

	@Override
	public Object getPropertyValue(String propertyName) 
	{
		//handle direct attribute lookup
		if ("valuesToMatch".equals(propertyName))
			return getValuesToMatch();
		//handle direct attribute lookup
		if ("isAdvancedSendTo".equals(propertyName))
			return getIsAdvancedSendTo();
		//handle direct attribute lookup
		if ("sendToDescription".equals(propertyName))
			return getSendToDescription();
		return super.getPropertyValue(propertyName);
	}

	@Override
	public boolean setPropertyValue(String propertyName, Object propertyValue) 
	{
		//handle direct attribute lookup
		if ("valuesToMatch".equals(propertyName))
		{
			setValuesToMatch((String[])propertyValue);
			return true;
		}
		//handle direct attribute lookup
		if ("isAdvancedSendTo".equals(propertyName))
		{
			setIsAdvancedSendTo((Boolean)propertyValue);
			return true;
		}
		//handle direct attribute lookup
		if ("sendToDescription".equals(propertyName))
		{
			setSendToDescription((String)propertyValue);
			return true;
		}
		return super.setPropertyValue(propertyName, propertyValue);
	}

	/**
	 * list of values to match
	 */
	protected String [] valuesToMatch = new String []{};

	/**
	 * list of values to match
	 */
	public String[] getValuesToMatch()
	{
		return this.valuesToMatch;
	}

	/**
	 * list of values to match
	 */
	public String getValuesToMatch(int index)
	{
		return this.valuesToMatch[index];
	}

	/**
	 * list of values to match
	 */
	public void setValuesToMatch(String[] valuesToMatch)
	{
		// The caller's array is stored as is, so later changes to it bypass change events.
		String [] oldValue = this.getValuesToMatch();
		this.valuesToMatch = valuesToMatch;
		firePropertyChange("valuesToMatch", oldValue, valuesToMatch);
	}

	/**
	 * list of values to match
	 */
	public void setValuesToMatch(int index, String valuesToMatch) throws BpmnException
	{
		// The old array is copied before the write because the write changes the live array in
		// place. Listeners get the copy as the old value and the whole array as the new one.
		String [] oldValue = new String[this.getValuesToMatch().length];
		System.arraycopy(this.valuesToMatch, 0, oldValue, 0, this.valuesToMatch.length);
		this.valuesToMatch[index] = valuesToMatch;
		firePropertyChange("valuesToMatch", oldValue, this.valuesToMatch);
	}

	/**
	 * default is FALSE
	 */
	protected Boolean isAdvancedSendTo = Boolean.FALSE;

	/**
	 * default is FALSE
	 */
	public Boolean getIsAdvancedSendTo()
	{
		return isAdvancedSendTo;
	}

	/**
	 * default is FALSE
	 */
	public void setIsAdvancedSendTo(Boolean isAdvancedSendTo)
	{
		Boolean oldValue = getIsAdvancedSendTo();
		this.isAdvancedSendTo = isAdvancedSendTo;
		firePropertyChange("isAdvancedSendTo", oldValue, isAdvancedSendTo);
	}

	/**
	 * default is null
	 */
	protected String sendToDescription = null;

	/**
	 * default is null
	 */
	public String getSendToDescription()
	{
		return sendToDescription;
	}

	/**
	 * default is null
	 */
	public void setSendToDescription(String sendToDescription)
	{
		String oldValue = getSendToDescription();
		this.sendToDescription = sendToDescription;
		firePropertyChange("sendToDescription", oldValue, sendToDescription);
	}

	@Override
	public void propertiesToXML(Element element)
	{
		super.propertiesToXML(element);
		valuesToMatchToXML(element);
		isAdvancedSendToToXML(element);
		sendToDescriptionToXML(element);
	}
	protected void valuesToMatchToXML(Element parent)
	{
		String [] value = getValuesToMatch();
		// An empty list writes no element, and on read a missing element resets the field to the
		// empty array.
		if (value.length > 0)
		{
			Element element = new Element("valuesToMatch");
			XMLHelper.toXML(element, value);
			parent.addContent(element);
		}
	}
	protected void isAdvancedSendToToXML(Element parent)
	{
		Boolean value = getIsAdvancedSendTo();
		if (value != null)
		{
			Element element  = new Element("isAdvancedSendTo");
			XMLHelper.toXML(element, value);
			parent.addContent(element);
		}
	}
	protected void sendToDescriptionToXML(Element parent)
	{
		String value = getSendToDescription();
		if (value != null)
		{
			Element element  = new Element("sendToDescription");
			XMLHelper.toXML(element, value);
			parent.addContent(element);
		}
	}

	@Override
	public void propertiesFromXML(Element element) throws BpmnException
	{
		super.propertiesFromXML(element);
		valuesToMatchFromXML(element);
		isAdvancedSendToFromXML(element);
		sendToDescriptionFromXML(element);
	}
	protected void valuesToMatchFromXML(Element element) throws BpmnException
	{
		Element child = element.getChild("valuesToMatch");
		if (child != null)
		{
			valuesToMatch = XMLHelper.stringArrayFromXML(child);
		}
		else
		{
			valuesToMatch = new String []{};
		}
	}
	protected void isAdvancedSendToFromXML(Element element) throws BpmnException
	{
		Element child = element.getChild("isAdvancedSendTo");
		if (child != null)
		{
			isAdvancedSendTo = XMLHelper.BooleanFromXML(child);
		}
		else
		{
			// A missing element resets the flag to FALSE, as the description and values are reset
			// to null and the empty array.
			isAdvancedSendTo = Boolean.FALSE;
		}
	}
	protected void sendToDescriptionFromXML(Element element) throws BpmnException
	{
		Element child = element.getChild("sendToDescription");
		if (child != null)
		{
			// Without this element the description is set back to null.
			sendToDescription = XMLHelper.stringFromXML(child);
		}
		else
		{
			sendToDescription = null;
		}
	}

	@Override
	public void visitChildren(BPDVisitor visitor) throws BpmnException
	{
		super.visitChildren(visitor);
	}

	@Override
	public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException
	{
		super.visitChildren(element, visitor);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The inherited clone is enough here because the rule has no owned child list. The values
		// array is copied so the clone does not share it with the original.
		TaskRoutingPolicyRuleImplAG clone = (TaskRoutingPolicyRuleImplAG) super.clone();
		if (clone.valuesToMatch != null)
			clone.valuesToMatch = clone.valuesToMatch.clone();

		return clone;
	}

	/**
	 * Rules report no dependencies at this level, and subclasses add their own.
	 */
	public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies)
	{
	}
	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
	{
		return false;
	}
}
