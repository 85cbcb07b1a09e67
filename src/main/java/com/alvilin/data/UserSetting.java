package com.alvilin.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * UserSetting is the data bean for user settings information.
 */
public class UserSetting implements Serializable
{
  /**
   * A lazily built shared default. It is created with no synchronization, so concurrent first
   * calls may each build an instance.
   */
  private static UserSetting userSettingDefault = null;

  /**
   * Every caller gets the same instance, so calling a setter on the result changes the default for
   * all later callers.
   */
  public static UserSetting getDefault() {

    if (userSettingDefault == null) {
      userSettingDefault = new UserSetting();
      // A user id of -1 marks the default user.
      userSettingDefault.setUserId(BigDecimal.valueOf(-1));

      userSettingDefault.setUserName("");
      userSettingDefault.setPassword("");
      userSettingDefault.setIsDisabled(false);
      // The default uses "F", while a freshly built UserSetting holds "false" until a value is
      // set. Code that reads this flag sees two different spellings.
      userSettingDefault.setLogActivity("F");
      userSettingDefault.setModule("");
    }
    return userSettingDefault;
  }

  /**
   * @variable userId utility user Id
   */
  private BigDecimal userId = null;

  /**
   * @variable userName user's name
   */
  private String userName = null;

  /**
   * @variable password user's password
   */
  private String password = null;

  /**
   * @variable isDisabled Is Disabled Flag
   */
  private boolean isDisabled = false;

  /**
   * @variable logActivity activity logging flag
   */
  private String logActivity = "false";

  /**
   * Module starts as the empty string rather than null, unlike userId, userName and password.
   */
  private String module = "";

  /**
   *  userId getter
   */
  public BigDecimal getUserId()
  {
    return userId;
  }

  /**
   *  userId setter
   */
  public void setUserId( BigDecimal v_userId )
  {
    userId = v_userId;
  }

  /**
   *  userName getter
   */
  public String getUserName()
  {
    return userName;
  }

  /**
   *  userName setter
   */
  public void setUserName( String v_userName )
  {
    userName = v_userName;
  }

  /**
   *  password getter
   */
  public String getPassword()
  {
    return password;
  }

  /**
   *  password setter
   */
  public void setPassword( String v_password )
  {
    password = v_password;
  }

  /**
   *  isDisabled flag getter
   */
  public boolean getIsDisabled()
  {
    return isDisabled;
  }

  /**
   *  isDisabled flag setter
   */
  public void setIsDisabled( boolean v_isDisabled )
  {
    isDisabled = v_isDisabled;
  }

  /**
   *  logActivity getter
   */
  public String getLogActivity()
  {
    return logActivity;
  }

  /**
   *  logActivity setter
   *  @param v_logActivity
   */
  public void setLogActivity( String v_logActivity )
  {
    logActivity = v_logActivity;
  }

  /**
   *  module getter
   */
  public String getModule()
  {
    return module;
  }

  /**
   *  module setter
   *  @param v_module
   */
  public void setModule( String v_module )
  {
    module = v_module;
  }

  /**
   * Only id, isDisabled and logActivity are printed, so the password never appears in the text.
   * The logActivity label has no leading separator and no "=".
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("[User ");
    sb.append("id="); sb.append(userId);
    sb.append(" isDisabled="); sb.append(isDisabled);
    sb.append("logActivity"); sb.append(logActivity);
    sb.append("]");
    return sb.toString();
  }
}
