/*
 * Models a task activity in a business process diagram that is linked to a called process and
 * holds arrays of input and output parameter mappings. Those arrays are filled in three ways: by
 * visitor callbacks during XML restore, by export/overlay of import-export elements, and by a
 * lazily created inner mapping adapter that presents them through the generic callable-mapping
 * API. The attached-process reference, the two mapping arrays and the routing policy are the state
 * every path reads and writes, and array changes go through the inherited setters rather than
 * in-place edits. Validation and dependency updates resolve the attached process through the
 * current versioning context and hand the result to the adapter.
 */
package com.alvilin.bpd.component.flowcomponent.activity.model.taskactivity;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.bpd.component.flowcomponent.activity.model.BPDActivityImpl;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDActivityParameterMapping;
import com.alvilin.bpd.component.flowcomponent.common.model.BPDActivityParameterMappingImpl;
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
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.TWTreeProcessElement;
import com.alvilin.client.persistence.ContextAndTypeTreeElementsLookup;
import com.alvilin.client.persistence.TWProcessFactory;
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
 * Exposes the same attached process and mapping arrays under several interfaces: getCallableRef
 * and setCallableRef simply forward to the attached activity id, and the TWCallableMapping methods
 * forward to the inner adapter.
 */
public class BPDTaskActivityImpl extends BPDTaskActivityImplAG implements BPDViewTaskActivity<POType.TWProcess, POType.ProcessParameter>, Serializable, Cloneable, DueDateInterface, PriorityInterface, TWCallableMapping<POType.TWProcess, POType.ProcessParameter, POType.ProcessParameter>, BPDParameterMappingParent<POType.ProcessParameter> {

   private static final Logger log = Logger.getLogger(BPDTaskActivityImpl.class);
   public static final String ELEMENT_NAME = "TaskActivity";
   public static final String TAG_BPD_ACTIVITY_REF = "bpdActivityRef";
   public static final String TAG_ROUTING_POLICY = "routingPolicy";
   public static final String TAG_BPD_PARAMETER_MAPPING = "bpdParameterMapping";
   /**
    * Scratch list that is non-null only while visitInputActivityParameterMapping runs;
    * createForRestoreInputActivityParameterMapping appends to it and would throw
    * NullPointerException if called outside that window.
    */
   private transient List<BPDActivityParameterMapping> inputActivityParameterMappingList;
   private transient List<BPDActivityParameterMapping> outputActivityParameterMappingList;
   /**
    * Transient and lazily built by getCallableMapping, so after deserialization or cloning it is
    * null and is recreated on first use.
    */
   private transient TaskActivityMappingAdapter callableMapping;

   public BPDTaskActivityImpl(BPDObjectIdImpl id, BPDActivityImpl bpdActivityImpl) {
      super(id, bpdActivityImpl);
   }

   /**
    * Delegates to the two-argument constructor and then stores the flag boxed, so the setter runs
    * only after the superclass constructor has finished; the setter may throw BpmnException.
    */
   public BPDTaskActivityImpl(BPDObjectIdImpl id, BPDActivityImpl bpdActivityImpl, boolean noTask) throws BpmnException {
      this(id, bpdActivityImpl);
      this.setNoTask(Boolean.valueOf(noTask));
   }

   /**
    * Reads the old value before assigning so listeners get the real previous reference; the new
    * value is read back through the getter.
    */
   public void setAttachedActivityId(Reference<POType.TWProcess> attachedActivityId) {
      Reference<POType.TWProcess> oldValue = this.getAttachedActivityId();
      this.attachedActivityId = attachedActivityId;
      this.firePropertyChange("attachedActivityId", oldValue, this.getAttachedActivityId());
   }

   public String getElementName() {
      return "TaskActivity";
   }

   /**
    * Restores the input mappings as a whole: the scratch list starts empty, collects each mapping
    * created during the superclass visit, is copied into a fresh array and installed through the
    * setter, then is dropped.
    */
   protected void visitInputActivityParameterMapping(Element element, BPDVisitor visitor) throws BpmnException {
      this.inputActivityParameterMappingList = new ArrayList();
      super.visitInputActivityParameterMapping(element, visitor);
      BPDActivityParameterMapping[] newInputActivityParameterMapping = new BPDActivityParameterMapping[this.inputActivityParameterMappingList.size()];
      this.inputActivityParameterMappingList.toArray(newInputActivityParameterMapping);
      this.setInputActivityParameterMapping(newInputActivityParameterMapping);
      // Nulling the list afterwards ensures any stray later restore call fails loudly rather than
      // adding to a stale list.
      this.inputActivityParameterMappingList = null;
   }

   /**
    * Restored mappings are bound to the owning activity from getActivity and marked as input;
    * returning the object lets the visitor fill it from the element.
    */
   protected BPDVisitorHost createForRestoreInputActivityParameterMapping(BPDObjectIdImpl id, Element element) throws BpmnException {
      BPDActivityParameterMappingImpl mapping = new BPDActivityParameterMappingImpl(id, this.getActivity());
      mapping.setInput(true);
      this.inputActivityParameterMappingList.add(mapping);
      return mapping;
   }

   /**
    * Linear search returning the first mapping whose BPMN id equals the given id, or null when
    * none matches or the array is empty.
    */
   protected BPDActivityParameterMapping getInputActivityParameterMapping(BpmnObjectId id) {
      BPDActivityParameterMapping[] mappings = this.inputActivityParameterMapping;
      int count = mappings.length;

      for(int index = 0; index < count; ++index) {
         BPDActivityParameterMapping anInputActivityParameterMapping = mappings[index];
         // Every element is cast to the concrete implementation, so an array holding another
         // implementation of the interface would raise ClassCastException here.
         BPDActivityParameterMappingImpl bpdActivityParameterMapping = (BPDActivityParameterMappingImpl)anInputActivityParameterMapping;
         if (bpdActivityParameterMapping.getBpmnId().equals(id)) {
            return bpdActivityParameterMapping;
         }
      }

      return null;
   }

   /**
    * Removes only the first mapping with a matching BPMN id by building a shorter array; with no
    * match, or an empty array, nothing is changed and the setter is not called.
    */
   protected void removeInputActivityParameterMapping(BpmnObjectId id) {
      BPDActivityParameterMapping[] newMappings = this.inputActivityParameterMapping;
      int size = newMappings.length;

      int i;
      for(i = 0; i < size; ++i) {
         if (newMappings[i].getBpmnId().equals(id)) {
            BPDActivityParameterMapping[] oldMappings = newMappings;
            // Example with size 4 and a match at index 1: element 0 is copied first, then elements
            // 2 and 3 go to indexes 1 and 2, since size - 1 - i is 2.
            newMappings = (BPDActivityParameterMapping[])Array.newInstance(BPDActivityParameterMapping.class, size - 1);
            if (i != 0) {
               System.arraycopy(oldMappings, 0, newMappings, 0, i);
            }

            // The two guards skip a zero-length copy when the match is the first or the last
            // element.
            if (i != size - 1) {
               System.arraycopy(oldMappings, i + 1, newMappings, i, size - 1 - i);
            }

            this.setInputActivityParameterMapping(newMappings);
            break;
         }
      }

   }

   /**
    * Output counterpart of the input restore: the same scratch-list, array-install and reset
    * sequence, applied to the output mapping array.
    */
   protected void visitOutputActivityParameterMapping(Element element, BPDVisitor visitor) throws BpmnException {
      this.outputActivityParameterMappingList = new ArrayList();
      super.visitOutputActivityParameterMapping(element, visitor);
      BPDActivityParameterMapping[] newOutputActivityParameterMapping = new BPDActivityParameterMapping[this.outputActivityParameterMappingList.size()];
      this.outputActivityParameterMappingList.toArray(newOutputActivityParameterMapping);
      this.setOutputActivityParameterMapping(newOutputActivityParameterMapping);
      this.outputActivityParameterMappingList = null;
   }

   /**
    * Same as the input factory but marks the mapping as output, so the flag reflects which restore
    * pass created it.
    */
   protected BPDVisitorHost createForRestoreOutputActivityParameterMapping(BPDObjectIdImpl id, Element element) throws BpmnException {
      BPDActivityParameterMappingImpl mapping = new BPDActivityParameterMappingImpl(id, this.getActivity());
      mapping.setInput(false);
      this.outputActivityParameterMappingList.add(mapping);
      return mapping;
   }

   /**
    * Linear search over the output array with the same first-match, cast and null-on-miss
    * behaviour as the input lookup.
    */
   protected BPDActivityParameterMapping getOutputActivityParameterMapping(BpmnObjectId id) {
      BPDActivityParameterMapping[] mappings = this.outputActivityParameterMapping;
      int count = mappings.length;

      for(int index = 0; index < count; ++index) {
         BPDActivityParameterMapping anOutputActivityParameterMapping = mappings[index];
         BPDActivityParameterMappingImpl bpdActivityParameterMapping = (BPDActivityParameterMappingImpl)anOutputActivityParameterMapping;
         if (bpdActivityParameterMapping.getBpmnId().equals(id)) {
            return bpdActivityParameterMapping;
         }
      }

      return null;
   }

   /**
    * Output counterpart of the input removal, with the same first-match, shorter-array and
    * no-op-on-miss behaviour.
    */
   protected void removeOutputActivityParameterMapping(BpmnObjectId id) {
      BPDActivityParameterMapping[] newMappings = this.outputActivityParameterMapping;
      int size = newMappings.length;

      int i;
      for(i = 0; i < size; ++i) {
         if (newMappings[i].getBpmnId().equals(id)) {
            BPDActivityParameterMapping[] oldMappings = newMappings;
            newMappings = (BPDActivityParameterMapping[])Array.newInstance(BPDActivityParameterMapping.class, size - 1);
            if (i != 0) {
               System.arraycopy(oldMappings, 0, newMappings, 0, i);
            }

            if (i != size - 1) {
               System.arraycopy(oldMappings, i + 1, newMappings, i, size - 1 - i);
            }

            this.setOutputActivityParameterMapping(newMappings);
            break;
         }
      }

   }

   /**
    * A null reference detaches the process and replaces both mapping arrays with empty ones; a
    * non-null reference only changes the attached id and keeps existing mappings.
    */
   public void setAttachedProcess(Reference<POType.TWProcess> processRef) {
      if (processRef == null) {
         this.setAttachedActivityId((Reference)null);
         this.setInputActivityParameterMapping(new BPDActivityParameterMapping[0]);
         this.setOutputActivityParameterMapping(new BPDActivityParameterMapping[0]);
      } else {
         this.setAttachedActivityId(processRef);
      }

   }

   /**
    * Creates an input mapping with a fresh diagram id, appends it to a copy of the current input
    * array and installs the longer array, so the new mapping always ends up last.
    */
   private BPDActivityParameterMapping createParameterMapping(TWCallableInputParameter<POType.ProcessParameter> parameter, Reference<POType.TWClass> classRef) {
      BPDActivityParameterMappingImpl parameterMapping = new BPDActivityParameterMappingImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
      parameterMapping.setUseDefault(Boolean.valueOf(parameter.isHasDefault()));
      // Works on a list copy so the installed array is only ever replaced, never resized in place.
      List<BPDActivityParameterMapping> existing = CollectionsFactory.newArrayList(Arrays.asList(this.inputActivityParameterMapping));
      existing.add(parameterMapping);
      this.updateParameterMapping(parameterMapping, parameter, classRef);
      parameterMapping.setUseDefault(Boolean.valueOf(parameter.isHasDefault()));
      // The array is installed after the mapping is fully populated, so it never holds a
      // half-initialized entry.
      this.setInputActivityParameterMapping(existing.toArray(new BPDActivityParameterMapping[existing.size()]));
      return parameterMapping;
   }

   /**
    * Output variant: same append-to-copy sequence on the output array, without any default-value
    * flag.
    */
   private BPDActivityParameterMapping createParameterMapping(TWCallableOutputParameter<POType.ProcessParameter> parameter, Reference<POType.TWClass> classRef) {
      BPDActivityParameterMapping parameterMapping = new BPDActivityParameterMappingImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
      List<BPDActivityParameterMapping> existing = CollectionsFactory.newArrayList(Arrays.asList(this.outputActivityParameterMapping));
      existing.add(parameterMapping);
      this.updateParameterMapping(parameterMapping, parameter, classRef);
      this.setOutputActivityParameterMapping(existing.toArray(new BPDActivityParameterMapping[existing.size()]));
      return parameterMapping;
   }

   /**
    * Copies id, list flag, name and class reference from the callable parameter; the input flag is
    * derived from whether the parameter is an input parameter, not from which array the mapping is
    * placed in.
    */
   private void updateParameterMapping(BPDActivityParameterMapping parameterMapping, TWCallableParameter<POType.ProcessParameter> parameter, Reference<POType.TWClass> classRef) {
      parameterMapping.setParameterId(parameter.getId());
      parameterMapping.setArray(parameter.isList());
      parameterMapping.setInput(parameter instanceof TWCallableInputParameter);
      parameterMapping.setName(parameter.getName());
      parameterMapping.setClassId(classRef);
   }

   public BPDActivityParameterMapping[] getInputParameterMapping() {
      return this.getInputActivityParameterMapping();
   }

   public BPDActivityParameterMapping getInputParameterMapping(int index) {
      return this.getInputActivityParameterMapping(index);
   }

   public BPDActivityParameterMapping[] getOutputParameterMapping() {
      return this.getOutputActivityParameterMapping();
   }

   public BPDActivityParameterMapping getOutputParameterMapping(int index) {
      return this.getOutputActivityParameterMapping(index);
   }

   /**
    * Writes only a debug log entry and changes no state.
    */
   public void prepareSave() {
      if (log.isDebugEnabled()) {
         log.debug("prepareSave()");
      }

   }

   /**
    * Writes superclass data first, then children through an export visitor, then the routing
    * policy; BpmnException from the visit is rethrown wrapped as ExportImportException.
    */
   public void export(Element element, ExportImportContext exportImportContext) throws ExportImportException {
      super.export(element, exportImportContext);
      BPDExportVisitor exportVisitor = new BPDExportVisitor(element, exportImportContext);

      try {
         this.visitChildren(exportVisitor);
      } catch (BpmnException e) {
         throw ExportImportException.asExportImportException(e);
      }

      Element routingPolicyElement;
      TaskRoutingPolicyImpl policy;
      // The routing policy element is written only when a policy exists, and it is attached to the
      // parent before the policy fills it in.
      if (this.getRoutingPolicy() != null) {
         routingPolicyElement = new Element("routingPolicy");
         policy = (TaskRoutingPolicyImpl)this.getRoutingPolicy();
         element.addContent(routingPolicyElement);
         policy.export(routingPolicyElement, exportImportContext);
      }

   }

   /**
    * Order matters: superclass overlay, then the routing policy, then child elements, and finally
    * the attached process reference, so mappings exist before the reference is set.
    */
   public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException {
      super.overlay(element, exportImportContext);
      Element routingPolicyElement;
      // createForRestoreRoutingPolicy assigns the field directly without a property-change event,
      // and the new policy then reads its content from the same element.
      if (element.getChild("routingPolicy") != null) {
         try {
            routingPolicyElement = element.getChild("routingPolicy");
            TaskRoutingPolicyImpl routingPolicy = (TaskRoutingPolicyImpl)this.createForRestoreRoutingPolicy(routingPolicyElement);
            routingPolicy.overlay(routingPolicyElement, exportImportContext);
         } catch (BpmnException e) {
            throw ExportImportException.asExportImportException(e);
         }
      }

      // Any exception from the child visit, checked or not, is wrapped as ExportImportException.
      BPDImportVisitor importVisitor = new BPDImportVisitor(element, exportImportContext);

      try {
         this.visitChildren(element, importVisitor);
      } catch (Exception ex) {
         throw ExportImportException.asExportImportException(ex);
      }

      // When the process can be found in the import's versioning context the reference is set
      // through the adapter's import path; otherwise the raw reference is stored so an unresolved
      // link is still kept.
      if (element.getChild("attachedActivityId") != null) {
         Reference<POType.TWProcess> attachedProcRef = ExportImportUtil.getReference(POType.TWProcess, element.getChild("attachedActivityId"));
         TWTreeProcessElement attachedProcess = TWProcessFactory.findProcessElement(exportImportContext.getVersioningContext(), attachedProcRef);
         if (attachedProcess != null) {
            this.getCallableMapping().setCallableRefByImport(attachedProcRef, attachedProcess, exportImportContext.getVersioningContext());
         } else {
            this.setAttachedActivityId(attachedProcRef);
         }
      }

   }

   public BpmnBusinessProcessDiagram getDiagram() {
      return this.getActivity().getDiagram();
   }

   /**
    * Returns the constant 1 whatever the activity's state.
    */
   public Integer getType() {
      return Integer.valueOf(1);
   }

   public Boolean getCleanExecContext() {
      return this.isCleanExecutionContext();
   }

   public void setCleanExecContext(Boolean close) throws BpmnException {
      this.setCleanExecutionContext(close);
   }

   /**
    * After the superclass clone each mapping in both arrays is pointed at the clone as its owning
    * activity.
    */
   public Object clone() throws CloneNotSupportedException {
      BPDTaskActivityImpl clone = (BPDTaskActivityImpl)super.clone();

      for(int i = 0; i < clone.inputActivityParameterMapping.length; ++i) {
         ((BPDActivityParameterMappingImpl)clone.inputActivityParameterMapping[i]).setActivity(clone);
      }

      for(int i = 0; i < clone.outputActivityParameterMapping.length; ++i) {
         ((BPDActivityParameterMappingImpl)clone.outputActivityParameterMapping[i]).setActivity(clone);
      }

      // The inner adapter is bound to the instance that created it, so a copied reference would
      // make the clone's adapter read and write the original's state; clearing it forces a new
      // adapter for the clone.
      clone.callableMapping = null;
      return clone;
   }

   /**
    * Always returns true. A reference equal to the current one is left alone; any other value is
    * cast to a process reference and applied.
    */
   protected boolean updateDependencyAttachedActivityId(Reference id) {
      if (id != null && id.equals(this.getAttachedActivityId())) {
         return true;
      } else {
         // If the cast yields null, the final else branch sets the attached id to null, detaching
         // the process.
         Reference<POType.TWProcess> activityRef = POType.TWProcess.cast(id);
         // Resolution needs both a reference and a versioning context; if the process element is
         // found the adapter's import path is used, otherwise only the reference is stored.
         if (activityRef != null && this.getVersioningContext() != null) {
            TWTreeProcessElement attachedProcess = TWProcessFactory.findProcessElement(this.getVersioningContext(), activityRef);
            if (attachedProcess != null) {
               this.getCallableMapping().setCallableRefByImport(activityRef, attachedProcess, this.getVersioningContext());
            } else {
               this.setAttachedActivityId(activityRef);
            }
         } else {
            this.setAttachedActivityId(activityRef);
         }

         return true;
      }
   }

   public boolean isExternalActivity() {
      return false;
   }

   /**
    * Unlike the restore path, this setter fires a routingPolicy property-change event with the old
    * and new values.
    */
   public void setRoutingPolicy(TaskRoutingPolicy routingPolicy) {
      TaskRoutingPolicy oldValue = this.getRoutingPolicy();
      this.routingPolicy = routingPolicy;
      this.firePropertyChange("routingPolicy", oldValue, routingPolicy);
   }

   /**
    * The policy id is taken from the element's id attribute, and the policy is owned by the
    * activity from getActivity.
    */
   protected BPDVisitorHost createForRestoreRoutingPolicy(Element element) throws BpmnException {
      BPDObjectIdImpl id = new BPDObjectIdImpl(element.getAttributeValue("id"));
      TaskRoutingPolicyImpl routingPolicy = new TaskRoutingPolicyImpl(id, this.getActivity());
      // The field is assigned directly so listeners are not notified during restore or overlay.
      this.routingPolicy = routingPolicy;
      return routingPolicy;
   }

   /**
    * Adds the routing policy's dependencies under the location with routingPolicy/ appended; for
    * example a location of a/ becomes a/routingPolicy/.
    */
   public void internalFindDependencies(ID sourceId, String location, List<PODependency> l) {
      super.internalFindDependencies(sourceId, location, l);
      if (this.getRoutingPolicy() != null) {
         ((TaskRoutingPolicyImpl)this.getRoutingPolicy()).internalFindDependencies(sourceId, location + "routingPolicy/", l);
      }

   }

   /**
    * Applies the updates to input mappings, output mappings, the superclass and the routing
    * policy, and reports true if any of them changed.
    */
   public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates) {
      BPDActivityParameterMapping[] parameterMappings = this.getInputActivityParameterMapping();
      boolean result = this.updateMappingExternalDependencies(dependencyUpdates, parameterMappings);
      parameterMappings = this.getOutputActivityParameterMapping();
      // The non-short-circuit or-assignment means every later part is still updated even after an
      // earlier one has returned true.
      result |= this.updateMappingExternalDependencies(dependencyUpdates, parameterMappings);
      result |= super.updateExternalDependencies(dependencyUpdates);
      if (this.getRoutingPolicy() != null) {
         result |= ((TaskRoutingPolicyImpl)this.getRoutingPolicy()).updateExternalDependencies(dependencyUpdates);
      }

      return result;
   }

   /**
    * Returns false for a null array or an empty array; otherwise each mapping is updated and the
    * results are or-ed together.
    */
   private boolean updateMappingExternalDependencies(Map<Reference, Reference> dependencyUpdates, BPDActivityParameterMapping[] parameterMappings) {
      boolean result = false;
      if (parameterMappings != null) {
         BPDActivityParameterMapping[] mappings = parameterMappings;
         int count = parameterMappings.length;

         for(int index = 0; index < count; ++index) {
            BPDActivityParameterMapping mapping = mappings[index];
            result |= mapping.updateExternalDependencies(dependencyUpdates);
         }
      }

      return result;
   }

   /**
    * Precondition: this activity must have no input or output mappings yet, otherwise
    * UnsupportedOperationException is thrown before anything changes.
    */
   public void copyParameterMappings(BPDTaskActivityImpl impl) {
      if (this.inputActivityParameterMapping.length > 0 || this.outputActivityParameterMapping.length > 0) {
         throw new UnsupportedOperationException();
      }
      List<BPDActivityParameterMapping> mappingList = CollectionsFactory.newArrayList();
      BPDActivityParameterMapping[] sourceMappings = impl.getInputActivityParameterMapping();
      int count = sourceMappings.length;

      for(int index = 0; index < count; ++index) {
         BPDActivityParameterMapping mapping = sourceMappings[index];
         
         // Each copy receives a new diagram id and this activity as owner, so copies never share
         // ids with the source mappings.
         BPDActivityParameterMapping parameterMapping = this.copyMapping(mapping);
         mappingList.add(parameterMapping);
      }

      this.setInputActivityParameterMapping(mappingList.toArray(new BPDActivityParameterMapping[mappingList.size()]));
      // The same list is reused for the outputs; clearing it is needed because the input array was
      // already built from its contents.
      mappingList.clear();
      sourceMappings = impl.getOutputActivityParameterMapping();
      count = sourceMappings.length;

      for(int index = 0; index < count; ++index) {
         BPDActivityParameterMapping mapping = sourceMappings[index];
         
         BPDActivityParameterMapping parameterMapping = this.copyMapping(mapping);
         mappingList.add(parameterMapping);
      }

      this.setOutputActivityParameterMapping(mappingList.toArray(new BPDActivityParameterMapping[mappingList.size()]));
   }

   /**
    * Copies every mapping field except the id and owner; the value is passed to the new mapping as
    * returned by the getter.
    */
   private BPDActivityParameterMapping copyMapping(BPDActivityParameterMapping mapping) {
      BPDActivityParameterMapping parameterMapping = new BPDActivityParameterMappingImpl(BPDBusinessProcessDiagramFactory.getInstance().getNextId(), this);
      parameterMapping.setUseDefault(Boolean.valueOf(mapping.isUseDefault()));
      parameterMapping.setParameterId(mapping.getParameterId());
      parameterMapping.setArray(mapping.isArray());
      parameterMapping.setInput(mapping.isInput());
      parameterMapping.setName(mapping.getName());
      parameterMapping.setClassId(mapping.getClassId());
      parameterMapping.setValue(mapping.getValue());
      return parameterMapping;
   }

   /**
    * Removes by the adapter's BPMN id; a mapping no longer in the array causes no change.
    */
   public void removeBPDParameterMapping(BPDParameterMappingAdapter.Input<POType.ProcessParameter> mapping) {
      this.removeInputActivityParameterMapping(mapping.getBpmnId());
   }

   public void removeBPDParameterMapping(BPDParameterMappingAdapter.Output<POType.ProcessParameter> mapping) {
      this.removeOutputActivityParameterMapping(mapping.getBpmnId());
   }

   public void setCallableRef(Reference<POType.TWProcess> callableRef) {
      this.setAttachedActivityId(callableRef);
   }

   /**
    * The callable checks run only when a process is attached; state is reflected into the adapter
    * before the adapter validates.
    */
   public void validate(Collection<ValidationError> validationErrors) {
      super.validate(validationErrors);
      if (this.getAttachedActivityId() != null) {
         this.reflectCurrentState(validationErrors);
         this.getCallableMapping().validate(validationErrors);
      }

   }

   /**
    * Fetched from the registry on each call rather than stored on the activity.
    */
   private ContextAndTypeTreeElementsLookup getTreeElementLookup() {
      return Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_AND_TYPE_TREE_ELEMENTS_LOOKUP);
   }

   /**
    * Creates the adapter on first use; because the field is transient and cleared by clone, every
    * access must go through this method.
    */
   private TaskActivityMappingAdapter getCallableMapping() {
      if (this.callableMapping == null) {
         this.callableMapping = new TaskActivityMappingAdapter();
      }

      return this.callableMapping;
   }

   public Reference<POType.TWProcess> getCallableRef() {
      return this.getAttachedActivityId();
   }

   public List<TWCallableInputParameterMapping<POType.ProcessParameter>> getInputParameterMappings() {
      return this.getCallableMapping().getInputParameterMappings();
   }

   public void setInputParameterMappings(List<TWCallableInputParameterMapping<POType.ProcessParameter>> inputParameterMappings) {
      this.getCallableMapping().setInputParameterMappings(inputParameterMappings);
   }

   public List<TWCallableOutputParameterMapping<POType.ProcessParameter>> getOutputParameterMappings() {
      return this.getCallableMapping().getOutputParameterMappings();
   }

   public void setOutputParameterMappings(List<TWCallableOutputParameterMapping<POType.ProcessParameter>> outputParameterMappings) {
      this.getCallableMapping().setOutputParameterMappings(outputParameterMappings);
   }

   public TWCallableInputParameterMapping<POType.ProcessParameter> findInputParameterMapping(TWCallableInputParameter<POType.ProcessParameter> parameter) {
      return this.getCallableMapping().findInputParameterMapping(parameter);
   }

   public TWCallableOutputParameterMapping<POType.ProcessParameter> findOutputParameterMapping(TWCallableOutputParameter<POType.ProcessParameter> parameter) {
      return this.getCallableMapping().findOutputParameterMapping(parameter);
   }

   public TWCallableInputParameterMapping<POType.ProcessParameter> createInputParameterMapping(TWCallableInputParameter<POType.ProcessParameter> parameter, Reference<POType.TWClass> classRef) {
      return this.getCallableMapping().createInputParameterMapping(parameter, classRef);
   }

   public TWCallableOutputParameterMapping<POType.ProcessParameter> createOutputParameterMapping(TWCallableOutputParameter<POType.ProcessParameter> parameter, Reference<POType.TWClass> classRef) {
      return this.getCallableMapping().createOutputParameterMapping(parameter, classRef);
   }

   /**
    * Without a versioning context nothing is checked or reported. A broken reference or a process
    * absent from the lookup adds the same unreachable error.
    */
   private void reflectCurrentState(Collection<ValidationError> validationErrors) {
      ThunderdomeMarker.todoNeedsIssue("we can't validate without a VC, do we need to fix it such that there's always a VC on the PO by the time we get here?");
      if (this.getVersioningContext() != null) {
         ResolvedID<POType.TWProcess> rid = null;

         try {
            rid = Reference.resolve(this.getVersioningContext(), this.getAttachedActivityId());
         } catch (BrokenReferenceException e) {
            ValidationError.addStandardError(validationErrors, this, "", "Attached Process is unreachable", "Attached Process is unreachable");
         }

         if (rid != null) {
            // The lookup is keyed by the pair of the resolved versioning context and the process
            // type, and returns elements indexed by id; a null map is treated like a missing
            // process.
            Map<ID, TWTreeElement> processElements = this.getTreeElementLookup().lookup(new Pair(rid.getVersioningContext(), POType.TWProcess));
            TWTreeProcessElement callableElement = null;
            if (processElements != null) {
               callableElement = (TWTreeProcessElement)processElements.get(rid.getId());
            }

            if (callableElement != null) {
               // Only a found process element is passed on for the adapter to reflect its current
               // state.
               this.getCallableMapping().reflectCurrentState(callableElement);
            } else {
               ValidationError.addStandardError(validationErrors, this, "", "Attached Process is unreachable", "Attached Process is unreachable");
            }
         }
      }

   }

   public void reflectCurrentState(TWCallableElement<POType.TWProcess, POType.ProcessParameter, POType.ProcessParameter> callableElement) {
      this.getCallableMapping().reflectCurrentState(callableElement);
   }

   public void refreshMappings(TWCallableElement<POType.TWProcess, POType.ProcessParameter, POType.ProcessParameter> callableElement) {
      this.getCallableMapping().refreshMappings(callableElement);
   }

   public void setCallableRefByUser(Reference<POType.TWProcess> callableRef, TWCallableElement<POType.TWProcess, POType.ProcessParameter, POType.ProcessParameter> newElement) {
      this.getCallableMapping().setCallableRefByUser(callableRef, newElement);
   }

   public void refreshMappings() {
      this.getCallableMapping().refreshMappings();
   }

   /**
    * Connects the generic callable-mapping logic to the enclosing activity: reference get/set and
    * the versioning context are read from the activity, and mappings are created in or read from
    * its arrays.
    */
   private class TaskActivityMappingAdapter extends TWCallableMappingAdapter<POType.TWProcess, POType.ProcessParameter> {
      private TaskActivityMappingAdapter() {
      }

      /**
       * Left empty because both mapping maps are rebuilt from the arrays on each call.
       */
      public void populateParameterMappingsMaps() {
      }

      public VersioningContext getVersioningContext() {
         return BPDTaskActivityImpl.this.getVersioningContext();
      }

      public Reference<POType.TWProcess> getCallableRef() {
         return BPDTaskActivityImpl.this.getCallableRef();
      }

      public void setCallableRef(Reference<POType.TWProcess> callableRef) {
         BPDTaskActivityImpl.this.setCallableRef(callableRef);
      }

      /**
       * The mapping is first appended to the activity's input array and then wrapped, so the
       * returned object refers to stored data.
       */
      public TWCallableInputParameterMapping<POType.ProcessParameter> createInputParameterMapping(TWCallableInputParameter<POType.ProcessParameter> parameter, Reference<POType.TWClass> classRef) {
         BPDActivityParameterMapping parameterMapping = BPDTaskActivityImpl.this.createParameterMapping(parameter, classRef);
         return BPDParameterMappingAdapter.createInputParameterMapping(parameterMapping, parameter, BPDTaskActivityImpl.this);
      }

      public TWCallableOutputParameterMapping<POType.ProcessParameter> createOutputParameterMapping(TWCallableOutputParameter<POType.ProcessParameter> parameter, Reference<POType.TWClass> classRef) {
         BPDActivityParameterMapping parameterMapping = BPDTaskActivityImpl.this.createParameterMapping(parameter, classRef);
         return BPDParameterMappingAdapter.createOutputParameterMapping(parameterMapping, parameter, BPDTaskActivityImpl.this);
      }

      /**
       * Builds a new map on each call keyed by parameter id; if two mappings share a parameter id,
       * the later one in the array replaces the earlier.
       */
      public Map<ID<POType.ProcessParameter>, ? extends TWCallableOutputParameterMapping<POType.ProcessParameter>> getOutputMappingsMap() {
         Map<ID<POType.ProcessParameter>, TWCallableOutputParameterMapping<POType.ProcessParameter>> map = CollectionsFactory.newHashMap();
         if (BPDTaskActivityImpl.this.getOutputActivityParameterMapping() != null) {
            BPDActivityParameterMapping[] mappings = BPDTaskActivityImpl.this.getOutputActivityParameterMapping();
            int count = mappings.length;

            for(int index = 0; index < count; ++index) {
               BPDActivityParameterMapping parameterMapping = mappings[index];
               // Each entry wraps the stored mapping together with the activity as parent, so
               // removal through the wrapper can reach back to the activity's arrays.
               map.put(parameterMapping.getParameterId(), BPDParameterMappingAdapter.adaptOutputParameterMapping(parameterMapping, BPDTaskActivityImpl.this));
            }
         }

         return map;
      }

      /**
       * Input counterpart: a fresh map keyed by parameter id, built from the input array with the
       * same later-entry-wins rule.
       */
      public Map<ID<POType.ProcessParameter>, ? extends TWCallableInputParameterMapping<POType.ProcessParameter>> getInputMappingsMap() {
         Map<ID<POType.ProcessParameter>, TWCallableInputParameterMapping<POType.ProcessParameter>> map = CollectionsFactory.newHashMap();
         if (BPDTaskActivityImpl.this.getInputActivityParameterMapping() != null) {
            BPDActivityParameterMapping[] mappings = BPDTaskActivityImpl.this.getInputActivityParameterMapping();
            int count = mappings.length;

            for(int index = 0; index < count; ++index) {
               BPDActivityParameterMapping parameterMapping = mappings[index];
               map.put(parameterMapping.getParameterId(), BPDParameterMappingAdapter.adaptInputParameterMapping(parameterMapping, BPDTaskActivityImpl.this));
            }
         }

         return map;
      }
   }

   /**
    * Snapshot of the activity's due-date settings taken at construction; later changes to the
    * activity are not reflected in an existing instance.
    */
   public class DueDateData {
      public Integer dueDateType;
      public String dueDateMinutes;
      public Integer dueDateResolution;
      public String dueDateTime;
      public String customDueDate;

      /**
       * dueDateMinutes is filled from getDueDateTime and dueDateTime from getDueDateTimeTOD, so
       * field and getter names do not pair up directly.
       */
      public DueDateData() {
         this.dueDateType = BPDTaskActivityImpl.this.getDueDateType();
         this.dueDateMinutes = BPDTaskActivityImpl.this.getDueDateTime();
         this.dueDateResolution = BPDTaskActivityImpl.this.getDueDateTimeResolution();
         this.dueDateTime = BPDTaskActivityImpl.this.getDueDateTimeTOD();
         this.customDueDate = BPDTaskActivityImpl.this.getDueDateCustom();
      }
   }
}
