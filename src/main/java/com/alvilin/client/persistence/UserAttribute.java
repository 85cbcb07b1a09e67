package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.UserAttributeAutoGen;

/**
 * User attribute names with a fixed meaning.
 */
public class UserAttribute extends UserAttributeAutoGen {
    
  /** Name of special UserAttribute for user e-mail address. */
  public static final String ATTR_TASK_EMAIL = "Task Email Address";
  /** Name of special UserAttribute for user role. */
  public static final String ATTR_PRIMARY_ROLE = "Primary Group";
  /** Name of special UserAttribute global task notification setting. */
  public static final String ATTR_TASK_NOTIFICATION = "Task Notification";
  /** Name of special UserAttribute user's locale setting. */
  public static final String ATTR_LOCALE = "Locale";
  
  /**
   * Not listed in SPECIAL_ATTRIBUTES, so isSpecial returns false for it.
   */
  public static final String ATTR_ALERT_ON_ASSIGN_AND_RUN = "Alert On Assign And Run";

  /** Special UserAttribute names. */
  public static final String[] SPECIAL_ATTRIBUTES = 
    new String[] {ATTR_TASK_EMAIL, ATTR_PRIMARY_ROLE};

  /**
   * Exact, case-sensitive match; a null name throws NullPointerException.
   */
  public static boolean isSpecial(String attr) {
    boolean result = false;
    for (int i = 0; i < SPECIAL_ATTRIBUTES.length; ++i) {
      if (attr.equals(SPECIAL_ATTRIBUTES[i])) {
        result = true;
        break;
      }
    }
    return result;
  }
}
