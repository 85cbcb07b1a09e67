/*
 * Keeps one bundle per locale, resolves messages by locale and links bundles into fallback chains.
 * A lookup first tries an exact locale match, then drops the variant, then the country, and
 * finally falls back to the root bundle. buildResourceBundleTree walks each non-root bundle's
 * locale upward with findParentLocale, stopping at the first bundle that exists, and sets it as
 * that bundle's parent; TWResourceBundle calls it lazily when its parent is unset. The root is set
 * by the first addResourceBundle call or directly through setRootBundle.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.TWResourceBundleGroupAutoGen;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Holds one bundle per locale. The first bundle added through addResourceBundle() becomes
 * the root and final fallback.
 */
public class TWResourceBundleGroup extends TWResourceBundleGroupAutoGen
{
   private TWResourceBundle rootBundle;

   public TWResourceBundle addResourceBundle() {
      TWResourceBundle result = super.addResourceBundle();
      // Only the first call sets the root, so the first bundle added is the default.
      if (rootBundle == null) {
         rootBundle = result;
      }
      return result;
   }

   public String getMessage(Locale locale, String key) {
      TWResourceBundle bundle = findBundleByLocaleOrBestMatch(locale);
      return bundle != null ? bundle.getMessage(key) : null;
   }

   /** find the resource bundle with exactly this locale, or null */
   public TWResourceBundle findBundleByLocale(Locale locale) {
      for (Iterator iter = getResourceBundles().iterator(); iter.hasNext();) {
         TWResourceBundle bundle = (TWResourceBundle) iter.next();
         if (bundle.getLocale().equals(locale)) {
            return bundle;
         }
      }
      return null;
   }

   /** find the resource bundle based on locale */
   public TWResourceBundle findBundleByLocaleOrBestMatch(Locale locale) {
      // find bundle using a perfect match
      for (Iterator iter = getResourceBundles().iterator(); iter.hasNext();) {
         TWResourceBundle bundle = (TWResourceBundle) iter.next();
         if (bundle.getLocale().equals(locale)) {
            return bundle;
         }
      }

      // try a partial match
      if ((locale.getVariant() != null) && (locale.getVariant().length() > 0)) {
         // Drops the variant, so en_US_POSIX becomes en_US, and retries; the recursion ends
         // because each step clears one more field.
         Locale l = new Locale(locale.getLanguage(), locale.getCountry());
         return findBundleByLocaleOrBestMatch(l);
      }
      else if ((locale.getCountry() != null) && (locale.getCountry().length() > 0)) {
         Locale l = new Locale(locale.getLanguage());
         return findBundleByLocaleOrBestMatch(l);
      }
      else {
         // Reached with a language-only or empty locale that had no exact match; returns null if
         // no root was ever set.
         return getRootBundle();
      }
   }

   public List getAvailableLocales() {
      List result = new ArrayList(getResourceBundles().size());
      for (Iterator iter = getResourceBundles().iterator(); iter.hasNext();) {
         result.add(((TWResourceBundle) iter.next()).getLocale());
      }
      return result;
   }

   public Enumeration getKeys() {
      // Keys come only from the root bundle, so keys that exist only in other locale bundles are
      // not listed.
      return getRootBundle().getKeys();
   }

   public TWResourceBundle getRootBundle() {
      return rootBundle;
   }

   public void setRootBundle(TWResourceBundle bundle) {
      rootBundle = bundle;
   }

   public void buildResourceBundleTree() {
      for (Iterator iter = getResourceBundles().iterator(); iter.hasNext();) {
         TWResourceBundle bundle = (TWResourceBundle) iter.next();
         if (bundle.equals(getRootBundle())) {
            continue;
         }
         Locale locale = findParentLocale(bundle.getLocale());
         // Example: for fr_CA it tries fr, then the root bundle's locale; the first bundle found
         // becomes the parent and the search stops.
         while (locale != null) {
            TWResourceBundle parent = findBundleByLocale(locale);
            if (parent != null) {
               bundle.setParentResourceBundle(parent);
               break;
            }
            locale = findParentLocale(locale);
         }
      }
   }

   private Locale findParentLocale(Locale locale) {
      if (!locale.getVariant().equals("")) {
         return new Locale(locale.getLanguage(), locale.getCountry());
      }
      else if (!locale.getCountry().equals("")) {
         return new Locale(locale.getLanguage());
      }
      else if (!locale.getLanguage().equals("")) {
         // A language-only locale falls back to the root bundle's locale rather than to the empty
         // locale.
         return getRootBundle().getLocale();
      }
      else {
         return null;
      }
   }

}
