/*
 * Holds one key/value entry of a resource bundle and notifies the owning bundle's value listeners
 * each time its value is set.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.TWResourceBundleKeyAutoGen;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.core.AlraNoException;

public class TWResourceBundleKey extends TWResourceBundleKeyAutoGen
{
   
   public TWResourceBundleKey() {
      super();
   }

   public TWResourceBundleKey(TWResourceBundle parent) {
      super(parent);
   }

   public void setValue(String newValue) {
      // Null is stored as an empty string, but listeners still receive the original null.
      super.setValue(newValue == null ? "" : newValue);
      if (parent != null) {
         parent.fireValueChanged(this, newValue);
      }
   }

   public AbstractPO clonePO() throws AlraNoException {
      TWResourceBundleKey clone = new TWResourceBundleKey(parent);
      clone.setKey(this.key);
      clone.setValue(this.value);
      clone.setRecordState(1);
      return clone;
   }

}
