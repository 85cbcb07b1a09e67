package com.alvilin.portal.utils;

import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramFactory;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.FavoriteFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.math.BigDecimal;

/**
 * Converts between portal favorite ids and persistence ids, and resolves the process diagram that
 * a favorite points to.
 */
public class FavoriteUtils {
    /**
     * Converts the passed in id {@link String} to an {@link ID} of type "Favorite".
     * 
     * @param externalString the id as a {@link String}.
     * @return an {@link ID} of type "Favorite", or null if the string cannot be converted.
     */
    public static ID<POType.Favorite> fromPortalId(String externalString) {
        try {
            // Any parse failure, including null, an empty string or non-numeric text, is swallowed
            // here and turns into a null result, so callers must check for null rather than catch.
            return ID.get(POType.Favorite, new BigDecimal(externalString));
        }
        catch(Exception ignored) {
            return null;
        }
    }

    /**
     * Converts the passed in {@link ID} of type "Favorite" to a {@link String}.
     * 
     * @param favId the {@link ID} of type "Favorite".
     * @return the id as a {@link String}.
     */
    public static String toPortalId(ID<POType.Favorite> favId) {
        // Emits the plain decimal form of the numeric id, which is the form fromPortalId reads
        // back.
        return ID.getBigDecimal(favId).toString();
    }

    /**
     * Retrieves the item reference of a {@link Favorite} as a {@link Reference}
     * to a BPD.
     * 
     * @param favId the {@link Favorite} {@link ID}.
     * @return an {@link Reference} to the process model item that this {@link Favorite}
     * represents.
     * @throws AlraNoException if a AlraNo error occurs.
     */
    public static Reference<POType.BPD> getBpdRefId(ID<POType.Favorite> favId) throws AlraNoException {
        // The favorite's item reference is cast to a BPD reference; a favorite pointing at another
        // kind of item cannot be used through this path.
        return POType.BPD.cast(FavoriteFactory.getInstance().findByPrimaryKey(favId).getItemRef());
    }

    /**
     * Retrieves a {@link VersioningContext} for a particular {@link Favorite}.
     * 
     * @param favId the {@link Favorite} {@link ID}.
     * @return an appropriate {@link VersioningContext} for the {@link Favorite}.
     * @throws AlraNoException if a AlraNo error occurs.
     */
    public static VersioningContext getVersioningContext(ID<POType.Favorite> favId) throws AlraNoException {
        // The legacy portal context is fetched before the try block, so a failure while obtaining
        // it propagates to the caller instead of being replaced by a fallback.
        VersioningContext defaultVersioningContext =
                RuntimeServicesDelegateFactory.getInstance().newInstance().getLegacyPortalVersioningContext();

        try {
            // use legacy portal versioning context if no favId was provided
            if (favId == null) {
                return defaultVersioningContext;
            }

            // otherwise use the favorite's snapshot
            Favorite fav = FavoriteFactory.getInstance().findByPrimaryKey(favId);
            // Pins the favorite to its own snapshot and tip flag, so the diagram is resolved in
            // that snapshot rather than in the legacy portal context.
            return VersioningContext.forRuntime(fav.getSnapshotId(), fav.getTip());
        }
        catch(AlraNoException ignored) {
            // fall back to the legacy portal versioning context on failure
            return defaultVersioningContext;
        }
    }

    /**
     * Retrieves the process diagram model based on a {@link Favorite} for the appropriate
     * versioning context.
     * 
     * @param favBpdId the {@link Favorite} {@link ID}.
     * @return the {@link BPDBusinessProcessDiagramImpl} process diagram model represented by the
     * {@link Favorite}.
     * @throws AlraNoException if a AlraNo error occurs.
     * 
     * @see #getVersioningContext(ID)
     * @see FavoriteUtils#getBpdRefId(ID)
     * @see BPDBusinessProcessDiagramFactory#findByPrimaryKey(VersioningContext, Reference)
     */
    public static BPDBusinessProcessDiagramImpl getBPD(ID<POType.Favorite> favBpdId) throws AlraNoException {
        // The favorite is looked up twice, once for the versioning context and once for the
        // reference. A lookup failure in the first call falls back silently, but the second call
        // throws.
        return BPDBusinessProcessDiagramFactory.getInstance()
                .findByPrimaryKey(getVersioningContext(favBpdId), getBpdRefId(favBpdId));
    }
}
