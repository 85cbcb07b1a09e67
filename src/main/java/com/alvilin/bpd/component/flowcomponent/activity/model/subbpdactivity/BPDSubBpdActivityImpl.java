/*
 * Models an activity that calls another process diagram as a sub-process, holding the called
 * process reference plus arrays of input and output parameter mappings kept by the superclass. The
 * generic callable-mapping interface is served by a lazily built inner adapter that reads and
 * appends to those same arrays, so both views share one state. Attached-process references are
 * resolved through a versioning context and a registry-held lookup of tree elements; when the
 * process is found the adapter records a full reference, otherwise only the simple reference is
 * stored. Restore, export and overlay run visitors over child elements, and validation refreshes
 * the mappings before checking them.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model.subbpdactivity;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDProcessParameterMapping;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDProcessParameterMappingImpl;
import com.alvilin.bpd.model.bpmn.BpmnBusinessProcessDiagram;
import com.alvilin.bpd.model.bpmn.BpmnException;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDExportVisitor;
import com.alvilin.bpd.model.impl.BPDImportVisitor;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.model.runtime.BPDVisitor;
import com.alvilin.bpd.model.runtime.BPDVisitorHost;
import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.delegate.common.TWCallableElement;
import com.alvilin.client.delegate.common.TWTreeBPDElement;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.ContextAndTypeTreeElementsLookup;
import com.alvilin.client.persistence.common.BrokenReferenceException;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.callable.BPDParameterMappingAdapter;
import com.alvilin.core.callable.BPDParameterMappingParent;
import com.alvilin.core.callable.TWCallableInputParameter;
import com.alvilin.core.callable.TWCallableInputParameterMapping;
import com.alvilin.core.callable.TWCallableMapping;
import com.alvilin.core.callable.TWCallableMappingAdapter;
import com.alvilin.core.callable.TWCallableOutputParameter;
import com.alvilin.core.callable.TWCallableOutputParameterMapping;
import com.alvilin.core.callable.TWCallableParameter;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;
import com.alvilin.utility.EqualityUtils;
import com.alvilin.utility.ThunderdomeMarker;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Implements both the callable-mapping interface and the parameter-mapping parent, so the mapping
 * adapters created below receive this activity as parent and call back into
 * removeBPDParameterMapping.
 */
public class BPDSubBpdActivityImpl extends BPDSubBpdActivityImplAG implements BPDViewSubBpdActivity, Cloneable, Serializable,
  TWCallableMapping<POType.BPD, POType.BpdParameter, POType.BpdParameter>, BPDParameterMappingParent<POType.BpdParameter>
{
   private static final Logger log = Logger.getLogger(BPDSubBpdActivityImpl.class);

   public static final String ELEMENT_NAME = "SubBpd";
   public static final String TAG_BPD_BPD_REF = "bpdBpdRef";
   /**
    * Transient and created lazily by getCallableMapping, so after deserialization or cloning it
    * starts null and is rebuilt on first use.
    */
   private transient SubBpdMappingAdapter callableMapping;
   /**
    * Scratch list that is set only while visitInputProcessParameterMapping runs and is null before
    * and after a completed visit; createForRestoreInputProcessParameterMapping appends to it.
    */
   private transient List<BPDProcessParameterMapping> inputProcessParameterMappingList;
   /**
    * Output counterpart of the scratch list above, used only during
    * visitOutputProcessParameterMapping.
    */
   private transient List<BPDProcessParameterMapping> outputProcessParameterMappingList;

   public BPDSubBpdActivityImpl(BPDObjectIdImpl id,
                                BPDActivityImpl impl)
   {
      super(id, impl);
   }

   public void setAttachedBPD(Reference<POType.BPD> attachedProcessId)
   {
      // The old value is read before the field is overwritten so the change event can carry both
      // values; setting the same reference twice in a row fires an event only on the first call.
      Reference<POType.BPD> oldAttachedIdValue = getAttachedProcessId();
      this.attachedProcessId = attachedProcessId;

      // only fire the event if the value has actually changed
      if (!EqualityUtils.objectsEqual(oldAttachedIdValue, this.attachedProcessId))
      {
         firePropertyChange("attachedProcessId", oldAttachedIdValue, this.attachedProcessId);
      }
   }

   @Override
   public boolean setPropertyValue(String propertyName, Object propertyValue)
   {
      // Routes this property name to setAttachedBPD so the change event fires, and returns true to
      // mark the name as handled; every other name falls through to the superclass.
      if ("attachedProcessId".equals(propertyName))
      {
         setAttachedBPD((Reference<POType.BPD>) propertyValue);
         return true;
      }
      return super.setPropertyValue(propertyName, propertyValue);
   }

   // input parameter mappings helpers
   private BPDProcessParameterMapping createParameterMapping(TWCallableInputParameter<POType.BpdParameter> parameter)
   {
      // Builds a mapping with a fresh diagram id and this activity as parent, then appends it by
      // copying the stored array into a list, adding to it and passing a new array to the setter,
      // so the field is replaced rather than grown in place. useDefault follows whether the
      // parameter declares a default.
      BPDProcessParameterMappingImpl parameterMapping = new BPDProcessParameterMappingImpl(
         BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
      parameterMapping.setUseDefault(parameter.isHasDefault());
      List<BPDProcessParameterMapping> existing = CollectionsFactory.newArrayList(Arrays.asList(inputProcessParameterMapping));
      existing.add(parameterMapping);
      setInputProcessParameterMapping(existing.toArray(new BPDProcessParameterMapping[existing.size()]));
      return parameterMapping;
   }

   // output parameter mappings helpers
   private BPDProcessParameterMapping createParameterMapping()
   {
      // Output counterpart of the helper above; it uses the same append-by-new-array step but sets
      // no useDefault flag.
      BPDProcessParameterMappingImpl parameterMapping = new BPDProcessParameterMappingImpl(
         BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
      List<BPDProcessParameterMapping> existing = CollectionsFactory.newArrayList(Arrays.asList(outputProcessParameterMapping));
      existing.add(parameterMapping);
      setOutputProcessParameterMapping(existing.toArray(new BPDProcessParameterMapping[existing.size()]));
      return parameterMapping;
   }

   private void updateParameterMapping(BPDProcessParameterMapping parameterMapping, TWCallableParameter<POType.BpdParameter> parameter)
   {
      // Copies id, name, class reference and list flag from the callable parameter; the input flag
      // comes from the parameter's runtime type, so output parameters get false.
      parameterMapping.setParameterId(parameter.getId());
      parameterMapping.setName(parameter.getName());
      parameterMapping.setClassId(parameter.getClassRef());
      parameterMapping.setArray(parameter.isList());
      parameterMapping.setInput(parameter instanceof TWCallableInputParameter);
   }

   // input parameter mappings
   protected void visitInputProcessParameterMapping(Element element, BPDVisitor visitor) throws BpmnException
   {
      // The list must exist before the superclass visit, because
      // createForRestoreInputProcessParameterMapping appends each restored mapping to it;
      // afterwards the collected mappings replace the whole array in restore order and the list is
      // dropped.
      inputProcessParameterMappingList = new ArrayList<>();
      super.visitInputProcessParameterMapping(element, visitor);
      BPDProcessParameterMapping[] newInputProcessParameterMapping = new BPDProcessParameterMapping[inputProcessParameterMappingList.size()];
      inputProcessParameterMappingList.toArray(newInputProcessParameterMapping);
      setInputProcessParameterMapping(newInputProcessParameterMapping);
      inputProcessParameterMappingList = null;
   }

   protected BPDVisitorHost createForRestoreInputProcessParameterMapping(BPDObjectIdImpl id, Element element) throws BpmnException
   {
      // Restored mappings take getActivity() as parent, whereas mappings created while editing
      // take this activity.
      BPDProcessParameterMappingImpl mapping = new BPDProcessParameterMappingImpl(id, getActivity());
      inputProcessParameterMappingList.add(mapping);
      return mapping;
   }

   protected BPDProcessParameterMapping getInputProcessParameterMapping(BpmnObjectId id)
   {
      // Linear search by BPMN id that returns the first match, or null when nothing matches or the
      // array is empty.
      for (BPDProcessParameterMapping processParameterMapping : inputProcessParameterMapping)
      {
         if (processParameterMapping.getBpmnId().equals(id))
         {
            return processParameterMapping;
         }
      }
      return null;
   }

   protected void removeInputProcessParameterMapping(BpmnObjectId id)
   {
      // Removes only the first mapping whose BPMN id equals id; without a match neither the array
      // nor the setter is touched.
      BPDProcessParameterMapping[] oldMappings = this.inputProcessParameterMapping;
      int size = oldMappings.length;
      for (int i = 0; i < size; ++i)
      {
         if (oldMappings[i].getBpmnId().equals(id))
         {
            // Example: with three mappings and a match at i = 1, size drops to 2, old element 0 is
            // copied to slot 0, then old element 2 goes to new slot 1 because size - i = 1.
            BPDProcessParameterMapping[] newMappings = (BPDProcessParameterMapping[]) Array.newInstance(
               BPDProcessParameterMapping.class, --size);
            // Each copy is skipped when its range is empty: at i = 0 there is no prefix, and when
            // i equals the reduced size the removed element was the last one, so there is no
            // suffix.
            if (i != 0)
               System.arraycopy(oldMappings, 0, newMappings, 0, i);
            if (i != size)
               System.arraycopy(oldMappings, i + 1, newMappings, i, size - i);
            setInputProcessParameterMapping(newMappings);
            break;
         }
      }
   }

   // output parameter mappings
   protected void visitOutputProcessParameterMapping(Element element, BPDVisitor visitor) throws BpmnException
   {
      // Same collect-then-replace pattern as the input side, using
      // outputProcessParameterMappingList as the scratch list.
      outputProcessParameterMappingList = new ArrayList<>();
      super.visitOutputProcessParameterMapping(element, visitor);
      BPDProcessParameterMapping[] newOutputProcessParameterMapping = new BPDProcessParameterMapping[outputProcessParameterMappingList.size()];
      outputProcessParameterMappingList.toArray(newOutputProcessParameterMapping);
      setOutputProcessParameterMapping(newOutputProcessParameterMapping);
      outputProcessParameterMappingList = null;
   }

   protected BPDVisitorHost createForRestoreOutputProcessParameterMapping(BPDObjectIdImpl id, Element element) throws BpmnException
   {
      BPDProcessParameterMappingImpl mapping = new BPDProcessParameterMappingImpl(id, getActivity());
      outputProcessParameterMappingList.add(mapping);
      return mapping;
   }

   protected BPDProcessParameterMapping getOutputProcessParameterMapping(BpmnObjectId id)
   {
      for (BPDProcessParameterMapping processParameterMapping : outputProcessParameterMapping)
      {
         if (processParameterMapping.getBpmnId().equals(id))
         {
            return processParameterMapping;
         }
      }
      return null;
   }

   protected void removeOutputProcessParameterMapping(BpmnObjectId id)
   {
      // Mirrors removeInputProcessParameterMapping on the output array, including the
      // first-match-only removal and the two guarded copies.
      BPDProcessParameterMapping[] oldMappings = this.outputProcessParameterMapping;
      int size = oldMappings.length;
      for (int i = 0; i < size; ++i)
      {
         if (oldMappings[i].getBpmnId().equals(id))
         {
            BPDProcessParameterMapping[] newMappings = (BPDProcessParameterMapping[]) Array.newInstance(
               BPDProcessParameterMapping.class, --size);
            if (i != 0)
               System.arraycopy(oldMappings, 0, newMappings, 0, i);
            if (i != size)
               System.arraycopy(oldMappings, i + 1, newMappings, i, size - i);
            setOutputProcessParameterMapping(newMappings);
            break;
         }
      }
   }

   public String getElementName()
   {
      return ELEMENT_NAME;
   }

   public BpmnBusinessProcessDiagram getDiagram()
   {
      // Delegates to the owning activity, so this object keeps no diagram of its own.
      return getActivity().getDiagram();
   }

   public Integer getType()
   {
      return null;
   }

   public void prepareSave()
   {
      if (log.isDebugEnabled()) log.debug("prepareSave(...)");
   }

   // WARNING: if you change either export or overlay, you have to change the other!

   public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
   {
      // The superclass writes its content first, then the export visitor visits the children into
      // the same element; a BpmnException from the visit is rethrown as ExportImportException so
      // callers handle one exception type.
      super.export(element, exportImportContext);
      BPDExportVisitor exportVisitor = new BPDExportVisitor(element, exportImportContext);
      try
      {
         visitChildren(exportVisitor);
      }
      catch (BpmnException e)
      {
         throw ExportImportException.asExportImportException(e);
      }
   }

   public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
   {
      // Reads in the same order that export writes: superclass content first, then the children
      // through an import visitor.
      super.overlay(element, exportImportContext);

      BPDImportVisitor importVisitor = new BPDImportVisitor(element, exportImportContext);
      try
      {
         visitChildren(element, importVisitor);
      }
      catch (BpmnException e)
      {
         throw ExportImportException.asExportImportException(e);
      }

      // if the attachedProcess is outside of the vc, force it to be reference an object within the model.
      if (element.getChild("attachedProcessId") != null)
      {
         // Runs only when the element carries attachedProcessId; resolveQuietly yields null for an
         // unresolvable reference, which sends control to the simple-reference branch instead of
         // throwing.
         Reference<POType.BPD> bpdRef = ExportImportUtil.getReference(POType.BPD, element.getChild("attachedProcessId"));
         final ResolvedID<POType.BPD> resolvedId = Reference.resolveQuietly(exportImportContext.getVersioningContext(), bpdRef);
         if (resolvedId != null)
         {
            // The lookup is keyed by the pair of the resolved id's versioning context and the BPD
            // type and returns a map from id to tree element; a missing map and a missing entry
            // both mean the process is not known here.
            Map<ID, TWTreeElement> bpdElements = (Map<ID, TWTreeElement>) getTreeElementLookup().lookup(new Pair(resolvedId.getVersioningContext(), POType.BPD));
            TWTreeBPDElement attachedProcess = bpdElements != null ? (TWTreeBPDElement) bpdElements.get(resolvedId.getId()) : null;
            if (attachedProcess != null)
            {
               // attachedProcess was found, so set it up to have the full reference.
               getCallableMapping().setCallableRefByImport(bpdRef,
                  attachedProcess, exportImportContext.getVersioningContext());
            }
            else
            {
               // attachedProcess not found, just set the attachedProcessRef to simple.
               setAttachedBPD(bpdRef);
            }
         }
         else
         {
            // attachedProcess not found, just set the attachedProcessRef to simple.
            setAttachedBPD(bpdRef);
         }
      }
   }

   /**
    * Returns true after storing the reference when ref is null or differs from the current one;
    * returns false and does nothing when ref equals the current reference.
    */
   protected boolean updateDependencyAttachedProcessId(Reference ref)
   {
      // only do any work if something changed
      if (ref == null || !ref.equals(getAttachedProcessId()))
      {
         // take attachedProcessId and try to set things up as best we can from the imported information
         Reference<POType.BPD> bpdRef = POType.BPD.cast(ref);
         boolean setRef = false;
         // A full reference needs a non-null reference and this activity's versioning context; if
         // either is missing, or resolution or lookup finds nothing, setRef stays false and only
         // the simple reference is stored.
         if (bpdRef != null && getVersioningContext() != null)
         {
            // first we need to figure out if we can set a full reference in the mapping or just a simple reference
            final ResolvedID<POType.BPD> resolvedId = Reference.resolveQuietly(getVersioningContext(), bpdRef);
            if (resolvedId != null)
            {
               Map<ID, TWTreeElement> bpdElements = (Map<ID, TWTreeElement>) getTreeElementLookup().lookup(new Pair(resolvedId.getVersioningContext(), POType.BPD));
               TWTreeBPDElement attachedProcess = bpdElements != null ? (TWTreeBPDElement) bpdElements.get(resolvedId.getId()) : null;
               if (attachedProcess != null)
               {
                  // attachedProcess was found, so set it up to have the full reference.
                  getCallableMapping().setCallableRefByImport(bpdRef, attachedProcess, getVersioningContext());
                  setRef = true;
               }
            }
         }

         if (!setRef)
         {
            // attachedProcess not found, just set the attachedProcessRef to simple.
            setAttachedBPD(bpdRef);
         }

         return true;
      }

      return false;
   }

   public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
   {
      // Uses |= rather than ||, so the input mappings, the output mappings and the superclass are
      // all updated even after an earlier step reports a change; the result is true if any of them
      // changed.
      BPDProcessParameterMapping[] parameterMappings = getInputProcessParameterMapping();
      boolean result = updateMappingExternalDependencies(dependencyUpdates, parameterMappings);
      parameterMappings = getOutputProcessParameterMapping();
      result |= updateMappingExternalDependencies(dependencyUpdates, parameterMappings);

      result |= super.updateExternalDependencies(dependencyUpdates);
      return result;
   }

   private boolean updateMappingExternalDependencies(Map<Reference, Reference> dependencyUpdates, BPDProcessParameterMapping[] parameterMappings)
   {
      boolean result = false;
      // A null array counts as no mappings and yields false.
      if (parameterMappings != null)
      {
         for (BPDProcessParameterMapping mapping : parameterMappings)
         {
            result |= mapping.updateExternalDependencies(dependencyUpdates);
         }
      }
      return result;
   }

   public Object clone() throws CloneNotSupportedException
   {
      // Each entry in the clone's mapping arrays is given the clone as parent so it stops pointing
      // at the original activity.
      BPDSubBpdActivityImpl clone = (BPDSubBpdActivityImpl) super.clone();
      for (int i = 0; i < clone.inputProcessParameterMapping.length; ++i)
      {
         ((BPDProcessParameterMappingImpl) clone.inputProcessParameterMapping[i]).setParent(clone);
      }
      for (int i = 0; i < clone.outputProcessParameterMapping.length; ++i)
      {
         ((BPDProcessParameterMappingImpl) clone.outputProcessParameterMapping[i]).setParent(clone);
      }
      // The adapter is an inner-class instance bound to the original activity, so the clone drops
      // it and builds its own on first use.
      clone.callableMapping = null;
      return clone;
   }

   /**
    * Copies the parameter mappings of the given activity into this one as new mapping
    * instances instead of reusing the existing ones. Only allowed while this activity
    * has no parameter mappings yet.
    */
   public void copyParameterMappings(BPDSubBpdActivityImpl impl)
   {
      // Copying is allowed only onto an activity whose input and output arrays are both empty;
      // anything else throws UnsupportedOperationException.
      if (inputProcessParameterMapping.length > 0 || outputProcessParameterMapping.length > 0)
      {
         throw new UnsupportedOperationException(); // shouldn't ever happen
      }
      // Each source mapping becomes a new instance with a fresh id and this activity as parent, so
      // the two activities never share mapping objects.
      List<BPDProcessParameterMapping> mappingList = CollectionsFactory.newArrayList();
      for (BPDProcessParameterMapping mapping : impl.getInputProcessParameterMapping())
      {
         BPDProcessParameterMapping parameterMapping = copyMapping(mapping);
         mappingList.add(parameterMapping);
      }
      setInputProcessParameterMapping(mappingList.toArray(new BPDProcessParameterMapping[mappingList.size()]));

      // Clearing is harmless because toArray has already copied the input mappings into their own
      // array.
      mappingList.clear();
      for (BPDProcessParameterMapping mapping : impl.getOutputProcessParameterMapping())
      {
         BPDProcessParameterMapping parameterMapping = copyMapping(mapping);
         mappingList.add(parameterMapping);
      }
      setOutputProcessParameterMapping(mappingList.toArray(new BPDProcessParameterMapping[mappingList.size()]));
   }

   private BPDProcessParameterMapping copyMapping(BPDProcessParameterMapping mapping)
   {
      // Copies every field set below, including the value, while the id is newly issued rather
      // than taken from the source.
      BPDProcessParameterMapping parameterMapping = new BPDProcessParameterMappingImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
      parameterMapping.setUseDefault(mapping.isUseDefault());
      parameterMapping.setParameterId(mapping.getParameterId());
      parameterMapping.setArray(mapping.isArray());
      parameterMapping.setInput(mapping.isInput());
      parameterMapping.setName(mapping.getName());
      parameterMapping.setClassId(mapping.getClassId());
      parameterMapping.setValue(mapping.getValue());
      return parameterMapping;
   }

   // generic interface methods
   public void removeBPDParameterMapping(BPDParameterMappingAdapter.Input<POType.BpdParameter> mapping)
   {
      // Removal is by the adapter's BPMN id; when no mapping matches, the arrays stay as they are.
      removeInputProcessParameterMapping(mapping.getBpmnId());
   }

   public void removeBPDParameterMapping(BPDParameterMappingAdapter.Output<POType.BpdParameter> mapping)
   {
      removeOutputProcessParameterMapping(mapping.getBpmnId());
   }

   public void setCallableRef(Reference<POType.BPD> callableRef)
   {
      setAttachedBPD(callableRef);
   }

   public void validate(Collection<ValidationError> validationErrors)
   {
      // normal validations
      super.validate(validationErrors);
      // Mapping checks run only when a process is attached; otherwise only the superclass checks
      // apply. The private reflectCurrentState runs first so the adapter validates mappings that
      // match the attached process as it is now, and unreachable processes are reported there.
      if (getAttachedProcessId() != null)
      {
         // make sure we're up to date with the current attachedProcess
         reflectCurrentState(validationErrors);
         //then do our additional checks
         getCallableMapping().validate(validationErrors);
      }
   }

   private SubBpdMappingAdapter getCallableMapping()
   {
      if (callableMapping == null)
      {
         callableMapping = new SubBpdMappingAdapter();
      }
      return callableMapping;
   }

   public Reference<POType.BPD> getCallableRef()
   {
      return getAttachedProcessId();
   }

   /**
    * These methods delegate to the adapter, whose input and output maps are built from this
    * activity's mapping arrays.
    */
   public List<TWCallableInputParameterMapping<POType.BpdParameter>> getInputParameterMappings()
   {
      return getCallableMapping().getInputParameterMappings();
   }

   public void setInputParameterMappings(List<TWCallableInputParameterMapping<POType.BpdParameter>> inputParameterMappings)
   {
      getCallableMapping().setInputParameterMappings(inputParameterMappings);
   }

   public List<TWCallableOutputParameterMapping<POType.BpdParameter>> getOutputParameterMappings()
   {
      return getCallableMapping().getOutputParameterMappings();
   }

   public void setOutputParameterMappings(List<TWCallableOutputParameterMapping<POType.BpdParameter>> outputParameterMappings)
   {
      getCallableMapping().setOutputParameterMappings(outputParameterMappings);
   }

   public TWCallableInputParameterMapping<POType.BpdParameter> findInputParameterMapping(TWCallableInputParameter<POType.BpdParameter> inputParameter)
   {
      return getCallableMapping().findInputParameterMapping(inputParameter);
   }

   public TWCallableOutputParameterMapping<POType.BpdParameter> findOutputParameterMapping(TWCallableOutputParameter<POType.BpdParameter> outputParameter)
   {
      return getCallableMapping().findOutputParameterMapping(outputParameter);
   }

   public TWCallableInputParameterMapping<POType.BpdParameter> createInputParameterMapping(TWCallableInputParameter<POType.BpdParameter> inputParameter,
                                                                                        Reference<POType.TWClass> classRef)
   {
      return getCallableMapping().createInputParameterMapping(inputParameter, classRef);
   }

   public TWCallableOutputParameterMapping<POType.BpdParameter> createOutputParameterMapping(TWCallableOutputParameter<POType.BpdParameter> outputParameter,
                                                                                          Reference<POType.TWClass> classRef)
   {
      return getCallableMapping().createOutputParameterMapping(outputParameter, classRef);
   }

   /////////////////// BEGIN CallableRef dependent implementation

   private ContextAndTypeTreeElementsLookup getTreeElementLookup()
   {
      // Fetched from the registry on every call rather than cached in a field.
      return Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_AND_TYPE_TREE_ELEMENTS_LOOKUP);
   }

   /**
    * Reflects the current state of the attached process on the mappings, reporting an
    * unreachable attached process as a validation error.
    */
   private void reflectCurrentState(Collection<ValidationError> validationErrors)
   {
      ThunderdomeMarker.todoNeedsIssue("we can't validate without a VC, do we need to fix it such that there's always a VC on the PO by the time we get here?");
      // Without a versioning context nothing is resolved and no error is added.
      if (getVersioningContext() != null)
      {
         // attempt to resolve
         ResolvedID<POType.BPD> rid = null;
         try
         {
            // Unlike resolveQuietly, resolve throws on a broken reference; the catch records an
            // error and leaves rid null, so the lookup below is skipped.
            rid = Reference.resolve(getVersioningContext(), getAttachedProcessId());
         }
         catch (BrokenReferenceException e)
         {
            ValidationError.addStandardError(validationErrors, this, "", "Attached Process is unreachable", "Attached Process is unreachable");
         }

         // resolved
         if (rid != null)
         {
            Map<ID, TWTreeElement> processElements = (Map<ID, TWTreeElement>) getTreeElementLookup().lookup(new Pair(rid.getVersioningContext(), POType.BPD));
            TWTreeBPDElement callableElement = null;
            if (processElements != null)
            {
               callableElement = (TWTreeBPDElement) processElements.get(rid.getId());
            }
            // Only a process found in the lookup updates the mappings; a resolved id missing from
            // the lookup is reported with the same unreachable error.
            if (callableElement != null)
            {
               getCallableMapping().reflectCurrentState(callableElement);
            }
            else
            {
               // the attached process is not in the tree element lookup
               ValidationError.addStandardError(validationErrors, this, "", "Attached Process is unreachable", "Attached Process is unreachable");
            }
         }
      }
   }

   /**
    * Public entry points that hand a caller-supplied callable element straight to the adapter,
    * without the resolution and error reporting that the private overload performs.
    */
   public void reflectCurrentState(TWCallableElement<POType.BPD, POType.BpdParameter, POType.BpdParameter> callableElement)
   {
      getCallableMapping().reflectCurrentState(callableElement);
   }

   public void refreshMappings(TWCallableElement<POType.BPD, POType.BpdParameter, POType.BpdParameter> callableElement)
   {
      getCallableMapping().refreshMappings(callableElement);
   }

   public void setCallableRefByUser(Reference<POType.BPD> callableRef, TWCallableElement<POType.BPD, POType.BpdParameter, POType.BpdParameter> callableElement)
   {
      getCallableMapping().setCallableRefByUser(callableRef, callableElement);
   }

   public void refreshMappings()
   {
      getCallableMapping().refreshMappings();
   }

   /**
    * Bridges the generic callable-mapping base class to this activity: references go through the
    * outer getters and setters, and new and existing mappings live in the outer arrays.
    */
   private class SubBpdMappingAdapter extends TWCallableMappingAdapter<POType.BPD, POType.BpdParameter>
   {
      /**
       * Left empty; the mapping maps below are rebuilt from the arrays on each call instead of
       * being filled here.
       */
      public void populateParameterMappingsMaps()
      {
         //NOOP
      }

      public VersioningContext getVersioningContext()
      {
         return BPDSubBpdActivityImpl.this.getVersioningContext();
      }

      public Reference<POType.BPD> getCallableRef()
      {
         return BPDSubBpdActivityImpl.this.getCallableRef();
      }

      public void setCallableRef(Reference<POType.BPD> callableRef)
      {
         // Going through the outer setter keeps the change event raised by setAttachedBPD.
         BPDSubBpdActivityImpl.this.setCallableRef(callableRef);
      }

      public TWCallableInputParameterMapping<POType.BpdParameter> createInputParameterMapping(TWCallableInputParameter<POType.BpdParameter> parameter,
                                                                                             Reference<POType.TWClass> classRef)
      {
         // The mapping is appended to the array first, then filled from the parameter, then
         // wrapped with this activity as parent.
         BPDProcessParameterMapping parameterMapping = createParameterMapping(parameter);
         updateParameterMapping(parameterMapping, parameter);
         return BPDParameterMappingAdapter.createInputParameterMapping(parameterMapping, parameter, BPDSubBpdActivityImpl.this);
      }

      public TWCallableOutputParameterMapping<POType.BpdParameter> createOutputParameterMapping(TWCallableOutputParameter<POType.BpdParameter> parameter,
                                                                                              Reference<POType.TWClass> classRef)
      {
         BPDProcessParameterMapping parameterMapping = createParameterMapping();
         updateParameterMapping(parameterMapping, parameter);
         return BPDParameterMappingAdapter.createOutputParameterMapping(parameterMapping, parameter, BPDSubBpdActivityImpl.this);
      }

      public Map<ID<POType.BpdParameter>, ? extends TWCallableOutputParameterMapping<POType.BpdParameter>> getOutputMappingsMap()
      {
         // Keyed by parameter id; if two mappings share an id, the later one in the array replaces
         // the earlier one in the map, and no mappings give an empty map.
         Map<ID<POType.BpdParameter>, TWCallableOutputParameterMapping<POType.BpdParameter>> map = CollectionsFactory.newHashMap();
         if (getOutputProcessParameterMapping() != null)
         {
            for (BPDProcessParameterMapping parameterMapping : getOutputProcessParameterMapping())
            {
               map.put(parameterMapping.getParameterId(), BPDParameterMappingAdapter.adaptOutputParameterMapping(parameterMapping, BPDSubBpdActivityImpl.this));
            }
         }
         return map;
      }

      public Map<ID<POType.BpdParameter>, ? extends TWCallableInputParameterMapping<POType.BpdParameter>> getInputMappingsMap()
      {
         Map<ID<POType.BpdParameter>, TWCallableInputParameterMapping<POType.BpdParameter>> map = CollectionsFactory.newHashMap();
         if (getInputProcessParameterMapping() != null)
         {
            for (BPDProcessParameterMapping parameterMapping : getInputProcessParameterMapping())
            {
               map.put(parameterMapping.getParameterId(), BPDParameterMappingAdapter.adaptInputParameterMapping(parameterMapping, BPDSubBpdActivityImpl.this));
            }
         }
         return map;
      }
   }

   //////////////// END CallableRef dependent values //////////////////

   public boolean usesDynamicSubProcessExpression()
   {
      // True only for a non-null expression with non-whitespace content; for example null, "" and
      // "  " all give false.
      return getDynamicSubProcessExpression() != null && getDynamicSubProcessExpression().trim().length() > 0;
   }
}
