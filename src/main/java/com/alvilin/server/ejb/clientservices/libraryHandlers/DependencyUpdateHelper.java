package com.alvilin.server.ejb.clientservices.libraryHandlers;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.common.TWTreeNode;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.TWProcessFactory;
import com.alvilin.client.persistence.TWProcessItem;
import com.alvilin.client.persistence.common.DependencyHelper;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.component.coach.persistence.Coach;
import com.alvilin.component.coach.persistence.CoachResource;
import com.alvilin.core.AlraNoException;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * This class contains utility methods for other LibraryHandler classes.
 *
 */

public class DependencyUpdateHelper {

    /**
     * This logger is registered under ReportLibraryHandler, so its debug output shows up under
     * that category.
     */
    private static final Category logger = Logger.getLogger(ReportLibraryHandler.class);

    /**
     * Update the name/type references specified by the type of element being used
     * in this case it is "Report", and newName should be the new name of the request.
     *
     * @param element the Report that is being renamed
     * @param newName the new name of the Report
     * @return true if the update succeeded
     */
    protected static boolean updateNameTypeDependencyReferences(TWTreeNode element, String newName) throws AlraNoException {
        boolean result = true;

        // find services that depend on this report
        List<TWProcess> dependentServices =CollectionsFactory.newArrayList();
        // Every dependency of the element is read, but only those whose source is a TWProcess are
        // loaded, and each is loaded for modification in the element's own versioning context.
        Collection<PODependency> poDeps = DependencyHelper.getDependencies(element.getVersioningContext(), element.getId());
        for (PODependency dep : poDeps) {
            if (dep.getSourceType().equals(POType.TWProcess)) {
                dependentServices.add(TWProcessFactory.getInstance().findByPrimaryKeyToModify( element.getVersioningContext(), POType.TWProcess.cast(dep.getSourceId()) ) );
            }
        }

        // for each process item find the report tag and update
        List<TWProcess> updatedServices =CollectionsFactory.newArrayList();
        // A service is saved only if at least one of its coaches has a CoachDesignerXML resource;
        // services with no such resource are left untouched.
        for (TWProcess twProcess : dependentServices) {
            boolean isTWProcessDirty = false;
            Iterator<TWProcessItem> it = twProcess.getProcessItems().iterator();
            while (it.hasNext()) {
                TWProcessItem processItem = it.next();
                if ("Coach".equals(processItem.getTWComponentName())) {
                    if (logger.isDebugEnabled())
                        logger.debug("refreshing coach data for " + processItem.getName() + " with component " + processItem.getTWComponentPO().getClass().getName() );
                    Coach coach = (Coach)processItem.getTWComponentPO();
                    for (CoachResource coachResource : coach.getCoachResources()) {
                        // Any CoachDesignerXML resource marks the service dirty, even when the
                        // element is not a Report and no reference was rewritten, so the service
                        // is still saved.
                        if (coachResource.getVirtualName().equals("CoachDesignerXML")) {
                            if (POType.Report.equals(element.getElementType())) {
                                // Old name is read from the element before it is renamed, so this
                                // must run while element.getName() still returns the previous
                                // name.
                                coachResource.updateLocalDependenciesReportName( POType.Report.cast(element.getId()), element.getName(), newName);
                            }
                            isTWProcessDirty=true;
                        }
                    }
                }
            }
            if (isTWProcessDirty) updatedServices.add(twProcess);
        }

        // save the new versions of the twProcess objects
        if (updatedServices.size() > 0)
            TWProcessFactory.getInstance().save(VersioningContext.forLatestSnapshotInSameBranch(element.getVersioningContext().getSnapshotId(), true), updatedServices);
        // Always true here; failures surface only as a AlraNoException from the lookup, the
        // update or the save.
        return result;
    }
}
