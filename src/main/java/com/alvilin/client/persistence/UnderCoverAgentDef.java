/*
 * Persistent under-cover agent definition that is bound to a process and maps that process's
 * parameters, adding lookup, import/export and validation logic to its generated base. Parameter
 * mappings live in the inherited list and in a map keyed by process parameter id; the map is
 * rebuilt whenever it is null, and unlistAllParameterMappings and refreshMappings keep it in step
 * with the list. An inner adapter, created on first use, serves the callable-mapping methods and
 * writes the callable reference back through this object into processRef. Import merges mappings
 * by parameter id, and export swaps the queue id for a queue name.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.delegate.common.TWCallableElement;
import com.alvilin.client.delegate.common.TWTreeProcessElement;
import com.alvilin.client.persistence.autogen.UnderCoverAgentDefAutoGen;
import com.alvilin.client.persistence.common.BrokenReferenceException;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.callable.TWCallableInputParameter;
import com.alvilin.core.callable.TWCallableInputParameterMapping;
import com.alvilin.core.callable.TWCallableMapping;
import com.alvilin.core.callable.TWCallableMappingAdapter;
import com.alvilin.core.callable.TWCallableOutputParameter;
import com.alvilin.core.callable.TWCallableOutputParameterMapping;
import com.alvilin.core.callable.TWProcessCallableMappingAdapter;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class UnderCoverAgentDef extends UnderCoverAgentDefAutoGen
    implements ParameterMappingParent, TWCallableMapping<POType.TWProcess,POType.ProcessParameter,POType.ProcessParameter>, Schedulable
{
  /**
   * Queue name exported when the object has no queue or its queue id is zero.
   */
  public static final String ASYNC_QUEUE_NAME = "Async Queue";
  /**
   * Lookup from process parameter id to mapping, built from getParameterMappings on demand; null
   * means it must be rebuilt before the next lookup.
   */
  private Map<ID<POType.ProcessParameter>, ParameterMapping> parameterMappingByProcessParameterId;
  /**
   * Adapter behind the callable-mapping methods; getCallableMapping creates it on first use, and
   * nothing here resets it.
   */
  private TWCallableMappingAdapter<POType.TWProcess,POType.ProcessParameter> callableMapping;

  /* (non-Javadoc)
   * @see com.alvilin.client.persistence.ParameterMappingParent#unlistAllParameterMappings()
   */
  public synchronized void unlistAllParameterMappings() {
    // Drops the list and the by-parameter-id map built from it, so the next lookup rebuilds the map.
    parameterMappings=null;
    parameterMappingByProcessParameterId=null;
  }
  
  private synchronized void populateParameterMappingsMaps()
  {
    // Each rebuild starts from a new map, so mappings dropped from the list don't linger; if two
    // mappings share a parameter id, the later one in the list wins.
    parameterMappingByProcessParameterId=CollectionsFactory.newHashMap();
    for(ParameterMapping parameterMapping : getParameterMappings())
    {
      parameterMappingByProcessParameterId.put(parameterMapping.getParameterId(),parameterMapping);
    }
  }

  public synchronized ParameterMapping getParameterMappingByProcessParameterId(ID<POType.ProcessParameter> processParameterId)
  {
    // The map is built on the first lookup and again after unlistAllParameterMappings; an id with
    // no mapping returns null.
    if (parameterMappingByProcessParameterId==null)
    {
      populateParameterMappingsMaps();
    }
    return parameterMappingByProcessParameterId.get(processParameterId);
  }

  public synchronized List<ParameterMapping> getParameterMappings()
  {
    // Overridden only to take this object's lock, so reading the list is serialized with
    // rebuilding and unlisting the map.
    return super.getParameterMappings();
  }

  public void overlay(Element parent, ExportImportContext exportImportContext) throws ExportImportException {
	super.overlay(parent, exportImportContext);
	try {
	  //first, take a snapshot of the current parameter bindings
      Map<ID<POType.ProcessParameter>, ParameterMapping> paramIdsToParamMappings = CollectionsFactory.newHashMap();
      // Keying the snapshot by parameter id lets each imported element update the matching
      // existing mapping instead of adding a second one; existing mappings that have no element in
      // the XML stay as they are.
      for( ParameterMapping current : getParameterMappings() ) {
	    paramIdsToParamMappings.put(current.getParameterId(), current );
	  }
	
      for ( Object o : parent.getChildren("parameterMapping") ) {
    	Element currentElement = (Element)o;
    	ID<POType.ProcessParameter> parameterId = ExportImportUtil.getID(POType.ProcessParameter,
    			ExportImportUtil.getChildElement(currentElement, "processParameterId"));
    	ParameterMapping mapping = paramIdsToParamMappings.get(parameterId);
    	if (null == mapping)
    	{
    	  // No existing mapping has this parameter id, so a new one is added and then filled from
    	  // the element.
    	  mapping = addParameterMapping();
    	}
    	mapping.overlay(currentElement, exportImportContext);
      }
	} catch (Exception e) {
	  // Any exception from the merge is rewrapped, so callers only see ExportImportException.
	  throw ExportImportException.asExportImportException(e);
	}
    //restore the reference to the called element
    if (getAttachedProcessRef()!=null)
    {
      // The process is looked up in the import's versioning context; if it isn't found, nothing
      // more is done and processRef keeps its current value.
      TWTreeProcessElement attachedProcess = TWProcessFactory.findProcessElement(exportImportContext.getVersioningContext(), getAttachedProcessRef());
      if (attachedProcess!=null)
      {
        getCallableMapping().setCallableRefByImport(getAttachedProcessRef(), attachedProcess, exportImportContext.getVersioningContext());
      }
    }
  }

  @Override
  protected boolean updateDependencyProcessRef(Map<Reference, Reference> dependencyUpdates, Reference ref)
  {
    //the reference is unchanged, so there is nothing to update
    if (ref!=null && ref.equals(getProcessRef())) {
      // False tells the caller that no update was made.
      return false;
    }
    Reference<POType.TWProcess> processRef = POType.TWProcess.cast(ref);
    // A null ref fails the equality test and reaches the direct set, which clears processRef;
    // without a versioning context the element can't be looked up, so the ref is also set
    // directly.
    if (ref!=null && getVersioningContext()!=null)
    {
      TWTreeProcessElement attachedProcess = TWProcessFactory.findProcessElement(getVersioningContext(), processRef);
      if (attachedProcess!=null)
      {
        getCallableMapping().setCallableRefByImport(processRef, attachedProcess, getVersioningContext());
      }
      else
      {
        //set it directly
        setProcessRef(processRef);
      }
    }
    else
    {
      //set it directly
      setProcessRef(processRef);
    }
    // Every path past the equality check returns true, including the one for a null ref.
    return true;
  }
  
  public void export(Element parent, ExportImportContext exportImportContext) throws com.alvilin.expimp.ExportImportException   
  {
	super.export(parent, exportImportContext);
	try {
	  // Any queue child already on the element is removed first, so the name written below takes
	  // its place.
	  parent.removeChild("queue");
	  String queueNameForExport = ASYNC_QUEUE_NAME;
	  // Example: with no queue, or a queue id of 0, the export says "Async Queue"; any other id is
	  // looked up by primary key and its description is exported.
	  if ((getQueue() != null) && (ID.getBigDecimal(getQueue()).longValue() != 0)){
	    SyncQueue queue = SyncQueueFactory.getInstance().findByPrimaryKey(getQueue());
	    queueNameForExport = queue.getDescription();
      }
	  parent.addContent(ExportImportUtil.exportToElement("queue", queueNameForExport));
	} catch ( AlraNoException e ) {
	  throw ExportImportException.asExportImportException(e);
	}
  }
  
  public BigDecimal getParentType() {
	return ParameterMapping.TYPE_UCA;
  }

  public TWCallableInputParameterMapping<POType.ProcessParameter> addInputParameterMapping()
  {
    ParameterMapping parameterMapping = addParameterMapping();
    // Input mappings are flagged explicitly; addOutputParameterMapping leaves the flag as
    // addParameterMapping set it.
    parameterMapping.setIsInput(true);
    return parameterMapping;
  }

  public TWCallableOutputParameterMapping<POType.ProcessParameter> addOutputParameterMapping()
  {
    return addParameterMapping();
  }

  private TWCallableMappingAdapter<POType.TWProcess, POType.ProcessParameter> getCallableMapping() {
    if (callableMapping==null) {
      callableMapping=new UnderCoverAgentMappingAdapter();
    }
    return callableMapping;
  }

  /**
   * This method and the other create, find, get, set and refresh mapping methods below all
   * delegate to the adapter from getCallableMapping.
   */
  public TWCallableInputParameterMapping<POType.ProcessParameter> createInputParameterMapping(TWCallableInputParameter<POType.ProcessParameter> parameter,
          Reference<POType.TWClass> classRef)
  {
    return getCallableMapping().createInputParameterMapping(parameter, classRef);
  }

  public TWCallableOutputParameterMapping<POType.ProcessParameter> createOutputParameterMapping(TWCallableOutputParameter<POType.ProcessParameter> parameter,
          Reference<POType.TWClass> classRef)
  {
    return getCallableMapping().createOutputParameterMapping(parameter, classRef);
  }

  public TWCallableInputParameterMapping<POType.ProcessParameter> findInputParameterMapping(TWCallableInputParameter<POType.ProcessParameter> parameter) {
    return getCallableMapping().findInputParameterMapping(parameter);
  }

  public TWCallableOutputParameterMapping<POType.ProcessParameter> findOutputParameterMapping(com.alvilin.core.callable.TWCallableOutputParameter<POType.ProcessParameter> parameter) {
    return getCallableMapping().findOutputParameterMapping(parameter);
  }

  public Reference<POType.TWProcess> getCallableRef() {
    // The callable reference and the attached process reference are the same value: processRef.
    return getAttachedProcessRef();
  }

  public List<TWCallableInputParameterMapping<POType.ProcessParameter>> getInputParameterMappings() {
    return getCallableMapping().getInputParameterMappings();
  }

  public List<com.alvilin.core.callable.TWCallableOutputParameterMapping<POType.ProcessParameter>> getOutputParameterMappings() {
    return getCallableMapping().getOutputParameterMappings();
  }

  public void reflectCurrentState(TWCallableElement<POType.TWProcess, POType.ProcessParameter, POType.ProcessParameter> callableElement)
  {
    getCallableMapping().reflectCurrentState(callableElement);
  }

  public void setInputParameterMappings(List<TWCallableInputParameterMapping<POType.ProcessParameter>> inputParameterMappings) {
    getCallableMapping().setInputParameterMappings(inputParameterMappings);
  }

  public void setOutputParameterMappings(List<TWCallableOutputParameterMapping<POType.ProcessParameter>> outputParameterMappings) {
    getCallableMapping().setOutputParameterMappings(outputParameterMappings);
  }

  public Reference<POType.TWProcess> getAttachedProcessRef()
  {
    return getProcessRef();
  }

  public void setCallableRef(Reference<POType.TWProcess> callableRef)
  {
    // The inner adapter's setCallableRef override calls this method, so changes the adapter makes
    // to the reference land in processRef.
    setProcessRef(callableRef);
  }

  public void setCallableRefByUser(Reference<POType.TWProcess> processRef, TWCallableElement<POType.TWProcess, POType.ProcessParameter, POType.ProcessParameter> newElement)
  {
    getCallableMapping().setCallableRefByUser(processRef,newElement);
  }

  public void refreshMappings(TWCallableElement<POType.TWProcess, POType.ProcessParameter, POType.ProcessParameter> callableElement)
  {
    getCallableMapping().refreshMappings(callableElement);
  }

  private ContextAndTypeTreeElementsLookup getTreeElementLookup()
  {
    // The tree-element lookup is fetched from the registry on each call rather than held in a
    // field.
    return Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_AND_TYPE_TREE_ELEMENTS_LOOKUP);
  }
  
  private void reflectCurrentState(Collection<ValidationError> validationErrors) {
    // Without a versioning context, no check is made and no error is added.
    if (getVersioningContext()!=null)
    {
      ResolvedID<POType.TWProcess> rid=null;
      try {
        rid = Reference.resolve(getVersioningContext(),getAttachedProcessRef());
      }
      catch(BrokenReferenceException e) {
        // rid stays null after this, so the lookup below is skipped and only one error is
        // recorded.
        ValidationError.addStandardError(validationErrors,this, "", "Attached Process is unreachable", "Attached Process is unreachable");
      }
      if (rid!=null)
      {
        // The element is looked up in the context the reference resolved to, which can differ from
        // this object's own context.
        TWTreeProcessElement callableElement = (TWTreeProcessElement)getTreeElementLookup().lookup(rid.getVersioningContext(), rid.getId());
        if (callableElement!=null)
        {
          getCallableMapping().reflectCurrentState(callableElement);
        }
        else
        {
          // Same message as for a broken reference, so both failures look alike to the caller.
          ValidationError.addStandardError(validationErrors,this, "", "Attached Process is unreachable", "Attached Process is unreachable");
        }
      }
    }
  }

  public void validate(Collection<ValidationError> validationErrors)
  {
    super.validate(validationErrors);
    // Definitions with no attached process skip the process check.
    if (getCallableRef()!=null)
    {
      reflectCurrentState(validationErrors);
    }
  }

  public void refreshMappings()
  {
    getCallableMapping().refreshMappings();
    // The map is rebuilt after the adapter refresh so that lookups by parameter id match the
    // refreshed list.
    populateParameterMappingsMaps();
  }

  /**
   * Inner adapter bound to this definition; its two overrides point the base adapter at the outer
   * object's versioning context and its processRef.
   */
  private class UnderCoverAgentMappingAdapter extends TWProcessCallableMappingAdapter
  {
    private UnderCoverAgentMappingAdapter()
    {
      super(UnderCoverAgentDef.this);
    }

    public VersioningContext getVersioningContext() {
      return UnderCoverAgentDef.this.getVersioningContext();
    }

    public void setCallableRef(Reference<POType.TWProcess> callableRef)
    {
      UnderCoverAgentDef.this.setCallableRef(callableRef);
    }
  }
}
