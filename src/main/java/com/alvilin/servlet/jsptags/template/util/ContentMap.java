/*
 * Serializable table from names to Content with an optional parent. A lookup that misses here
 * continues up the parent chain, so nested maps inherit entries they do not override.
 */
package com.alvilin.servlet.jsptags.template.util;

import java.io.Serializable;
import java.util.HashMap;

public class ContentMap implements Serializable {

   private HashMap map = new HashMap();
   private ContentMap parent = null;

   public void setParent(ContentMap parent) {
      this.parent = parent;
   }

   public void put(String name, Content content) {
      map.put(name, content);
   }

   public Content get(String name) {
      Object value = map.get(name);
      // A key stored with a null value counts as missing, so the parent's entry for that name
      // shows through.
      if(null == value && null != parent) {
         return parent.get(name);
      }
      else {
         return (Content) value;
      }
   }
}
