package com.alvilin.client.persistence;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.delegate.common.TWTreeProcessElement;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ResolvedID;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.GUID;

import java.util.Map;

/**
 * Factory for creation, retrieval, and removal of {@link TWProcess} objects (services).
 */
public class TWProcessFactory extends AbstractLibraryPOFactory<POType.TWProcess, TWProcess>
{
    /**
     * Created eagerly; the private constructor makes getInstance the only way to reach the
     * factory.
     */
    private static final TWProcessFactory factory = new TWProcessFactory();

    private TWProcessFactory()
    {
    }

    public static TWProcessFactory getInstance()
    {
        return factory;
    }

    protected POType.TWProcess getPOType()
    {
        return POType.TWProcess;
    }

    /**
     * A new service: a regular service holding its start link.
     */
    public TWProcess create()
    {
        // No guid is assigned here; createProcess(true) is the variant that assigns one.
        return new TWProcess();
    }

    public TWProcess createProcess()
    {
        return create();
    }

    /**
     * A new service; with generateGuid it gets a fresh guid (an imported service keeps the one
     * it brings).
     */
    public TWProcess createProcess(boolean generateGuid)
    {
        TWProcess process = create();
        // With false the guid stays as constructed, to be taken from the imported data.
        if (generateGuid)
            process.setGuid(GUID.generateGUID());
        return process;
    }

    /**
     * The installation service of the snapshot (of the versioning context's own project, not of
     * its toolkits); null if it has none.
     */
    public TWProcess findInstallation(VersioningContext context) throws AlraNoException
    {
        // Lookup is keyed by context and type, giving the tree elements of every service in that
        // context by id.
        Map<ID, TWTreeElement> processes = getTreeElementLookup().lookup(new Pair<VersioningContext, POType>(context, POType.TWProcess));
        // The first installation-typed service in the map's iteration order is returned; any
        // further ones are ignored.
        for (TWTreeElement element : processes.values())
        {
            TWTreeProcessElement process = (TWTreeProcessElement) element;
            // The type constant is the receiver, so a service with a null type simply does not
            // match.
            if (TWProcess.ServiceType.INSTALLATION.getType().equals(process.getProcessType()))
                return findByPrimaryKey(context, POType.TWProcess.cast(process.getId()));
        }
        return null;
    }

    /**
     * The tree element of the service a reference points to; null when the reference cannot be
     * resolved or the service is not in the resolved context.
     */
    public static TWTreeProcessElement findProcessElement(VersioningContext context, Reference<POType.TWProcess> processRef)
    {
        TWTreeProcessElement processElement = null;
        // A null result means the reference could not be resolved, and null is returned.
        ResolvedID<POType.TWProcess> resolvedId = Reference.resolveQuietly(context, processRef);
        if (resolvedId != null)
        {
            // Elements are grouped by the resolved context, so the lookup uses that context rather
            // than the one passed in.
            Map<ID, TWTreeElement> processElements = getTreeElementLookup().lookup(
                    new Pair<VersioningContext, POType>(resolvedId.getVersioningContext(), POType.TWProcess));
            // An id not present in that context gives null.
            processElement = (TWTreeProcessElement) processElements.get(resolvedId.getId());
        }
        return processElement;
    }
}
