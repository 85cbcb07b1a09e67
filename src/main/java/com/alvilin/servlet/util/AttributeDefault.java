/*
 * Resolves the current value of one configured attribute for a request. The constructor derives
 * the unqualified name from the qualified key. getValue then checks request parameters and kept
 * state in a fixed order, gated by the AttributeConfigInfo flags, before falling back to the
 * configured default.
 */
package com.alvilin.servlet.util;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public
class
AttributeDefault
implements
	Serializable
   {
   private
   static
   String
   fileVersion = "#%#Id#%#";

   private
   static
   Category
   logCat =
      Logger.getLogger (AttributeDefault.class.getName ());

   private
   static
   HashMap
   userOptionMap = new HashMap ();

   static
      {
      userOptionMap.put ("Folder.zFolderRequestedNumber", BigDecimal.valueOf (5));
      userOptionMap.put ("zFolderRequestedNumber", BigDecimal.valueOf (5));
      }

   private
   AttributeConfigInfo
   info = null;

   private
   String
   attributeName = null;

   public
   AttributeDefault (AttributeConfigInfo info)
      {
      this.info = info;
      // The text after the first dot is the unqualified name: Folder.zFolderRequestedNumber gives
      // zFolderRequestedNumber. With no dot, indexOf returns -1 and the whole name is kept.
      int pos = info.qualifiedAttributeName.indexOf ('.');
      this.attributeName = info.qualifiedAttributeName.substring (pos + 1);
      }

   public
   String
   getValue (ServletRequest request, SessionState state, HttpSession session)
      {
      // Lookup order: qualified request parameter, request parameter,
      // qualified kept state, kept state, configured default

      String
      value = null;

      if (info.readRequestQualified)
         value = request.getParameter (info.qualifiedAttributeName);

      if (value != null)
         return value;

      if (info.readRequest)
         value = request.getParameter (attributeName);

      if (value != null)
         return value;

      if (info.keepStateQualified)
         value = state.getValue (info.qualifiedAttributeName);

      if (value != null)
         return value;

      if (info.keepState)
         value = state.getValue (attributeName);

      if (value != null)
         return value;

      // A false flag skips its step, so with every flag false this returns the configured default,
      // which may be null; the session argument is not consulted.
      return info.defaultValue;
      }
   }
