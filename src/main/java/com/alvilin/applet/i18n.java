/*
 * Applet whose init resolves a time zone from the "timezoneId" applet parameter, or the JVM
 * default when the parameter is absent, and captures the default locale. The getters read those
 * fields, so they need init to have run first.
 */
package com.alvilin.applet;

import java.applet.Applet;
import java.util.Locale;
import java.util.TimeZone;

public class i18n extends Applet
{
  private TimeZone tz = null;
  private Locale locale = null;
  
  public void init() {
      String timezoneId = getParameter("timezoneId");
      if (timezoneId != null) {
    	  // An ID that TimeZone does not recognise yields the GMT zone rather than an error.
    	  tz = TimeZone.getTimeZone(timezoneId);
      } else {
    	  //fall back to the default time zone if none specified
          tz = TimeZone.getDefault();          
      }
      locale = Locale.getDefault();
         
  }
  
  public String getTimeZone() {    
    return tz.getID();
  }  
  
  public int getRawOffset() {    
    return tz.getRawOffset();
  }  
  
  public String getCountry() {    
    return locale.getCountry();
  }  
  
  public String getLanguage() {    
    return locale.getLanguage();
  }  

  public String getLocaleString() {    
    return locale.toString();
  }  

}
