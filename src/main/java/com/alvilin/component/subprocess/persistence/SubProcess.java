package com.alvilin.component.subprocess.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.delegate.common.TWCallableElement;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.TWTreeProcessElement;
import com.alvilin.client.persistence.ContextAndTypeTreeElementsLookup;
import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.ParameterMappingParent;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.TWProcessLink;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.BrokenReferenceException;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.common.EndState;
import com.alvilin.component.common.persistence.TWComponentPO;
import com.alvilin.component.subprocess.persistence.autogen.SubProcessAutoGen;
import com.alvilin.core.GUID;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.callable.TWCallableInputParameter;
import com.alvilin.core.callable.TWCallableInputParameterMapping;
import com.alvilin.core.callable.TWCallableMapping;
import com.alvilin.core.callable.TWCallableOutputParameter;
import com.alvilin.core.callable.TWCallableOutputParameterMapping;
import com.alvilin.core.callable.TWProcessCallableMappingAdapter;
import com.alvilin.core.script.js.ScriptCache;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;
import com.alvilin.utility.ThunderdomeMarker;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * This class represents a dependency on an <code>TWProcess</code> PO.
 *
 */
@SuppressWarnings({"SerializableHasSerializationMethods"})
public class SubProcess extends SubProcessAutoGen implements ParameterMappingParent, TWCallableMapping<POType.TWProcess, POType.ProcessParameter, POType.ProcessParameter>
{
   /**
    * A list of <code>EndState</code> objects representing a copy of the
    * end states from the <code>TWProcess</code> to which this component
    * points.  If the reference to the process is <code>null</code>, then
    * this list is empty.
    */
   private List<EndState> endStates;

   /**
    * A Map that maps process parameter ids to parameter mappings. This is lazily constructed.
    */
   private Map<ID<POType.ProcessParameter>, ParameterMapping> parameterMappingByProcessParameterId;

   /**
    * A cache of compiled javascript fragments. Transient because its lazily created on demand
    */
   private transient ScriptCache parameterMappingExpressionCache;

   /**
    * A Map that maps expression ids to their parsed version. This is lazily constructed.
    */
   private transient ScriptCache cachedScripts = new ScriptCache();

   // Created lazily by getCallableMapping and never serialized, so after deserialization it is
   // rebuilt on first use.
   private transient SubProcessMappingAdapter callableMapping;

   public static final String PROPERTY_END_STATES = "endStates";


   /**
    * Loads the end states associated with the process
    * referenced by this component.  If there is no valid
    * reference to a process, an empty list is assigned.
    */
   public void loadEndStatesFromServer()
   {
      // Starts empty so that a reference that does not resolve, or a process not found in the tree
      // lookup, leaves an empty list rather than null.
      List<EndState> newEndStates = CollectionsFactory.newArrayList();

      ThunderdomeMarker.todoNeedsIssue("add test for this");

      // Resolves quietly: a broken or missing reference yields null here instead of an exception.
      ResolvedID<POType.TWProcess> resolvedId = Reference.resolveQuietly(getVersioningContext(), getAttachedProcessRef());
      if (resolvedId == null)
      {
         // Assigns the empty list through setEndStates, so listeners and links are told as on
         // the normal path.
         setEndStates(newEndStates);
         return;
      }

      // When the referenced process is the one that contains this item, end states are taken from
      // its own exit point items, not from the tree lookup.
      if (getParent() != null && getParent().getProcessId() != null && getParent().getProcessId().equals(resolvedId.getId())
          && getParent().getVersioningContext().equals(resolvedId.getVersioningContext()))
      {
         // The parent item's parent is the process that contains this item, which in this branch
         // is also the attached process.
         TWProcess attachedProcess = getParent().getParent();
         for (TWProcessItem processItem : attachedProcess.getProcessItems())
         {
            // Each exit point item becomes one end state, keyed by that item's GUID and named
            // after the item.
            if ("ExitPoint".equals(processItem.getTWComponentName()))
            {
               newEndStates.add(new EndState(processItem.getGuid(), processItem.getName()));
            }
         }
      }
      else
      {
         // The lookup is keyed by versioning context and PO type and returns every tree element of
         // that type in that context, indexed by ID.
         Map<ID, TWTreeElement> processElements = (Map<ID, TWTreeElement>) getTreeElementLookup().lookup(new Pair<VersioningContext, POType>(resolvedId.getVersioningContext(), POType.TWProcess));
         TWTreeProcessElement attachedProcess = (TWTreeProcessElement) processElements.get(resolvedId.getId());
         if (attachedProcess != null)
         {
            newEndStates.addAll(attachedProcess.getEndStates());
         }
      }

      // Goes through setEndStates so that listeners and the outgoing links of the parent item are
      // told about the new list.
      setEndStates(newEndStates);
   }

   // Loads end states from an element the caller already holds, without resolving through the
   // registry; a null element gives an empty list.
   public void loadEndStatesFromProcess(TWTreeProcessElement attachedProcess)
   {
      List<EndState> newEndStates = CollectionsFactory.newArrayList();
      if (attachedProcess != null)
      {
         newEndStates.addAll(attachedProcess.getEndStates());
      }
      setEndStates(newEndStates);
   }

   /**
    * Sets the the list of <code>EndState</code> objects associated with
    * this component. This method will also inform the links going out of this
    * parent that their end states may have changed, so they need to figure
    * out what the new destination PO is for that link.
    *
    * @param endStates  The list of end states objects
    */
   public void setEndStates(List<EndState> endStates)
   {
      // The old list is kept only so it can be passed as the previous value of the property change
      // event.
      List<EndState> oldEndStates = this.endStates;
      this.endStates = endStates;
      // The event fires even when the new list is null, which setAttachedProcessRef relies on to
      // clear the cache.
      firePropertyChange(PROPERTY_END_STATES, oldEndStates, endStates);

      // tell links coming from me (my subprocess component, not me the subprocess) that
      // my end states have changed so they can figure out their new destination item
      if (getParent() != null)
      {
         // Links leave the parent item, not this component, so they are looked up on the process
         // that contains that item.
         TWProcess service = getParent().getParent();
         for (TWProcessLink link : service.getProcessLinksFrom(getParent()))
         {
            link.fromEndStateRefreshed();
         }
      }
   }

   /**
    * pieces together a list of end states by looking at the process that's being referenced
    */
   public List<EndState> getEndStates()
   {
      // With no reference this returns a new empty list each call and does not cache it in
      // endStates.
      if (attachedProcessRef == null)
      {
         return CollectionsFactory.newArrayList();
      }
      // A null endStates means not yet loaded or cleared by a reference change, so it is reloaded
      // on demand.
      if (endStates == null)
      {
         loadEndStatesFromServer();
      }

      // If the reference did not resolve, loadEndStatesFromServer has assigned an empty list.
      return endStates;
   }

   /**
    * Clone this PO to create a copy that is not within a session.
    * <p/>
    *
    * @return a POType.Component.TWComponent object that is not associated with any session.
    * @throws com.alvilin.core.AlraNoException
    *          on errors
    */
   @Override
   public TWComponentPO cloneTWComponentPO() throws AlraNoException
   {
      // Relies on clonePO below, which also copies the end states into the clone.
      return (TWComponentPO) clonePO();
   }

   public Reference<POType.TWProcess> getProcessRef()
   {
      return getAttachedProcessRef();
   }

   /**
    * Populates the parameter mappings Map.
    */
   public synchronized void populateParameterMappingsMap()
   {
      // Rebuilds the map from scratch; if two mappings share a parameter id, the one that comes
      // later in the list wins.
      parameterMappingByProcessParameterId = CollectionsFactory.newHashMap();
      for (ParameterMapping parameterMapping : getParameterMappings())
      {
         parameterMappingByProcessParameterId.put(parameterMapping.getParameterId(), parameterMapping);
      }
   }

   /**
    * Gets the parameter mapping for the specified process parameter id.
    *
    * @param processParameterId The id of the process parameter.
    * @return The parameter mapping that maps to the process parameter.
    */
   public synchronized ParameterMapping getParameterMappingByProcessParameterId(ID<POType.ProcessParameter> processParameterId)
   {
      // Built on first lookup only; later changes to the parameter mappings are not seen until
      // populateParameterMappingsMap is called again.
      if (parameterMappingByProcessParameterId == null)
      {
         populateParameterMappingsMap();
      }
      return parameterMappingByProcessParameterId.get(processParameterId);
   }

   public ScriptCache getParameterMappingExpressionCache()
   {
      if (parameterMappingExpressionCache == null)
      {
         // Created lazily because the field is transient; readObject also recreates it.
         parameterMappingExpressionCache = new ScriptCache();
      }
      return parameterMappingExpressionCache;
   }

   /**
    * Confirms that all of the fields required for saving are non-null.
    *
    * @return <code>true</code> iff all required fields are filled out.
    */
   public boolean requiredFieldsFilled()
   {
      // Only the process reference is required; parameter mappings may be empty.
      return getAttachedProcessRef() != null;
   }

   public ScriptCache getCachedScripts()
   {
      return cachedScripts;
   }

   // Clearing the field before reading the import forces the mappings to be rebuilt from the
   // imported element.
   @Override
   public void overlay(Element element, ExportImportContext exportImportContext) throws ExportImportException
   {
      //we want to recreate the parameter mappings.
      parameterMappings = null;

      // Any failure while replacing the guid or the mappings is rethrown as an
      // ExportImportException.
      try
      {
         // An element without a guid child gets a fresh GUID, so importing it twice yields two
         // distinct items.
         if (element.getChild("guid") == null)
         {
            setGuid(GUID.generateGUID());
         }
         else
         {
            setGuid(ExportImportUtil.getString(element, "guid"));
         }
         // Iterates over a copy because remove() detaches each mapping from the live list being
         // walked.
         for (ParameterMapping parameterMapping : CollectionsFactory.newArrayList(getParameterMappings()))
         {
            parameterMapping.remove();
         }
         // A new mapping is created for every parameterMapping child, in document order.
         for (Element currentElement : (List<Element>) element.getChildren("parameterMapping"))
         {
            ParameterMapping parameterMapping = addParameterMapping();
            parameterMapping.overlay(currentElement, exportImportContext);
         }
      }
      catch (Exception e)
      {
         throw ExportImportException.asExportImportException(e);
      }

      // A second pass over the same children, now against the full list of mappings just created.
      ParameterMapping.overlayParameterMappings(element.getChildren("parameterMapping"), getParameterMappings(), exportImportContext);

      // A missing attachedProcessRef child leaves the current reference unchanged.
      final Reference<POType.TWProcess> processRef = ExportImportUtil.getReference(POType.TWProcess, ExportImportUtil.getChildElement(element, "attachedProcessRef"));
      if (processRef != null)
      {
         // If the process is known in the import context, the callable mapping also rebuilds
         // parameter mappings and relinks end states.
         TWTreeProcessElement attachedProcess = TWProcessFactory.findProcessElement(exportImportContext.getVersioningContext(), processRef);
         if (attachedProcess != null)
         {
            getCallableMapping().setCallableRefByImport(processRef, attachedProcess, exportImportContext.getVersioningContext());
         }
         else
         {
            // Otherwise only the reference is stored, with no mapping refresh or end-state fix-up.
            setAttachedProcessRef(processRef);
         }
      }

   }

   /**
    * When the referenced process changes, the current end states are removed,
    * the links going out of the parent item are removed and the end states are reset.
    *
    * @param newValue The new value for the attachedProcessRef property.
    */
   @Override
   public void setAttachedProcessRef(Reference<POType.TWProcess> newValue)
   {
      // A null new value always goes through the reset, even when the current reference is already
      // null.
      if (newValue == null || !newValue.equals(getAttachedProcessRef()))
      {
         List<EndState> endStates = getEndStates();
         // The end states are read before the reference changes, so they still describe the old
         // process.
         if (endStates != null && endStates.size() > 0)
         {
            for (EndState es : endStates)
            {
               // Each old end state is removed individually before the cached list is cleared.
               removeEndState(es);
            }
         }

         // remove the links going out of my parent item
         if (getParent() != null)
         {
            // Every link from the parent item is removed, because it pointed from an end state of
            // the old process.
            TWProcess service = getParent().getParent();
            for (TWProcessLink link : service.getProcessLinksFrom(getParent()))
            {
               link.remove();
            }
         }
         // Clearing the cache makes getEndStates load the end states of the new process on its
         // next call.
         setEndStates(null);
      }
      // Called on every path, including when the reference is unchanged.
      super.setAttachedProcessRef(newValue);
   }

   // The clone shares the same end state list object as this PO, not a copy of it.
   @Override
   public AbstractPO clonePO() throws AlraNoException
   {
      SubProcess clone = (SubProcess) super.clonePO();
      clone.setEndStates(getEndStates());
      return clone;
   }

   // Returns true only when the reference differs from the current one and has been replaced.
   @Override
   protected boolean updateDependencyAttachedProcessRef(Map<Reference, Reference> dependencyUpdates, Reference ref)
   {
      // A null ref always counts as a change, as in setAttachedProcessRef.
      if (ref == null || !ref.equals(getAttachedProcessRef()))
      {
         Reference<POType.TWProcess> processRef = POType.TWProcess.cast(ref);
         // Without a versioning context the process cannot be looked up, so only the reference is
         // set.
         if (getVersioningContext() == null || processRef == null)
         {
            // Calls the superclass setter directly, skipping the end-state and link reset done by
            // this class's setter.
            super.setAttachedProcessRef(processRef);
         }
         else
         {
            // When the process element is found, the change goes through the import path, which
            // also refreshes mappings and relinks end states.
            TWTreeProcessElement attachedProcess = TWProcessFactory.findProcessElement(getVersioningContext(), processRef);
            if (attachedProcess != null)
            {
               getCallableMapping().setCallableRefByImport(processRef, attachedProcess, getVersioningContext());
            }
            else
            {
               super.setAttachedProcessRef(processRef);
            }
         }
         return true;
      }
      return false;

   }

   // Marks parameter mappings owned by this class as belonging to a subprocess.
   public BigDecimal getParentType()
   {
      return ParameterMapping.TYPE_SUBPROCESS;
   }

   private ContextAndTypeTreeElementsLookup getTreeElementLookup()
   {
      return Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_AND_TYPE_TREE_ELEMENTS_LOOKUP);
   }

   // Both script caches are transient, so they are recreated after deserialization instead of
   // being left null.
   private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
   {
      // default deserialization
      ois.defaultReadObject();
      cachedScripts = new ScriptCache();
      parameterMappingExpressionCache = new ScriptCache();
   }

   // Callable mapping checks run only when a process is attached; with no reference only the
   // superclass checks apply.
   public void validate(Collection<ValidationError> validationErrors)
   {
      super.validate(validationErrors);
      if (getAttachedProcessRef() != null)
      {
         reflectCurrentState(validationErrors);
         getCallableMapping().validate(validationErrors);
      }
   }

   // New mappings are outputs by default; only input mappings set the input flag.
   public TWCallableInputParameterMapping<POType.ProcessParameter> addInputParameterMapping()
   {
      ParameterMapping parameterMapping = addParameterMapping();
      parameterMapping.setIsInput(true);
      return parameterMapping;
   }

   public TWCallableOutputParameterMapping<POType.ProcessParameter> addOutputParameterMapping()
   {
      return addParameterMapping();
   }

   public Reference<POType.TWProcess> getCallableRef()
   {
      return getAttachedProcessRef();
   }

   public void setCallableRef(Reference<POType.TWProcess> callableRef)
   {
      setAttachedProcessRef(callableRef);
   }

   public List<TWCallableInputParameterMapping<POType.ProcessParameter>> getInputParameterMappings()
   {
      return getCallableMapping().getInputParameterMappings();
   }

   public void setInputParameterMappings(List<TWCallableInputParameterMapping<POType.ProcessParameter>> inputParameterMappings)
   {
      getCallableMapping().setInputParameterMappings(inputParameterMappings);
   }

   public List<TWCallableOutputParameterMapping<POType.ProcessParameter>> getOutputParameterMappings()
   {
      return getCallableMapping().getOutputParameterMappings();
   }

   public void setOutputParameterMappings(List<TWCallableOutputParameterMapping<POType.ProcessParameter>> outputParameterMappings)
   {
      getCallableMapping().setOutputParameterMappings(outputParameterMappings);
   }

   public TWCallableInputParameterMapping<POType.ProcessParameter> findInputParameterMapping(TWCallableInputParameter<POType.ProcessParameter> parameter)
   {
      return getCallableMapping().findInputParameterMapping(parameter);
   }

   public TWCallableOutputParameterMapping<POType.ProcessParameter> findOutputParameterMapping(TWCallableOutputParameter<POType.ProcessParameter> parameter)
   {
      return getCallableMapping().findOutputParameterMapping(parameter);
   }

   public TWCallableInputParameterMapping<POType.ProcessParameter> createInputParameterMapping(TWCallableInputParameter<POType.ProcessParameter> parameter, Reference<POType.TWClass> classRef)
   {
      return getCallableMapping().createInputParameterMapping(parameter, classRef);
   }

   public TWCallableOutputParameterMapping<POType.ProcessParameter> createOutputParameterMapping(TWCallableOutputParameter<POType.ProcessParameter> parameter, Reference<POType.TWClass> classRef)
   {
      return getCallableMapping().createOutputParameterMapping(parameter, classRef);
   }

   // Does nothing without a versioning context; an unresolvable or unlisted process adds one
   // unreachable-process error.
   private void reflectCurrentState(Collection<ValidationError> validationErrors)
   {
      if (getVersioningContext() != null)
      {
         ResolvedID<POType.TWProcess> rid = null;
         try
         {
            rid = Reference.resolve(getVersioningContext(), getAttachedProcessRef());
         }
         catch (BrokenReferenceException e)
         {
            // After a broken reference rid stays null, so the lookup below is skipped and only
            // this error is added.
            ValidationError.addStandardError(validationErrors, this, "", "Attached Process is unreachable", "Attached Process is unreachable");
         }

         if (rid != null)
         {
            Map<ID, TWTreeElement> processElements = (Map<ID, TWTreeElement>) getTreeElementLookup().lookup(new Pair<VersioningContext, POType>(rid.getVersioningContext(), POType.TWProcess));
            TWTreeProcessElement callableElement = (TWTreeProcessElement) processElements.get(rid.getId());
            if (callableElement != null)
            {
               getCallableMapping().reflectCurrentState(callableElement);
            }
            else
            {
               ValidationError.addStandardError(validationErrors, this, "", "Attached Process is unreachable", "Attached Process is unreachable");
            }
         }
      }
   }

   public void reflectCurrentState(TWCallableElement<POType.TWProcess, POType.ProcessParameter, POType.ProcessParameter> callableElement)
   {
      getCallableMapping().reflectCurrentState(callableElement);
   }

   public void refreshMappings(TWCallableElement<POType.TWProcess, POType.ProcessParameter, POType.ProcessParameter> callableElement)
   {
      getCallableMapping().refreshMappings(callableElement);
   }

   public void setCallableRefByUser(Reference<POType.TWProcess> callableRef, TWCallableElement<POType.TWProcess, POType.ProcessParameter, POType.ProcessParameter> newElement)
   {
      getCallableMapping().setCallableRefByUser(callableRef, newElement);
   }

   public void refreshMappings()
   {
      getCallableMapping().refreshMappings();
      populateParameterMappingsMap();
   }

   // Created lazily so that it is rebuilt after deserialization, since the field is transient.
   private SubProcessMappingAdapter getCallableMapping()
   {
      if (callableMapping == null)
      {
         callableMapping = new SubProcessMappingAdapter();
      }
      return callableMapping;
   }

   private class SubProcessMappingAdapter extends TWProcessCallableMappingAdapter
   {
      public SubProcessMappingAdapter()
      {
         super(SubProcess.this);
      }

      public void setCallableRef(Reference<POType.TWProcess> callableRef)
      {
         SubProcess.this.setCallableRef(callableRef);
      }

      @Override
      public void setCallableRefByUser(Reference<POType.TWProcess> processRef, TWCallableElement<POType.TWProcess, POType.ProcessParameter, POType.ProcessParameter> newElement)
      {
         // Works only when this component has a parent item; getParent() is dereferenced without a
         // null check.
         if (processRef == null || !processRef.equals(SubProcess.this.getAttachedProcessRef()))
         {
            TWProcess parentProcess = SubProcess.this.getParent().getParent();

            // Links and end states are captured before the reference changes, because
            // setAttachedProcessRef removes those links and clears the end states.
            Map<String, TWProcessLink> oldLinks = buildOldLinksMap(parentProcess);

            Map<String, EndState> oldEndStates = buildOldEndStatesMap();

            if (newElement != null)
            {
               // Mappings are refreshed only when an element is given; a null element just changes
               // the reference.
               refreshMappings(newElement);
               populateParameterMappingsMaps();
            }
            SubProcess.this.setAttachedProcessRef(processRef);

            // Unlike the import path, end states here are loaded lazily from the server when
            // fixUpEndStates calls getEndStates.
            fixUpEndStates(parentProcess, oldLinks, oldEndStates);
         }
      }

      @Override
      public void setCallableRefByImport(Reference<POType.TWProcess> processRef, TWCallableElement<POType.TWProcess, POType.ProcessParameter, POType.ProcessParameter> newElement, VersioningContext context)
      {
         if (processRef == null || !processRef.equals(SubProcess.this.getAttachedProcessRef()))
         {
            TWProcess parentProcess = SubProcess.this.getParent().getParent();

            Map<String, TWProcessLink> oldLinks = buildOldLinksMap(parentProcess);

            Map<String, EndState> oldEndStates = buildOldEndStatesMap();

            if (newElement != null)
            {
               refreshMappings(newElement, context, processRef);
               populateParameterMappingsMaps();
            }
            SubProcess.this.setAttachedProcessRef(processRef);
            // Loads end states from the supplied element directly, so fixUpEndStates sees the new
            // process's end states without a server lookup.
            SubProcess.this.loadEndStatesFromProcess((TWTreeProcessElement) newElement);

            fixUpEndStates(parentProcess, oldLinks, oldEndStates);
         }
      }

      /**
       * Keys old end states by display name; if two share a name, only one of them is kept.
       */
      private Map<String, EndState> buildOldEndStatesMap()
      {
         return CollectionsFactory.buildMap(SubProcess.this.getEndStates(), new UnaryFunction<EndState, String, AlraNoRuntimeException>()
         {
            public String execute(EndState o) throws AlraNoRuntimeException
            {
               return o.getDisplayName();
            }
         });
      }

      /**
       * this map will contain all links going out of my (SubProcess.this)'s parent
       */
      private Map<String, TWProcessLink> buildOldLinksMap(TWProcess parentProcess)
      {
         // Keys the parent item's outgoing links by the id of the end state they leave from, which
         // fixUpEndStates matches against old end state ids.
         return CollectionsFactory.buildMap(parentProcess.getProcessLinksFrom(SubProcess.this.getParent()), new UnaryFunction<TWProcessLink, String, AlraNoRuntimeException>()
         {
            public String execute(TWProcessLink o) throws AlraNoRuntimeException
            {
               return o.getEndStateId();
            }
         });
      }

      /**
       * When the endstates to be used change for a SubProcess item we need to transfer
       * the link "destination" to the same endstate item.
       *
       * @param oldLinks used as a memo to prevent changing destination of links multiple times
       */
      private void fixUpEndStates(TWProcess parentProcess, Map<String, TWProcessLink> oldLinks, Map<String, EndState> oldEndStates)
      {
         // Runs after the reference has changed, so this is the new process's list of end states.
         List<EndState> endStates = SubProcess.this.getEndStates();
         for (EndState es : endStates)
         {
            // first look for existing link from that endstate
            TWProcessLink link = parentProcess.findLinkFromEndState(es);
            // Only checks for a leftover link from this same item; links from other subprocess
            // items are allowed.
            if (link != null && link.getFromItem().getTWComponentPO() instanceof SubProcess)
            {
               SubProcess fromSub = (SubProcess) link.getFromItem().getTWComponentPO();
               if (fromSub.getId().equals(SubProcess.this.getId()))
               {
                  // shouldn't get here because the links from this item were removed
                  // when the attached process ref was changed
                  throw new IllegalStateException("Unexpected link " + link + " found for end state " + es);
               }
            }

            // look for an old link rooted at the same-named EndState
            // that can now be moved to this new endstate
            EndState oldEndState = oldEndStates.get(es.getDisplayName());
            // Matching is by display name, so for example an old end state "Done" hands its link
            // over to a new end state also named "Done".
            if (oldEndState != null)
            {
               link = oldLinks.get(oldEndState.getId());
               if (link != null)
               {
                  // The link is moved to the new end state id and added back to the process.
                  link.setEndStateId(es.getId());
                  parentProcess.addProcessLink(link);
                  // Removing the entry keeps the link from being re-added a second time in the
                  // loop below.
                  oldLinks.remove(oldEndState.getId());
               }
            }
         }

         // re-add the remaining orphaned links
         for (TWProcessLink processLink : oldLinks.values())
         {
            // Links with no same-named new end state are added back with their old end state id
            // unchanged.
            parentProcess.addProcessLink(processLink);
         }
      }

      public VersioningContext getVersioningContext()
      {
         return SubProcess.this.getVersioningContext();
      }
   }
}
