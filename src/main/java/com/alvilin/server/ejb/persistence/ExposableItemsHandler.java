/*
 * Extends the default persistence handler with favorite bookkeeping for exposed items. Each save
 * first runs the inherited write check and save. Then, only in a repository environment, it
 * creates a favorite for every saved object in the thread's versioning context. Each removal first
 * runs the inherited delete check and removal, then drops the favorites that point at each removed
 * id.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.delegate.EnvironmentServicesDelegateFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.SecurityContext;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ExposableItemsHandler<T extends POType<T>, P extends AbstractPO<T>> extends PSDefaultHandler<T, P>
{
	
	private static final Logger log = Logger.getLogger( ExposableItemsHandler.class );

	public ExposableItemsHandler()
	{
		super();
	}
	
	public ExposableItemsHandler( PersistenceServicesDAO<T, P> entityDAO, boolean checkDuplicates, SecurityContext sc )
	{
		super(entityDAO, checkDuplicates, sc);
	}
	
	public ExposableItemsHandler( PersistenceServicesDAO<T, P> entityDAO, boolean checkDuplicates )
	{
		super(entityDAO, checkDuplicates );
	}
	

	public Map save( ID<POType.User> userId, P persistentObject ) throws AlraNoException
	{
		Map result = super.save( userId, persistentObject );
		// Favorites are only created in a repository environment; elsewhere the save result is
		// returned as is.
		boolean isRepository = EnvironmentServicesDelegateFactory.getInstance().newInstance( ).isRepository();
		if ( isRepository )
		{
			try
			{
				ClientServicesDelegateFactory.getInstance().newInstance().createFavorite( getVersioningContext(),
						persistentObject.getId() );
			}
			catch ( AlraNoException e )
			{
				// A favorite failure is logged and swallowed, so the object stays saved and the
				// caller still gets the save result.
				log.error( "Can't create favorite for " + persistentObject , e );
			}
		}
		return result;
	}
	
	public List<Map> save( ID<POType.User> userId, List<P> persistentObjects )
			throws AlraNoException
	{
		List<Map> result = super.save( userId, persistentObjects );
		boolean isRepository = EnvironmentServicesDelegateFactory.getInstance().newInstance( ).isRepository();
		if ( isRepository )
		{
			// Each object has its own try block, so one failed favorite does not stop the rest; an
			// empty list creates nothing.
			for ( AbstractPO process : persistentObjects )
			{
				try
				{
					ClientServicesDelegateFactory.getInstance().newInstance().createFavorite(
							getVersioningContext(),
							process.getId() );
				}
				catch ( AlraNoException e )
				{
					log.error( "Can't create favorite for " + process , e );
				}
			}
		}
		return result;
	}
	
	public void removePO( ID<POType.User> userId, ID< T > id ) throws AlraNoException
	{
		super.removePO( userId, id );
		// Unlike save, favorite removal runs whatever the environment, and its exception
		// propagates although the object is already removed.
		ClientServicesDelegateFactory.getInstance().newInstance().removeFavoritesOfPO( id, getVersioningContext() );
	}
	
	public void removePOs( ID<POType.User> userId, List< ID<T> > idList ) throws AlraNoException
	{
		super.removePOs( userId, idList );
		// Favorites are cleared only after the whole batch removal has returned, with one delegate
		// call per id.
		for (ID< T > id: idList)
			ClientServicesDelegateFactory.getInstance().newInstance().removeFavoritesOfPO( id, getVersioningContext() );
	}
	
}
