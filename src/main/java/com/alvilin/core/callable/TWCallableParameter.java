package com.alvilin.core.callable;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

/**
 * A parameter of something that can be called (a process, a BPD, an external activity), as seen by
 * the objects that map values onto it.
 */
public interface TWCallableParameter<P extends POType<P>>
{
   /**
    * Mappings match a parameter by this id first, then by name; a null id or name never matches.
    */
   public ID<P> getId();

   public String getName();

   public String getDescription();

   /**
    * @return the type of the parameter, relative to the snapshot of the callable
    */
   public Reference<POType.TWClass> getClassRef();

   public boolean isList();

   /**
    * An input without a default must be mapped, and its mapping cannot keep using a default.
    */
   public boolean isHasDefault();

   public String getDefaultValue();
}
