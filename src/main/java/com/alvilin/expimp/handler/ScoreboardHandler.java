/*
 * Imports and updates scoreboards from export XML elements. create builds a new scoreboard named
 * newName, optionally with a new GUID, and saves it with an ID from the element's scoreboardId
 * attribute. overlay loads an existing scoreboard, clears its report links and then applies the
 * element, so the element's links replace the old ones. Every failure is rethrown as
 * ExportImportException.
 */
package com.alvilin.expimp.handler;

import com.alvilin.client.persistence.Scoreboard;
import com.alvilin.client.persistence.ScoreboardFactory;
import com.alvilin.client.persistence.ScoreboardReportLink;
import com.alvilin.client.persistence.common.AbstractLibraryPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;
import com.alvilin.expimp.ExportImportException;
import com.alvilin.expimp.ExportImportUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Element;

public class ScoreboardHandler extends SimpleExportHandler<POType.Scoreboard, Scoreboard> {
    public ScoreboardHandler() throws ExportImportException {
        super(ScoreboardFactory.getInstance().getAdapter(), POType.Scoreboard);
    }

    @Override
    public ID<POType.Scoreboard> create(Element element, String newName, boolean generateNewGUIDs) throws ExportImportException {
        try {
            Scoreboard scoreboard = ScoreboardFactory.getInstance().createScoreboard(false);
            // Sets the name on the caller's element in place so the overlay sees newName. The
            // element keeps that name afterwards.
            element.getAttribute("name").setValue(newName);
            scoreboard.overlay(element, getExportImportContext());
            if (generateNewGUIDs) {
                scoreboard.setGuid(GUID.generateGUID());
            }
            scoreboard.setId(ExportImportUtil.getID(POType.Scoreboard, element, "scoreboardId"));
            ScoreboardFactory.getInstance().save(getVersioningContext(), (AbstractLibraryPO) scoreboard);
            return scoreboard.getId();
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }

    @Override
    public void overlay(ID<POType.Scoreboard> dbId, Element element) throws ExportImportException {
        try {
            Scoreboard scoreboard = ScoreboardFactory.getInstance().findByPrimaryKey(getVersioningContext(), dbId, false);
            // existing report links are removed before the element is overlaid
            for (Iterator iterator = new ArrayList<ScoreboardReportLink>(scoreboard.getScoreboardReportLinks()).iterator(); iterator.hasNext();) {
                // The loop walks a copy of the links, so remove() cannot disturb it. The raw
                // Iterator is why each item needs a cast.
                ScoreboardReportLink link = (ScoreboardReportLink) iterator.next();
                link.remove();
            }
            scoreboard.overlay(element, getExportImportContext());
            // Saving happens only after both the removal and the overlay succeed. An exception at
            // either step skips the save.
            ScoreboardFactory.getInstance().save(getVersioningContext(), (AbstractLibraryPO) scoreboard);
        } catch (Exception e) {
            throw ExportImportException.asExportImportException(e);
        }
    }
}
