package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.EpvProcessLinkAutoGen;

/**
 * Represents a parent-child link from a process to an Epv.
 */
public class EpvProcessLink extends EpvProcessLinkAutoGen
{
   public EpvProcessLink()
   {
   }

   /**
    * Binds the link to the process that owns it.
    */
   public EpvProcessLink(TWProcessDetails parent)
   {
      super(parent);
   }
}
