/*
 * Keeps converters in two levels, first by XML type and then by Java value class, so one XML type
 * can hold a converter for each class. The register methods create the inner map on first use.
 * lookup never creates one and returns null when the type or class is unknown.
 */
package com.alvilin.server.eai.soap.ser.convert;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

public class ConverterMap {

   private Map<QName, Map<Class, Converter>> registry = new HashMap<QName, Map<Class, Converter>>();

   public void register(QName xmlType, Class valueClass, Converter converter) {
      Map<Class, Converter> map = getMappingByType(xmlType, true);
      map.put(valueClass, converter);
   }

   public void register(QName xmlType, Class[] valueClasses, Converter converter) {
      Map<Class, Converter> map = getMappingByType(xmlType, true);
      for (Class valueClass : valueClasses) {
         map.put(valueClass, converter);
      }
   }

   public void register(QName xmlType, Object[] entries) {
      Map<Class, Converter> map = getMappingByType(xmlType, true);
      // Entries must alternate Class and Converter, as in {Integer.class, c1, Long.class, c2}. An
      // odd length fails on the last index, and a wrong order fails a cast.
      for (int i = 0; i < entries.length; i += 2) {
         map.put((Class) entries[i], (Converter) entries[i + 1]);
      }
   }

   /**
    * Looks up a Converter for the given XML type. An exact match on the value class wins; otherwise a converter
    * registered for a superclass or interface of the value class is returned.
    */
   public Converter lookup(QName xmlType, Class valueClass) {
      Map<Class, Converter> map = getMappingByType(xmlType, false);
      if (map != null) {
         Converter explicitConverter = map.get(valueClass);
         if (explicitConverter != null) {
            return explicitConverter;
         }
         // Without an exact match, the first assignable key wins; for example, a Number.class
         // entry serves Integer.class. When several keys are assignable, the HashMap's iteration
         // order decides which one is returned.
         for (Map.Entry<Class, Converter> entry : map.entrySet()) {
            Class clazz = entry.getKey();
            Converter converter = entry.getValue();
            if (clazz != null && clazz.isAssignableFrom(valueClass)) {
               return converter;
            }
         }
      }
      return null;
   }

   private Map<Class, Converter> getMappingByType(QName xmlType, boolean create) {
      Map<Class, Converter> map = registry.get(xmlType);
      if (map == null && create) {
         map = new HashMap<Class, Converter>();
         registry.put(xmlType, map);
      }
      return map;
   }

}
