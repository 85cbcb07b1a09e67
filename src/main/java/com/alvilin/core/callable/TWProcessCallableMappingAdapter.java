package com.alvilin.core.callable;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.ParameterMapping;
import com.alvilin.client.persistence.ParameterMappingParent;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.util.List;
import java.util.Map;

/**
 * The mapping adapter of the process items and definitions that call a process and keep their
 * mappings as ParameterMapping POs (sub-process, task sender, invoke UCA, UCA definition). Input
 * and output mappings are told apart by their input flag.
 */
public abstract class TWProcessCallableMappingAdapter extends TWCallableMappingAdapter<POType.TWProcess, POType.ProcessParameter>
{
   private static final long serialVersionUID = 1L;

   /**
    * The owner of the ParameterMapping POs; every read and every new mapping goes through it.
    */
   private final ParameterMappingParent parent;

   /**
    * Rebuilt by every get...MappingsMap call, so nothing needs restoring after deserialization.
    */
   private transient Map<ID<POType.ProcessParameter>, ParameterMapping> inputMappingsMap;
   private transient Map<ID<POType.ProcessParameter>, ParameterMapping> outputMappingsMap;

   protected TWProcessCallableMappingAdapter(ParameterMappingParent parent)
   {
      this.parent = parent;
   }

   protected ParameterMappingParent getParent()
   {
      return parent;
   }

   public Reference<POType.TWProcess> getCallableRef()
   {
      return parent.getProcessRef();
   }

   /**
    * Indexes the parent's current mappings by parameter id; with two mappings of one parameter the
    * later one is kept.
    */
   public void populateParameterMappingsMaps()
   {
      Map<ID<POType.ProcessParameter>, ParameterMapping> inputs = CollectionsFactory.newHashMap();
      Map<ID<POType.ProcessParameter>, ParameterMapping> outputs = CollectionsFactory.newHashMap();
      List<ParameterMapping> mappings = parent.getParameterMappings();
      // A parent with no mapping list gives two empty maps.
      if (mappings != null)
      {
         for (ParameterMapping mapping : mappings)
         {
            // Each mapping goes into exactly one of the two maps, by its input flag.
            if (mapping.getIsInput())
            {
               inputs.put(mapping.getParameterId(), mapping);
            }
            else
            {
               outputs.put(mapping.getParameterId(), mapping);
            }
         }
      }
      inputMappingsMap = inputs;
      outputMappingsMap = outputs;
   }

   /**
    * Built anew from the parent on every call, so mappings added or removed since are seen.
    */
   public Map<ID<POType.ProcessParameter>, ? extends TWCallableInputParameterMapping<POType.ProcessParameter>> getInputMappingsMap()
   {
      // Every call walks the parent's list and builds new maps. A map returned earlier is not
      // updated afterwards.
      populateParameterMappingsMaps();
      return inputMappingsMap;
   }

   public Map<ID<POType.ProcessParameter>, ? extends TWCallableOutputParameterMapping<POType.ProcessParameter>> getOutputMappingsMap()
   {
      populateParameterMappingsMaps();
      return outputMappingsMap;
   }

   public TWCallableInputParameterMapping<POType.ProcessParameter> createInputParameterMapping(TWCallableInputParameter<POType.ProcessParameter> parameter,
         Reference<POType.TWClass> classRef)
   {
      ParameterMapping mapping = createParameterMapping(parameter, classRef, true);
      // A new input mapping uses the parameter's default whenever it has one.
      mapping.setUseDefault(parameter.isHasDefault());
      return mapping;
   }

   public TWCallableOutputParameterMapping<POType.ProcessParameter> createOutputParameterMapping(TWCallableOutputParameter<POType.ProcessParameter> parameter,
         Reference<POType.TWClass> classRef)
   {
      return createParameterMapping(parameter, classRef, false);
   }

   private ParameterMapping createParameterMapping(TWCallableParameter<POType.ProcessParameter> parameter, Reference<POType.TWClass> classRef, boolean input)
   {
      // The parent adds the mapping itself, so the next map rebuild sees it.
      ParameterMapping mapping = parent.addParameterMapping();
      mapping.setIsInput(input);
      mapping.setParameterId(parameter.getId());
      mapping.setName(parameter.getName());
      mapping.setList(parameter.isList());
      mapping.setTWClassRef(classRef);
      return mapping;
   }
}
