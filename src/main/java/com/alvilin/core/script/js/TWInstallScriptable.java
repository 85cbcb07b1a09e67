/*
 * Gives scripts read-only access to the installation state of the versioning context the current
 * thread is running in. Each getter looks up that context and asks a newly obtained
 * runtime-services delegate, so nothing is cached between reads. A "Statuses" namespace maps each
 * status name to itself, so scripts can compare against constants. Creating instances from script
 * is refused.
 */
package com.alvilin.core.script.js;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.persistence.InstallationStatus;
import com.alvilin.client.persistence.Snapshot;
import com.alvilin.client.persistence.SnapshotFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.util.MessageCache;

import java.util.List;
import java.util.Set;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class TWInstallScriptable extends TWScriptableObject
{
    private static final String CLASS_NAME = "TWInstall";
    private static final String JS_NAMESPACE_STATUSES = "Statuses";

    @Override
    public String getClassName()
    {
        return CLASS_NAME;
    }

    @Override
    public void registerNamespaces()
    {
        registerNamespace(JS_NAMESPACE_STATUSES, TWStatusesScriptable.class);
    }

    public static Scriptable jsConstructor(final Context cx, final Object[] args, final Function ctorObj,
                                                  final boolean inNewExpr)
    {
    	// Script "new" always fails with a localized message. Instances are only created on the
    	// Java side.
    	throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.new_instance_disallowed", CLASS_NAME));
    }

    /**
     * Provides access to the installation status for the current versioning context.
     */
    public String jsGet_status() throws AlraNoException
    {
        VersioningContext context = JSExecutionContext.ThreadExecutionContext.getContext().getCurrentVersioningContext();
        InstallationStatus status = RuntimeServicesDelegateFactory.getInstance().newInstance().getInstallationStatus(context);
        // A missing status becomes null in script rather than an error; otherwise the constant
        // name is returned.
        return status != null ? status.name() : null;
    }

    /**
     * Provides access to the snapshots whose instances are being migrated for the current versioning context.
     */
    public TWProcessAppSnapshotScriptable[] jsGet_snapshotsMigratingInstances() throws AlraNoException
    {
        VersioningContext context = JSExecutionContext.ThreadExecutionContext.getContext().getCurrentVersioningContext();
        Set<ID<POType.Snapshot>> snapshotIds = RuntimeServicesDelegateFactory.getInstance().newInstance().getSnapshotsMigratingInstances(context);

        // A null set from the service passes through as null, while an empty set gives an empty
        // array.
        if (snapshotIds == null)
        {
            return null;
        }

        // transform the snapshot ids into snapshot scriptables
        List<TWProcessAppSnapshotScriptable> result = CollectionsFactory.transformCollection(snapshotIds,
                new UnaryFunction<ID<POType.Snapshot>, TWProcessAppSnapshotScriptable, AlraNoException>(){
                    @Override
                    public TWProcessAppSnapshotScriptable execute(final ID<POType.Snapshot> snapshotId) throws AlraNoException
                    {
                        // Each id is loaded one by one, and the wrapper is built from whatever the
                        // factory returns for that id.
                        Snapshot snapshot = SnapshotFactory.getInstance().findByPrimaryKey(snapshotId);
                        return new TWProcessAppSnapshotScriptable(snapshot);
                    }
                });

        // The source is a set, so the array order follows the set's iteration order.
        return result.toArray(new TWProcessAppSnapshotScriptable[result.size()]);
    }

    /**
     * Provides access to resolve the installation status into a message (suitable for sending to end users)
     *
     * @param locale
     *            not used
     * @return the message for the current installation status, or null if there is no status
     */
    public String jsFunction_getStatusMessage(String locale) throws AlraNoException
    {
        VersioningContext context = JSExecutionContext.ThreadExecutionContext.getContext().getCurrentVersioningContext();
        InstallationStatus status = RuntimeServicesDelegateFactory.getInstance().newInstance().getInstallationStatus(context);
        // The message key is the fixed prefix plus the constant name: a status named X looks up
        // "tw.system.install.status.X". The locale argument plays no part.
        return status != null ? MessageCache.getInstance().getMessage("tw.system.install.status." + status.name()) : null;
    }

    public static class TWStatusesScriptable extends TWScriptableObject
    {
        @Override
        public String getClassName()
        {
            return "TWInstallStatuses";
        }

        @Override
        protected Object getPropertyValue(String name, Scriptable start)
        {
            try
            {
                // valueOf needs an exact, case-sensitive match. Any other name, including one that
                // differs only in case, raises a localized script error instead of returning
                // undefined.
                return InstallationStatus.valueOf(name).name();
            }
            catch (IllegalArgumentException e)
            {
                throw Context.reportRuntimeError(MessageCache.getInstance().getMessage("core.script.js.TWInstall.unknow_status", name));
            }
        }
    }
}
