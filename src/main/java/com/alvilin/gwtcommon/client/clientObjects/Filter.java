package com.alvilin.gwtcommon.client.clientObjects;

/**
 * An enumeration of filters used in the client API.
 */
public enum Filter {
   /**
    * Callers may depend on the order of these constants through ordinal(), so append new values at
    * the end.
    */
   ALL,
   MY_ACTIVITY,
   IMPORTS,
   EXPORTS,
   FAVORITES,
   ARCHIVED,
   RELEASED,
   DEPLOYED,
   ACTIVE,
   DEFAULT,
   BPDS,
   SERVICES,
   UCAS,
   WEBSERVICES,
   EPVS,
   ;
}
