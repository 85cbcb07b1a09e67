/*
 * Singleton factory that creates smart folders, queries them through the inherited persistence
 * delegate, and saves or removes them. It sends a POEvent after each save or removal completes.
 * Every query passes VersioningContext.none() to the delegate and carries any versioning context
 * or user inside the filter object instead. Events carry code 2 for created, 3 for updated and 1
 * for removed.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.event.POEvent;
import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.FindAvailableSmartFoldersFilter;
import com.alvilin.server.ejb.persistence.FindByUserIdFilter;
import com.alvilin.server.ejb.persistence.FindSharedSmartFoldersFilter;

import java.util.List;

/**
 * Factory adapter for SmartFolder objects.
 */
public class SmartFolderFactory extends AbstractUnversionedPOFactory<POType.SmartFolder, SmartFolder> {

	/**
	 * Built eagerly at class load; the private constructor makes getInstance the only way to
	 * obtain it.
	 */
	private static SmartFolderFactory instance = new SmartFolderFactory();

	private SmartFolderFactory() {
	}

	public static SmartFolderFactory getInstance() {
		return instance;
	}

	public SmartFolder create() {
		return new SmartFolder();
	}

	@Override
	protected POType.SmartFolder getPOType() {
		return POType.SmartFolder;
	}
	
	public List<SmartFolder> findShared(VersioningContext versioningContext) throws AlraNoException
	{
		return psDelegate.findByFilter(VersioningContext.none(), getPOType(), new FindSharedSmartFoldersFilter(versioningContext));
	}
	
	public List<SmartFolder> findByUserId(ID<POType.User> userId) throws AlraNoException
	{
		return psDelegate.findByFilter(VersioningContext.none(), getPOType(), new FindByUserIdFilter(userId));
	}
	
	public List<SmartFolder> findAvailable(VersioningContext versioningContext, ID<POType.User> userId) throws AlraNoException
	{
		return psDelegate.findByFilter(VersioningContext.none(), getPOType(), new FindAvailableSmartFoldersFilter(versioningContext, userId));
	}

	public void save(SmartFolder po) throws AlraNoException {
		// A name of exactly 64 characters passes; 65 or more throws before anything is saved or
		// any event is sent.
		if (po.getName().length() > 64)
			throw new AlraNoException("The name of a smart folder must be less than 64 characters");
		// 2 = created, 3 = updated
		int type = po.isNew() ? 2 : 3;
		// isNew is read before this call so that the event code reflects whether the folder
		// existed before saving.
		super.save(po);
		sendEvent(new POEvent(po.getId(), type));
	}

	public void remove(ID<POType.SmartFolder> id) throws AlraNoException {
		super.remove(id);
		sendEvent(new POEvent(id, 1));
	}

	public void remove(SmartFolder po) throws AlraNoException {
		super.remove(po);
		sendEvent(new POEvent(po.getId(), 1));
	}
}
