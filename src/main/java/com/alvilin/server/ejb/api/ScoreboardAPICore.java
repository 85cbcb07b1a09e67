/*
 * Serves scoreboard data that users reach through favorites. It lists enabled scoreboard
 * favorites, resolves a favorite to the scoreboard version it pins, renders a scoreboard's layout
 * script to a string, and tells whether a scoreboard appears among the current user's enabled
 * favorites in a snapshot. Both content overloads load the scoreboard under a versioning context
 * and pass it to one shared rendering method. That context is either a runtime context built from
 * a favorite's snapshot and tip, or a plain snapshot context. The rendering method sets static
 * script and registry state before evaluation and undoes it in finally, so every render must go
 * through it. One eagerly created instance is shared by all callers.
 */
package com.alvilin.server.ejb.api;

import com.gartaro.langutil.templates.UnaryPredicate;
import com.alvilin.client.delegate.RuntimeServicesDelegate;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.delegate.ScoreboardAPIDelegate;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.FavoriteFactory;
import com.alvilin.client.persistence.Layout;
import com.alvilin.client.persistence.Scoreboard;
import com.alvilin.client.persistence.ScoreboardFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.script.JavaScriptContext;
import com.alvilin.core.script.js.EmbededJScript;
import com.alvilin.core.script.js.JSExecutionContext;
import com.alvilin.core.script.js.JavaScriptRunner;
import com.alvilin.core.script.js.Scope;
import com.alvilin.core.script.js.objects.HTTPRequestSCR;
import com.alvilin.core.script.js.objects.ScoreboardScriptable;
import com.alvilin.data.HttpRequestModel;
import com.alvilin.server.CoreBean;
import com.alvilin.servlet.WebComponentRegistry;
import com.alvilin.utility.spring.TransactionType;

import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;

@CoreBean(ejbImplClassName="com.alvilin.server.ejb.api.ScoreboardAPIBean")
public class ScoreboardAPICore implements ScoreboardAPIDelegate
{
    private static final Logger log = Logger.getLogger(ScoreboardAPICore.class);
    /**
     * Created when the class loads. getInstance always returns this object, and the private
     * constructor stops any other instance from being made.
     */
    private static ScoreboardAPICore instance = new ScoreboardAPICore();

    public static ScoreboardAPICore getInstance()
    {
        return instance;
    }

    private ScoreboardAPICore()
    {
    }

    /**
     * Runs the delegate's active-favorites lookup with a predicate that keeps a favorite only when
     * its item type is Scoreboard and it is enabled. Favorites of other item types and disabled
     * ones are dropped.
     */
    @TransactionType(propagation=Propagation.SUPPORTS)
    public Collection<Favorite> getScoreboardFavorites() throws AlraNoException
    {
        RuntimeServicesDelegate rsd = RuntimeServicesDelegateFactory.getInstance().newInstance();
        return rsd.getActiveFavoritesWithFilter(new UnaryPredicate<Favorite>()
        {
            public boolean execute(Favorite favorite)
            {
                return POType.Scoreboard.equals(favorite.getItemType())
                    && favorite.getEnabled();
            }
        });
    }

    @TransactionType(propagation=Propagation.SUPPORTS)
    public Scoreboard getScoreboardByFavoriteId(ID<POType.Favorite> id) throws AlraNoException
    {
        Favorite favorite = FavoriteFactory.getInstance().findByPrimaryKey(id);
        // The favorite decides which version of the scoreboard is read: its snapshot id and tip
        // together form the runtime versioning context for the lookup.
        VersioningContext context = VersioningContext.forRuntime(favorite.getSnapshotId(), favorite.getTip());
        // The item reference is cast to a scoreboard reference without any check of the item type,
        // so the id passed in is expected to name a scoreboard favorite.
        return ScoreboardFactory.getInstance().findByPrimaryKey(context,
                (Reference<POType.Scoreboard>) favorite.getItemRef());
    }

    @TransactionType(propagation=Propagation.SUPPORTS)
    public String getScoreboardContent(ID<POType.Favorite> id, HttpRequestModel requestModel) throws AlraNoException
    {
        Favorite favorite = FavoriteFactory.getInstance().findByPrimaryKey(id);
        Scoreboard scoreboard = getScoreboardByFavoriteId(id);
        // The scoreboard was loaded under this favorite's runtime context, and the same context is
        // rebuilt here so the script evaluates against that same version.
        VersioningContext context = VersioningContext.forRuntime(favorite.getSnapshotId(), favorite.getTip());
        return getScoreboardContentInternal(scoreboard, context, requestModel);
    }

    @TransactionType(propagation=Propagation.SUPPORTS)
    public String getScoreboardContent(Reference<POType.Scoreboard> scoreboardReference, ID<POType.Snapshot> snapshotId, HttpRequestModel requestModel) throws AlraNoException
    {
        // Unlike the favorite overload, this reads the scoreboard directly at the given snapshot,
        // with no favorite lookup and no tip.
        VersioningContext context = VersioningContext.forSnapshot(snapshotId);
        Scoreboard scoreboard = ScoreboardFactory.getInstance().findByPrimaryKey(context, scoreboardReference);
        return getScoreboardContentInternal(scoreboard, context, requestModel);
    }

    /**
     * Returns an empty string when the scoreboard has no layout, and otherwise returns whatever
     * the layout data evaluates to as embedded script. Example: a scoreboard whose getLayout() is
     * null skips the try body and never enters the script context, yet finally still clears the
     * registry and disposes the runner before "" is returned.
     */
    private String getScoreboardContentInternal(Scoreboard scoreboard, VersioningContext context, HttpRequestModel requestModel) throws AlraNoException
    {
        String content = "";

        Layout layout = scoreboard.getLayout();
        // The runner is created before the try so that finally can always dispose it, even when
        // there is no layout or script setup fails.
        JavaScriptRunner jRunner = new JavaScriptRunner(Scope.Type.SCOREBOARD);
        boolean entered = false;
        try
        {
            if (layout != null)
            {
                EmbededJScript embJScript = new EmbededJScript(layout.getLayoutData());
                // The script context is entered only when there is a layout, and the finally block
                // exits it only if it was entered here.
                JavaScriptContext.enter();
                entered = true;

                // add request
                HTTPRequestSCR req = (HTTPRequestSCR) jRunner.newJSObject(HTTPRequestSCR.class);
                req.setRequestModel(requestModel);
                jRunner.putProperty("request", req);
                // The request model is also published to the registry before evaluation, and
                // finally clears it so it does not outlive this call.
                WebComponentRegistry.set(requestModel);

                // add scoreboard
                ScoreboardScriptable scbd = (ScoreboardScriptable) jRunner.newJSObject(ScoreboardScriptable.class);
                scbd.setScoreboard(scoreboard);
                jRunner.putProperty("scoreboard", scbd);

                // The script runs with a favorite execution context built from the same versioning
                // context the scoreboard was loaded with.
                content = jRunner.evalExpression(embJScript, "", JSExecutionContext.FavoriteContext.createFavoriteJSExecutionContext(context));
            }
        }
        catch (Exception e)
        {
            log.error("Cannot get scoreboard content.", e);
            // Every failure is logged, then rethrown as a AlraNoException so callers see a
            // single exception type.
            throw AlraNoException.asAlraNoException(e);
        }
        finally
        {
            // Cleanup runs in this order on both success and failure: the registry is cleared,
            // then the runner is disposed, then the script context is exited if it was entered.
            WebComponentRegistry.clear();
            jRunner.dispose();
            if (entered)
            {
                JavaScriptContext.exit();
            }
        }
        return content;
    }

    @TransactionType(propagation=Propagation.SUPPORTS)
	public boolean isScoreboardExposedToCurrentUser(final VersioningContext versioningContext, final ID<POType.Scoreboard> scoreboardId) throws AlraNoException
	{
        // This uses the delegate's per-user favorites lookup, not the active-favorites lookup used
        // by getScoreboardFavorites.
        RuntimeServicesDelegate runtimeServices = RuntimeServicesDelegateFactory.getInstance().newInstance();
        // get the current user
        ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
        // A local reference is built from the bare id so it can be compared, by equals, with each
        // favorite's item reference.
        final Reference<POType.Scoreboard> itemRef = Reference.getLocalReference(scoreboardId);
        // keep only enabled favorites of this scoreboard in the given snapshot
        List<Favorite> favorites = runtimeServices.getFavoritesWithFilter(new UnaryPredicate<Favorite>()
        {
            public boolean execute(Favorite fave)
            {
                 return versioningContext.getSnapshotId().equals(fave.getSnapshotId()) && itemRef.equals(fave.getItemRef()) && fave.getEnabled();
            }
        }, userId);
        // exposed if at least one matching favorite exists
		return favorites.size() > 0;
	}
}
