/*
 * Answers three smart-folder filters and passes the rest to the generated superclass. The shared
 * filter returns folders marked SHARED. The user filter returns folders created by that user. The
 * available filter merges both sets in a map keyed by folder ID, so a folder that is both shared
 * and owned appears only once. The shared and available results are then narrowed by
 * forVersioningContext to folders whose snapshot lies on the filter's branch. The user filter's
 * result is not narrowed this way.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.SmartFolder;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindAvailableSmartFoldersFilter;
import com.alvilin.server.ejb.persistence.FindByUserIdFilter;
import com.alvilin.server.ejb.persistence.FindSharedSmartFoldersFilter;
import com.alvilin.server.ejb.persistence.dao.autogen.SmartFolderDAOAutoGen;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class SmartFolderDAO
    extends SmartFolderDAOAutoGen
{
    public SmartFolderDAO()
    {
        super();
    }

    public SmartFolderDAO( SimpleJdbcTemplate jdbc )
    {
        super( jdbc );
    }

    /* (non-Javadoc)
     * @see com.alvilin.server.ejb.persistence.dao.autogen.SmartFolderDAOAutoGen#findByFilter(com.alvilin.server.ejb.persistence.Filter)
     */
    @Override
    public List<SmartFolder> findByFilter( Filter filter )
        throws AlraNoException
    {
        if ( filter instanceof FindSharedSmartFoldersFilter )
        {
            // Shared folders are fetched first and then kept only if they belong to the context's
            // branch.
            return forVersioningContext(
                ( (FindSharedSmartFoldersFilter) filter ).getVersioningContext(),
                find( Collections.singletonMap( "SHARED",
                                                DAOHelper.booleanToChar( true ) ) ) );
        }
        else if ( filter instanceof FindByUserIdFilter )
        {
            // Folders created by this user are returned as found, without any branch filtering.
            return find( Collections.singletonMap( "CREATED_BY_USER_ID",
                                           ( (FindByUserIdFilter) filter ).getUserId() ) );
        }
        else if ( filter instanceof FindAvailableSmartFoldersFilter )
        {
            // Gives each folder's ID as its map key, which is how the two result sets are
            // deduplicated.
            UnaryFunction<SmartFolder, ID<POType.SmartFolder>, AlraNoException> idToSmartFolderFunction =
                new UnaryFunction<SmartFolder, ID<POType.SmartFolder>, AlraNoException>()
                {
                    @Override
                    public ID<POType.SmartFolder> execute( SmartFolder smartFolder )
                        throws AlraNoException
                    {
                        return smartFolder.getId();
                    }
                };
            // Starts the map with every shared folder, keyed by its ID.
            Map<ID<POType.SmartFolder>, SmartFolder> idToSmartFolder =
                CollectionsFactory.buildMap( find( Collections.singletonMap( "SHARED", DAOHelper
                    .booleanToChar( true ) ) ), idToSmartFolderFunction );
            // Adds the user's own folders; putAll replaces any shared entry with the same ID, so a
            // folder in both sets remains a single entry.
            idToSmartFolder.putAll( CollectionsFactory.buildMap( find( Collections.singletonMap( "CREATED_BY_USER_ID",
                                                                                 ( (FindAvailableSmartFoldersFilter) filter )
                                                                                     .getUserId() ) ), idToSmartFolderFunction ) );
            // Branch filtering runs on the merged values, after the two sets have been
            // deduplicated.
            return forVersioningContext(
                ( (FindAvailableSmartFoldersFilter) filter ).getVersioningContext(),
                idToSmartFolder.values() );

        }
        else
        {
            return super.findByFilter( filter );
        }
    }

    /**
     * Copies the folders into a new list and removes, through the iterator, each one whose
     * snapshot resolves to a different branch than the context's. For example, with context branch
     * B, a folder whose snapshot is on B stays and one on any other branch is dropped. An empty
     * input gives an empty list, and the context must not be null.
     */
    private List<SmartFolder> forVersioningContext( VersioningContext versioningContext,
                                                    Collection<SmartFolder> smartFolders )
    {
        List<SmartFolder> result = CollectionsFactory.newArrayList( smartFolders );
        Iterator<SmartFolder> iter = result.iterator();
        while( iter.hasNext() )
        {
            SmartFolder smartFolder = iter.next();
            if ( !versioningContext.getBranchId().equals(
                      VersioningContext.forSnapshot(
                          smartFolder.getSnapshotId() ).getBranchId() ) )
            {
                iter.remove();
            }
        }
        return result;
    }
}
