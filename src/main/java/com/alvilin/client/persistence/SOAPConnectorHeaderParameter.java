/*
 * Connector parameter for a SOAP header that adds a script flag, script text, mustUnderstand and
 * actor to the base parameter, with a change event on each setter. valueOf builds an instance from
 * XML through fromXML. toXML writes the base element plus an isHeader="true" attribute and one
 * child element per added property, using the names that fromXML reads back. The added properties
 * also join the base property names and values under their PROP_ keys.
 */
package com.alvilin.client.persistence;

import com.alvilin.server.eai.core.ConnectorParameter;

import java.util.ArrayList;
import java.util.Collection;

import org.jdom.Element;

public class SOAPConnectorHeaderParameter extends ConnectorParameter
{
	/**
	 * These keys name both the properties and the XML child elements.
	 */
	public static final String PROP_SCRIPT_USED = "scriptUsed"; //$NON-NLS-1$
	public static final String PROP_SCRIPT = "script";          //$NON-NLS-1$
	public static final String PROP_MUST_UNDERSTAND = "mustUnderstand"; //$NON-NLS-1$
	public static final String PROP_ACTOR = "actor";            //$NON-NLS-1$
	

	private boolean scriptUsed;
	private String script;
	private String mustUnderstand;
	private String actor;

    public boolean isScriptUsed()
    {
        return scriptUsed;
    }

    public void setScriptUsed(boolean scriptUsed)
    {
        boolean oldValue = this.scriptUsed;
        this.scriptUsed = scriptUsed;
        firePropertyChange(PROP_SCRIPT_USED, oldValue, this.scriptUsed);
    }

    public String getScript()
    {
        return script;
    }

    public void setScript(String script)
    {
        String oldValue = this.script;
        this.script = script;
        firePropertyChange(PROP_SCRIPT, oldValue, this.script);
    }

    public String getActor()
    {
        return actor;
    }

    public void setActor(String actor)
    {
        String oldValue = this.actor;
        this.actor = actor;
        firePropertyChange(PROP_ACTOR, oldValue, this.actor);
    }

    public String getMustUnderstand()
    {
        return mustUnderstand;
    }

    public void setMustUnderstand(String mustUnderstand)
    {
        String oldValue = this.mustUnderstand;
        this.mustUnderstand = mustUnderstand;
        firePropertyChange(PROP_MUST_UNDERSTAND, oldValue, this.mustUnderstand);
    }

    /**
     * Copies the superclass names into a new list before adding the four keys, so the collection
     * returned by the superclass is not changed.
     */
    public Collection<String> getPropertyNames()
	{
        ArrayList<String> propertyNames = new ArrayList<String>();
        propertyNames.addAll( super.getPropertyNames() );
        propertyNames.add( PROP_SCRIPT_USED );
        propertyNames.add( PROP_SCRIPT );
        propertyNames.add( PROP_MUST_UNDERSTAND );
        propertyNames.add( PROP_ACTOR );

        return propertyNames;
	}
    
	/**
	 * scriptUsed comes back boxed as a Boolean; unknown names go to the superclass.
	 */
	public Object getPropertyValue( String name )
	{
		if( PROP_SCRIPT_USED.equals( name ) )
			return this.isScriptUsed();
		else if( PROP_SCRIPT.equals( name ) )
			return this.getScript();
		else if( PROP_MUST_UNDERSTAND.equals( name ) )
			return this.getMustUnderstand();
		else if( PROP_ACTOR.equals( name ) )
			return this.getActor();
		else
			return super.getPropertyValue( name );
	}
	
    /**
     * Each setter fires a change event while the new object is being filled in.
     */
    public static SOAPConnectorHeaderParameter valueOf(Element el) 
    {
    	SOAPConnectorHeaderParameter result = new SOAPConnectorHeaderParameter();
		result.fromXML(el);
    	return result;
    }
    
    /**
     * Child elements are read by their PROP_ names. A missing scriptUsed element gives false,
     * while missing script, mustUnderstand or actor elements set those fields to null.
     */
    protected void fromXML( Element el )
    {
    	super.fromXML(el);
    	
    	Boolean scriptUsedValue = getBooleanElementValue(el, PROP_SCRIPT_USED);
    	this.setScriptUsed(scriptUsedValue != null ? scriptUsedValue.booleanValue() : false);
    	this.setScript(getStringElementValue(el, PROP_SCRIPT));
    	this.setMustUnderstand(getStringElementValue(el, PROP_MUST_UNDERSTAND));
    	this.setActor(getStringElementValue(el, PROP_ACTOR));
    	
    }
    
    /**
     * scriptUsed is written as "true" or "false", the form that Boolean.valueOf reads back in
     * fromXML.
     */
    public Element toXML()
    {
    	Element result = super.toXML();
    	result.setAttribute("isHeader", "true"); //$NON-NLS-1$ //$NON-NLS-2$

    	Element scriptUsedElement = new Element(PROP_SCRIPT_USED);
    	scriptUsedElement.setText(Boolean.toString(this.isScriptUsed()));
    	result.addContent(scriptUsedElement);

    	Element scriptElement = new Element(PROP_SCRIPT);
    	scriptElement.setText(this.getScript());
    	result.addContent(scriptElement);

    	Element mustUnderstandElement = new Element(PROP_MUST_UNDERSTAND);
    	mustUnderstandElement.setText(this.getMustUnderstand());
    	result.addContent(mustUnderstandElement);

    	Element actorElement = new Element(PROP_ACTOR);
    	actorElement.setText(this.getActor());
    	result.addContent(actorElement);

    	return result;
    }

    /**
     * Returns null when the child is absent, and its text, possibly empty, when present.
     */
    private static String getStringElementValue(Element el, String childElementName) 
    {
		Element child = el.getChild(childElementName);
    	if (child == null)
    	{
    		return null;
    	}
    	else 
    	{
    		return child.getText();	
    	}
	}

	/**
	 * Any text other than "true", ignoring case, gives false: "yes" and "1" both do. A missing
	 * child gives null, so the caller can pick a default.
	 */
	private static Boolean getBooleanElementValue(Element el, String childElementName) 
    {
		Element child = el.getChild(childElementName);
    	if (child == null)
    	{
    		return null;
    	}
    	else 
    	{
    		return Boolean.valueOf(child.getText());	
    	}
	}
    
	/**
	 * Appends the four added properties as "name = value, " pairs after the superclass text; 200
	 * is only the buffer's initial capacity.
	 */
	@Override
    public String toString() 
    {
        StringBuffer sb = new StringBuffer(200);
        sb.append(super.toString());
        sb.append(", "); //$NON-NLS-1$
        sb.append(PROP_SCRIPT_USED).append(" = ").append(this.isScriptUsed()).append(", "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        sb.append(PROP_SCRIPT).append(" = ").append(this.getScript()).append(", "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        sb.append(PROP_MUST_UNDERSTAND).append(" = ").append(this.getMustUnderstand()).append(", "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        sb.append(PROP_ACTOR).append(" = ").append(this.getActor()).append(", "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        
        return sb.toString();
    }
    
}
