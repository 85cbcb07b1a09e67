/*
 * Abstract versioned DAO for IC rows in the LSW_IC table that also manages two child collections,
 * input and output properties, each stored through its own injected DAO. On load, postLoad
 * attaches the children in batches of at most 100 parent ids, ordered by SEQ. On removal, child
 * rows are deleted before the IC rows. On save, the base class runs first, then modified and
 * removed children are saved and their result maps are merged into the matching parent result. The
 * connector reference passes through the thread's snapshot context when it is read and when it is
 * written.
 */
package com.alvilin.server.ejb.persistence.dao.autogen;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.IC;
import com.alvilin.client.persistence.ICInputProperty;
import com.alvilin.client.persistence.ICOutputProperty;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.server.ejb.persistence.dao.ICInputPropertyDAO;
import com.alvilin.server.ejb.persistence.dao.ICOutputPropertyDAO;
import com.alvilin.server.ejb.persistence.dao.VersionedRootPODAO;
import com.alvilin.server.ejb.persistence.versioning.POVersionSummary;
import com.alvilin.server.ejb.persistence.versioning.SnapshotContext;
import com.alvilin.server.ejb.persistence.versioning.VersionedAccess;
import com.alvilin.utility.collections.Combine;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public abstract class ICDAOAutoGen extends VersionedRootPODAO<POType.IC, IC>
{
    public static final String COLUMN_IC_ID = "IC_ID";
    public static final String COLUMN_IS_TEMPLATE = "IS_TEMPLATE";
    public static final String COLUMN_CONNECTOR_REF = "CONNECTOR_REF";
    public static final String COLUMN_NAME = "NAME";
    public static final String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static final String COLUMN_GUID = "GUID";
    public static final String COLUMN_VERSION_ID = "VERSION_ID";
    public static final String COLUMN_LAST_MODIFIED = "LAST_MODIFIED";
    public static final String COLUMN_LAST_MODIFIED_BY_USER_ID = "LAST_MODIFIED_BY_USER_ID";
    /**
     * Child DAOs used for loading, removing and saving the properties whose IC_ID column holds the
     * parent's id.
     */
    private final ICInputPropertyDAO iCInputPropertyDAO;
    private final ICOutputPropertyDAO iCOutputPropertyDAO;

    public ICDAOAutoGen()
    {
        // Takes the JDBC template and both child DAOs from the Registry.
        this( Registry.getInstance().getObject( RegistryConstants.JDBC_TEMPLATE ), Registry.getInstance().getObject( PsRegistryConstants.DAO_IC_INPUT_PROPERTY ), Registry.getInstance().getObject( PsRegistryConstants.DAO_IC_OUTPUT_PROPERTY ) );
    }

    public ICDAOAutoGen( SimpleJdbcTemplate jdbc, ICInputPropertyDAO iCInputPropertyDAO,
            ICOutputPropertyDAO iCOutputPropertyDAO )
    {
        super( jdbc );
        this.iCInputPropertyDAO = iCInputPropertyDAO;
        this.iCOutputPropertyDAO = iCOutputPropertyDAO;
    }

    @Override
    public POType.IC getPOType()
    {
        return POType.IC;
    }

    @Override
    protected String getTableName()
    {
        return "LSW_IC";
    }

    @Override
    protected String getIdColumnName()
    {
        return COLUMN_IC_ID;
    }

    @Override
    protected IC createNewPOInstance()
    {
        return new IC();
    }

    @Override
    protected void readRow( IC po, ResultSet rs ) throws SQLException, AlraNoException
    {
        po.setName( rs.getString( COLUMN_NAME ) );
        po.setDescription( rs.getString( COLUMN_DESCRIPTION ) );
        po.setGuid( rs.getString( COLUMN_GUID ) );
        po.setLastModified( rs.getTimestamp( COLUMN_LAST_MODIFIED ) );
        // Unlike a decimal key, IC_ID is a CHAR column and is read as a string before it is
        // wrapped as an IC id.
        po.setICId( ID.get( POType.IC, rs.getString( COLUMN_IC_ID ) ) );
        po.setLastModifiedByUserId( ID.get( POType.User, rs.getBigDecimal( COLUMN_LAST_MODIFIED_BY_USER_ID ) ) );
        // CONNECTOR_REF holds a UUID string; the read-side snapshot context turns it into a
        // Connector reference.
        po.setConnectorRef( VersionedAccess.get().getThreadSnapshotContext().getReference( POType.Connector, TWUUID.fromString( rs.getString( COLUMN_CONNECTOR_REF ) ) ) );
        // IS_TEMPLATE is stored as a character and converted to a boolean by DAOHelper.
        po.setIsTemplate( DAOHelper.charToBoolean( rs.getString( COLUMN_IS_TEMPLATE ) ) );
    }

    /**
     * Each column name is tested on its own; every column except LAST_MODIFIED is bound with
     * setString, so its value must already be a String, and an unknown name binds nothing.
     */
    @Override
    protected void setStatementValue( PreparedStatement ps, Object value, String colName, int index )
            throws SQLException
    {
        if ( COLUMN_IC_ID.equals( colName ) )
            ps.setString( index, (String)value );
        if ( COLUMN_IS_TEMPLATE.equals( colName ) )
            ps.setString( index, (String)value );
        if ( COLUMN_CONNECTOR_REF.equals( colName ) )
            ps.setString( index, (String)value );
        if ( COLUMN_NAME.equals( colName ) )
            ps.setString( index, (String)value );
        if ( COLUMN_DESCRIPTION.equals( colName ) )
            ps.setString( index, (String)value );
        if ( COLUMN_GUID.equals( colName ) )
            ps.setString( index, (String)value );
        if ( COLUMN_VERSION_ID.equals( colName ) )
            ps.setString( index, (String)value );
        if ( COLUMN_LAST_MODIFIED.equals( colName ) )
            ps.setTimestamp( index, (Timestamp)value );
        if ( COLUMN_LAST_MODIFIED_BY_USER_ID.equals( colName ) )
            ps.setString( index, (String)value );
    }

    @Override
    protected int getColumnType( String colName )
    {
        if ( COLUMN_IC_ID.equals( colName ) )
            return Types.CHAR;
        if ( COLUMN_IS_TEMPLATE.equals( colName ) )
            return Types.CHAR;
        if ( COLUMN_CONNECTOR_REF.equals( colName ) )
            return Types.CHAR;
        if ( COLUMN_NAME.equals( colName ) )
            return Types.VARCHAR;
        if ( COLUMN_DESCRIPTION.equals( colName ) )
            return Types.VARCHAR;
        if ( COLUMN_GUID.equals( colName ) )
            return Types.VARCHAR;
        if ( COLUMN_VERSION_ID.equals( colName ) )
            return Types.VARCHAR;
        if ( COLUMN_LAST_MODIFIED.equals( colName ) )
            return Types.TIMESTAMP;
        if ( COLUMN_LAST_MODIFIED_BY_USER_ID.equals( colName ) )
            return Types.CHAR;
        // Any column name not listed above yields -1.
        return -1;
    }

    /**
     * Order is name, description, guid, last modified, modifier id, connector ref, template flag,
     * and addColumnValues adds values in exactly that order; IC_ID and VERSION_ID are not in this
     * list.
     */
    @Override
    protected void addColumnNames( List<String> columnNames )
    {
        columnNames.add( COLUMN_NAME );
        columnNames.add( COLUMN_DESCRIPTION );
        columnNames.add( COLUMN_GUID );
        columnNames.add( COLUMN_LAST_MODIFIED );
        columnNames.add( COLUMN_LAST_MODIFIED_BY_USER_ID );
        columnNames.add( COLUMN_CONNECTOR_REF );
        columnNames.add( COLUMN_IS_TEMPLATE );
    }

    @Override
    protected void addColumnValues( IC po, List<Object> values ) throws AlraNoException
    {
        values.add( po.getName() );
        values.add( po.getDescription() );
        values.add( po.getGuid() );
        values.add( po.getLastModified() );
        // The typed user id is turned into its database value before it is stored.
        values.add( ID.getDBValue( po.getLastModifiedByUserId() ) );
        // Writes use the mutable snapshot context, while readRow uses the read-side one.
        values.add( VersionedAccess.get().getThreadMutableSnapshotContext().getDBValue( po.getConnectorRef() ) );
        values.add( DAOHelper.booleanToChar( po.getIsTemplate() ) );
    }

    @Override
    public void postLoad( List<IC> pos ) throws AlraNoException
    {
        // Keying the loaded ICs by id lets each child find its parent through getParentId.
        Map<ID<POType.IC>, IC> posById = CollectionsFactory.buildMap( pos, AbstractPO.getPoToIdFunction() );
        // Limits each child query to at most 100 parent ids; for example, 250 ICs give chunks of
        // 100, 100 and 50, which means six child queries in all.
        Iterator<List<ID<POType.IC>>> chunks = BatchListIterator.wrapIterator( posById.keySet().iterator(), 100 );
        while ( chunks.hasNext() )
        {
            List<ID<POType.IC>> poIdChunk = chunks.next();
            // Ordering by SEQ means addInputProperty receives children in sequence order.
            List<ICInputProperty> inputChildren = this.iCInputPropertyDAO.findOrdered( Collections.singletonMap( "IC_ID", poIdChunk ), Collections.singletonList( "SEQ" ) );
            for ( ICInputProperty child : inputChildren )
            {
                IC po = posById.get( child.getParentId() );
                po.addInputProperty( child );
            }
            List<ICOutputProperty> outputChildren = this.iCOutputPropertyDAO.findOrdered( Collections.singletonMap( "IC_ID", poIdChunk ), Collections.singletonList( "SEQ" ) );
            for ( ICOutputProperty child : outputChildren )
            {
                IC po = posById.get( child.getParentId() );
                po.addOutputProperty( child );
            }
        }
    }

    /**
     * Child rows are removed first, in chunks of 100 ids, so when super.removePOs deletes the IC
     * rows no property row with those IC_IDs is left.
     */
    @Override
    public void removePOs( List<ID<POType.IC>> ids ) throws AlraNoException
    {
        Iterator<List<ID<POType.IC>>> chunks = BatchListIterator.wrapIterator( ids.iterator(), 100 );
        while ( chunks.hasNext() )
        {
            List<ID<POType.IC>> chunk = chunks.next();
            this.iCInputPropertyDAO.removeByQuery( Collections.singletonMap( "IC_ID", chunk ) );
            this.iCOutputPropertyDAO.removeByQuery( Collections.singletonMap( "IC_ID", chunk ) );
        }
        super.removePOs( ids );
    }

    @Override
    public void removeByQuery( Map<String, ? extends Object> whereMap, String... extraConstraints )
            throws AlraNoException
    {
        // Resolves the query to ids and goes through removePOs, so the children of matching ICs
        // are removed too.
        removePOs( findIds( (Map)whereMap, extraConstraints ) );
    }

    @Override
    protected void preSave( ID<POType.User> userId, Collection<IC> pos, List<Map> results ) throws AlraNoException
    {
        // Only delegates to the base class.
        super.preSave( userId, pos, results );
    }

    @Override
    protected void saveInternal( ID<POType.User> userId, Timestamp saveTimestamp, Collection<IC> pos,
            List<Map> results, Map<AbstractPO, ID> rootIds ) throws AlraNoException
    {
        // The base save runs before any child is saved; pos and results are then walked in pairs
        // by position.
        super.saveInternal( userId, saveTimestamp, pos, results, rootIds );
        // LinkedHashMaps keyed by child id drop duplicate ids and keep insertion order, so
        // values() stays aligned with the matching results list.
        Map<ID, ICInputProperty> inputProperties = new LinkedHashMap<ID, ICInputProperty>();
        Map<AbstractPO, ID> inputPropertyRootIds = CollectionsFactory.newHashMap();
        List<Map> inputPropertyResults = CollectionsFactory.newArrayList();
        Map<ID, ICOutputProperty> outputProperties = new LinkedHashMap<ID, ICOutputProperty>();
        Map<AbstractPO, ID> outputPropertyRootIds = CollectionsFactory.newHashMap();
        List<Map> outputPropertyResults = CollectionsFactory.newArrayList();
        for ( Pair<IC, Map> pair : Combine.combineIterables( pos, results ) )
        {
            IC po = pair.getFirst();
            Map result = pair.getSecond();
            List<ICInputProperty> inputPropertyList = po.getInputProperties();
            if ( inputPropertyList != null )
            {
                // Only locally modified children are queued; each one is given the root id
                // recorded for its parent.
                for ( ICInputProperty child : inputPropertyList )
                    if ( child.isLocallyModified() )
                    {
                        inputPropertyRootIds.put( child, rootIds.get( po ) );
                        inputProperties.put( child.getId(), child );
                        // One entry is appended for each queued child, so the same parent result
                        // map can appear several times.
                        inputPropertyResults.add( result );
                    }
            }
            inputPropertyList = po.getRemovedInputProperties();
            if ( inputPropertyList != null )
            {
                // A removed child whose id is already queued, for example because it was also in
                // the modified list, is saved only once, as queued first; the check covers
                // children gathered from all earlier ICs.
                for ( ICInputProperty child : inputPropertyList )
                    if ( !inputProperties.containsKey( child.getId() ) )
                    {
                        // record state given to removed children
                        child.setRecordStateRecursively( 2 );
                        inputProperties.put( child.getId(), child );
                        inputPropertyResults.add( result );
                    }
            }
            List<ICOutputProperty> outputPropertyList = po.getOutputProperties();
            if ( outputPropertyList != null )
            {
                // Output properties follow the same rules as input properties: modified ones are
                // queued with the parent's root id.
                for ( ICOutputProperty child : outputPropertyList )
                    if ( child.isLocallyModified() )
                    {
                        outputPropertyRootIds.put( child, rootIds.get( po ) );
                        outputProperties.put( child.getId(), child );
                        outputPropertyResults.add( result );
                    }
            }
            outputPropertyList = po.getRemovedOutputProperties();
            if ( outputPropertyList != null )
            {
                // Removed output children are skipped when their id is already queued.
                for ( ICOutputProperty child : outputPropertyList )
                    if ( !outputProperties.containsKey( child.getId() ) )
                    {
                        // record state given to removed children
                        child.setRecordStateRecursively( 2 );
                        outputProperties.put( child.getId(), child );
                        outputPropertyResults.add( result );
                    }
            }
        }
        if ( !inputProperties.isEmpty() )
        {
            // values() of a LinkedHashMap follows insertion order, and
            // inputPropertyResults was appended alongside each put. The pairing assumes the child
            // DAO returns one result per child, in the order given.
            List<Map> childResults = this.iCInputPropertyDAO.save( userId, saveTimestamp, CollectionsFactory.newArrayList( inputProperties.values() ), inputPropertyRootIds );
            for ( Pair<Map, Map> pair : Combine.combineIterables( inputPropertyResults, childResults ) )
            {
                Map parentResult = pair.getFirst();
                Map childResult = pair.getSecond();
                // putAll merges each child's result into its parent's map; when two children of
                // one IC return the same key, the later child's value wins.
                parentResult.putAll( childResult );
            }
        }
        if ( !outputProperties.isEmpty() )
        {
            // Saved in one batch, and the result pairing works just as it does for input
            // properties.
            List<Map> childResults = this.iCOutputPropertyDAO.save( userId, saveTimestamp, CollectionsFactory.newArrayList( outputProperties.values() ), outputPropertyRootIds );
            for ( Pair<Map, Map> pair : Combine.combineIterables( outputPropertyResults, childResults ) )
            {
                Map parentResult = pair.getFirst();
                Map childResult = pair.getSecond();
                parentResult.putAll( childResult );
            }
        }
    }

    @Override
    public String getPOName()
    {
        // The display name comes from the message cache by key rather than a fixed string.
        return MessageCache.getInstance().getMessage( "server.ejb.persistence.dao.ICDAO.po_name" );
    }

    /**
     * Returns null when the thread's snapshot context has no version summary for the id; otherwise
     * it reads the VERSION column of the row with that version id, and Spring's queryForObject
     * expects exactly one such row.
     */
    public BigDecimal getVersionNumber( ID<POType.IC> id ) throws AlraNoException
    {
        SnapshotContext sc = VersionedAccess.get().getThreadSnapshotContext();
        POVersionSummary snapshot = sc.getPOVersionSummary( id );
        if ( snapshot == null )
        {
            return null;
        }
        String versionId = snapshot.getVersionId().toString();
        return this.jdbc.queryForObject( "select version from " + getTableName() + " where version_id = ?", RowMappers.bigDecimalExtractor( 1 ), new Object[] {versionId} );
    }

    @Override
    public ID<POType.IC> getIdByName( String name ) throws AlraNoException
    {
        // Lookup by name is not done here; null is returned for every name.
        return null;
    }

    @Override
    public String getName( IC po ) throws AlraNoException
    {
        return po.getName();
    }
}
