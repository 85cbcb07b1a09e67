/*
 * Remote EJB interface that lists the scoreboard Favorite entries and resolves a favorite ID to
 * its Scoreboard. It renders scoreboard content as a String from an HttpRequestModel and reports,
 * as a boolean, whether a scoreboard is exposed to the current user.
 */
package com.alvilin.server.ejb.api;

import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.Scoreboard;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.data.HttpRequestModel;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBObject;

public interface ScoreboardAPIInterface extends EJBObject {

    public Collection<Favorite> getScoreboardFavorites()
        throws RemoteException, AlraNoException;

    public Scoreboard getScoreboardByFavoriteId(ID<POType.Favorite> scoreboardFavoriteId)
        throws RemoteException, AlraNoException;

    /**
     * One of two getScoreboardContent overloads; this one is addressed by favorite ID.
     */
    public String getScoreboardContent(ID<POType.Favorite> scoreboardFavoriteId, HttpRequestModel requestObj)
        throws RemoteException, AlraNoException;

    /**
     * Takes a scoreboard ID plus a VersioningContext, not a favorite ID.
     */
    public boolean isScoreboardExposedToCurrentUser(VersioningContext vc, ID<POType.Scoreboard> scoreboardId)
        throws RemoteException, AlraNoException;

    /**
     * The second overload is addressed by a scoreboard Reference plus a snapshot ID instead of a
     * favorite ID.
     */
    public String getScoreboardContent(Reference<POType.Scoreboard> scoreboardRef, ID<POType.Snapshot> snapshotId, HttpRequestModel requestObj)
        throws RemoteException, AlraNoException;

}
