/*
 * Plain record of how one tag attribute gets its value, filled by AttributeConfigSource from one
 * properties entry. Each pair of flags says whether to consult the unqualified name and the
 * qualified (tag-prefixed) name when reading request parameters, kept state and preferences.
 * defaultValue is the last-resort value.
 */
package com.alvilin.servlet.util;

import java.io.Serializable;

public class AttributeConfigInfo implements Serializable
   {
   public
   String
   qualifiedAttributeName = null;

   public
   boolean
   readRequest = false;

   public
   boolean
   readRequestQualified = false;

   public
   boolean
   keepState = false;

   public
   boolean
   keepStateQualified = false;

   public
   boolean
   checkPreferences = false;

   public
   boolean
   checkPreferencesQualified = false;

   public
   String
   defaultValue = null;

   public
   String
   toString ()
      {
      return "AttributeConfigInfo <" +
             " " + qualifiedAttributeName +
             " readRequest " + readRequest +
             " readRequestQualified " + readRequestQualified +
             " keepState " + keepState +
             " keepStateQualified " + keepStateQualified +
             " checkPreferences " + checkPreferences +
             " checkPreferencesQualified " + checkPreferencesQualified +
             " defaultValue " + defaultValue + " >";
      }
   }
