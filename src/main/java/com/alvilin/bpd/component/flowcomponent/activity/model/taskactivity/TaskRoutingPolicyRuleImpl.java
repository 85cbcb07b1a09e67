/*
 * Implements a routing rule that belongs to one TaskRoutingPolicyImpl, relying on that parent for
 * the diagram and for its own removal. It adds an organization expression on top of the generated
 * rule properties. The expression is written to and read from its own child element, and it takes
 * part in dependency search and update after the inherited versions.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.client.persistence.OrganizationExpression;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.expimp.ExportImportException;

import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class TaskRoutingPolicyRuleImpl extends TaskRoutingPolicyRuleImplAG
{
    /**
     * getElementName returns this name.
     */
    public static final String ELEMENT_NAME = "TaskRoutingPolicyRule";

    public static final String PROPERTY_SEND_TO_DESCRIPTION = "sendToDescription";

    /**
     * The property name and the XML tag use the same string.
     */
    public static final String PROPERTY_SEND_TO_ORGANZATION_EXPRESSION =
        "sendToOrganizationExpression";

    public static final String TAG_SEND_TO_ORGANZATION_EXPRESSION = "sendToOrganizationExpression";
    public static final String PROPERTY_IS_ADVANCED_SEND_TO = "isAdvancedSendTo"; 
    

    /**
     * Must not be null, because getDiagram and remove both call it.
     */
    private TaskRoutingPolicyImpl parent;
    private OrganizationExpression sendToOrganizationExpression;


    public TaskRoutingPolicyRuleImpl(BPDObjectIdImpl objectId, TaskRoutingPolicyImpl parent)
    {
        super(objectId);
        this.parent = parent;
    }

    public String getElementName()
    {
        return ELEMENT_NAME;
    }

    public BpmnBusinessProcessDiagram getDiagram()
    {
        return parent.getDiagram();
    }

    /**
     * Removes this rule through the parent. visitRule calls this for rules that have no matching
     * XML element.
     */
    public void remove()
    {
        parent.removeRule(this);
    }

    /**
     * Creates an empty expression on first call, so this getter never returns null. After that
     * call propertiesToXML also writes an expression element.
     */
    public OrganizationExpression getSendToOrganizationExpression()
    {
        if (sendToOrganizationExpression == null)
            sendToOrganizationExpression = new OrganizationExpression();

        return sendToOrganizationExpression;
    }

    public void setSendToOrganizationExpression(OrganizationExpression sendToOrganizationExpression)
    {
        this.sendToOrganizationExpression = sendToOrganizationExpression;
    }

    @Override
    public Object getPropertyValue(String propertyName)
    {
        //handle direct attribute lookup
        if (PROPERTY_SEND_TO_ORGANZATION_EXPRESSION.equals(propertyName))
            return sendToOrganizationExpression;
        return super.getPropertyValue(propertyName);
    }

    @Override
    public void propertiesToXML(Element element)
    {
        super.propertiesToXML(element);

        // Only an expression that has been set or created is written.
        if (sendToOrganizationExpression != null)
        {
            Element orgExprElement = new Element(TAG_SEND_TO_ORGANZATION_EXPRESSION);
            element.addContent(orgExprElement);
            try
            {
                sendToOrganizationExpression.export(null, orgExprElement);
            }
            catch (ExportImportException e)
            {
                // propertiesToXML declares no checked exceptions, so the export failure is
                // rethrown unchecked.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void propertiesFromXML(Element element) throws BpmnException
    {
        super.propertiesFromXML(element);
        Element orgExprElement = element.getChild(TAG_SEND_TO_ORGANZATION_EXPRESSION);
        // When the element is absent, the current expression is left as it is.
        if (orgExprElement != null)
        {
            // A new expression is created and then filled from the element by overlay.
            sendToOrganizationExpression = new OrganizationExpression();
            try
            {
                sendToOrganizationExpression.overlay(null, orgExprElement);
            }
            catch (ExportImportException e)
            {
                // The import failure is rethrown as a RuntimeException, not as a BpmnException.
                throw new RuntimeException(e);
            }
        }
    }

	@Override
	public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies) 
	{
		super.internalFindDependencies(sourceId, location, dependencies);
		if (sendToOrganizationExpression != null)
		{
			// Expression dependencies are recorded under the location with "routingPolicy/"
			// appended.
			sendToOrganizationExpression.internalFindDependencies(sourceId, 
					location + "routingPolicy/", dependencies);
		}
	}
	@Override
	public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) 
	{
		boolean result = super.updateExternalDependencies(dependencyUpdates);
		if (sendToOrganizationExpression != null)
			result |= sendToOrganizationExpression.updateExternalDependencies(dependencyUpdates);
		return result;
	}

}
