/*
 * Abstract base for DAOs of versioned root objects; on top of VersionedPODAO it adds only a
 * name-to-id lookup, and its constructors pass the template up.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.common.AbstractRootPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.mixin.VersionedPO;
import com.alvilin.core.AlraNoException;

import java.util.List;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public abstract class VersionedRootPODAO
        <T extends POType.WithUUID<T>,
         P extends AbstractRootPO<T> & VersionedPO>
        extends VersionedPODAO<T,P>
{
    protected VersionedRootPODAO()
    {
    }

    protected VersionedRootPODAO(SimpleJdbcTemplate jdbc)
    {
        super(jdbc);
    }

    /**
     * Returns the first id that findIdsByName gives, so with several matches the result follows
     * that method's order; an unknown name yields null rather than an exception.
     */
    @Override
    public ID<T> getIdByName(String name) throws AlraNoException
    {
        List<ID<T>> ids = findIdsByName(name);
        
        if (ids.size() > 0)
            return ids.get(0);
        
        return null;        
    }
}
