package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.autogen.TWResourceBundleAutoGen;
import com.alvilin.utility.ThunderdomeMarker;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A bundle holds one locale's keys inside a TWResourceBundleGroup; lookups fall back through
 * parent bundles up to the group's root bundle.
 */
public class TWResourceBundle extends TWResourceBundleAutoGen
{
   private static final long serialVersionUID = 1L;
   private TWResourceBundle parentResourceBundle;
   private Locale locale;

   static {
      ThunderdomeMarker.todoNeedsIssue("This class is NOT thread safe and needs to be");
   }

   public TWResourceBundle(TWResourceBundleGroup parent) {
      super(parent);
   }

   public TWResourceBundle() {
      super(null);
   }

   /**
    * Returns null for the group's root bundle. Otherwise, if no parent has been set yet, the whole
    * group tree is built first, so the result may still be null when no ancestor locale exists in
    * the group.
    */
   public TWResourceBundle getParentResourceBundle() {
      /* Normally there is a one to one mapping of languages to bundles
       * in the default case there is only one bundle which is defined in the group.  Normally if we call getParentResourceBundle()
       * from the TWResourceBundle of the default locale, we want to end up at the roots parent which doesn't exist.  
       */
      if (this.equals(getParent().getRootBundle())) {
         return null;
      }
      if (parentResourceBundle == null) {
         getParent().buildResourceBundleTree();
      }
      return parentResourceBundle;
   }

   public void setParentResourceBundle(TWResourceBundle parentResourceBundle) {
      this.parentResourceBundle = parentResourceBundle;
   }

   /**
    * Looks in this bundle first, then walks up the parent chain; returns null only when no bundle
    * in the chain has the key.
    */
   public String getMessage(String key) {
      TWResourceBundleKey result = getBundleKeys().get(key);
      if (result != null) {
         return result.getValue();
      }
      if (getParentResourceBundle() != null) {
         return getParentResourceBundle().getMessage(key);
      }
      return null;
   }

   /* Lazily builds the key lookup from the resource bundle keys.
    * @see com.alvilin.client.persistence.autogen.TWResourceBundleAutoGen#getResourceBundleKeys()
    */
   public Map<String, TWResourceBundleKey> getBundleKeys() {
      // The map is transient and rebuilt on demand, so it is rebuilt after deserialization. If two
      // keys share a name, the later one in getResourceBundleKeys() wins.
      if (bundleKeys == null) {
         bundleKeys = CollectionsFactory.newHashMapToFit(getResourceBundleKeys().size());
         for (TWResourceBundleKey key : getResourceBundleKeys()) {
            bundleKeys.put(key.getKey(), key);
         }
      }
      return bundleKeys;
   }

   private transient Map<String, TWResourceBundleKey> bundleKeys;

   @Override
   public TWResourceBundleKey addResourceBundleKey() {
      // Drop the cached map so the next lookup sees the new key.
      bundleKeys = null;
      return super.addResourceBundleKey();
   }

   @Override
   public TWResourceBundleKey addResourceBundleKey(TWResourceBundleKey result) {
      bundleKeys = null;
      return super.addResourceBundleKey(result);
   }

   @Override
   public void removeResourceBundleKey(TWResourceBundleKey obj) {
      bundleKeys = null;
      // The record state is set before the key is removed.
      setRecordState(3);
      super.removeResourceBundleKey(obj);
   }

   /**
    * Convenience method for getting the locale that maps to this bundle
    */
   public Locale getLocale() {
      // Null locale parts become "", so a bundle with no language, country or variant maps to new
      // Locale("", "", "").
      if (locale == null) {
         locale = new Locale(
                  localeLanguage == null ? "" : localeLanguage, localeCountry == null ? "" : localeCountry,
                  localeVariant == null ? "" : localeVariant);
      }
      return locale;
   }

   @Override
   public void setLocaleCountry(String newValue) {
      super.setLocaleCountry(newValue);
      // Clears the cached Locale so getLocale() rebuilds it from the new field value.
      locale = null;
   }

   @Override
   public void setLocaleVariant(String newValue) {
      super.setLocaleVariant(newValue);
      locale = null;
   }

   @Override
   public void setLocaleLanguage(String newValue) {
      super.setLocaleLanguage(newValue);
      locale = null;
   }

   /**
    * Enumerates only this bundle's own keys; the fallback enumeration is null, so parent keys are
    * not included.
    */
   public Enumeration getKeys() {
      return new TWResourceBundleEnumeration(getBundleKeys().keySet(), null);
   }

   /**
    * Yields every element of the set, then any element of the second enumeration not already in
    * the set. Null elements end the enumeration early, because null means "nothing pending".
    */
   class TWResourceBundleEnumeration
            implements Enumeration, Serializable
   {
      Set set;
      Iterator iterator;
      Enumeration enumeration;

      TWResourceBundleEnumeration(Set set, Enumeration enumeration) {
         this.set = set;
         iterator = set.iterator();
         this.enumeration = enumeration;
      }

      Object next = null;

      public boolean hasMoreElements() {
         // Caches one element ahead, so repeated hasMoreElements() calls do not advance.
         if (next == null) {
            if (iterator.hasNext()) {
               next = iterator.next();
            }
            else if (enumeration != null) {
               while ((next == null) && enumeration.hasMoreElements()) {
                  next = enumeration.nextElement();
                  // Skip duplicates that the set has already produced.
                  if (set.contains(next)) {
                     next = null;
                  }
               }
            }
         }
         return next != null;
      }

      public Object nextElement() {
         if (hasMoreElements()) {
            Object result = next;
            next = null;
            return result;
         }
         else {
            throw new NoSuchElementException();
         }
      }
   }

   /**
    * Finds a resource bundle key in this resource bundle only.  The parent bundle
    * is not searched.
    * 
    * @param key The key to look up
    * @return The resource bundle key, or null if the key was not found
    */
   public TWResourceBundleKey findTWResourceBundleKey(String key) {
      return getBundleKeys().get(key);
   }

   private transient Set<PropertyChangeListener> valueChangeListeners;

   /**
    * Adds a PropertyChangeListener to receive notification when one of the values
    * of this resource bundle changes.  If multiple values change, the listener
    * will get multiple PropertyChangeEvents.  No property events will be fired
    * for newly created or removed resource bundle keys, only value changes.  The
    * source of any PropertyChangeEvent will be the changing TWResourceBundleKey.
    * 
    * @param listener The listener
    */
   public void addValueChangeListener(PropertyChangeListener listener) {
      // The listener set is created lazily and is transient, so listeners are not kept across
      // serialization.
      if (valueChangeListeners == null) {
         valueChangeListeners = CollectionsFactory.newHashSet();
      }
      valueChangeListeners.add(listener);
   }

   /**
    * Removes a PropertyChangeListener so it no longer receives notification when
    * one of the values of this resource bundle changes.
    * 
    * @param listener The listener
    */
   public void removeValueChangeListener(PropertyChangeListener listener) {
      if (valueChangeListeners == null) {
         valueChangeListeners = CollectionsFactory.newHashSet();
      }
      valueChangeListeners.remove(listener);
   }

   /**
    * Listeners are called in HashSet order, and the event's old value is always null.
    */
   void fireValueChanged(TWResourceBundleKey key, String newValue) {
      if (valueChangeListeners == null) {
         valueChangeListeners = CollectionsFactory.newHashSet();
      }
      PropertyChangeEvent evt = new PropertyChangeEvent(key, "value", null,
               newValue);
      for (PropertyChangeListener l : valueChangeListeners) {
         l.propertyChange(evt);
      }
   }
}
