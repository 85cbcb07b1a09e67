package com.alvilin.bpd.runtime.engine.message;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.util.List;

/**
 * List-like querying interface for use in Engine message routing.
 */
public interface MessageRoutingCache
{

    /** Visitor callback interface */
    public interface Visitor
    {
        /**
         * Called once for each matching UCA; the returned flag is the visitor's own answer for
         * that element.
         */
        public boolean visit(VersioningContext vc, Reference<POType.UCA> ucaref)
        throws AlraNoException;
    }

    /**
     * Visit UCAs.
     * @param namespace if non-null, filter for those in the given BPD namespace.
     * @param ucaName if non-null, filter for those with a comparable UCA name.
     * @param visitor Visitor implementation to be called for each element in question.
     * @throws AlraNoException
     */
    public void visitByUCAName(String namespace, String ucaName, Visitor visitor)
    throws AlraNoException;

    /**
     * Visits UCAs matching the given UCA id, optionally restricted to a BPD namespace.
     */
    public void visitByUCAID(String namespace, ID<POType.UCA> ucaId, Visitor visitor)
    throws AlraNoException;

    /**
     * Visit UCAs by event name.
     * @param namespace if non-null, filter for those in the given BPD namespace.
     * @param eventName if non-null, filter for only those with a comparable event name.
     * @param visitor Visitor implementation to be called for each element in question.
     * @throws AlraNoException
     */
    public void visitByEventName(String namespace, String ucaName, String eventName, Visitor visitor)
    throws AlraNoException;

    /**
     * Visit scheduled elements.
     * @param namespace if non-null, filter for those in the given BPD namespace.
     * @param visitor Visitor implementation to be called for each element in question.
     * @throws AlraNoException
     */
    public void visitScheduled(String namespace, Visitor visitor)
    throws AlraNoException;

    /**
     * Start message events defined for the given UCA.
     */
    public List<UCAStartEventInfo> getStartMessageEventsForUCA(ID<POType.UCA> ucaID)
    throws AlraNoException;

    /**
     * Intermediate message events for the UCA, split into durable and non-durable lists by the two
     * methods.
     */
    public List<UCAEventInfo> getDurableIntermediateEventsForUCA(ID<POType.UCA> ucaId)
    throws AlraNoException;

    public List<UCAEventInfo> getNonDurableIntermediateEventsForUCA(ID<POType.UCA> ucaId)
    throws AlraNoException;

}
