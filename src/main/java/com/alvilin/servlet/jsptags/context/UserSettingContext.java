/*
 * Lets nested tags obtain a UserSetting made available by an enclosing tag.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.data.UserSetting;
import com.alvilin.servlet.exceptions.LswTagException;

public interface UserSettingContext extends Context
{
   UserSetting getUserSetting() throws LswTagException;
}
