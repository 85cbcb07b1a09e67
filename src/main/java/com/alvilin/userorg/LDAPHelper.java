package com.alvilin.userorg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * A helper util class to do LDAP queries on users and groups
 */
public class LDAPHelper
{
   /** log category */
   private static final Category logCat = Logger.getLogger(LDAPHelper.class.getName());

   public static final String TW_USER_BASE_DN = "twUserBaseDN";
   public static final String TW_USER_NAME_ATTRIBUTE = "twUserNameAttribute";
   public static final String TW_USER_DESCRIPTION_ATTRIBUTE = "twUserDescriptionAttribute";
   public static final String TW_GROUP_BASE_DN = "twGroupBaseDN";
   public static final String TW_GROUP_NAME_ATTRIBUTE = "twGroupNameAttribute";
   public static final String TW_GROUP_DESCRIPTION_ATTRIBUTE = "twGroupDescriptionAttribute";

   /** LDAP env properties */
   private Properties env = null;

   /**
    * Creates a new LDAPHelper
    * @param env the LDAP env properties
    */
   public LDAPHelper(Properties env)
   {
      this.env = env;
      if (logCat.isDebugEnabled())
      {
         // never write the bind credentials to the log
         Object loggedEnv = env;
         // Masking happens on a clone so the live env, which must keep the real credentials for
         // binding, is never altered.
         if (env != null && env.containsKey(Context.SECURITY_CREDENTIALS))
         {
            Properties masked = (Properties) env.clone();
            masked.setProperty(Context.SECURITY_CREDENTIALS, "****");
            loggedEnv = masked;
         }
         logCat.debug("LDAPHelper(): env=" + loggedEnv);
      }
   }

   /**
    * Returns the full name for a username.
    * @param userName the username to lookup
    * @return the full name for a username
    */
   public String getUserFullname(String userName)
   {
      // Get the description attr value from the LDAP context properties
      String attr = env.getProperty(TW_USER_DESCRIPTION_ATTRIBUTE);
      // If it's null then ...
      if ( attr == null )
      {
         // ... use default description attribute from LDAP
         attr = "description";
      }

      if (logCat.isDebugEnabled()) logCat.debug("getUserFullname(): attr=" + attr);

      return getUserAttribute(userName, attr);
}

   /**
    * Returns the description for a group.
    * @param groupName the groupname to lookup
    * @return the description for a group
    */
   public String getGroupDescription(String groupName)
   {
      // Get the description attr value from the LDAP context properties
      String attr = env.getProperty(TW_GROUP_DESCRIPTION_ATTRIBUTE);
      // If it's null then ...
      if ( attr == null )
      {
         // ... use default description attribute from LDAP
         attr = "description";
      }

      if (logCat.isDebugEnabled()) logCat.debug("getGroupDescription(): attr=" + attr);

      return getGroupAttribute(groupName, attr);
}

   /**
    * Returns a user LDAP attribute.
    * @param principalName the username to lookup
    * @param attribute the LDAP attribute to retrieve
    * @return the LDAP attribute value (NULL if fails)
    */
   public String getUserAttribute(String principalName, String attribute)
   {
      String returnValue = null;

      InitialLdapContext ldapContext = null;
      if (logCat.isDebugEnabled()) logCat.debug("getUserAttribute(): principalName=" + principalName + " attribute=" + attribute);

      try
      {

         // Look up the requested attribute of the user
         ldapContext = getInitialLdapContext();

         String baseDN = env.getProperty(TW_USER_BASE_DN);

         String nameAttr = env.getProperty(TW_USER_NAME_ATTRIBUTE);
         String descAttr = attribute;

         SearchControls constraints = new SearchControls();
         constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
         constraints.setReturningAttributes(new String[]{descAttr});
         // The user name travels as filter argument {0}, so the JNDI provider escapes it and
         // characters such as '*' or ')' cannot change the filter; only the configured attribute
         // name is spliced in.
         String filter = "(" + nameAttr + "={0})";

         // Only the first matching entry is used; if the subtree holds several matches, which one
         // comes first depends on the server.
         List ret = doSearch(ldapContext, baseDN, filter, new Object[] { principalName }, constraints);
         if (ret.size() > 0)
         {
            // A multi-valued attribute comes back as a List, so this cast throws
            // ClassCastException and the caller returns null instead of any value.
            returnValue = (String) ((HashMap) ret.get(0)).get(descAttr);
         }
      }
      catch (Exception e)
      {
         // do nothing
      }
      finally
      {
         // A new context is opened per call and closed here even on failure, so no connection
         // outlives a single lookup.
         if (ldapContext != null)
         {
            try
            {
               ldapContext.close();
            }
            catch (NamingException e)
            {
               // do nothing
            }
         }
      }

      if (logCat.isDebugEnabled()) logCat.debug("getUserAttribute(): returnValue=" + returnValue);

      return returnValue;
   }

   /**
    * Returns a group LDAP attribute.
    * @param groupName the groupname to lookup
    * @param attribute the LDAP attribute to retrieve
    * @return the LDAP attribute value (NULL if fails)
    */
   public String getGroupAttribute(String groupName, String attribute)
   {
      String returnValue = null;

      InitialLdapContext ldapContext = null;
      if (logCat.isDebugEnabled()) logCat.debug("getGroupAttribute(): groupName=" + groupName + " attribute=" + attribute);

      try
      {

         ldapContext = getInitialLdapContext();

         String baseDN = env.getProperty(TW_GROUP_BASE_DN);

         String nameAttr = env.getProperty(TW_GROUP_NAME_ATTRIBUTE);
         String descAttr = attribute;

         SearchControls constraints = new SearchControls();
         constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
         constraints.setReturningAttributes(new String[]{descAttr});
         String filter = "(" + nameAttr + "={0})";

         List ret = doSearch(ldapContext, baseDN, filter, new Object[] { groupName }, constraints);
         if (ret.size() > 0)
         {
            returnValue = (String) ((HashMap) ret.get(0)).get(descAttr);
         }
      }
      catch (Exception e)
      {
         // do nothing
      }
      finally
      {
         // The context is closed on every path; a failure while closing is ignored so it cannot
         // mask the result.
         if (ldapContext != null)
         {
            try
            {
               ldapContext.close();
            }
            catch (NamingException e)
            {
               // do nothing
            }
         }
      }

      if (logCat.isDebugEnabled()) logCat.debug("getGroupAttribute(): returnValue=" + returnValue);

      return returnValue;
   }

   /**
    * Get an LDAP context.
    * @return the LDAP context
    * @throws Exception
    */
   private InitialLdapContext getInitialLdapContext()
           throws Exception
   {
      // Each call binds with the full env, including any credentials, so the directory is
      // contacted anew every time.
      return new InitialLdapContext(env, null);
   }

   /**
    * Do an LDAP search and return the search results.
    * @param ctx the LDAP context
    * @param root the search root
    * @param filter the search filter
    * @param args the search args
    * @param searchControls the search controls
    * @return the LDAP search results
    * @throws NamingException
    */
   private List doSearch(InitialLdapContext ctx, String root, String filter, Object[]args, SearchControls searchControls)
           throws NamingException
   {
      List returnList = new ArrayList();
      NamingEnumeration results;
      SearchResult sr;
      Attributes attrs;
      Attribute attr;
      Object attrValue;
      Map mapAttr;
      NamingEnumeration e;

      if (logCat.isDebugEnabled())
      {
         // args is an array, so this prints its identity rather than the searched name.
         logCat.debug("doSearch(): root=" + root + ", filter=" + filter + ", args=" + args + ", searchControls=" + searchControls);
      }

      // try to catch SizeLimitExceededException, but continue on with search since we've reached the limit
      try
      {
         // Each returned entry becomes one map from attribute ID to a single value or a List of
         // values.
         results = ctx.search(root, filter, args, searchControls);
         while (results.hasMore())
         {
            sr = (SearchResult) results.next();
            if (logCat.isDebugEnabled())
            {
               logCat.debug("doSearch(): sr=" + sr);
            }

            attrs = sr.getAttributes();
            if (logCat.isDebugEnabled())
            {
               logCat.debug("doSearch(): attrs=" + attrs);
            }

            // create a map to store the results for this entry
            mapAttr = new HashMap(attrs.size() * 2 + 1);
            // get the list of attributes for this entry
            e = attrs.getAll();
            // loop through each attribute
            while (e.hasMore())
            {
               attr = (Attribute) e.next();
               attrValue = getAttrValue(attr);
               if (logCat.isDebugEnabled())
               {
                  logCat.debug("doSearch(): attr=" + attr + ", attrValue=" + attrValue);
               }
               // add an entry to the map for the individual attribute
               mapAttr.put(attr.getID(), attrValue);
            }
            returnList.add(mapAttr);
         }
      }
      catch(SizeLimitExceededException sle)
      {
         // do nothing
      }

      if (logCat.isDebugEnabled())
      {
         logCat.debug("doSearch(): returnList=" + returnList);
      }

      return returnList;
   }

   /**
    * Returns the attribute value as either a single value or a List.
    * @param pAttr the attribute to extract the values from
    * @return the attribute value as either a single value or a List
    * @throws NamingException
    */
   private Object getAttrValue(Attribute pAttr)
           throws NamingException
   {
      NamingEnumeration e;
      Object value;
      ArrayList returnAttrs = new ArrayList();

      // Get an enumeration of the values of the passed in attribute
      e = pAttr.getAll();
      // If it's not the last one then ...
      while (e.hasMore())
      {
         // ... get the next value from the list ...
         value = e.next();
         // ... make sure the value is not null ...
         if ( value != null )
         {
            // ... add it to the list
            returnAttrs.add(value);
         }
      }

      // If the list has more than one value then return the list
      if ( returnAttrs.size() > 1 )
      {
         return returnAttrs;
      }
      // Otherwise return the first value
      else
      {
         // An attribute with no non-null values makes the list empty, so get(0) throws
         // IndexOutOfBoundsException; the callers' catch turns that into a null result.
         return returnAttrs.get(0);
      }
   }
}
