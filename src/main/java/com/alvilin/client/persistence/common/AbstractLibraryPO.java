/*
 * Defines the base for library-level POs, adding an author property on top of the display name
 * that AbstractRootPO supplies. The author takes part in the same name-keyed property access chain
 * as the inherited properties. Changing it goes through AbstractPO.firePropertyChange, so the PO's
 * record state reacts to the edit. Description, GUID, export and dependency handling are left
 * abstract for each concrete library type.
 */
package com.alvilin.client.persistence.common;

import com.alvilin.client.persistence.common.mixin.AuthorAwarePO;
import com.alvilin.client.persistence.common.mixin.DescribedPO;
import com.alvilin.client.persistence.common.mixin.ExportablePO;
import com.alvilin.client.persistence.common.mixin.ModificationAwarePO;
import com.alvilin.client.persistence.common.mixin.NamedPO;
import com.alvilin.client.persistence.common.mixin.POWithDependencies;
import com.alvilin.client.persistence.common.mixin.POWithGUID;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.expimp.ExportImportContext;
import com.alvilin.expimp.ExportImportException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public abstract class AbstractLibraryPO<T extends POType.WithUUID<T>> extends AbstractRootPO<T>
                                                                      implements AuthorAwarePO, NamedPO, POWithGUID,
                                                                                 DescribedPO, ExportablePO, POWithDependencies,
                                                                                 VersionedPO, ModificationAwarePO
{
    public static final String AUTHOR = "AbstractLibraryPO.AUTHOR";
    public static final String PROPERTY_AUTHOR = "author";

    private String author;

    public abstract void setDescription( String description );

    public abstract String getDescription();

    public abstract void setGuid( String guid );

    public abstract String getGuid();

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor( String author )
    {
        String oldAuthor = this.author;
        this.author = author;
        // Routing through AbstractPO.firePropertyChange turns an up-to-date PO into
        // RECORD_STATE_MODIFIED, even when the new author equals the old one.
        firePropertyChange( PROPERTY_AUTHOR, oldAuthor, author );
    }

    @Override
    public void syncWithServer( Map updates )
    {
        // AbstractRootPO does not override this, so the call lands in AbstractPO, which applies
        // the server's id, version and audit values and marks the PO up to date; the author is not
        // read from the updates map.
        super.syncWithServer( updates );
    }

    @Override
    public Collection<String> getPropertyNames()
    {
        Collection<String> propertyNames = super.getPropertyNames();
        // Each level appends its own name to the collection from its superclass, so the result
        // holds displayName from AbstractRootPO followed by author.
        propertyNames.add( PROPERTY_AUTHOR );
        return propertyNames;
    }

    public Object getPropertyValue( String propertyName )
    {
        // Only "author" is handled here; every other name falls through to AbstractRootPO and
        // further up the chain.
        if ( PROPERTY_AUTHOR.equals( propertyName ) )
        {
            return getAuthor();
        }
        return super.getPropertyValue( propertyName );
    }

    public boolean setPropertyValue( String propertyName, Object propertyValue )
    {
        if ( PROPERTY_AUTHOR.equals( propertyName ) )
        {
            // A null value is accepted, and a value that is not a String throws
            // ClassCastException; returning true tells the caller the name was recognised.
            setAuthor( ( String ) propertyValue );            
            return true;
        }
        return super.setPropertyValue( propertyName, propertyValue );
    }

    public abstract void export( Element parentElement, ExportImportContext ctx ) throws ExportImportException;

    public abstract List<PODependency> getExternalDependencies();

    public abstract boolean updateExternalDependencies( Map<Reference, Reference> map );
}
