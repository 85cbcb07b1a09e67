/*
 * Adds a title bar to the list panel that holds optional breadcrumbs and a pipes menu built from
 * the links the subclass supplies.
 */
package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

public abstract class AbstractDetailsPanel extends AbstractListPanel {
    private PipesMenu pipesMenu;

    protected Widget getTitleWidget() {
        FlowPanel proTitle = new FlowPanel();
        
        proTitle.setStyleName("proTitle");
        Widget crumbs = createCrumbs();
        if (crumbs != null) {
            proTitle.add(crumbs);
        }
        Widget pipes = createPipes();
        if (pipes != null) {
            proTitle.add(pipes);
        }
        return proTitle;
    }

    protected Widget createCrumbs() {
        return null;
    }

    protected Widget createPipes() {
        pipesMenu = new PipesMenu(getPipesLinks());

        return pipesMenu;
    }

    /**
     * Selecting does nothing until createPipes has stored the menu, which happens when
     * getTitleWidget runs.
     */
    protected void selectPipeAction(int selectedIndex) {
        if (pipesMenu != null) {
            pipesMenu.select(selectedIndex);
        }
    }

    protected abstract List<PipesMenu.ActionLink> getPipesLinks();

}
