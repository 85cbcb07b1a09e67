package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.GUID;
import com.alvilin.core.AlraNoException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * A single shared instance creates resource bundle groups and looks them up by name.
 */
public class TWResourceBundleGroupFactory
         extends
         AbstractLibraryPOFactory<POType.ResourceBundleGroup, TWResourceBundleGroup>
{
   private static final Logger log = Logger.getLogger(TWResourceBundleGroupFactory.class);

   private TWResourceBundleGroupFactory() {
      super();
   }

   static TWResourceBundleGroupFactory factory = new TWResourceBundleGroupFactory();

   public static TWResourceBundleGroupFactory getInstance() {
      return factory;
   }
   
   protected POType.ResourceBundleGroup getPOType() {
      return POType.ResourceBundleGroup;
   }
   
   public TWResourceBundleGroup createResourceBundleGroup()
   {
      return this.create();
   }

   @Override
   public TWResourceBundleGroup create()
   {
      return createResourceBundleGroup(true);
   }

   public TWResourceBundleGroup createResourceBundleGroup(boolean generateGuid)
   {
      return createResourceBundleGroup(generateGuid, true);
   }

   /**
    * With createDefaultBundle, the group starts with one bundle, which is also its root.
    */
   public TWResourceBundleGroup createResourceBundleGroup(boolean generateGuid, boolean createDefaultBundle)
   {
      TWResourceBundleGroup group = new TWResourceBundleGroup();
      if (generateGuid) {
         group.setGuid(GUID.generateGUID());
      }
      if (createDefaultBundle) {
         group.addResourceBundle();
      }
      return group;
   }

   /**
    * The empty locale, matching a bundle that has no language, country or variant set.
    */
   public static final Locale DEFAULT_LOCALE = new Locale("");
   /**
    * This finds the associated bundle group with the given name, and returns 
    * it's locales in a list.  If no locales are found, an empty list is returned.
    * This does not check the components for the bundles themselves.
    * 
    * @param context The versioning context
    * @param name The name of the bundle group
    * @return The locales of the given name, empty if no locales found or not found
    */
   public List getAvailableLocales(VersioningContext context, String name) {
      // Lookup failures are logged and give an empty list, so callers cannot tell an error apart
      // from a missing group.
      try {
         TWResourceBundleGroup group = findByName(context, name);
         if (group != null) {
            return group.getAvailableLocales();
         }
      }
      catch (AlraNoException e){
         log.error(e);
      }
      return new ArrayList();
   }

   /**
    * Locales come back in the order of getResourceBundles(), so "first" depends on that order.
    * Returns DEFAULT_LOCALE when the group is missing, empty, or holds only the empty locale.
    */
   public Locale getDefaultLocale(VersioningContext context, String groupName) {
      // current impl is to return the first non-empty locale as its default, otherwise
      // the empty default locale
      List availableLocales = getAvailableLocales(context, groupName);
      for (Iterator iter = availableLocales.iterator(); iter.hasNext();) {
         Locale locale = (Locale) iter.next();
         if (!DEFAULT_LOCALE.equals(locale)) {
            return locale;
         }
      }
      return DEFAULT_LOCALE;
   }
}
