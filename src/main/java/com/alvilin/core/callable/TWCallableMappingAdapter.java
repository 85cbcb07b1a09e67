package com.alvilin.core.callable;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.PsRegistryConstants;
import com.alvilin.client.delegate.common.TWCallableElement;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.ContextAndTypeTreeElementsLookup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.TWModelObject;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The work behind TWCallableMapping, for a caller of a callable of type C whose input and output
 * parameters are both of type P. The caller keeps its mappings (as POs or as BPD mapping arrays);
 * a subclass gives access to them through getInputMappingsMap/getOutputMappingsMap (keyed by
 * parameter id) and creates new ones, and this class matches them against the parameters of the
 * callable. The lists kept here only remember the order of the mappings set last.
 */
public abstract class TWCallableMappingAdapter<C extends POType<C>, P extends POType<P>> implements Serializable
{
   private static final long serialVersionUID = 1L;

   /**
    * The callable as reflected or refreshed last; null until then.
    */
   protected transient TWCallableElement<C, P, P> callableElement;

   /**
    * The mappings as last set, kept only for their order; getInputParameterMappings returns the
    * owner's current mapping objects instead of these.
    */
   protected List<TWCallableInputParameterMapping<P>> inputParameterMappings = CollectionsFactory.newArrayList();

   protected List<TWCallableOutputParameterMapping<P>> outputParameterMappings = CollectionsFactory.newArrayList();

   /**
    * Rebuilds whatever index of the owner's mappings the subclass keeps.
    */
   public abstract void populateParameterMappingsMaps();

   public abstract VersioningContext getVersioningContext();

   public abstract Reference<C> getCallableRef();

   public abstract void setCallableRef(Reference<C> callableRef);

   public abstract TWCallableInputParameterMapping<P> createInputParameterMapping(TWCallableInputParameter<P> parameter, Reference<POType.TWClass> classRef);

   public abstract TWCallableOutputParameterMapping<P> createOutputParameterMapping(TWCallableOutputParameter<P> parameter, Reference<POType.TWClass> classRef);

   public abstract Map<ID<P>, ? extends TWCallableInputParameterMapping<P>> getInputMappingsMap();

   public abstract Map<ID<P>, ? extends TWCallableOutputParameterMapping<P>> getOutputMappingsMap();

   /**
    * The owner's input mappings, in the order set last; mappings added since come after.
    */
   public List<TWCallableInputParameterMapping<P>> getInputParameterMappings()
   {
      return ordered(inputParameterMappings, getInputMappingsMap());
   }

   /**
    * Stores a copy, so later changes to the caller's list do not change the order; null is stored
    * as an empty list.
    */
   public void setInputParameterMappings(List<TWCallableInputParameterMapping<P>> inputParameterMappings)
   {
      this.inputParameterMappings = inputParameterMappings == null
         ? CollectionsFactory.<TWCallableInputParameterMapping<P>>newArrayList()
         : CollectionsFactory.newArrayList(inputParameterMappings);
   }

   public List<TWCallableOutputParameterMapping<P>> getOutputParameterMappings()
   {
      return ordered(outputParameterMappings, getOutputMappingsMap());
   }

   public void setOutputParameterMappings(List<TWCallableOutputParameterMapping<P>> outputParameterMappings)
   {
      this.outputParameterMappings = outputParameterMappings == null
         ? CollectionsFactory.<TWCallableOutputParameterMapping<P>>newArrayList()
         : CollectionsFactory.newArrayList(outputParameterMappings);
   }

   /**
    * Merges the remembered order with the current map. A remembered mapping counts only if its
    * parameter id is still a key, and the map's object for that id is returned in its place. Ids
    * not remembered follow in the map's iteration order, which is unspecified for a hash map. For
    * example, order [b, a] and map {a, b, c} give [b, a, c].
    */
   private static <P extends POType<P>, M extends TWCallableParameterMapping<P>> List<M> ordered(List<M> order, Map<ID<P>, ? extends M> current)
   {
      List<M> result = CollectionsFactory.newArrayList();
      Set<ID<P>> seen = CollectionsFactory.newHashSet();
      for (M mapping : order)
      {
         ID<P> id = mapping.getParameterId();
         // seen.add runs only for ids still in the map, so a stale or repeated entry in the order
         // list adds nothing.
         if (current.containsKey(id) && seen.add(id))
         {
            result.add(current.get(id));
         }
      }
      for (Map.Entry<ID<P>, ? extends M> entry : current.entrySet())
      {
         if (seen.add(entry.getKey()))
         {
            result.add(entry.getValue());
         }
      }
      return result;
   }

   public TWCallableInputParameterMapping<P> findInputParameterMapping(TWCallableInputParameter<P> parameter)
   {
      return parameter == null ? null : getInputMappingsMap().get(parameter.getId());
   }

   public TWCallableOutputParameterMapping<P> findOutputParameterMapping(TWCallableOutputParameter<P> parameter)
   {
      return parameter == null ? null : getOutputMappingsMap().get(parameter.getId());
   }

   /**
    * Takes note of the callable as it is now; validate compares the mappings with it.
    */
   public void reflectCurrentState(TWCallableElement<C, P, P> callableElement)
   {
      this.callableElement = callableElement;
   }

   /**
    * Reports, against the callable reflected last, the mappings whose parameter is gone (errors)
    * and the input parameters without default that have no mapping (warnings).
    */
   public void validate(Collection<ValidationError> validationErrors)
   {
      // callableElement is transient. After deserialization nothing is reported until
      // reflectCurrentState or refreshMappings runs again.
      if (callableElement == null)
      {
         return;
      }
      Map<ID<P>, ? extends TWCallableInputParameterMapping<P>> inputs = getInputMappingsMap();
      Map<ID<P>, ? extends TWCallableOutputParameterMapping<P>> outputs = getOutputMappingsMap();
      Set<ID<P>> inputIds = CollectionsFactory.newHashSet();
      for (TWCallableInputParameter<P> parameter : callableElement.getInputParameters())
      {
         inputIds.add(parameter.getId());
         // Output parameters without a mapping are not reported; only inputs with no default are.
         if (!inputs.containsKey(parameter.getId()) && !parameter.isHasDefault())
         {
            ValidationError.addWarning(validationErrors, null, "inputParameterMappings", "Input parameter is not mapped",
                  "Input parameter " + parameter.getName() + " is not mapped");
         }
      }
      Set<ID<P>> outputIds = CollectionsFactory.newHashSet();
      for (TWCallableOutputParameter<P> parameter : callableElement.getOutputParameters())
      {
         outputIds.add(parameter.getId());
      }
      addStaleMappingErrors(validationErrors, inputs.values(), inputIds, "inputParameterMappings");
      addStaleMappingErrors(validationErrors, outputs.values(), outputIds, "outputParameterMappings");
   }

   private void addStaleMappingErrors(Collection<ValidationError> validationErrors, Collection<? extends TWCallableParameterMapping<P>> mappings,
         Set<ID<P>> parameterIds, String propertyName)
   {
      for (TWCallableParameterMapping<P> mapping : mappings)
      {
         if (!parameterIds.contains(mapping.getParameterId()))
         {
            // Only a mapping that is a model object can be given as the error's source.
            TWModelObject source = mapping instanceof TWModelObject ? (TWModelObject) mapping : null;
            ValidationError.addStandardError(validationErrors, source, propertyName, "Mapped parameter no longer exists",
                  "Mapped parameter " + mapping.getName() + " no longer exists");
         }
      }
   }

   public void refreshMappings(TWCallableElement<C, P, P> callableElement)
   {
      refreshMappings(callableElement, getVersioningContext(), getCallableRef());
   }

   /**
    * Matches every parameter of the callable to a mapping (by parameter id, else by name) and
    * updates the mapping from the parameter; parameters without a mapping get a new one; mappings
    * left over are removed. A null callable removes every mapping.
    *
    * @param context the versioning context the callable element was looked up in
    * @param callableRef the reference to the callable, from the owner; the parameters' types are
    *        made relative to the owner through it
    */
   public void refreshMappings(TWCallableElement<C, P, P> callableElement, VersioningContext context, Reference<C> callableRef)
   {
      // Set first, so validate compares against this element, even when it is null.
      this.callableElement = callableElement;

      // A null callable gives no parameters, so every existing mapping is removed below.
      List<TWCallableInputParameter<P>> inputParameters = callableElement != null
         ? CollectionsFactory.newArrayList(callableElement.getInputParameters())
         : Collections.<TWCallableInputParameter<P>>emptyList();
      // This is a working copy of the owner's map. Matched mappings are taken out of it, so one
      // mapping never serves two parameters, and whatever is left gets removed. Mappings created
      // in the loop are never in it.
      Map<ID<P>, TWCallableInputParameterMapping<P>> inputMappings = CollectionsFactory.<ID<P>, TWCallableInputParameterMapping<P>>newHashMap(getInputMappingsMap());
      List<TWCallableInputParameterMapping<P>> matchedInputs = CollectionsFactory.newArrayList(inputParameters.size());
      for (TWCallableInputParameter<P> parameter : inputParameters)
      {
         TWCallableInputParameterMapping<P> mapping = findParameterMapping(context, parameter, inputMappings.values());
         if (mapping != null)
         {
            // Removed under its old id before fixupMapping may change the id. In the other order
            // the entry would stay in the copy and the mapping would be removed below.
            inputMappings.remove(mapping.getParameterId());
            fixupMapping(parameter, mapping, callableRef);
            // A mapping cannot keep using a default the parameter no longer has.
            if (mapping.isUseDefault() && !parameter.isHasDefault())
            {
               mapping.setUseDefault(false);
            }
         }
         else
         {
            mapping = createInputParameterMapping(parameter, getClassRef(parameter, callableRef));
         }
         // matchedInputs follows the callable's parameter order, which becomes the remembered
         // order.
         matchedInputs.add(mapping);
      }
      // Left-over mappings belong to parameters the callable no longer has.
      for (TWCallableInputParameterMapping<P> mapping : inputMappings.values())
      {
         mapping.remove();
      }

      List<TWCallableOutputParameter<P>> outputParameters = callableElement != null
         ? CollectionsFactory.newArrayList(callableElement.getOutputParameters())
         : Collections.<TWCallableOutputParameter<P>>emptyList();
      Map<ID<P>, TWCallableOutputParameterMapping<P>> outputMappings = CollectionsFactory.<ID<P>, TWCallableOutputParameterMapping<P>>newHashMap(getOutputMappingsMap());
      List<TWCallableOutputParameterMapping<P>> matchedOutputs = CollectionsFactory.newArrayList(outputParameters.size());
      for (TWCallableOutputParameter<P> parameter : outputParameters)
      {
         // Same steps as for inputs, without the use-default check.
         TWCallableOutputParameterMapping<P> mapping = findParameterMapping(context, parameter, outputMappings.values());
         if (mapping != null)
         {
            outputMappings.remove(mapping.getParameterId());
            fixupMapping(parameter, mapping, callableRef);
         }
         else
         {
            mapping = createOutputParameterMapping(parameter, getClassRef(parameter, callableRef));
         }
         matchedOutputs.add(mapping);
      }
      for (TWCallableOutputParameterMapping<P> mapping : outputMappings.values())
      {
         mapping.remove();
      }

      // Set after the removals, so the remembered order holds only mappings that are still owned.
      setInputParameterMappings(matchedInputs);
      setOutputParameterMappings(matchedOutputs);
   }

   /**
    * Refreshes the mappings against the callable the current reference resolves to; does nothing
    * without a versioning context, without a reference, or when the callable cannot be found.
    */
   @SuppressWarnings("unchecked")
   public void refreshMappings()
   {
      Reference<C> callableRef = getCallableRef();
      if (getVersioningContext() == null || callableRef == null)
      {
         return;
      }
      ResolvedID<C> rid = Reference.resolveQuietly(getVersioningContext(), callableRef);
      // An unresolved reference leaves the mappings as they are.
      if (rid == null)
      {
         return;
      }
      // The lookup uses the versioning context and type of the resolved id, not the owner's
      // context.
      Map<ID, TWTreeElement> elements = getTreeElementLookup().lookup(new Pair<VersioningContext, C>(rid.getVersioningContext(), rid.getType()));
      TWTreeElement element = elements != null ? elements.get(rid.getId()) : null;
      // An element that is missing or not callable leaves the mappings unchanged.
      if (element instanceof TWCallableElement)
      {
         refreshMappings((TWCallableElement<C, P, P>) element);
      }
   }

   /**
    * The user chose a callable: when it differs from the current one, the mappings are refreshed
    * against the new element (if given) and the reference is set.
    */
   public void setCallableRefByUser(Reference<C> callableRef, TWCallableElement<C, P, P> newElement)
   {
      // A null reference always passes this check, so clearing the callable is never skipped as
      // unchanged.
      if (callableRef == null || !callableRef.equals(getCallableRef()))
      {
         if (newElement != null)
         {
            // The new reference is passed explicitly because getCallableRef still returns the old
            // one until setCallableRef below.
            refreshMappings(newElement, getVersioningContext(), callableRef);
            // Rebuilds the index after mappings were created and removed.
            populateParameterMappingsMaps();
         }
         // Without an element the reference still changes, but the mappings are left as they were.
         setCallableRef(callableRef);
      }
   }

   /**
    * An import set the callable: the imported mappings are matched against the element found in
    * the import's versioning context, then the reference is set.
    */
   public void setCallableRefByImport(Reference<C> callableRef, TWCallableElement<C, P, P> newElement, VersioningContext context)
   {
      // There is no equality check here: an import always rematches its mappings against the
      // element found in its own context.
      if (newElement != null)
      {
         refreshMappings(newElement, context, callableRef);
         populateParameterMappingsMaps();
      }
      setCallableRef(callableRef);
   }

   /**
    * The mapping of the parameter: the one with the parameter's id, else the one with the
    * parameter's name (ids differ when the callable was imported), else null.
    */
   protected <M extends TWCallableParameterMapping<P>> M findParameterMapping(VersioningContext context, TWCallableParameter<P> parameter, Collection<? extends M> mappings)
   {
      for (M mapping : mappings)
      {
         // A match by id wins over any match by name, even one earlier in the collection; a null
         // id or name never matches.
         if (parameter.getId() != null && parameter.getId().equals(mapping.getParameterId()))
         {
            return mapping;
         }
      }
      for (M mapping : mappings)
      {
         if (parameter.getName() != null && parameter.getName().equals(mapping.getName()))
         {
            return mapping;
         }
      }
      return null;
   }

   /**
    * Copies id, name, list flag and type of the parameter into the mapping.
    */
   protected void fixupMapping(TWCallableParameter<P> parameter, TWCallableParameterMapping<P> mapping, Reference<C> callableRef)
   {
      // Each property is set only when it differs. A null id, name or type on the parameter leaves
      // the mapping's value in place, while the list flag is always copied.
      if (parameter.getId() != null && !parameter.getId().equals(mapping.getParameterId()))
      {
         mapping.setParameterId(parameter.getId());
      }
      if (parameter.getName() != null && !parameter.getName().equals(mapping.getName()))
      {
         mapping.setName(parameter.getName());
      }
      if (parameter.isList() != mapping.isList())
      {
         mapping.setList(parameter.isList());
      }
      Reference<POType.TWClass> classRef = getClassRef(parameter, callableRef);
      if (classRef != null && !classRef.equals(mapping.getTWClassRef()))
      {
         mapping.setTWClassRef(classRef);
      }
   }

   /**
    * The type of the parameter as seen from the owner: the parameter's type is relative to the
    * callable's snapshot, which the owner reaches through the callable reference's dependency path.
    */
   protected Reference<POType.TWClass> getClassRef(TWCallableParameter<P> parameter, Reference<C> callableRef)
   {
      // Without a reference the parameter's type is used as it is.
      if (callableRef == null)
      {
         return parameter.getClassRef();
      }
      // The dependency path comes from the reference passed in, which in setCallableRefByUser is
      // the new one rather than the owner's current one.
      return Reference.prepend(callableRef.getDependencyPath(), parameter.getClassRef());
   }

   protected ContextAndTypeTreeElementsLookup getTreeElementLookup()
   {
      // Fetched from the registry on each call; nothing is cached.
      return Registry.getInstance().getObject(PsRegistryConstants.CONTEXT_AND_TYPE_TREE_ELEMENTS_LOOKUP);
   }
}
