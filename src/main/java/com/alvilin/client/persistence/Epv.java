/*
 * Holds a pool of EPV variables, exposes them as the epvVars property and keeps a client-side last
 * load date. It also decides name uniqueness among its variables on behalf of EpvVar.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.EpvAutoGen;
import com.alvilin.core.UniqueNameContext;

import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Represents a pool of EPV variables.
 */
public class Epv extends EpvAutoGen implements UniqueNameContext
{
   private static final Logger log = Logger.getLogger(Epv.class);

   public Object getPropertyValue(String attName)
   {
      if ("epvVars".equals(attName))
         return getEpvVars();
      return super.getPropertyValue(attName);
   }

   /**
    * EpvVar.getLastLoadValueAsString uses this as the reference date when choosing a variable's
    * value.
    */
   private Date lastLoadDate;

   public Date getLastLoadDate()
   {
      return lastLoadDate;
   }

   public void setLastLoadDate(Date lastLoadDate)
   {
      this.lastLoadDate = lastLoadDate;
   }
   
   public boolean isUnique(String value, Object source, String propertyName) {
      EpvVar var = (EpvVar)source;
      Iterator<EpvVar> iter = getEpvVars().iterator();
      while (iter.hasNext()) {
        EpvVar curvar = iter.next();
        // Comparing by identity skips the variable being edited, so an unchanged name never
        // clashes with itself. Null entries are skipped. Only the name and varName properties are
        // checked, and any other property name counts as unique.
        if (curvar != var) {
          if (curvar == null)
            continue;
          if (propertyName.equals("name") && curvar.getName() != null && curvar.getName().equals(value))
            return false;
          if (propertyName.equals("varName") && curvar.getVarName() != null && curvar.getVarName().equals(value))
            return false;
        }
      }
      return true;
    }
}
