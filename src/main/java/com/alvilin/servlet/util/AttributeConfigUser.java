/*
 * Receiver of attribute configuration: AttributeConfigSource calls clearAttributeConfigs once,
 * then addAttributeConfig once per entry.
 */
package com.alvilin.servlet.util;

public
interface
AttributeConfigUser
   {
   public
   void
   clearAttributeConfigs ();

   public
   void
   addAttributeConfig (AttributeConfigInfo info);
   }
