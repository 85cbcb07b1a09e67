package com.alvilin.core.callable;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

/**
 * What the input and output mappings of a caller onto the parameters of a callable have in common:
 * the parameter mapped (by id, with its name, type and list flag copied) and the value, the
 * expression or variable the parameter is bound to.
 */
public interface TWCallableParameterMapping<P extends POType<P>>
{
   /**
    * The key of the adapter's mapping maps; refreshMappings rewrites it when the mapping was
    * matched by name.
    */
   public ID<P> getParameterId();

   public void setParameterId(ID<P> parameterId);

   public String getName();

   public void setName(String name);

   public String getValue();

   public void setValue(String value);

   public Reference<POType.TWClass> getTWClassRef();

   /**
    * Holds the type as seen from the owner, with the callable reference's dependency path already
    * prepended.
    */
   public void setTWClassRef(Reference<POType.TWClass> classRef);

   public boolean isList();

   public void setList(boolean list);

   /**
    * Takes this mapping out of its owner.
    */
   public void remove();
}
