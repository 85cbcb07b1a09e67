package com.alvilin.core.callable;

import com.alvilin.client.delegate.common.TWCallableElement;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.util.List;

/**
 * An object that calls a callable of type C (a process, a BPD, an external activity) and maps its
 * own data onto the callable's input parameters (type I) and output parameters (type O). The
 * implementations hand the work to a TWCallableMappingAdapter.
 */
public interface TWCallableMapping<C extends POType<C>, I extends POType<I>, O extends POType<O>>
{
   /**
    * The callable is held by reference; refreshMappings() with no argument resolves it to find the
    * parameters.
    */
   public Reference<C> getCallableRef();

   public void setCallableRef(Reference<C> callableRef);

   public List<TWCallableInputParameterMapping<I>> getInputParameterMappings();

   /**
    * Replaces the whole list; refreshMappings is what brings the mappings in line with the
    * callable's parameters.
    */
   public void setInputParameterMappings(List<TWCallableInputParameterMapping<I>> inputParameterMappings);

   public List<TWCallableOutputParameterMapping<O>> getOutputParameterMappings();

   public void setOutputParameterMappings(List<TWCallableOutputParameterMapping<O>> outputParameterMappings);

   /**
    * @return the mapping of the parameter, or null
    */
   public TWCallableInputParameterMapping<I> findInputParameterMapping(TWCallableInputParameter<I> parameter);

   /**
    * @return the mapping of the parameter, or null
    */
   public TWCallableOutputParameterMapping<O> findOutputParameterMapping(TWCallableOutputParameter<O> parameter);

   /**
    * classRef is the class the new mapping refers to; the BPD adapter gives the mapping the
    * parameter's id when it has none.
    */
   public TWCallableInputParameterMapping<I> createInputParameterMapping(TWCallableInputParameter<I> parameter, Reference<POType.TWClass> classRef);

   public TWCallableOutputParameterMapping<O> createOutputParameterMapping(TWCallableOutputParameter<O> parameter, Reference<POType.TWClass> classRef);

   /**
    * Takes note of the callable as it is now, for the validation of the mappings.
    */
   public void reflectCurrentState(TWCallableElement<C, I, O> callableElement);

   /**
    * Brings the mappings in line with the parameters of the callable: mappings of parameters still
    * there are updated, parameters without a mapping get one, mappings of parameters gone are
    * removed.
    */
   public void refreshMappings(TWCallableElement<C, I, O> callableElement);

   /**
    * Refreshes the mappings against the callable the current reference resolves to.
    */
   public void refreshMappings();

   /**
    * The user chose another callable: the mappings are refreshed against it and the reference set.
    */
   public void setCallableRefByUser(Reference<C> callableRef, TWCallableElement<C, I, O> newElement);
}
