/*
 * Adds security handling on top of DefaultHandler. Saves of library objects and removals of
 * library-item ids first assert write access against the versioning context bound to the current
 * thread. Found objects get their author filled in from the last-modifying user through the
 * security context. Their local modification state is then cleared. Subclasses reach the same
 * thread-bound versioning context through getVersioningContext.
 */
package com.alvilin.server.ejb.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.mixin.AuthorAwarePO;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.client.security.PersistenceAuthorizationImpl;
import com.alvilin.client.security.PersistenceAuthorizationPolicy;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.SecurityContext;
import com.alvilin.server.ejb.persistence.dao.VersionedPODAO;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PSDefaultHandler< T extends POType<T>, P extends AbstractPO<T> >
    extends DefaultHandler<T, P> 
{

    /**
     * Used only to turn user ids into usernames in doAfterFind; in the no-argument and
     * two-argument constructors it is fetched from the registry.
     */
    private final SecurityContext securityContext;

    /**
     * One policy instance per handler, used for every write and delete assertion.
     */
    private final PersistenceAuthorizationPolicy authorizationPolicy = new PersistenceAuthorizationImpl();

    public PSDefaultHandler()
    {
        // This constructor leaves the DAO to DefaultHandler's no-argument constructor and only
        // takes the security context from the registry.
        this.securityContext = Registry.getInstance()
            .getObject(RegistryConstants.SECURITY_CONTEXT);
    }

    public PSDefaultHandler( PersistenceServicesDAO<T, P> entityDAO, boolean checkDuplicates )
    {
        this(entityDAO, checkDuplicates, Registry.getInstance().getObject(RegistryConstants.SECURITY_CONTEXT) );
    }

    public PSDefaultHandler( PersistenceServicesDAO<T,P> entityDAO,
            boolean checkDuplicates, SecurityContext securityContext )
    {
        super(entityDAO, checkDuplicates);
        this.securityContext = securityContext;
    }

    public boolean handlesVersionedObjects()
    {
        // True only when the DAO is a VersionedPODAO, including its subclasses.
        return getDao() instanceof VersionedPODAO;
    }

    protected void doAfterFind( ID<POType.User> userId, P result )
        throws AlraNoException
    {
        // The author is set only when the object carries both mixins, since the last-modifying
        // user id comes from ModificationAwarePO.
        if (result instanceof AuthorAwarePO && result instanceof ModificationAwarePO)
        {
            AuthorAwarePO authorAwarePO = (AuthorAwarePO) result;
            authorAwarePO.setAuthor(getUsernameFromId(((ModificationAwarePO) result).getLastModifiedByUserId()) );
        }
        if (result instanceof AbstractLibraryPO)
        {
            AbstractLibraryPO libPO = (AbstractLibraryPO) result;
        }
        
        // Clearing runs last, after the author has been set, and is skipped for a null result.
        if (result != null)
            result.clearLocalModificationState();
    }
    
	private String getUsernameFromId( ID<POType.User> lastModifiedUserId )  
	{
		return securityContext.getUsernameFromId(lastModifiedUserId);
	}
    
	@Override
	public Map save( ID<POType.User> userId, P persistentObject ) throws AlraNoException
	{
		if (persistentObject instanceof AbstractLibraryPO)
        {
            AbstractLibraryPO libPO = (AbstractLibraryPO) persistentObject;
            // The access check uses the versioning context bound to the current thread; if it
            // throws, the save below is never reached.
            authorizationPolicy.assertWrite( new ResolvedID( VersionedAccess.get(). getThreadVersioningContext(), libPO.getId() ));
        }
		return super.save( userId, persistentObject );
	}

    public void removePO( ID<POType.User> userId, ID< T > id )
        throws AlraNoException
    {
        // A single id is wrapped in a one-element list so removal shares the batch check.
        checkDeleteAccess(userId, Collections.singletonList(id) );
        super.removePO( userId, id );
    }

    public void removePOs( ID<POType.User> userId, List< ID<T> > idList )
        throws AlraNoException
    {
        checkDeleteAccess(userId, idList );
        super.removePOs( userId, idList );
    }
    
    public List<ID<T>> removeByFilter( ID<POType.User> userId, Filter filter ) 
		throws AlraNoException
	{
    	// findByFilter runs with the same user, and each matching object is reduced to its id;
    	// with no match the list is empty and nothing is removed.
    	List<ID<T>> retval = CollectionsFactory.transformCollection( 
                findByFilter(userId, filter), new UnaryFunction< P, ID<T>, AlraNoException>() {

            public ID<T> execute( P po )
                    throws AlraNoException
            {
                return po.getId();
            }
    	});
		// DefaultHandler's removePOs is called directly, so overrides of removePOs in subclasses
		// are not run for filter-based removal.
		checkDeleteAccess( userId, retval );
		super.removePOs( userId, retval );
		return retval;
        
	}

    // checks write access for each library item being deleted
	private void checkDeleteAccess( ID<POType.User> userId, List< ID< T > > idList)
			throws AlraNoException
	{
		// Ids whose type is not a library item are passed over, so for example a list of two
		// participant ids and one library id makes one assertion.
		for (ID< T > id: idList)
		{
            if (id.getType() instanceof POType.IsLibraryItem)
                authorizationPolicy.assertWrite( new ResolvedID( VersionedAccess.get(). getThreadVersioningContext(), id));
		}
	}
    
    public VersioningContext getVersioningContext()
    {
        // Reads the context bound to the calling thread, so it is only meaningful inside a call
        // where VersionedAccess has been set up.
        return VersionedAccess.get().getThreadVersioningContext();
    }
}
