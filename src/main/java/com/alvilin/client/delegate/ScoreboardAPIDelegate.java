/*
 * Declares the scoreboard operations a client can call: listing scoreboard favorites, fetching a
 * scoreboard by favorite ID, rendering scoreboard content for an HTTP request model, and checking
 * whether a scoreboard is exposed to the current user. The DelegateBean annotation pairs the
 * interface with a JNDI constant and a remote interface name, and every method may throw
 * AlraNoException.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.Scoreboard;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.HttpRequestModel;

import java.util.Collection;

@DelegateBean(jndiConstant = "EJB_SCOREBOARD_API",
        remoteInterfaceName = "com.alvilin.server.ejb.api.ScoreboardAPIInterface")
public interface ScoreboardAPIDelegate extends AbstractDelegate {

    Collection<Favorite> getScoreboardFavorites() throws AlraNoException;

    Scoreboard getScoreboardByFavoriteId(ID<POType.Favorite> id) throws AlraNoException;

    /**
     * Names the scoreboard through a favorite ID, whereas the three-argument overload below names
     * it by reference within a given snapshot.
     */
    String getScoreboardContent(ID<POType.Favorite> id, HttpRequestModel httpRequest) throws AlraNoException;

    boolean isScoreboardExposedToCurrentUser(VersioningContext versioningContext, ID<POType.Scoreboard> reportId) throws AlraNoException;

    String getScoreboardContent(Reference<POType.Scoreboard> reference, ID<POType.Snapshot> snapshotId, HttpRequestModel httpRequest) throws AlraNoException;
}
