package com.alvilin.gwtcommon.client.clientObjects;

import java.io.Serializable;

/**
 * An enumeration of permissions used in the client API.
 */
public enum ClientPermission implements Serializable
{
   /**
    * Read-only permission.
    */
   READ,
   /**
    * Write permission.
    */
   WRITE,
   /**
    * Full administrative permission.
    */
   ADMINISTRATION;

   /**
    * The text for ADMINISTRATION is shortened to "ADMIN", so it differs from name(); anything that
    * parses this output must use these strings and not valueOf.
    */
   public String toString() {
      switch (this) {
         case ADMINISTRATION:
            return "ADMIN";
         case WRITE:
            return "WRITE";
         // Only READ reaches this branch, but any constant added later would also print as "READ".
         default:
            return "READ";
      }
   }
}
