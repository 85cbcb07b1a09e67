/*
 * Holds an abstract routing policy for a task: a list of variable names, a lane-participant flag
 * and a default participant reference, plus a list of routing rules that subclasses supply through
 * getRules, getRule and createForRestoreRule. Each property can be read and written through its
 * typed getter and setter or by name through the string-keyed property methods, and the setters
 * fire a change event with the old and new value. Saving writes each property as a child element,
 * and loading resets any absent one to its default. Visiting from XML brings the rule list in line
 * with the "rule" child elements, and the dependency methods walk the rules before the default
 * participant.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesImpl;
import com.alvilin.bpd.model.impl.BPDBeanPropertiesWithIdImpl;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.impl.XMLHelper;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.validator.TWPropertyValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public abstract class TaskRoutingPolicyImplAG extends BPDBeanPropertiesWithIdImpl implements Cloneable, Serializable
{
	/**
	 * Package-private, so only classes in this package can subclass it.
	 */
	TaskRoutingPolicyImplAG(BPDObjectIdImpl objectId)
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
		// The three names of this class are added to whatever collection the superclass returns.
		Collection<String> result = super.getPropertyNames();


		result.add("variables");
		result.add("defaultSendToLaneParticipant");
		result.add("defaultSendToParticipant");
		return result;
	}

	@Override
	public Object getPropertyValue(String propertyName) 
	{
		//handle direct attribute lookup
		if ("variables".equals(propertyName))
			return getVariables();
		//handle direct attribute lookup
		if ("defaultSendToLaneParticipant".equals(propertyName))
			return getDefaultSendToLaneParticipant();
		//handle direct attribute lookup
		if ("defaultSendToParticipant".equals(propertyName))
			return getDefaultSendToParticipant();
		// Any name not matched above is passed on to the superclass.
		return super.getPropertyValue(propertyName);
	}

	@Override
	public boolean setPropertyValue(String propertyName, Object propertyValue) 
	{
		//handle direct attribute lookup
		if ("variables".equals(propertyName))
		{
			// A value of the wrong type throws ClassCastException. A null passes the cast and is
			// stored.
			setVariables((String[])propertyValue);
			return true;
		}
		//handle direct attribute lookup
		if ("defaultSendToLaneParticipant".equals(propertyName))
		{
			setDefaultSendToLaneParticipant((Boolean)propertyValue);
			return true;
		}
		//handle direct attribute lookup
		if ("defaultSendToParticipant".equals(propertyName))
		{
			setDefaultSendToParticipant((Reference<POType.Participant>)propertyValue);
			return true;
		}
		// The result comes from the superclass for names that this class does not handle.
		return super.setPropertyValue(propertyName, propertyValue);
	}

	@Override
	public void validate(Collection<ValidationError> validationErrors) 
	{
		super.validate(validationErrors);


		{
			//validate children
			if (getRules() != null)
			{
				// Rules are validated after the policy's own properties. Each element must be a
				// TWModelObject or the cast throws.
				for (Iterator iter = getRules().iterator(); iter.hasNext(); )
				{
					//here we must cast
					TWModelObject child = (TWModelObject)iter.next();
					child.validate(validationErrors);
				}
			}
		}
	}

	/**
	 * list of variables
	 */
	protected String [] variables = new String []{};

	/**
	 * list of variables
	 */
	public String[] getVariables()
	{
		// Returns the live array, not a copy, so writing into it directly fires no change event.
		return this.variables;
	}

	/**
	 * list of variables
	 */
	public String getVariables(int index)
	{
		// An index outside 0 to length-1 throws ArrayIndexOutOfBoundsException.
		return this.variables[index];
	}

	/**
	 * list of variables
	 */
	public void setVariables(String[] variables)
	{
		String [] oldValue = this.getVariables();
		// The caller's array is stored as given. It must not be null, because variablesToXML reads
		// its length.
		this.variables = variables;
		firePropertyChange("variables", oldValue, variables);
	}

	/**
	 * list of variables
	 */
	public void setVariables(int index, String variables) throws BpmnException
	{
		// The copy is taken before the write because the write changes the live array in place.
		// Without it the old and new values would be the same array. A bad index throws after the
		// copy but before any event fires.
		String [] oldValue = new String[this.getVariables().length];
		System.arraycopy(this.variables, 0, oldValue, 0, this.variables.length);
		this.variables[index] = variables;
		// The whole array is passed as the new value, so listeners get an array as both the old
		// and the new value.
		firePropertyChange("variables", oldValue, this.variables);
	}

	/**
	 * default is FALSE
	 */
	protected Boolean defaultSendToLaneParticipant = Boolean.FALSE;

	/**
	 * default is FALSE
	 */
	public Boolean getDefaultSendToLaneParticipant()
	{
		return defaultSendToLaneParticipant;
	}

	/**
	 * default is FALSE
	 */
	public void setDefaultSendToLaneParticipant(Boolean defaultSendToLaneParticipant)
	{
		Boolean oldValue = getDefaultSendToLaneParticipant();
		this.defaultSendToLaneParticipant = defaultSendToLaneParticipant;
		firePropertyChange("defaultSendToLaneParticipant", oldValue, defaultSendToLaneParticipant);
	}

	/**
	 * default is null
	 */
	protected Reference<POType.Participant> defaultSendToParticipant = null;

	/**
	 * default is null
	 */
	public Reference<POType.Participant> getDefaultSendToParticipant()
	{
		return defaultSendToParticipant;
	}

	/**
	 * default is null
	 */
	public void setDefaultSendToParticipant(Reference<POType.Participant> defaultSendToParticipant)
	{
		Reference<POType.Participant> oldValue = getDefaultSendToParticipant();
		this.defaultSendToParticipant = defaultSendToParticipant;
		firePropertyChange("defaultSendToParticipant", oldValue, defaultSendToParticipant);
	}

	/**
	 * list of routing rules
	 */
	protected ArrayList rules = new ArrayList();

	/**
	 * list of routing rules
	 */
	protected abstract java.util.List getRules();
	/**
	 * visitRule treats a null result as meaning no rule has that id.
	 */
	protected abstract TaskRoutingPolicyRuleImpl getRule(BpmnObjectId id);

	@Override
	public void propertiesToXML(Element element)
	{
		// The superclass properties are written first, then the three properties of this class in
		// a fixed order. Reading looks each one up by name.
		super.propertiesToXML(element);
		variablesToXML(element);
		defaultSendToLaneParticipantToXML(element);
		defaultSendToParticipantToXML(element);
	}
	protected void variablesToXML(Element parent)
	{
		String [] value = getVariables();
		// An empty variables list writes no element. Reading it back then resets the field to the
		// empty array.
		if (value.length > 0)
		{
			Element element = new Element("variables");
			XMLHelper.toXML(element, value);
			parent.addContent(element);
		}
	}
	protected void defaultSendToLaneParticipantToXML(Element parent)
	{
		Boolean value = getDefaultSendToLaneParticipant();
		// A null flag writes nothing, and reading that back gives FALSE, so a null value does not
		// survive a round trip.
		if (value != null)
		{
			Element element  = new Element("defaultSendToLaneParticipant");
			XMLHelper.toXML(element, value);
			parent.addContent(element);
		}
	}
	protected void defaultSendToParticipantToXML(Element parent)
	{
		Reference<POType.Participant> value = getDefaultSendToParticipant();
		// A null reference writes nothing and reads back as null.
		if (value != null)
		{
			Element element  = new Element("defaultSendToParticipant");
			XMLHelper.toXML(element, value);
			parent.addContent(element);
		}
	}

	@Override
	public void propertiesFromXML(Element element) throws BpmnException
	{
		// Each reader uses getChild, which takes the first child element with that name.
		super.propertiesFromXML(element);
		variablesFromXML(element);
		defaultSendToLaneParticipantFromXML(element);
		defaultSendToParticipantFromXML(element);
	}
	protected void variablesFromXML(Element element) throws BpmnException
	{
		Element child = element.getChild("variables");
		if (child != null)
		{
			// Without a variables element the field is reset to the empty array, like the lane flag
			// below, which is reset to FALSE.
			variables = XMLHelper.stringArrayFromXML(child);
		}
		else
		{
			variables = new String []{};
		}
	}
	protected void defaultSendToLaneParticipantFromXML(Element element) throws BpmnException
	{
		Element child = element.getChild("defaultSendToLaneParticipant");
		if (child != null)
		{
			defaultSendToLaneParticipant = XMLHelper.BooleanFromXML(child);
		}
		else
		{
			defaultSendToLaneParticipant = Boolean.FALSE;
		}
	}
	protected void defaultSendToParticipantFromXML(Element element) throws BpmnException
	{
		Element child = element.getChild("defaultSendToParticipant");
		if (child != null)
		{
			// Without this element the reference is cleared to null.
			defaultSendToParticipant = XMLHelper.referenceFromXML(POType.Participant, child);
		}
		else
		{
			defaultSendToParticipant = null;
		}
	}

	@Override
	public void visitChildren(BPDVisitor visitor) throws BpmnException
	{
		// The superclass children are visited first, then each rule under the tag "rule".
		super.visitChildren(visitor);
		visitRule(visitor);
	}

	@Override
	public void visitChildren(Element element, BPDVisitor visitor) throws BpmnException
	{
		super.visitChildren(element, visitor);
		visitRule(element, visitor);
	}

	protected void visitRule(BPDVisitor visitor) throws BpmnException
	{
		//now the list
		List hosts=getRules();

		// The loop walks the list returned by getRules by index, in list order.
		for (int i=0; i<hosts.size(); i++)
		{
			TaskRoutingPolicyRuleImpl host = (TaskRoutingPolicyRuleImpl)hosts.get(i);
			host.accept("rule", visitor);
		}
	}


	/**
	 * Called only when a "rule" element has no matching rule in the current list.
	 */
	protected abstract TaskRoutingPolicyRuleImpl createForRestoreRule(BPDObjectIdImpl objectId, Element child) throws BpmnException;
	/**
	 * Makes the rule list match the XML. For example, with rules A and B held and "rule" elements
	 * for B and C, B is found and updated, C is created through createForRestoreRule, and A is
	 * left in the set and removed. The result is B and C.
	 */
	protected void visitRule(Element element,BPDVisitor visitor) throws BpmnException
	{
		//get a list of the elements that we have now.
		Set existingIds = getIdsOfExistingObjects(getRules());

		List children =  element.getChildren("rule");
		for(int i=0;i<children.size();i++)
		{
			// The visitor's parent element is set to each rule element before the rule is handled,
			// and it is set back to this element after the loop.
			Element child = (Element)children.get(i);

			//set the parent element
			visitor.setParentElement(child);

			//now we have to find the object
			BPDObjectIdImpl objectId = getOrCreateObjectId(child);
			// The id is read from the element or created for it, then looked up among the existing
			// rules.
			TaskRoutingPolicyRuleImpl rule = getRule(objectId);

			if (rule!=null)
			{
				// Removing the id from the set keeps this rule out of the removal sweep below.
				existingIds.remove(rule.getBpmnId());

				//now call the accept on the object
				rule.accept(child,visitor);
			}
			else
			{
				//no existing rule, create one for the element
				TaskRoutingPolicyRuleImpl forRestore = createForRestoreRule(objectId,child);
				// The rule is built from the element's id and then filled through the same accept
				// call as an existing rule.
				forRestore.accept(child,visitor);
			}
		}

		//loop through the list of objects that are left and get rid of them
		for (Iterator iterator=existingIds.iterator();iterator.hasNext();)
		{
			BpmnObjectId objectId =(BpmnObjectId)iterator.next();
			// The rule is looked up again by id, and a null result is skipped.
			TaskRoutingPolicyRuleImpl bpmnObjectImpl = getRule(objectId);
			if (bpmnObjectImpl !=null)
				bpmnObjectImpl.remove();

		}

		//restore the parent element
		visitor.setParentElement(element);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies fields shallowly. The rules list is then rebuilt from a clone of each
		// element, so the copy shares no rule objects with the original. Each element must be a
		// BPDBeanPropertiesImpl.
		TaskRoutingPolicyImplAG clone = (TaskRoutingPolicyImplAG) super.clone();

		ArrayList clonedRule = new ArrayList();
		for(int i=0;i<clone.rules.size();i++)
		{
			BPDBeanPropertiesImpl clonedChild = (BPDBeanPropertiesImpl) ((BPDBeanPropertiesImpl)clone.rules.get(i)).clone();
			clonedRule.add(clonedChild);
		}
		clone.rules = clonedRule;
		// The variables array is copied as well. The participant Reference and the Boolean stay
		// shared.
		if (clone.variables != null)
			clone.variables = clone.variables.clone();

		return clone;
	}

	public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies)
	{
		//child element is a simple list
		for (Iterator iter = getRules().iterator(); iter.hasNext(); )
		{
			TaskRoutingPolicyRuleImpl rule = (TaskRoutingPolicyRuleImpl)iter.next();
			// For example, a location of "task/" and a rule object id of "r1" give
			// "task/rule:r1/".
			String newlocation = location + "rule:"
					+ rule.getBpmnId().getObjectId() + "/";
			rule.internalFindDependencies(sourceId, newlocation, dependencies);
		}
		// The default participant is recorded at the policy's own location, after all rule
		// dependencies.
		defaultSendToParticipantInternalDependency(sourceId, location, dependencies);
	}
	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
	{
		// The non-short-circuit |= makes sure every rule is updated even after one has returned
		// true. The result is true if any rule or the default participant changed.
		boolean rc = false;
		//child element is a simple list
		for (Iterator iter = getRules().iterator(); iter.hasNext(); )
		{
			TaskRoutingPolicyRuleImpl rule = (TaskRoutingPolicyRuleImpl)iter.next();
			rc |= rule.updateExternalDependencies(dependencyUpdates);
		}
		if (defaultSendToParticipant != null)
		{
			Reference key = defaultSendToParticipant;
			if (dependencyUpdates.containsKey(key))
			{
				// The setter is used so that a change event fires for the replaced reference.
				setDefaultSendToParticipant(dependencyUpdates.get(key));
				rc = true;
			}
		}
		return rc;
	}
	protected void defaultSendToParticipantInternalDependency(ID sourceId, String location, List<PODependency> dependencies)
	{
		if (defaultSendToParticipant != null)
		{
			// The path is the location plus the property name, for example
			// "task/defaultSendToParticipant".
			PODependency dependency = new PODependency(sourceId, location+"defaultSendToParticipant", defaultSendToParticipant);
			dependencies.add(dependency);
		}
	}
}
