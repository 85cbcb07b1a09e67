/*
 * Holds one internal user's account record as private fields with plain getters and setters and no
 * validation. getDefault builds a single placeholder instance on first use and hands the same
 * object to every caller. toString gives a one-line summary for logs.
 */
package com.alvilin.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

public class IntlUser implements Serializable
{
	private BigDecimal intlUserId = null;
	private String userName = null;
	private String name = null;
	private String intlUser = null;
	private String password = null;
	private Timestamp lastLoginDate = null;
	private Timestamp passwordExpDate = null;
	/**
	 * New instances start enabled, whereas the placeholder from getDefault is created disabled.
	 */
	private boolean isDisabled = false;
	/**
	 * Starts as "T" here, and getDefault sets the same value explicitly.
	 */
	private String logActivity = "T";
	private static IntlUser intlUserDefault = null;

	public IntlUser()
	{
	}

	/**
	 * Lazily creates the placeholder: the first call fills it with id -1, fixed name and password
	 * strings, the disabled flag, and both timestamps set to that moment. Later calls skip the
	 * block and return the same object, so its timestamps keep the first call's time. Setters used
	 * on it change what every later caller sees.
	 */
	public static IntlUser getDefault()
	{
		if (intlUserDefault == null)
		{
			intlUserDefault = new IntlUser();
			intlUserDefault.setIntlUserId(BigDecimal.valueOf(-1));
			intlUserDefault.setUserName("New User");
			intlUserDefault.setName("No IntlUser");
			intlUserDefault.setPassword("Password");
			intlUserDefault.setLastLoginDate(new Timestamp(new Date().getTime()));
			intlUserDefault.setPasswordExpDate(new Timestamp(new Date().getTime()));
			intlUserDefault.setIsDisabled(Boolean.TRUE);
			intlUserDefault.setLogActivity("T");
		}
		return intlUserDefault;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String v_userName)
	{
		this.userName = v_userName;
	}

	public BigDecimal getIntlUserId()
	{
		return intlUserId;
	}

	public void setIntlUserId(BigDecimal v_intlUserId)
	{
		this.intlUserId = v_intlUserId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String v_name)
	{
		this.name = v_name;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String v_password)
	{
		this.password = v_password;
	}

	public Timestamp getPasswordExpDate()
	{
		return passwordExpDate;
	}

	public void setPasswordExpDate(Timestamp v_passwordExpDate)
	{
		this.passwordExpDate = v_passwordExpDate;
	}

	public Timestamp getLastLoginDate()
	{
		return lastLoginDate;
	}

	public void setLastLoginDate(Timestamp v_lastLoginDate)
	{
		this.lastLoginDate = v_lastLoginDate;
	}

	public boolean getIsDisabled()
	{
		return isDisabled;
	}

	public void setIsDisabled(boolean v_isDisabled)
	{
		this.isDisabled = v_isDisabled;
	}

	public String getLogActivity()
	{
		return this.logActivity;
	}

	public void setLogActivity(String v_logActivity)
	{
		this.logActivity = v_logActivity;
	}

	public String toString()
	{
		// Only the id, user name, disabled flag, last login time and logActivity are printed; the
		// other fields are left out.
		return "[IntlUser id=" + this.intlUserId + " username=" + this.userName
			+ " isDisabled=" + this.isDisabled + "lastLoginDateTime"
			+ this.lastLoginDate + "logActivity" + this.logActivity + "]";
	}
}
