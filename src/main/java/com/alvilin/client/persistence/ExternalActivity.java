/*
 * Manages an external activity's input parameters, output parameters and custom properties,
 * keeping each parameter's type in step with the list it sits in. The add and remove helpers route
 * a parameter by its type, while the unlist and remove-by-object helpers act on both lists. The
 * add overloads that take an object restore a previously removed child, link it and fire an added
 * event. Property names and values expose the three lists, and isUnique checks names only within
 * the list the source belongs to.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.autogen.ExternalActivityAutoGen;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.UniqueNameContext;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ExternalActivity
   extends ExternalActivityAutoGen
   implements UniqueNameContext
{
    @Override
    public ExternalActivityParameter addInputParameter()
    {
        // The new parameter is tagged as input, so addParameter and removeParameter later route it
        // back to this list.
        ExternalActivityParameter parameter = super.addInputParameter();
        parameter.setParameterType(ExternalActivityParameter.TYPE_INPUT);
        return parameter;

    }

    @Override
    public ExternalActivityParameter addOutputParameter()
    {
        ExternalActivityParameter parameter = super.addOutputParameter();
        parameter.setParameterType(ExternalActivityParameter.TYPE_OUTPUT);
        return parameter;
    }

    public void addParameter(ExternalActivityParameter param)
    {
        // Any type other than input goes to the output list. A null type fails on this call.
        if(param.getParameterType().equals(ExternalActivityParameter.TYPE_INPUT))
            addInputParameter(param);
        else
            addOutputParameter(param);
    }

    public void removeParameter(ExternalActivityParameter param)
    {
        if(param.getParameterType().equals(ExternalActivityParameter.TYPE_INPUT))
            removeInputParameter(param);
        else
            removeOutputParameter(param);
    }

    public void unlistExternalActivityParameter(ExternalActivityParameter parameter)
    {
        // Both lists are tried, because this method does not read the parameter's type.
        unlistInputParameter(parameter);
        unlistOutputParameter(parameter);
    }

    public void removeExternalActivityParameter(ExternalActivityParameter parameter)
    {
        removeInputParameter(parameter);
        removeOutputParameter(parameter);
    }

    public void unlistExternalActivityProperty(ExternalActivityProperty property)
    {
        unlistCustomProperty(property);
    }

    public void removeExternalActivityProperty(ExternalActivityProperty property)
    {
        removeCustomProperty(property);
    }

    // Adds the given parameter, restoring it if it was previously removed
    public ExternalActivityParameter addInputParameter(ExternalActivityParameter result) {
    // The list is created on first use. The parameter is taken out of the removed list if it is
    // there, so it is no longer tracked as removed.
    if (inputParameters == null)
      inputParameters = CollectionsFactory.newArrayList();
    if (removed_inputParameters != null && removed_inputParameters.remove(result)) { }
    // A record state of 2 is reset to 1 on the parameter and its children before it is listed
    // again.
    if (result.getRecordState() == 2)
      result.setRecordStateRecursively(1);
    inputParameters.add(result);
    // The parent is set before the added event fires, so listeners see an already linked child.
    result.setParent(this);
    fireObjectAdded(result);
    return result;
  }

    // Adds the given parameter, restoring it if it was previously removed
    public ExternalActivityParameter addOutputParameter(ExternalActivityParameter result) {
    // This follows the same steps as the input variant, but the parameter type is not set here, so
    // the parameter keeps whatever type the caller gave it.
    if (outputParameters == null)
      outputParameters = CollectionsFactory.newArrayList();
    if (removed_outputParameters != null && removed_outputParameters.remove(result)) { }
    if (result.getRecordState() == 2)
      result.setRecordStateRecursively(1);
    outputParameters.add(result);
    result.setParent(this);
    fireObjectAdded(result);
    return result;
  }

    // Adds the given property, restoring it if it was previously removed
    public ExternalActivityProperty addCustomProperty(ExternalActivityProperty result) {
    // Custom properties go through the same restore, reset, link and notify steps as parameters.
    if (customProperties == null)
      customProperties = CollectionsFactory.newArrayList();
    if (removed_customProperties != null && removed_customProperties.remove(result)) { }
    if (result.getRecordState() == 2)
      result.setRecordStateRecursively(1);
    customProperties.add(result);
    result.setParent(this);
    fireObjectAdded(result);
    return result;
  }


   public Collection<String> getPropertyNames() {
      // The three list names are appended to the collection the superclass returns, so that
      // collection must accept additions.
      Collection<String> names = super.getPropertyNames();
      names.add("customProperties");
      names.add("inputParameters");
      names.add("outputParameters");
      return names;
   }

   public Object getPropertyValue(String name)
   {
      if ( "customProperties".equals(name) )
         return getCustomProperties();
      if ( "inputParameters".equals(name) )
         return getInputParameters();
      if ( "outputParameters".equals(name) )
         return getOutputParameters();
      return super.getPropertyValue( name );
   }

   /**
    * Parameter names only need to be unique within their own list, input or output. As in Epv,
    * the source parameter is skipped, so an existing name does not match itself.
    */
   public boolean isUnique(String value, Object source, String propertyName)
   {
      if ( source instanceof ExternalActivityParameter )
      {
         ExternalActivityParameter eap = (ExternalActivityParameter)source;
         Integer type = eap.getParameterType();
         List<ExternalActivityParameter> parameters = null;
         // A parameter whose type is neither input nor output has no list to check and counts as
         // unique.
         if ( type.equals(ExternalActivityParameter.TYPE_INPUT) )
            parameters = getInputParameters();
         else if ( type.equals(ExternalActivityParameter.TYPE_OUTPUT) )
            parameters = getOutputParameters();

         if ( parameters != null )
         {
            for ( Iterator it = parameters.iterator(); it.hasNext(); )
            {
               ExternalActivityParameter param = (ExternalActivityParameter)it.next();
               if ( param != source && value.equals(param.getName()) )
                  return false;
            }
         }
      }
      else if ( source instanceof ExternalActivityProperty )
      {
         // Custom property names are compared only with other custom properties. A source of any
         // other kind counts as unique.
         if ( customProperties != null )
         {
            for ( ExternalActivityProperty prop : customProperties )
            {
               if ( prop != source && value.equals(prop.getName()) )
               {
                  return false;
               }
            }
         }
      }
      return true;
   }
   
   public ExternalActivityParameter findInputParameter(ID<POType.ExternalActivityParameter> parameterId)
   {
      if (getInputParameters() != null)
      {
         for (ExternalActivityParameter parameter : getInputParameters())
         {
            // Matches by ID equality and returns the first hit, or null when there is no list or
            // no match. Output parameters are not searched.
            if (parameterId.equals(parameter.getId()))
               return parameter;
         }
      }
      
      return null;
   }
}
