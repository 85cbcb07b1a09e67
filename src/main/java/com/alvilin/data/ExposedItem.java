/*
 * Serializable bean describing one item that can be exposed, keyed by a typed ID, with its name,
 * type, participant names, exposure flag, optional favorite ID and two free-form strings. Each
 * value is set and read through its own accessor pair with no checks, and every field may be null
 * except the flag, which starts false.
 */
package com.alvilin.data;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;

public class ExposedItem<T extends POType<T>> implements Serializable
{
	 // unique ID of the item
	private ID<T> itemId;

	// item name
    private String name;

    // Item type.
    private String exposedType;

    // participant group name
    private String participantGroupName;

    // participant display name
    private String participantDisplayName;

    // Flag shows if item was exposed.
    private boolean isExposed;

	 // if favorite exists
    private ID<POType.Favorite> favoriteId = null;

    private String wsdlURI;
    private String ucaDetail;

    /**
     * Leaves itemId null; it must be set later through setItemId.
     */
    public ExposedItem()
    {
    	super();
    }
    /**
     * Static factory that lets the compiler infer T from the ID argument, so callers need not
     * repeat the type parameter; every field but itemId stays at its default.
     */
    public static <T extends POType<T>> ExposedItem<T> newInstance(ID<T> id)
    {
    	return new ExposedItem<T> (id);
    }

    public ExposedItem( ID<T> valItemId )
    {
        itemId = valItemId;
    }

    /**
     * Convenience constructor for an ID plus a display name; the other fields stay unset.
     */
    public ExposedItem( ID<T> valItemId, String valName )
    {
        itemId = valItemId;
        name = valName;
    }


    public ID<T>  getItemId()
    {
        return itemId;
    }
    public void setItemId( ID<T>  valItemId )
    {
        itemId = valItemId;
    }

    public String getName()
    {
        return name;
    }
    public void setName( String valName )
    {
        name = valName;
    }


    public String  getExposedType()
    {
        return exposedType;
    }
    public void setExposedType( String  valType )
    {
        exposedType = valType;
    }

    public String  getParticipantGroupName()
    {
        return participantGroupName;
    }
    public void setParticipantGroupName( String  valGroupName )
    {
        participantGroupName = valGroupName;
    }

    public String  getParticipantDisplayName()
    {
        return participantDisplayName;
    }
    public void setParticipantDisplayName( String  valParticipantDisplayName )
    {
        participantDisplayName = valParticipantDisplayName;
    }

    public boolean  isExposed()
    {
        return isExposed;
    }
    public void setExposed( boolean  valExposed )
    {
        isExposed = valExposed;
    }

    public ID<POType.Favorite> getFavoriteId()
    {
		return favoriteId;
	}
	public void setFavoriteId(ID<POType.Favorite> favoriteId)
	{
		this.favoriteId = favoriteId;
	}

    public String getWsdlURI() {
		return wsdlURI;
	}
	public void setWsdlURI(String wsdlURI) {
		this.wsdlURI = wsdlURI;
	}

	public String getUcaDetail() {
		return ucaDetail;
	}
	public void setUcaDetail(String ucaDetail) {
		this.ucaDetail = ucaDetail;
	}
}
