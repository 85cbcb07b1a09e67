/*
 * Models a process task that runs an attached external activity, and keeps that activity's input
 * and output parameter mappings as arrays held by the generated superclass. During import, overlay
 * and the visit methods rebuild those arrays from XML, and the transient lists collect mappings
 * while a visit is running. Callable-mapping operations from TWCallableMapping go to a lazily
 * created inner adapter. The adapter calls back into this object to read the reference, create
 * mappings and build parameter-keyed maps. Validation and dependency updates resolve the attached
 * activity through the versioning context before the adapter is asked to reconcile mappings.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDExternalActivityParameterMapping;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDExternalActivityParameterMappingImpl;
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
import com.alvilin.client.delegate.common.ExternalActivityElement;
import com.alvilin.client.delegate.common.TWCallableElement;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.ContextAndTypeTreeElementsLookup;
import com.alvilin.client.persistence.ExternalActivityFactory;
import com.alvilin.client.persistence.common.BrokenReferenceException;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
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
import com.alvilin.utility.ThunderdomeMarker;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;

public class BPDExternalTaskActivityImpl extends BPDExternalTaskActivityImplAG
   implements BPDExternalTaskActivity, DueDateInterface, PriorityInterface, BPDParameterMappingParent<POType.ExternalActivityParameter>,
              TWCallableMapping<POType.ExternalActivity, POType.ExternalActivityParameter, POType.ExternalActivityParameter>
{

   /**
    * Logger shared by every instance; here it is used only for the debug trace in prepareSave.
    */
   private static final Logger log = Logger.getLogger(BPDExternalTaskActivityImpl.class);

   public static final String ELEMENT_NAME = "ExternalTaskActivity";

   /**
    * Scratch list filled while input mappings are restored from XML; visitInputParameterMapping
    * clears it first and then copies it into the inherited array. Being transient, Java
    * serialization leaves it out.
    */
   private transient List<BPDExternalActivityParameterMappingImpl> inputParameterMappingList = CollectionsFactory.newArrayList();
   /**
    * Output counterpart of the input scratch list; visitOutputParameterMapping clears it, fills it
    * and copies it in the same way.
    */
   private transient List<BPDExternalActivityParameterMappingImpl> outputParameterMappingList = CollectionsFactory.newArrayList();
   /**
    * Adapter created on first use by getCallableMapping; it is an inner-class instance bound to
    * this object.
    */
   private transient ExternalTaskActivityMappingAdapter callableMapping;

   public BPDExternalTaskActivityImpl(BPDObjectIdImpl id, BPDActivityImpl activity)
   {
      super(id, activity);
   }

   @Override
   public boolean isExternalActivity()
   {
      return true;
   }

   @Override
   public Reference<POType.ExternalActivity> getAttachedActivityId()
   {
      return getAttachedExternalActivityId();
   }

   @Override
   public void setAttachedActivityId(Reference<POType.ExternalActivity> activityRef)
   {
      setAttachedExternalActivityId(activityRef);
   }

   /**
    * A shallow clone would share the inner adapter, which still points at the original outer
    * instance. Clearing it makes the clone build its own adapter bound to itself on first use.
    */
   @Override
   public Object clone() throws CloneNotSupportedException
   {
      BPDExternalTaskActivityImpl clone = (BPDExternalTaskActivityImpl) super.clone();
      clone.callableMapping = null;
      return clone;
   }

   public String getElementName()
   {
      return ELEMENT_NAME;
   }


   @Override public void prepareSave()
   {
      if (log.isDebugEnabled())
         log.debug("prepareSave()");
   }

   /**
    * Writes the inherited state first, then walks the child objects with an export visitor on the
    * same element. Any BpmnException from the walk is rethrown as an ExportImportException.
    */
   @Override public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException
   {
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

   /**
    * Restores inherited fields and child objects from the element, then handles attachedActivityId
    * separately. If the referenced external activity can be found in the import's versioning
    * context, the reference is set through the adapter's import path so mappings can be
    * reconciled. Otherwise only the raw reference is stored.
    */
   @Override public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
   {
      super.overlay(element, exportImportContext);
      BPDImportVisitor importVisitor = new BPDImportVisitor(element, exportImportContext);
      try
      {
         // Every exception from the child walk, checked or not, is wrapped as an
         // ExportImportException.
         visitChildren(element, importVisitor);
      }
      catch (Exception ex)
      {
         throw ExportImportException.asExportImportException(ex);
      }
      if (element.getChild("attachedActivityId") != null)
      {
         Reference<POType.ExternalActivity> extActRef = ExportImportUtil.getReference(POType.ExternalActivity, element.getChild("attachedActivityId"));
         ExternalActivityElement attachedExtAct = ExternalActivityFactory.findExternalActivityElement(exportImportContext.getVersioningContext(), extActRef);
         if (attachedExtAct != null)
         {
            getCallableMapping().setCallableRefByImport(extActRef, attachedExtAct, exportImportContext.getVersioningContext());
         }
         else
         {
            setAttachedActivityId(extActRef);
         }
      }
   }


   /**
    * Replaces the routing policy and fires a "routingPolicy" property change carrying the old and
    * new values, so listeners see the swap.
    */
   @Override
   public void setRoutingPolicy(TaskRoutingPolicy routingPolicy)
   {
      TaskRoutingPolicy oldValue = getRoutingPolicy();
      this.routingPolicy = routingPolicy;
      this.firePropertyChange("routingPolicy", oldValue, routingPolicy);
   }

   /**
    * Called while restoring from XML. It builds a policy whose id comes from the element's "id"
    * attribute, installs it directly without firing a property change, and returns it so the
    * visitor can fill it in.
    */
   @Override
   protected BPDVisitorHost createForRestoreRoutingPolicy(Element element) throws BpmnException
   {
      BPDObjectIdImpl id = new BPDObjectIdImpl(element.getAttributeValue("id"));
      TaskRoutingPolicyImpl routingPolicy = new TaskRoutingPolicyImpl(id, this.getActivity());
      this.routingPolicy = routingPolicy;
      return routingPolicy;
   }

   @Override
   public BpmnBusinessProcessDiagram getDiagram()
   {
      return getActivity().getDiagram();
   }

   /**
    * Always returns the fixed value 10 for this activity kind.
    */
   @Override
   public Integer getType()
   {
      return 10;
   }

   @Override public boolean isCleanExecutionContext()
   {
      return false;
   }

   /**
    * Unlike the getter, which reports false, this setter always throws IllegalStateException.
    */
   @Override public void setCleanExecutionContext(boolean cleanExecutionContext)
   {
      throw new IllegalStateException("Method not implemented");
   }

   @Override public boolean isNoTask()
   {
      return false;
   }

   /**
    * Always throws IllegalStateException, while isNoTask always reports false.
    */
   @Override public void setNoTask(boolean noTask)
   {
      throw new IllegalStateException("Method not implemented");
   }

   /**
    * Snapshot of the due-date settings. The field initializers call the outer getters when an
    * instance is created, so later changes to the activity do not show up in an existing instance.
    */
   public class DueDateData
   {
      public Integer dueDateType = getDueDateType();
      public String dueDateMinutes = getDueDateTime();
      public Integer dueDateResolution = getDueDateTimeResolution();
      public String dueDateTime = getDueDateTimeTOD();
      public String customDueDate = getDueDateCustom();
   }

   /**
    * Clears the scratch list before the inherited visit so mappings from an earlier restore do not
    * leak in. The list then collects whatever createForRestoreInputParameterMapping adds during
    * the visit, and is turned into the new input array in that order.
    */
   protected void visitInputParameterMapping(Element element, BPDVisitor visitor) throws BpmnException
   {
      inputParameterMappingList.clear();
      super.visitInputParameterMapping(element, visitor);
      BPDExternalActivityParameterMapping[] newInputParameterMapping = new BPDExternalActivityParameterMapping[inputParameterMappingList.size()];
      inputParameterMappingList.toArray(newInputParameterMapping);
      setInputParameterMapping(newInputParameterMapping);
   }

   /**
    * Creates a restored mapping owned by the enclosing activity and flags it as input. It is
    * appended to the scratch list that visitInputParameterMapping turns into the array, and
    * returned so the visitor can populate it.
    */
   @Override
   protected BPDVisitorHost createForRestoreInputParameterMapping(BPDObjectIdImpl id, Element e) throws BpmnException
   {
      BPDExternalActivityParameterMappingImpl parameterMapping = new BPDExternalActivityParameterMappingImpl(id, this.getActivity());
      parameterMapping.setInput(true);
      inputParameterMappingList.add(parameterMapping);
      return parameterMapping;
   }

   /**
    * Output counterpart of visitInputParameterMapping: clear the scratch list, run the inherited
    * visit, then install the collected mappings as the output array.
    */
   protected void visitOutputParameterMapping(Element element, BPDVisitor visitor) throws BpmnException
   {
      outputParameterMappingList.clear();
      super.visitOutputParameterMapping(element, visitor);
      BPDExternalActivityParameterMapping[] newOutputParameterMapping = new BPDExternalActivityParameterMapping[outputParameterMappingList.size()];
      outputParameterMappingList.toArray(newOutputParameterMapping);
      setOutputParameterMapping(newOutputParameterMapping);
   }

   /**
    * Same as the input restore factory, but the mapping is flagged as output and goes into the
    * output scratch list.
    */
   @Override
   protected BPDVisitorHost createForRestoreOutputParameterMapping(BPDObjectIdImpl id, Element e) throws BpmnException
   {
      BPDExternalActivityParameterMappingImpl parameterMapping = new BPDExternalActivityParameterMappingImpl(id, this.getActivity());
      parameterMapping.setInput(false);
      outputParameterMappingList.add(parameterMapping);
      return parameterMapping;
   }

   /**
    * Linear search by BPMN id that returns the first match, or null when no mapping has that id.
    */
   @Override
   protected BPDExternalActivityParameterMapping getInputParameterMapping(BpmnObjectId id)
   {
      for (BPDExternalActivityParameterMapping parameterMapping : inputParameterMapping)
      {
         if (parameterMapping.getBpmnId().equals(id))
            return parameterMapping;
      }
      return null;
   }

   /**
    * Same linear search over the output mappings; returns null if nothing matches.
    */
   @Override
   protected BPDExternalActivityParameterMapping getOutputParameterMapping(BpmnObjectId id)
   {
      for (BPDExternalActivityParameterMapping parameterMapping : outputParameterMapping)
      {
         if (parameterMapping.getBpmnId().equals(id))
            return parameterMapping;
      }
      return null;
   }

   /**
    * Removes only the first mapping whose BPMN id matches by building a shorter array around it;
    * with no match the array is left unchanged. For example, with four mappings and a match at
    * i=1, size drops to 3, element 0 is copied, then old[2..3] moves into new[1..2].
    */
   @Override
   protected void removeInputParameterMapping(BpmnObjectId id)
   {
      BPDExternalActivityParameterMapping[] oldMappings = inputParameterMapping;
      int i = 0;
      for (int size = oldMappings.length; i < size; i++)
      {
         if (!oldMappings[i].getBpmnId().equals(id))
            continue;

         BPDExternalActivityParameterMapping[] newMappings = (BPDExternalActivityParameterMapping[])
            Array.newInstance(BPDExternalActivityParameterMapping.class, --size);

         // Copies the part before the match; skipped when the match is the first element.
         if (i != 0)
            System.arraycopy(oldMappings, 0, newMappings, 0, i);
         // Copies the part after the match; skipped when the match was last, since i then equals
         // the reduced size (match at i=3 of 4 gives size 3).
         if (i != size)
            System.arraycopy(oldMappings, i + 1, newMappings, i, size - i);

         setInputParameterMapping(newMappings);
         return;
      }
   }

   /**
    * Output counterpart of removeInputParameterMapping, with the same first-match-only removal and
    * array splicing.
    */
   @Override
   protected void removeOutputParameterMapping(BpmnObjectId id)
   {
      BPDExternalActivityParameterMapping[] oldMappings = outputParameterMapping;
      int i = 0;
      for (int size = oldMappings.length; i < size; i++)
      {
         if (!oldMappings[i].getBpmnId().equals(id))
            continue;

         BPDExternalActivityParameterMapping[] newMappings = (BPDExternalActivityParameterMapping[])
            Array.newInstance(BPDExternalActivityParameterMapping.class, --size);

         if (i != 0)
            System.arraycopy(oldMappings, 0, newMappings, 0, i);
         if (i != size)
            System.arraycopy(oldMappings, i + 1, newMappings, i, size - i);

         setOutputParameterMapping(newMappings);
         return;
      }
   }

   /**
    * Deep-copies another activity's input and output mappings into this one, giving each copy a
    * fresh id. It works only on an activity that has no mappings yet; otherwise it throws
    * UnsupportedOperationException.
    */
   public void copyParameterMappings(BPDExternalTaskActivityImpl impl)
   {
      if (inputParameterMapping.length > 0 || outputParameterMapping.length > 0)
         throw new UnsupportedOperationException();
      List<BPDExternalActivityParameterMapping> mappingList = CollectionsFactory.newArrayList();
      for (BPDExternalActivityParameterMapping mapping : impl.getInputParameterMapping())
      {
         BPDExternalActivityParameterMapping parameterMapping = copyMapping(mapping);
         mappingList.add(parameterMapping);
      }
      setInputParameterMapping(mappingList.toArray(new BPDExternalActivityParameterMapping[mappingList.size()]));
      // The list is reused for the outputs, so it must be emptied or the output array would also
      // hold the input copies.
      mappingList.clear();
      for (BPDExternalActivityParameterMapping mapping : impl.getOutputParameterMapping())
      {
         BPDExternalActivityParameterMapping parameterMapping = copyMapping(mapping);
         mappingList.add(parameterMapping);
      }
      setOutputParameterMapping(mappingList.toArray(new BPDExternalActivityParameterMapping[mappingList.size()]));
   }

   /**
    * Builds a new mapping owned by this activity, with a new id from the diagram factory, and
    * copies every mapping attribute field by field.
    */
   private BPDExternalActivityParameterMapping copyMapping(BPDExternalActivityParameterMapping mapping)
   {
      BPDExternalActivityParameterMapping parameterMapping = new BPDExternalActivityParameterMappingImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
      parameterMapping.setUseDefault(mapping.isUseDefault());
      parameterMapping.setParameterId(mapping.getParameterId());
      parameterMapping.setArray(mapping.isArray());
      parameterMapping.setInput(mapping.isInput());
      parameterMapping.setName(mapping.getName());
      parameterMapping.setClassId(mapping.getClassId());
      parameterMapping.setValue(mapping.getValue());
      return parameterMapping;
   }

   /**
    * Called through the adapter to remove the mapping that the adapted input mapping wraps,
    * matched by its BPMN id.
    */
   public void removeBPDParameterMapping(BPDParameterMappingAdapter.Input<POType.ExternalActivityParameter> mapping)
   {
      removeInputParameterMapping(mapping.getBpmnId());
   }

   public void removeBPDParameterMapping(BPDParameterMappingAdapter.Output<POType.ExternalActivityParameter> mapping)
   {
      removeOutputParameterMapping(mapping.getBpmnId());
   }

   /**
    * Adds dependencies from the routing policy under the "routingPolicy/" location prefix, after
    * those found by the superclass.
    */
   @Override
   public void internalFindDependencies(ID sourceId, String location, List<PODependency> dependencies)
   {
      super.internalFindDependencies(sourceId, location, dependencies);
      if (getRoutingPolicy() != null)
      {
         ((TaskRoutingPolicyImpl) getRoutingPolicy()).internalFindDependencies(sourceId, location + "routingPolicy/", dependencies);
      }

   }

   /**
    * Pushes reference updates into the input mappings, the output mappings, the inherited fields
    * and the routing policy. The non-short-circuit |= makes every part update even after an
    * earlier one reports a change, and the result is true if any did.
    */
   @Override
   public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
   {
      BPDExternalActivityParameterMapping[] parameterMappings = getInputParameterMapping();
      boolean result = updateMappingExternalDependencies(dependencyUpdates, parameterMappings);
      parameterMappings = getOutputParameterMapping();
      result |= updateMappingExternalDependencies(dependencyUpdates, parameterMappings);
      result |= super.updateExternalDependencies(dependencyUpdates);
      if (getRoutingPolicy() != null)
         result |= ((TaskRoutingPolicyImpl) getRoutingPolicy()).updateExternalDependencies(dependencyUpdates);
      return result;
   }

   /**
    * Returns true in every branch. If the new id equals the current attached id, nothing changes.
    * Otherwise, with a versioning context and a resolvable activity, the reference goes through
    * the adapter's import path so mappings follow the new activity; in the other cases only the
    * reference is stored.
    */
   protected boolean updateDependencyAttachedExternalActivityId(Reference<POType.ExternalActivity> id)
   {
      if (id!= null && id.equals(getAttachedActivityId()))
      {
         return true;
      }
      Reference<POType.ExternalActivity> activityRef = POType.ExternalActivity.cast(id);
      if (activityRef != null && getVersioningContext() != null)
      {
         ExternalActivityElement activityElement = ExternalActivityFactory.findExternalActivityElement(getVersioningContext(), activityRef);
         if (activityElement != null)
            getCallableMapping().setCallableRefByImport(activityRef, activityElement, getVersioningContext());
         else
            setAttachedActivityId(activityRef);
      }
      else
         setAttachedActivityId(activityRef);
      return true;
   }

   /**
    * ORs the per-mapping results; a null array gives false.
    */
   private boolean updateMappingExternalDependencies(Map<Reference, Reference> dependencyUpdates, BPDExternalActivityParameterMapping[] parameterMappings)
   {
      boolean result = false;
      if (parameterMappings!= null)
      {
         for (BPDExternalActivityParameterMapping mapping : parameterMappings)
         {
            result|= mapping.updateExternalDependencies(dependencyUpdates);
         }
      }
      return result;
   }

   /**
    * Checks mappings only when an activity is attached. Current state is reflected first so the
    * adapter validates against the activity as it is now.
    */
   @Override
   public void validate(Collection<ValidationError> validationErrors)
   {
      super.validate(validationErrors);
      if (getAttachedActivityId() != null)
      {
         reflectCurrentState(validationErrors);
         getCallableMapping().validate(validationErrors);
      }
   }

   /**
    * Gets the shared lookup from the global registry on each call.
    */
   private ContextAndTypeTreeElementsLookup getTreeElementLookup()
   {
      return Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_AND_TYPE_TREE_ELEMENTS_LOOKUP);
   }

   /**
    * Lazily creates the adapter. Every TWCallableMapping method below calls this, so the adapter
    * always exists when needed, including on clones whose adapter was cleared.
    */
   private ExternalTaskActivityMappingAdapter getCallableMapping()
   {
      if (callableMapping == null)
      {
         callableMapping = new ExternalTaskActivityMappingAdapter();
      }
      return callableMapping;
   }

   /**
    * The callable reference is the attached external activity id; both names read and write the
    * same value.
    */
   public Reference<POType.ExternalActivity> getCallableRef()
   {
      return getAttachedActivityId();
   }

   public void setCallableRef(Reference<POType.ExternalActivity> callableRef)
   {
      setAttachedActivityId(callableRef);
   }

   public List<TWCallableInputParameterMapping<POType.ExternalActivityParameter>> getInputParameterMappings()
   {
      return getCallableMapping().getInputParameterMappings();
   }

   public void setInputParameterMappings(List<TWCallableInputParameterMapping<POType.ExternalActivityParameter>> inputMappings)
   {
      getCallableMapping().setInputParameterMappings(inputMappings);
   }

   public List<TWCallableOutputParameterMapping<POType.ExternalActivityParameter>> getOutputParameterMappings()
   {
      return getCallableMapping().getOutputParameterMappings();
   }

   public void setOutputParameterMappings(List<TWCallableOutputParameterMapping<POType.ExternalActivityParameter>> outputMappings)
   {
      getCallableMapping().setOutputParameterMappings(outputMappings);
   }

   public TWCallableInputParameterMapping<POType.ExternalActivityParameter> findInputParameterMapping(TWCallableInputParameter<POType.ExternalActivityParameter> inputParameter)
   {
      return getCallableMapping().findInputParameterMapping(inputParameter);
   }

   public TWCallableOutputParameterMapping<POType.ExternalActivityParameter> findOutputParameterMapping(TWCallableOutputParameter<POType.ExternalActivityParameter> outputParameter)
   {
      return getCallableMapping().findOutputParameterMapping(outputParameter);
   }

   public TWCallableInputParameterMapping<POType.ExternalActivityParameter> createInputParameterMapping(TWCallableInputParameter<POType.ExternalActivityParameter> inputParameter, Reference<POType.TWClass> classRef)
   {
      return getCallableMapping().createInputParameterMapping(inputParameter, classRef);
   }

   public TWCallableOutputParameterMapping<POType.ExternalActivityParameter> createOutputParameterMapping(TWCallableOutputParameter<POType.ExternalActivityParameter> ouputParameter, Reference<POType.TWClass> classRef)
   {
      return getCallableMapping().createOutputParameterMapping(ouputParameter, classRef);
   }

   /**
    * Runs only when a versioning context exists. If resolution fails with a
    * BrokenReferenceException, an "unreachable" error is added and rid stays null, so the lookup
    * is skipped. If the reference resolves but its element is missing from the tree lookup, the
    * same error is added; otherwise the adapter reconciles mappings with the element.
    */
   private void reflectCurrentState(Collection<ValidationError> validationErrors)
   {
      ThunderdomeMarker.todoNeedsIssue("we can't validate without a VC, do we need to fix it such that there's always a VC on the PO by the time we get here?");
      if (getVersioningContext() != null)
      {
         ResolvedID<POType.ExternalActivity> rid = null;
         try
         {
            rid = Reference.resolve(getVersioningContext(), getCallableRef());
         }
         catch (BrokenReferenceException e)
         {
            ValidationError.addStandardError(validationErrors, this, "", "Attached Process is unreachable",
                                             "Attached Process is unreachable");

         }

         if (rid != null)
         {
            // The lookup is keyed by the resolved versioning context paired with the
            // external-activity type, and returns elements by id.
            Map<ID, TWTreeElement> processElements = getTreeElementLookup().lookup(new Pair(rid.getVersioningContext(), POType.ExternalActivity));
            ExternalActivityElement callableElement = null;
            if (processElements != null)
            {
               callableElement = (ExternalActivityElement) processElements.get(rid.getId());
            }

            if (callableElement != null)
            {
               getCallableMapping().reflectCurrentState(callableElement);
            }
            else
            {
               ValidationError.addStandardError(validationErrors, this, "", "Attached Process is unreachable",
                                                "Attached Process is unreachable");
            }
         }
      }
   }

   /**
    * Creates an input mapping with a new id, fills it from the parameter and class reference, and
    * installs a new input array with it appended at the end. useDefault follows whether the
    * parameter has a default value.
    */
   private BPDExternalActivityParameterMapping createParameterMapping(TWCallableInputParameter<POType.ExternalActivityParameter> parameter, Reference<POType.TWClass> classRef)
   {
      BPDExternalActivityParameterMapping parameterMapping = new BPDExternalActivityParameterMappingImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
      parameterMapping.setUseDefault(parameter.isHasDefault());

      List<BPDExternalActivityParameterMapping> existing = CollectionsFactory.newArrayList(Arrays.asList(inputParameterMapping));
      existing.add(parameterMapping);

      updateParameterMapping(parameterMapping, parameter, classRef);

      parameterMapping.setUseDefault(parameter.isHasDefault());

      setInputParameterMapping(existing.toArray(new BPDExternalActivityParameterMapping[existing.size()]));

      return parameterMapping;
   }

   /**
    * Output counterpart: new id, attributes taken from the parameter, appended to the end of the
    * output array.
    */
   private BPDExternalActivityParameterMapping createParameterMapping(TWCallableOutputParameter<POType.ExternalActivityParameter> parameter, Reference<POType.TWClass> classRef)
   {
      BPDExternalActivityParameterMapping parameterMapping = new BPDExternalActivityParameterMappingImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);

      List<BPDExternalActivityParameterMapping> existing = CollectionsFactory.newArrayList(Arrays.asList(outputParameterMapping));
      existing.add(parameterMapping);

      updateParameterMapping(parameterMapping, parameter, classRef);

      setOutputParameterMapping(existing.toArray(new BPDExternalActivityParameterMapping[existing.size()]));
      return parameterMapping;
   }

   /**
    * The input flag comes from the parameter's runtime type, and the array flag from the
    * parameter's list flag.
    */
   private void updateParameterMapping(BPDExternalActivityParameterMapping parameterMapping, TWCallableParameter<POType.ExternalActivityParameter> parameter, Reference<POType.TWClass> classRef)
   {
      parameterMapping.setParameterId(parameter.getId());
      parameterMapping.setArray(parameter.isList());
      parameterMapping.setInput(parameter instanceof TWCallableInputParameter);
      parameterMapping.setName(parameter.getName());
      parameterMapping.setClassId(classRef);
   }

   public void reflectCurrentState(TWCallableElement<POType.ExternalActivity, POType.ExternalActivityParameter, POType.ExternalActivityParameter> callableElement)
   {
      getCallableMapping().reflectCurrentState(callableElement);
   }

   public void refreshMappings(TWCallableElement<POType.ExternalActivity, POType.ExternalActivityParameter, POType.ExternalActivityParameter> callableElement)
   {
      getCallableMapping().refreshMappings(callableElement);
   }

   public void setCallableRefByUser(Reference<POType.ExternalActivity> callableRef, TWCallableElement<POType.ExternalActivity, POType.ExternalActivityParameter, POType.ExternalActivityParameter> newElement)
   {
      getCallableMapping().setCallableRefByUser(callableRef, newElement);
   }

   public void refreshMappings()
   {
      getCallableMapping().refreshMappings();
   }

   /**
    * Links the generic mapping logic to this activity. Reference access and mapping creation go to
    * the outer object, and the mapping maps are rebuilt from the current arrays on every call.
    */
   private class ExternalTaskActivityMappingAdapter extends TWCallableMappingAdapter<POType.ExternalActivity, POType.ExternalActivityParameter>
   {

      /**
       * Left empty; the maps come from getInputMappingsMap and getOutputMappingsMap, which rebuild
       * them on every call.
       */
      public void populateParameterMappingsMaps()
      {
      }

      public VersioningContext getVersioningContext()
      {
         return BPDExternalTaskActivityImpl.this.getVersioningContext();
      }

      public Reference<POType.ExternalActivity> getCallableRef()
      {
         return BPDExternalTaskActivityImpl.this.getCallableRef();
      }

      public void setCallableRef(Reference<POType.ExternalActivity> callableRef)
      {
         BPDExternalTaskActivityImpl.this.setCallableRef(callableRef);
      }

      /**
       * Adds a real mapping to the outer input array first, then wraps it for the callable-mapping
       * API with the outer object as parent.
       */
      public TWCallableInputParameterMapping<POType.ExternalActivityParameter> createInputParameterMapping(TWCallableInputParameter<POType.ExternalActivityParameter> parameter, Reference<POType.TWClass> classRef)
      {
         BPDExternalActivityParameterMapping parameterMapping = BPDExternalTaskActivityImpl.this.createParameterMapping(parameter, classRef);
         return BPDParameterMappingAdapter.createInputParameterMapping(parameterMapping, parameter, BPDExternalTaskActivityImpl.this);
      }

      public TWCallableOutputParameterMapping<POType.ExternalActivityParameter> createOutputParameterMapping(TWCallableOutputParameter<POType.ExternalActivityParameter> parameter, Reference<POType.TWClass> classRef)
      {
         BPDExternalActivityParameterMapping parameterMapping = BPDExternalTaskActivityImpl.this.createParameterMapping(parameter, classRef);
         return BPDParameterMappingAdapter.createOutputParameterMapping(parameterMapping, parameter, BPDExternalTaskActivityImpl.this);
      }

      /**
       * Wraps each output mapping and keys it by parameter id. If two mappings share a parameter
       * id, the later one replaces the earlier in the map; a null array gives an empty map.
       */
      public Map<ID<POType.ExternalActivityParameter>, ? extends TWCallableOutputParameterMapping<POType.ExternalActivityParameter>> getOutputMappingsMap()
      {
         Map<ID<POType.ExternalActivityParameter>, TWCallableOutputParameterMapping<POType.ExternalActivityParameter>> map = CollectionsFactory.newHashMap();
         if (BPDExternalTaskActivityImpl.this.getOutputParameterMapping() != null)
         {
            for (BPDExternalActivityParameterMapping parameterMapping : BPDExternalTaskActivityImpl.this.getOutputParameterMapping())
            {
               map.put(parameterMapping.getParameterId(), BPDParameterMappingAdapter.adaptOutputParameterMapping(parameterMapping, BPDExternalTaskActivityImpl.this));
            }
         }
         return map;
      }

      /**
       * Same as the output map but over the input array, also keyed by parameter id, with a later
       * duplicate replacing an earlier one.
       */
      public Map<ID<POType.ExternalActivityParameter>, ? extends TWCallableInputParameterMapping<POType.ExternalActivityParameter>> getInputMappingsMap()
      {
         Map<ID<POType.ExternalActivityParameter>, TWCallableInputParameterMapping<POType.ExternalActivityParameter>> map = CollectionsFactory.newHashMap();
         if (BPDExternalTaskActivityImpl.this.getInputParameterMapping() != null)
         {
            for (BPDExternalActivityParameterMapping parameterMapping : BPDExternalTaskActivityImpl.this.getInputParameterMapping())
            {
               map.put(parameterMapping.getParameterId(), BPDParameterMappingAdapter.adaptInputParameterMapping(parameterMapping, BPDExternalTaskActivityImpl.this));
            }
         }
         return map;
      }
   }
}
