package com.alvilin.client.persistence.common;

import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.common.mixin.CreationAwarePO;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.mixin.VersionNumberedPO;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.XMLUtilities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.CDATA;
import org.jdom.Element;

/**
 * Base for persistent objects. Tracks a record state (new, modified, removed, up to date), a
 * versioning context, and a save sync id that pairs a PO without an id with the id the server
 * assigns on save.
 */
public abstract class AbstractPO<T extends POType<T>> extends TWModelObjectImpl implements Serializable, TWModelObject
{
    public final static int RECORD_STATE_UP_TO_DATE = 0;
    public final static int RECORD_STATE_NEW = 1;
    public final static int RECORD_STATE_REMOVED = 2;
    public final static int RECORD_STATE_MODIFIED = 3;

    private static final UnaryFunction poToIdFunction = new UnaryFunction()
    {
        public Object execute( Object o )
        {
            return ( ( AbstractPO ) o ).getId();
        }
    };

    /**
     * Shared by all subclasses. Values from one class can repeat in another, so the class name is
     * part of each save sync id.
     */
    private static int saveSyncCounter = 0;

    private String saveSyncId;
    /**
     * Starts as new, so a PO built on the client counts as locally modified until a sync or
     * clearLocalModificationState.
     */
    private int state = RECORD_STATE_NEW;
    private VersioningContext context;
    /**
     * Transient, so it always reads false after deserialization.
     */
    private transient boolean fromCache;

    protected AbstractPO()
    {
        // This runs inside the base constructor, before subclass fields are initialised, so
        // subclass overrides of getPOType and setId must not rely on their own instance state.
        if ( getPOType() instanceof POType.WithUUID )
            setId( TWUUID.newID( (POType.WithUUID)getPOType() ) );
    }

    public abstract ID<T> getId();

    public abstract void setId( ID<T> id );

    public abstract POType getPOType();

    public VersioningContext getVersioningContext()
    {
        return context;
    }

    public void setVersioningContext( VersioningContext context )
    {
        this.context = context;
    }

    public ResolvedID<T> getResolvedId()
    {
        return new ResolvedID<T>( getVersioningContext(), getId() );
    }

    public String getPersistenceServicesType()
    {
        return getClass().getName();
    }

    public boolean isNew()
    {
        return ( getRecordState() == RECORD_STATE_NEW );
    }

    public void setRecordState( int state )
    {
        this.state = state;
    }

    /**
     * Despite the name, only this PO's state changes here; subclasses holding child POs may
     * override it to pass the state down.
     */
    public void setRecordStateRecursively( int state )
    {
        this.state = state;

        // a PO marked as new loses its id
        if( isNew() )
            setId( null );
    }

    public int getRecordState()
    {
        return state;
    }

    /**
     * Indicates that this object should be removed from the database.
     */
    public void remove()
    {
        setRecordState( RECORD_STATE_REMOVED );
    }

    /**
     * @return true if this PO has been modified on the current client and not
     * yet saved to the PersistenceServices
     */
    public boolean isLocallyModified()
    {
        return ( state != RECORD_STATE_UP_TO_DATE );
    }

    public void clearLocalModificationState()
    {
        setRecordState( RECORD_STATE_UP_TO_DATE );
    }

    // a PO without an id gets a save sync id, which is the key under which
    // the server reports its new id back in syncWithServer

    public void prepareSave()
    {
        // Only a PO with no id gets a save sync id. A PO that already has one is matched by that
        // id in syncWithServer.
        if ( null == getId() )
        {
            generateSaveSyncId();
        }
    }

    @SuppressWarnings("unchecked")
    public void syncWithServer( Map updates )
    {
        // Server results are keyed by save sync id for POs that had no id before the save; a
        // missing entry leaves the id as it was.
        if( saveSyncId != null )
        {
            ID updatedData = (ID) updates.get( saveSyncId );
            if( updatedData != null )
                setId( updatedData );
        }

        if( this instanceof VersionedPO )
        {
            // This lookup uses the id after it may have been replaced just above, so the id has to
            // be updated first. For example, an id whose string form is "X" is looked up under
            // "X.versionId".
            TWUUID versionId = ( TWUUID ) updates.get( getId() + ".versionId" );
            // The same version id is set as both the version id and the version summary id.
            if( versionId != null )
            {
                ( ( VersionedPO ) this ).setVersionId( versionId );
                ( ( VersionedPO ) this ).setVersionSummaryId( versionId );
            }
        }

        VersioningContext vc = (VersioningContext) updates.get( getId() + ".versioningContext" );
        if( vc != null )
            setVersioningContext( vc );

        if( this instanceof VersionNumberedPO )
        {
            Long l = ( Long )updates.get( "AbstractRootPO.TIME_SAVED_ON_SERVER" );
            if( l != null )
                ( ( VersionNumberedPO )this ).setTimeLoadedFromServer( l.longValue() );
        }

        if( this instanceof ModificationAwarePO )
        {
            ModificationAwarePO modAware = ( ModificationAwarePO )this;
            // Unlike the creation fields below, these are set without a containsKey check, so a
            // missing key sets null.
            modAware.setLastModifiedByUserId( POType.User.cast( (ID<POType.User>) updates.get( "ModificationAwarePO.LAST_MODIFIED_BY_USER_ID" ) ));
            modAware.setLastModified( ( Timestamp )updates.get( "ModificationAwarePO.LAST_MODIFIED" ) );
        }

        if( this instanceof CreationAwarePO )
        {
            CreationAwarePO po = ( CreationAwarePO )this;
            if( updates.containsKey( "CreationAwarePO.CREATED_BY_USER_ID" ) )
                po.setCreatedByUserId( (ID<POType.User>) updates.get( "CreationAwarePO.CREATED_BY_USER_ID" ) );
            if( updates.containsKey( "CreationAwarePO.CREATED_ON" ) )
                po.setCreatedOn( ( Timestamp )updates.get( "CreationAwarePO.CREATED_ON" ) );
        }

        // Runs last: the setters above may fire property changes that would mark the PO modified,
        // and this resets it to up to date.
        setRecordState( RECORD_STATE_UP_TO_DATE );
    }

    public String getSaveSyncId()
    {
        return saveSyncId;
    }

    /**
     * The counter is static, so the increment is guarded by the AbstractPO class lock, which is
     * shared by POs saving on different threads.
     */
    protected synchronized void generateSaveSyncId()
    {
        // For example, the third save sync id made in the JVM is "<class name>:2".
        synchronized ( AbstractPO.class )
        {
            saveSyncId = getClass().getName() + ":" + ( saveSyncCounter++ );
        }
    }

    protected void firePropertyChange( String propName, Object oldValue, Object newValue )
    {
        super.firePropertyChange( propName, oldValue, newValue );

        // an up-to-date PO becomes modified on any property change
        if ( state == RECORD_STATE_UP_TO_DATE )
            setRecordState( RECORD_STATE_MODIFIED );
    }

    public String toString()
    {
         return "state = " + getStateAsString() +
            ", saveSyncId = " + saveSyncId;
    }

    public final String toXMLString()
    {
        Element element = new Element( getClass().getName() );
        toXML( element );
        return XMLUtilities.getXMLAsString( element, true, true, false );
    }

    public void toXML( Element root )
    {
        root.addContent( createElementWithContent( "state", getStateAsString() ) );
        root.addContent( createElementWithContent( "saveSyncId", saveSyncId ) );
        if( this instanceof VersionNumberedPO )
            root.addContent( createElementWithTime( "timeLoadedFromServer", ( ( VersionNumberedPO )this ).getTimeLoadedFromServer() ) );
    }

    public Element createElementWithContent( String tagName, String content )
    {
        Element result = new Element( tagName );
        result.addContent( content );
        return result;
    }

    public Element createElementWithCDATAContent( String tagName, String content )
    {
        Element result = new Element( tagName );
        result.addContent( new CDATA( content ) );
        return result;
    }

    public Element createElementWithContent( String tagName, long content )
    {
        return createElementWithContent( tagName, Long.toString( content ) );
    }

    public Element createElementWithContent( String tagName, boolean content )
    {
        return createElementWithContent( tagName, String.valueOf( content ) );
    }

    public Element createElementWithContent( String tagName, Object content )
    {
        // Null becomes an empty element instead of a literal "null".
        if( content == null )
            return createElementWithContent( tagName, "" );

        return createElementWithContent( tagName, content.toString() );
    }

    public Element createElementWithContent( String tagName, ID<?> content )
    {
        if( content == null )
            return createElementWithContent( tagName, "" );

        return createElementWithContent( tagName, content.getDBValue() );
    }

    public Element createElementWithContent( String tagName, Reference<?> content )
    {
        if( content == null )
            return createElementWithContent( tagName, "" );

        return createElementWithContent( tagName, Reference.toExternalString( content ) );
    }

    public Element createElementWithTime( String tagName, long time )
    {
        // Uses the JVM default time zone and Date.toString format, so the text varies between
        // machines.
        return createElementWithContent( tagName, new Date( time ).toString() );
    }

    private String getStateAsString()
    {
        switch ( state )
        {
            case RECORD_STATE_NEW :
                return "RECORD_STATE_NEW";
            case RECORD_STATE_MODIFIED :
                return "RECORD_STATE_MODIFIED";
            case RECORD_STATE_REMOVED :
                return "RECORD_STATE_REMOVED";
            case RECORD_STATE_UP_TO_DATE :
                return "RECORD_STATE_UP_TO_DATE";
            default :
                return "UNKNOWN STATE";
        }
    }

    /**
     * creates a clone of this PO that is completely separate from this instance.  i.e. this can be called
     * on the cache and the data will be fully duplicated so that the cache can not be corrupted.
     * @return deep copy of this po and all po trees below this one
     */
    public abstract AbstractPO<T> clonePO() throws AlraNoException;

    /**
     * Scan a list for a given ID.
     *
     * @param list - the list
     * @param key - the key to look for
     * @return the PO in the given list with the passed key, or null if no PO has
     *         that key
     */
    protected AbstractPO findPOInList( List list, ID key )
    {
        // Returns the first match only. The key must not be null, and every element must be an
        // AbstractPO or the cast throws.
        Iterator it = list.iterator();
        while ( it.hasNext() )
        {
            AbstractPO po = ( AbstractPO ) it.next();
            if ( key.equals( po.getId() ) )
            {
                return po;
            }
        }
        return null;
    }

    /**
     * Returns a function that maps a PO to its ID.
     */
   public static <X extends POType<X>>  UnaryFunction<AbstractPO<X>, ID<X>, RuntimeException> getPoToIdFunction()
    {
        // One raw shared instance is returned for every type parameter; it only reads getId, so
        // the unchecked cast holds.
        return poToIdFunction;
    }


    public boolean isFromCache()
    {
        return fromCache;
    }

    public void setFromCache( boolean fromCache )
    {
        this.fromCache = fromCache;
    }
}
