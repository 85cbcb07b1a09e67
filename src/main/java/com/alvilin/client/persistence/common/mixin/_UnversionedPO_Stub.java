/*
 * Client stub for the remote UnversionedPO interface; _ids reports its one fixed repository type
 * id.
 */
package com.alvilin.client.persistence.common.mixin;

import java.rmi.Remote;

import javax.rmi.CORBA.Stub;

public class _UnversionedPO_Stub extends Stub implements UnversionedPO, Remote {
   private static final String[] _type_ids = { "RMI:com.alvilin.client.persistence.common.mixin.UnversionedPO:0000000000000000" };

   public String[] _ids() {
      return _type_ids;
   }
}
