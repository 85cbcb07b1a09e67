/*
 * Caches, per versioning context, the collection of tree elements the server returns from
 * getLibrary, in a FIFO cache that holds 32 contexts unless another size is given. A lookaside set
 * through the static setter is shared by every instance. Change notifications keep a cached
 * collection current without a full reload. An added or modified item is fetched on its own and
 * swapped in, and a deleted item is filtered out. If fetching the changed item fails, the whole
 * entry is dropped so the next lookup goes back to the server.
 */
package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.ClientServicesDelegate;
import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.cache.FIFOCachedServerResultWithLookaside;
import com.alvilin.client.persistence.cache.SnapshotContextFIFOCachedServerResultWithLookaside;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.instrumentation.CommonServerInstrumentations;

import java.util.Collection;

public class ContextTreeElementsLookup extends SnapshotContextFIFOCachedServerResultWithLookaside<VersioningContext, Collection<TWTreeElement>> {

    /**
     * Static, so one lookaside serves all instances; it stays null until setLookaside is called,
     * and getLookaside hands back whatever is set at that moment.
     */
    private static transient FIFOCachedServerResultWithLookaside.Lookaside<VersioningContext, Collection<TWTreeElement>> s_lookaside;
    /**
     * Created once at class load and shared by every lookup and change handler in this class.
     */
    private static ClientServicesDelegate delegate = ClientServicesDelegateFactory.getInstance().newInstance();

    public ContextTreeElementsLookup() {
        this(32);
    }

    public ContextTreeElementsLookup(int cacheSize) {
        super("ContextTreeElements", cacheSize);
    }

    /**
     * The key is itself the versioning context, so the context-based cache logic can use it
     * directly.
     */
    protected VersioningContext getContext(VersioningContext key) {
        return key;
    }

    /**
     * The checked AlraNoException is rethrown unchecked, so callers of the cache need no throws
     * clause.
     */
    public Collection<TWTreeElement> serverLookup(VersioningContext key) {
        try {
            return delegate.getLibrary(key);
        } catch (AlraNoException ex) {
            throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
        }
    }


    protected FIFOCachedServerResultWithLookaside.Lookaside<VersioningContext, Collection<TWTreeElement>> getLookaside() {
        return s_lookaside;
    }

    public static void setLookaside(FIFOCachedServerResultWithLookaside.Lookaside<VersioningContext, Collection<TWTreeElement>> lookaside) {
        s_lookaside = lookaside;
    }


    /**
     * Acts only if the context is already cached; an uncached context is left alone and loads
     * fresh on its next lookup. Example: cached [A(id1), B(id2)] with id2 modified becomes [A,
     * B'], and the new element always goes to the end.
     */
    protected void handleItemAddedOrModified(VersioningContext key, ID id) {
        Collection<TWTreeElement> elements = cacheLookup(key);
        if (elements != null) {
            // The period opened here is closed in the finally block, so it ends on success and on
            // failure alike.
            int period = CommonServerInstrumentations.fifoAddModifyServerLookupPeriod.begin(getName());
            try {
                TWTreeElement newElement = delegate.getTWTreeElement(key, id);
                Collection<TWTreeElement> newElements = CollectionsFactory.newArrayList(elements.size());
                for (TWTreeElement element : elements) {
                    if (!element.getId().equals(id)) {
                        newElements.add(element);
                    }
                }
                newElements.add(newElement);
                // A new list is built and stored rather than editing the cached one in place.
                add(key, newElements);
            } catch (AlraNoException e) {
                //get entry from the database failed. remove the cache entry and proceed
                remove(key);
            }
            finally {
                CommonServerInstrumentations.fifoAddModifyServerLookupPeriod.end(period);
            }
        }
    }

    /**
     * Unlike an add or modify, no server call is needed; the cached list is simply rebuilt without
     * the deleted id.
     */
    protected void handleItemDeleted(VersioningContext key, ID id) {
        Collection<TWTreeElement> elements = cacheLookup(key);
        if (elements != null) {
            Collection<TWTreeElement> newElements = CollectionsFactory.newArrayList(elements.size());
            for (TWTreeElement element : elements) {
                if (!element.getId().equals(id)) {
                    newElements.add(element);
                }
            }
            add(key, newElements);
        }
    }
}
