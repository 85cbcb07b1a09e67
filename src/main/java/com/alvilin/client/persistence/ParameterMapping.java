/*
 * Links a process parameter to a parent, such as a subprocess, task sender or invoked UCA, on top
 * of the generated base, and supplies the accessors of the callable input and output mapping
 * interfaces. setParent keeps the mapping's parent type in step with its parent.
 * overlayParameterMappings walks archive elements, finds the existing mapping with the same
 * process parameter id through getParameterMappingByProcessParameterId, and overlays it in place.
 * The findProcessParameter helpers do the same kind of linear search over ParameterIface objects.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.ParameterMappingAutoGen;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.callable.TWCallableInputParameterMapping;
import com.alvilin.core.callable.TWCallableOutputParameterMapping;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class ParameterMapping extends ParameterMappingAutoGen
	implements TWCallableInputParameterMapping<POType.ProcessParameter>,
		TWCallableOutputParameterMapping<POType.ProcessParameter>
{
  private final static Logger logger = org.apache.log4j.Logger.getLogger(ParameterMapping.class);

  /*
   * Parent types.
   */
  public static final BigDecimal TYPE_SUBPROCESS = BigDecimal.valueOf( 1 );
  public static final BigDecimal TYPE_TASK_SENDER = BigDecimal.valueOf( 2 );
  public static final BigDecimal TYPE_UCA = BigDecimal.valueOf( 3 );

  public static final BigDecimal TYPE_INVOKE_UCA = BigDecimal.valueOf( 5 );
  public static final BigDecimal TYPE_BPD_FLOW_OBJECT = BigDecimal.valueOf( 6 );
  public static final BigDecimal TYPE_BPD_EVENT = BigDecimal.valueOf( 7 );
  
  
  public ParameterMapping()
  {
  }

  public ParameterMapping(ParameterMappingParent parent)
  {
    super( parent );
  }

  public void setParent( ParameterMappingParent p_parent )
  {
    super.setParent( p_parent );
    // The parent is stored first, then its type is copied onto this mapping; a null parent clears
    // the type.
    setParentType( p_parent == null ? null : p_parent.getParentType() );
  }

  public static String getTWComponentNameForType( final BigDecimal type)
  {
    // Only the subprocess, task sender and invoke UCA types have names; any other value, such as
    // TYPE_UCA (3), throws. BigDecimal.equals also compares scale, so 1.0 does not match
    // TYPE_SUBPROCESS.
    if (type.equals(TYPE_SUBPROCESS))
      return "SubProcess";
    else if (type.equals(TYPE_TASK_SENDER))
      return "TaskSender";
    else if (type.equals( TYPE_INVOKE_UCA ))
      return "InvokeUca";
    else
      throw new AlraNoRuntimeException("client.persistence.ParameterMapping.invalid_type_value", new String[] { type.toString() });
  }


  /**
   * Linear search that returns the first mapping whose parameter id equals processParameterId, or
   * null when none does; every list item must be a ParameterMapping or the cast fails.
   */
  public static ParameterMapping getParameterMappingByProcessParameterId(List mappings, ID<POType.ProcessParameter> processParameterId)
  {
    Iterator iterator = mappings.iterator();
    while (iterator.hasNext())
    {
      ParameterMapping current = (ParameterMapping) iterator.next();
      if (processParameterId.equals(current.getParameterId()))
        return current;
    }

    return null;
  }

  /** Over lay an element */
  public static void overlayParameterMappings(List elements, List parameterMappings, ExportImportContext exportImportContext) throws ExportImportException
  {
    //iterate over list of elements in the archive
    Iterator iterator = elements.iterator();
    // Archive elements without a matching mapping are skipped; no new mapping is created for them.
    while (iterator.hasNext())
    {
      Element currentElement = (Element) iterator.next();

      //get the value of the processParameterId attribute in the archive
      ID<POType.ProcessParameter> processParameterId = ExportImportUtil.getID(POType.ProcessParameter, ExportImportUtil.getChildElement(currentElement, "processParameterId"));

      //search the list of parameterMappings to see if one has the same processParameterId
      ParameterMapping currentMapping = getParameterMappingByProcessParameterId(parameterMappings, processParameterId);

      // The guard keeps toXMLString and the list's string form from being built unless debug
      // logging is on.
      if (logger.isDebugEnabled())
      {
        logger.debug("processParameterId = " + processParameterId);
        if (currentMapping != null)
          logger.debug("currentMapping = " + currentMapping.toXMLString());
        else
        {
          logger.debug("currentMapping = null");
          logger.debug("all mappings = " + parameterMappings);
        }
      }

      //if a matching parameter mapping was found then overlay the values from the archive
      if (currentMapping != null)
        currentMapping.overlay(currentElement, exportImportContext);
    }
  }

  /**
   * Returns the first parameter whose id equals id, or null when none does.
   */
  public static ParameterIface findProcessParameter(List parameters, ID<POType.ProcessParameter> id)
  {
    Iterator i = parameters.iterator();
    while (i.hasNext())
    {
      ParameterIface p = (ParameterIface) i.next();
      if (id.equals(p.getId()))
        return p;
    }
    return null;
  }

  /**
   * Matches on both name and parameter type, so an input and an output with the same name are told
   * apart; name and parameterType must be non-null.
   */
  private static ParameterIface findProcessParameter(List parameters, String name, BigDecimal parameterType)
  {
    Iterator i = parameters.iterator();
    while (i.hasNext())
    {
      ParameterIface p = (ParameterIface) i.next();
      if (name.equals(p.getName()) && parameterType.equals(p.getParameterType()))
        return p;
    }
    return null;
  }


  //*** TWCallableInputParameterMapping Methods ***/
  @Override
  public ID<POType.ProcessParameter> getParameterId()
  {
    // The interface accessors below only rename the generated properties: parameter id maps to
    // processParameterId, the class reference to classRef, list to isList and default use to
    // useDefault.
    return getProcessParameterId();
  }

  @Override
  public void setParameterId( ID<POType.ProcessParameter> newValue )
  {
    setProcessParameterId( newValue );
  }

  @Override
  public Reference<POType.TWClass> getTWClassRef()
  {
    return getClassRef();
  }

  @Override
  public void setTWClassRef( Reference<POType.TWClass> classRef )
  {
    setClassRef( classRef );
  }

  @Override
  public boolean isList()
  {
    return getIsList();
  }

  @Override
  public void setList( boolean list )
  {
    setIsList( list );
  }

  @Override
  public boolean isUseDefault()
  {
    return getUseDefault();
  }

}
