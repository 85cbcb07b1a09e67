package com.alvilin.server.ejb.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

/** Finds by ID  */
public class FindByGroupIdFilter extends AbstractFindByIdFilter<ID<POType.UserGroup>>
{

	/**
	 * The id is kept by the parent and read back through getId.
	 */
	public FindByGroupIdFilter(final ID<POType.UserGroup> groupId)
	{
		super(groupId);
	}
    
	/**
	 * getGroupId is purely for convenience, so callers reading the code are able to
	 * read it in a more descriptive manner. From the parent class, '.getId()' is more
	 * vague.
	 */
	public ID<POType.UserGroup> getGroupId()
	{
		return getId();
	}

    /**
     * Uses getId, the same value getGroupId returns.
     */
    public String toString()
    {
        return "FindByGroupIdFilter(groupId="+getId()+')';
    }

}
