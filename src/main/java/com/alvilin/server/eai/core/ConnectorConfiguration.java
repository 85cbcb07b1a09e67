/*
 * Holds a connector's input and output parameter lists, fires model events as parameters are added
 * or removed, and converts to and from a jdom config element. valueOf reads the element's type
 * attribute and maps the known SOAP and reflection connector names to their configuration classes.
 * It then instantiates that class reflectively and lets loadFromElement fill the lists. toXML
 * writes the same shape back, with the runtime class name as the type. Both lists stay null until
 * they are set, added to or loaded, and clearing them sets them back to null. Subclasses change
 * per-parameter XML by overriding serializeConnectorParameter and deserializeConnectorParameter.
 */
package com.alvilin.server.eai.core;

import com.alvilin.client.persistence.ReflectionConnectorConfiguration;
import com.alvilin.client.persistence.SOAPConnectorConfiguration;
import com.alvilin.client.persistence.common.TWModelObjectImpl;
import com.alvilin.core.TWConstants;
import com.alvilin.core.AlraNoException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public abstract class ConnectorConfiguration extends TWModelObjectImpl
{
    /**
     * Both names serve as child element names in the XML and as model property names.
     */
    public static final String PROP_INPUT_PARAMS = "inputParameters";
    public static final String PROP_OUTPUT_PARAMS = "outputParameters";
    
    /**
     * Null means no list has been set or loaded. The getters return this list itself, not a copy.
     */
    private List<ConnectorParameter> inputParameters;
    private List<ConnectorParameter> outputParameters;

    public List<ConnectorParameter> getInputParameters()
    {
        return inputParameters;
    }

    public void setInputParameters(List<ConnectorParameter> inputParameters)
    {
      setInputParameters(inputParameters, true);
    }

    /**
     * With fireEvent true, the old contents fire as removals and then the new contents fire as
     * additions. The list passed in is stored by reference, so later changes the caller makes to
     * it fire no events.
     */
    public void setInputParameters(List<ConnectorParameter> inputParameters, boolean fireEvent)
    {
        removeAllInputParameters(fireEvent);
        
        this.inputParameters =  inputParameters;
        if (inputParameters != null)
        {
          Iterator<ConnectorParameter> paramIter = inputParameters.iterator();
          while (paramIter.hasNext()) 
          {
            ConnectorParameter connectorParameter = paramIter.next();
            if (fireEvent)
            {
              fireObjectAdded(connectorParameter);
            }
          }
        }
    }

    /**
     * Creates the list on first use. Duplicates are allowed, and an event fires for each add.
     */
    public void addInputParameter(ConnectorParameter parameter)
    {
        if (inputParameters == null)
            inputParameters = new ArrayList<ConnectorParameter>();
        
        this.inputParameters.add(parameter);
        fireObjectAdded(parameter);
    }

    /**
     * Returns false with no event when the list is null or lacks the parameter. List.remove drops
     * only the first equal entry.
     */
    public boolean removeInputParameter(ConnectorParameter parameter)
    {
        if (inputParameters != null && this.inputParameters.remove(parameter))
        {
            fireObjectRemoved(parameter);
            return true;
        }
        return false;
    }
    
    public void removeAllInputParameters()
    {
        removeAllInputParameters(true);
    }
    
    /**
     * Removal events fire before the field is cleared. Afterwards the list is null, not empty, so
     * getInputParameters returns null.
     */
    public void removeAllInputParameters(boolean fireEvent)
    {
        if (this.inputParameters != null)
        {
            for (Iterator<ConnectorParameter> paramIter = this.inputParameters.iterator() ; paramIter.hasNext() ; ) 
            {
                ConnectorParameter connectorParameter = paramIter.next();
                if (fireEvent)
                {
                    fireObjectRemoved(connectorParameter);
                }
            }
            this.inputParameters = null;
        } 
    }
    
    public List<ConnectorParameter> getOutputParameters()
    {
        return outputParameters;
    }

    public void setOutputParameters(List<ConnectorParameter> outputParameters)
    {
        setOutputParameters(outputParameters, true);
    }

    /**
     * Follows the same sequence as setInputParameters: removal events for the old list, then the
     * new list is stored by reference.
     */
    public void setOutputParameters(List<ConnectorParameter> outputParameters,boolean fireEvent)
    {
        removeAllOutputParameters(fireEvent);
        
        this.outputParameters = outputParameters;
        if (outputParameters != null)
        {
          Iterator<ConnectorParameter> paramIter = outputParameters.iterator();
          while (paramIter.hasNext()) 
          {
            ConnectorParameter connectorParameter = paramIter.next();
            if (fireEvent)
            {
              fireObjectAdded(connectorParameter);
            }
          }
        }
    }

    public void addOutputParameter(ConnectorParameter parameter)
    {
        if (outputParameters == null)
            outputParameters = new ArrayList<ConnectorParameter>();
        
        this.outputParameters.add(parameter);
        fireObjectAdded(parameter);
    }

    /**
     * Returns false with no event when the list is null or lacks the parameter.
     */
    public boolean removeOutputParameter(ConnectorParameter parameter)
    {
        if (outputParameters != null && this.outputParameters.remove(parameter))
        {
            fireObjectRemoved(parameter);
            return true;
        }
        return false;
    }
    
    public void removeAllOutputParameters()
    {
        removeAllOutputParameters(true);
    }
    
    /**
     * Like removeAllInputParameters, this leaves the field null after firing removals.
     */
    public void removeAllOutputParameters(boolean fireEvent)
    {
        if (outputParameters != null)
        {
            Iterator<ConnectorParameter> iterator = outputParameters.iterator();
    	    while (iterator.hasNext())
    	    {
    	        ConnectorParameter connectorParameter = iterator.next();
                if (fireEvent)
                {
                    fireObjectRemoved(connectorParameter);
                }
    	    }
    	    outputParameters = null;
        }
    }
	
	/**
	 * For example, a type equal to TWConstants.SOAP_CONNECTOR_CLASSNAME yields a
	 * SOAPConnectorConfiguration. Any other value is used as a class name directly and must name a
	 * subclass with a public no-argument constructor. A missing type attribute gives a null name,
	 * which makes Class.forName throw.
	 */
	public static ConnectorConfiguration valueOf(Element element) throws AlraNoException
	{
		try
		{
			String className = element.getAttributeValue("type");
			if(TWConstants.SOAP_CONNECTOR_CLASSNAME.equals(className))
			{
				className = SOAPConnectorConfiguration.class.getName();
			}
			else if(TWConstants.REFLECTION_CONNECTOR_CLASSNAME.equals(className)
			        || TWConstants.REFLECTION_CONNECTOR2_CLASSNAME.equals(className))
			{
			    className = ReflectionConnectorConfiguration.class.getName();
			}
			
			// The cast fails for any class outside the ConnectorConfiguration hierarchy, and that
			// failure goes to the catch below.
			ConnectorConfiguration result = (ConnectorConfiguration) Class.forName(className).newInstance();
			result.loadFromElement(element);
			return result;
		}
		catch(Exception e)
		{
			// Every failure, including a bad class name or a failed cast, reaches the caller as a
			// AlraNoException.
			AlraNoException ex = AlraNoException.asAlraNoException(e);
			throw ex;
		}
	}
	
	/**
	 * Loading assigns the lists directly, so no add events fire. A missing child element leaves
	 * that field unchanged. Every child of the container is read as a parameter, whatever its tag
	 * name.
	 */
	protected void loadFromElement(Element element) 
    {
	    Element inputParametersElement = element.getChild(PROP_INPUT_PARAMS);
	    if (inputParametersElement != null)
	    {
	        inputParameters = new ArrayList<ConnectorParameter>();
    	    Iterator iterator = inputParametersElement.getChildren().iterator();
    	    while (iterator.hasNext())
    	    {
    	        Element currentElement = (Element)(iterator.next());
    	        inputParameters.add(deserializeConnectorParameter(currentElement));
    	    }
	    }
    
	    Element outputParametersElement = element.getChild(PROP_OUTPUT_PARAMS);
 	    if (outputParametersElement != null)
 	    {
 	    	outputParameters = new ArrayList<ConnectorParameter>();
	        Iterator iterator = outputParametersElement.getChildren().iterator();
	        while (iterator.hasNext())
	        {
	            Element currentElement = (Element)(iterator.next());
	            outputParameters.add(deserializeConnectorParameter(currentElement));
	        }
 	    }
	    
	}

	/**
	 * A null list produces no child element, while an empty list produces an empty one. As a
	 * result, after loadFromElement on a fresh instance, null and empty lists come back as
	 * different states.
	 */
	public Element toXML() throws AlraNoException 
	{
	   Element result = new Element("config");
	   // Writing the runtime class name means valueOf later instantiates this same subclass.
	   result.setAttribute("type", this.getClass().getName());

		if (inputParameters != null)
        {
		    Element inputParametersElement = new Element(PROP_INPUT_PARAMS);
		    result.addContent(inputParametersElement);
            Iterator<ConnectorParameter> iterator = inputParameters.iterator();
            while (iterator.hasNext())
            {
                ConnectorParameter current = iterator.next();
                inputParametersElement.addContent(serializeConnectorParameter(current));
            }
        }
        if (outputParameters != null)
        {
 		    Element outputParametersElement = new Element(PROP_OUTPUT_PARAMS);
 		    result.addContent(outputParametersElement);
            Iterator<ConnectorParameter> iterator = outputParameters.iterator();
            while (iterator.hasNext())
            {
                ConnectorParameter current = iterator.next();
                outputParametersElement.addContent(serializeConnectorParameter(current));
            }
        }
    	return result;
	}
	
	protected Element serializeConnectorParameter(ConnectorParameter connectorParam)
	{
		return connectorParam.toXML();
	}
	protected ConnectorParameter deserializeConnectorParameter(Element element)
	{
		return ConnectorParameter.valueOf(element);
	}
	
	/**
	 * Builds a new list on each call.
	 */
	@Override
	public Collection<String> getPropertyNames()
	{
	    List<String> propertyNames = new ArrayList<String>();
    	propertyNames.add(PROP_INPUT_PARAMS);
    	propertyNames.add(PROP_OUTPUT_PARAMS);
    	return propertyNames;
	}
	
	@Override
	public Object getPropertyValue(String propertyName)
	{
	    if (PROP_INPUT_PARAMS.equals(propertyName))
	    {
	        return getInputParameters();
	    }
        if (PROP_OUTPUT_PARAMS.equals(propertyName))
        {
            return getOutputParameters();
        }
        // Any other name is handled by TWModelObjectImpl.
        return super.getPropertyValue(propertyName);
	}
}
