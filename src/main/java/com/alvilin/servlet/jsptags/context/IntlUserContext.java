/*
 * Provides nested tags with the IntlUser that an enclosing tag makes available.
 */
package com.alvilin.servlet.jsptags.context;

import com.alvilin.data.IntlUser;
import com.alvilin.servlet.exceptions.LswTagException;

public interface IntlUserContext extends Context
{
    IntlUser getIntlUser() throws LswTagException;
}
