/*
 * Exposes a static lookup of the database's current date, fetched through a freshly created
 * server-info delegate on each call, with failures surfacing as AlraNoException.
 */
package com.alvilin.portal.viewhelper;

import com.alvilin.client.delegate.ServerInfoAPIFacadeDelegateFactory;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;
import java.util.Date;

public class CommentsViewHelper implements Serializable
{
	public static Date getDBDate() throws AlraNoException {
		return ServerInfoAPIFacadeDelegateFactory.getInstance().newInstance().getDatabaseDate();
	}
}
