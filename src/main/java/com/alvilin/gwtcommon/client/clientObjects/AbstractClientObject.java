package com.alvilin.gwtcommon.client.clientObjects;

import java.io.Serializable;

/**
 * Base for client-side transfer objects that can report an id, which may be null.
 */
public abstract class AbstractClientObject implements Serializable  {

   /**
    * Returns the id of this object.
    *
    * @return The id of this object, or null.
    */
   public abstract String getId();
}
