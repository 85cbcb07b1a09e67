/*
 * Identifies one SLA monitoring target by an item type, a library reference and an internal id
 * that is generated when none is given. equals and hashCode use all three, while matches compares
 * library references only by their target ids. When fromXML reads the library reference back, the
 * item type picks its POType. The dependency methods report the library reference and rewrite it
 * when it is remapped.
 */
package com.alvilin.data.sla;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.core.TWUUID;
import com.alvilin.expimp.ExportImportUtil;

import java.io.Serializable;
import java.util.Map;

import org.jdom.Element;

/**
 * This object provides the ID of an SLA monitoring target.
 */
public class SLATargetReference implements Serializable
{
	/**
	 * Built through the normal constructor, so it gets a fresh random id when the class loads.
	 */
	public static final SLATargetReference NONE = new SLATargetReference( 0, null );

    public static final String TAG_ITEM_TYPE = "itemType";
    public static final String TAG_LIBRARY_ID = "libraryId";
    public static final String TAG_INTERNAL_ID = "internalId";

	private int itemType;
	private Reference libraryId;
    private String id;


    public SLATargetReference( int itemType, Reference libraryId ) {
        this( itemType, libraryId, null );
    }


    public SLATargetReference( int itemType, Reference libraryId, String internalId ) {
        this.itemType = itemType;
		this.libraryId = libraryId;

        // if no internal id is passed in, generate a new one
        if ( internalId != null ) {
            id = internalId;
        } else {
            // Each call without an id gets a different UUID, so two references with the same type
            // and library are not equal.
            id = TWUUID.newUUID( ).toString( );
        }
    }

    public int getItemType() {
        return itemType;
    }

    public Reference getLibraryRef() {
		return libraryId;
	}

    public String getId() {
        return id;
    }

    public boolean equals( Object o ) {
        if ( this == o ) {
            return true;
        }
        if ( o == null || getClass() != o.getClass() ) {
            return false;
        }

        SLATargetReference that = (SLATargetReference) o;

        if ( itemType != that.itemType ) {
            return false;
        }
        if ( (id != null ? !id.equals( that.id ) : that.id != null ) ) {
            return false;
        }
        if ( (libraryId != null ? !libraryId.equals( that.libraryId ) : that.libraryId != null ) ) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int result;
        result = itemType;
        // Example: itemType 2 with a null library and a null id gives 29*(29*2+0)+0 = 1682.
        result = 29 * result + (libraryId != null ? libraryId.hashCode() : 0);
        result = 29 * result + (id != null ? id.hashCode() : 0);
        return result;
    }

    public void toXML( Element parent ) {
        parent.setAttribute( TAG_ITEM_TYPE, String.valueOf( itemType ) );
		parent.addContent( ExportImportUtil.exportToElement( TAG_LIBRARY_ID, libraryId ) );

        if ( id != null ) {
            parent.setAttribute( TAG_INTERNAL_ID, id );
        }
	}

	public static SLATargetReference fromXML( Element element ) {
		// A missing itemType attribute makes parseInt throw NumberFormatException.
		int itemType = Integer.parseInt( element.getAttributeValue( TAG_ITEM_TYPE ) );
		Reference libraryId = ExportImportUtil.getReference( getTreeElementType( itemType ), element, TAG_LIBRARY_ID );
        String internalId = null;
		String attr = element.getAttributeValue( TAG_INTERNAL_ID );
		// Without an internalId attribute the constructor generates a new id, so importing the
		// same element twice yields unequal references.
		if ( attr != null ) {
			internalId = attr;
		}
		return new SLATargetReference(itemType, libraryId, internalId);
	}

public POType getTreeElementType() {
		return getTreeElementType(itemType);
    }

	public static POType.WithUUID getTreeElementType(int itemType) {
		POType.WithUUID rc;
		// Only 1, 2 and 8 are mapped explicitly; any other value, such as 4 or 0, falls back to
		// BPD.
		switch(itemType) {
            case 1:
        		rc = POType.TimingInterval;
        		break;
            case 2:
                rc = POType.BPD;
                break;
            case 8:
                rc = POType.Participant;
                break;
            default:
                rc = POType.BPD;
		}
		return rc;
	}


    /**
     * Find SLATargetReference object id references
     *
     */
    public void internalFindDependencies(ID sourceId, String location, Map<Reference, PODependency> m)
    {
        if (this.libraryId != null) {
            // since we only expose X itemTypes to the user, these are not all of the 'target' element types.
            String suffix = itemType == 4 ? "targetParent" : "target";
            PODependency dependency = new PODependency( sourceId, location + suffix, libraryId );
            // Keyed by library reference, so targets sharing one reference leave a single
            // dependency, the last one put.
            m.put(libraryId, dependency);
        }
    }

    /**
     * Go through this SLATargetReference's object id references and update based on map provided
     *
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        boolean rc = false;

        if (this.libraryId != null) {
            Reference key = this.libraryId;
            // A key mapped to null still replaces the reference and reports a change; since
            // libraryId feeds equals and hashCode, a rewritten instance held in a hash set is no
            // longer found there.
            if (dependencyUpdates.containsKey(key)) {
                this.libraryId = (dependencyUpdates.get(key));
                rc = true;
            }
        }
        return rc;
    }

	public boolean matches( SLATargetReference that ) {
		// that must not be null; unlike equals, no class check is made.
		if ( itemType != that.itemType ) {
			return false;
		}
		if ( (id != null ? !id.equals( that.id ) : that.id != null) ) {
			return false;
		}
		// Library references match when both are null or when their target ids are equal, even if
		// the references differ otherwise.
		if ( (libraryId != null ?
			(that.libraryId == null || !Reference.getTargetId(libraryId).equals(Reference.getTargetId(that.libraryId))) :
			that.libraryId != null) ) {
			return false;
		}
		return true;
	}

}
