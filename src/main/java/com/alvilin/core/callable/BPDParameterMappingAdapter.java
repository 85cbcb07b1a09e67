/*
 * Wraps BPD parameter mappings so the generic callable mapping code can read, change and remove
 * them. Callers get an Input or Output adapter from the static factories: the create methods first
 * fill in a missing parameter id from the parameter, while the adapt methods wrap the mapping
 * unchanged. Each getter and setter passes straight to the wrapped mapping. remove() hands the
 * adapter back to the parent.
 */
package com.alvilin.core.callable;

import com.alvilin.bpd.component.flowcomponent.common.model.BPDParameterMapping;
import com.alvilin.bpd.model.bpmn.BpmnObjectId;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

/**
 * Presents a parameter mapping of a BPD object (BPDParameterMapping) as a callable parameter
 * mapping. The adapter keeps no state of its own: it reads and writes the BPD mapping, and remove()
 * asks the parent to drop it. Two adapters are equal when they wrap the same BPD mapping.
 */
public abstract class BPDParameterMappingAdapter<P extends POType<P>> implements TWCallableParameterMapping<P>
{
   /**
    * The wrapped mapping; writes through the setters change the BPD object directly.
    */
   private final BPDParameterMapping<P> mapping;
   /**
    * Protected so Input and Output can pass themselves to the removal overload that matches their
    * own type.
    */
   protected final BPDParameterMappingParent<P> parent;

   protected BPDParameterMappingAdapter(BPDParameterMapping<P> mapping, BPDParameterMappingParent<P> parent)
   {
      this.mapping = mapping;
      this.parent = parent;
   }

   /**
    * Presents a mapping just made for the parameter; the mapping gets the parameter's id if it has
    * none yet.
    */
   public static <P extends POType<P>> Input<P> createInputParameterMapping(BPDParameterMapping<P> mapping, TWCallableInputParameter<P> parameter,
         BPDParameterMappingParent<P> parent)
   {
      takeParameterId(mapping, parameter);
      return new Input<P>(mapping, parent);
   }

   public static <P extends POType<P>> Output<P> createOutputParameterMapping(BPDParameterMapping<P> mapping, TWCallableOutputParameter<P> parameter,
         BPDParameterMappingParent<P> parent)
   {
      takeParameterId(mapping, parameter);
      return new Output<P>(mapping, parent);
   }

   /**
    * Wraps an existing mapping without touching its parameter id.
    */
   public static <P extends POType<P>> Input<P> adaptInputParameterMapping(BPDParameterMapping<P> mapping, BPDParameterMappingParent<P> parent)
   {
      return new Input<P>(mapping, parent);
   }

   public static <P extends POType<P>> Output<P> adaptOutputParameterMapping(BPDParameterMapping<P> mapping, BPDParameterMappingParent<P> parent)
   {
      return new Output<P>(mapping, parent);
   }

   private static <P extends POType<P>> void takeParameterId(BPDParameterMapping<P> mapping, TWCallableParameter<P> parameter)
   {
      // An id already set is kept, so a mapping that already points at a parameter is not
      // re-pointed; a null parameter leaves a null id as it is.
      if (mapping.getParameterId() == null && parameter != null)
      {
         mapping.setParameterId(parameter.getId());
      }
   }

   public BPDParameterMapping<P> getBPDParameterMapping()
   {
      return mapping;
   }

   public BpmnObjectId getBpmnId()
   {
      return mapping.getBpmnId();
   }

   public ID<P> getParameterId()
   {
      return mapping.getParameterId();
   }

   public void setParameterId(ID<P> parameterId)
   {
      mapping.setParameterId(parameterId);
   }

   public String getName()
   {
      return mapping.getName();
   }

   public void setName(String name)
   {
      mapping.setName(name);
   }

   public String getValue()
   {
      return mapping.getValue();
   }

   public void setValue(String value)
   {
      mapping.setValue(value);
   }

   /**
    * The class reference is stored as the BPD mapping's class id, and the list flag below as its
    * array flag.
    */
   public Reference<POType.TWClass> getTWClassRef()
   {
      return mapping.getClassId();
   }

   public void setTWClassRef(Reference<POType.TWClass> classRef)
   {
      mapping.setClassId(classRef);
   }

   public boolean isList()
   {
      return mapping.isArray();
   }

   public void setList(boolean list)
   {
      mapping.setArray(list);
   }

   public boolean equals(Object o)
   {
      // Equality is the identity of the wrapped mapping plus the exact adapter class. Two
      // separately made Input adapters for one mapping are equal, but an Input and an Output over
      // the same mapping are not.
      return o != null && o.getClass() == getClass() && ((BPDParameterMappingAdapter<?>) o).mapping == mapping;
   }

   public int hashCode()
   {
      // Identity hash to agree with the identity comparison in equals; the mapping's own equals
      // and hashCode are never consulted.
      return System.identityHashCode(mapping);
   }

   public String toString()
   {
      return getClass().getSimpleName() + "[" + mapping.getName() + "]";
   }

   /**
    * An input mapping of a BPD object.
    */
   public static class Input<P extends POType<P>> extends BPDParameterMappingAdapter<P> implements TWCallableInputParameterMapping<P>
   {
      public Input(BPDParameterMapping<P> mapping, BPDParameterMappingParent<P> parent)
      {
         super(mapping, parent);
      }

      public boolean isUseDefault()
      {
         return getBPDParameterMapping().isUseDefault();
      }

      public void setUseDefault(boolean useDefault)
      {
         getBPDParameterMapping().setUseDefault(useDefault);
      }

      public void remove()
      {
         // The static type Input selects the parent's input overload at compile time.
         parent.removeBPDParameterMapping(this);
      }
   }

   /**
    * An output mapping of a BPD object.
    */
   public static class Output<P extends POType<P>> extends BPDParameterMappingAdapter<P> implements TWCallableOutputParameterMapping<P>
   {
      public Output(BPDParameterMapping<P> mapping, BPDParameterMappingParent<P> parent)
      {
         super(mapping, parent);
      }

      public void remove()
      {
         // The static type Output selects the parent's output overload.
         parent.removeBPDParameterMapping(this);
      }
   }
}
