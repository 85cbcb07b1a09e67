/*
 * Decides for each favorite whether it is kept. A disabled favorite is rejected at once; otherwise
 * the favorite must pass both a type test driven by typeFilter and a startability test driven by
 * isStartable. Both criteria are set at construction and have no setters, and a null for either
 * one lets every favorite through that test.
 */
package com.alvilin.webapi;

import com.gartaro.langutil.templates.UnaryPredicate;
import com.alvilin.bpd.model.impl.BPDBusinessProcessDiagramImpl;
import com.alvilin.client.persistence.TWProcess;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;

/**
 * Filter used to search by type and startability of exposed items
 */
public class ExposedItemFilter implements UnaryPredicate<com.alvilin.client.persistence.Favorite>, Serializable {
    private String typeFilter = new String();
    private Boolean isStartable;

    public ExposedItemFilter(String typeFilter, Boolean isStartable) {
        this.typeFilter = typeFilter;
        this.isStartable = isStartable;
    }

    @Override
    public boolean execute(com.alvilin.client.persistence.Favorite fav) {

        boolean questionDivider = false;

        if (!fav.getEnabled()) {
            return false;
        }

        // Each recognized filter word maps to one POType. A non-null filter that matches none of
        // these strings leaves questionDivider false, so execute rejects every favorite.
        if (typeFilter == null) {
            questionDivider = true;
        } else if ("Process".equals(typeFilter)) {
            if (POType.BPD.equals(fav.getItemType())) {
                questionDivider = true;
            }
        } else if ("Service".equals(typeFilter)) {
            if (POType.TWProcess.equals(fav.getItemType())) {
                questionDivider = true;
            }
        } else if ("Scoreboard".equals(typeFilter)) {
            if (POType.Scoreboard.equals(fav.getItemType())) {
                questionDivider = true;
            }
        } else if ("Report".equals(typeFilter)) {
            if (POType.Report.equals(fav.getItemType())) {
                questionDivider = true;
            }
        } else if (ExposedItemType._EPV.equals(typeFilter)) {
            if (POType.Epv.equals(fav.getItemType())) {
                questionDivider = true;
            }
        }

        boolean isStartableMatches = false;
        if (isStartable == null) {
            isStartableMatches = true;
        } else {
            // The favorite passes if either comparison agrees with isStartable. Example: with
            // isStartable TRUE, a favorite whose exposed process type is the startable-process
            // value passes even when its exposed service type is not. With isStartable FALSE and
            // both fields holding startable values, both comparisons are false and the favorite is
            // rejected.
            boolean isProcessStartable = BPDBusinessProcessDiagramImpl.ExposedType.STARTABLE_PROCESS.getDbValue().equals(fav.getExposedProcessType());
            if (isStartable.booleanValue() == isProcessStartable) {
                isStartableMatches = true;
            }
            boolean isServiceStartable = TWProcess.ExposedType.STARTABLE_SERVICE.getDbValue().equals(fav.getExposedServiceType());
            if (isStartable.booleanValue() == isServiceStartable) {
                isStartableMatches = true;
            }
        }

        // The type test and the startability test must both hold.
        return questionDivider && isStartableMatches;

    }
}
