/*
 * Extends the default persistence handler for performance-typed objects with three additions.
 * After a find, a result is marked up to date. Removal by filter first runs findByFilter, collects
 * the ids of the matching objects, removes those ids and returns them. The handler also holds a
 * versioning context that callers can set and read, though no method here reads it.
 */
package com.alvilin.server.ejb.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.util.List;

public class PerformanceServerDefaultHandler<T extends POType.Perf<T>, P extends AbstractPO<T>>
        extends DefaultHandler<T, P>
{
    /**
     * Stays null until setVersioningContext is called; only the getter and setter touch it.
     */
    private VersioningContext context;

    public PerformanceServerDefaultHandler(PersistenceServicesDAO<T, P> dao, boolean nameUnique)
    {
        super(dao, nameUnique);
    }

    /**
     * Found objects come back with local modification state cleared, their children included, so
     * a fresh load never looks dirty. A null result passes through untouched.
     */
    protected void doAfterFind(ID<POType.User> userId, P result) throws AlraNoException
    {
        if (result != null)
        {
            result.setRecordStateRecursively(AbstractPO.RECORD_STATE_UP_TO_DATE);
            result.clearLocalModificationState();
        }
    }

    /**
     * Finds the matching objects and maps each one to its id. The same id list is passed to
     * removePOs and then returned, so the caller learns what was removed in the order findByFilter
     * produced it. If findByFilter fails, nothing is removed.
     */
    public List<ID<T>> removeByFilter(ID<POType.User> userId, Filter filter) throws AlraNoException
    {
        List<ID<T>> retval = CollectionsFactory.transformCollection(findByFilter(userId, filter),
            new UnaryFunction<P, ID<T>, AlraNoException>() {
            public ID<T> execute(P po) throws AlraNoException
            {
                return po.getId();
            }
        });
        removePOs(userId, retval);
        return retval;
    }

    public VersioningContext getVersioningContext()
    {
        return context;
    }

    public void setVersioningContext(VersioningContext context)
    {
        this.context = context;
    }

}
