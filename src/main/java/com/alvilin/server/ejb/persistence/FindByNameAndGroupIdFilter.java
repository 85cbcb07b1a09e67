/*
 * Immutable filter pairing a name with a user group ID: both fields are final and set once in the
 * constructor, and toString prints both for logging.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

public class FindByNameAndGroupIdFilter implements Filter
{
	private final String name;
	private final ID<POType.UserGroup> groupId;
	
    public FindByNameAndGroupIdFilter(String name, ID<POType.UserGroup> groupId)
    {
    	// Explicit call to the Object constructor; it changes nothing.
    	super();
    	this.name = name;
    	this.groupId = groupId;
    }
    
    /**
	 * @return Returns the name.
	 */
	public String getName()
	{
		return name;
	}
    
    /**
	 * @return Returns the groupId.
	 */
	public ID<POType.UserGroup> getGroupId()
	{
		return groupId;
	}
	
    public String toString()
    {
        return "FindByNameAndGroupIdFilter(name="+name+", groupId="+groupId+')';
    }
}
