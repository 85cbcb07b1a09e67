/*
 * Builds a filterable, sortable, paged list view. getContentsWidget assembles a header with filter
 * links and an optional sort menu, followed by a scrolling one-column grid. Each filter change,
 * sort change, page change and container refresh calls rebuildLinks. rebuildLinks asks the
 * subclass for objects through getLinkObjects and lets BuildGridCallback fill the grid.
 * selectedFilter and selectedSort are updated before every rebuild, and how they shape the fetched
 * objects is left to getLinkObjects. Grid cells that already hold a widget are updated in place
 * through displayObject, and empty cells receive a new widget from getLinkPanel.
 */
package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;
import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;
import com.alvilin.gwtcommon.client.clientObjects.ComplexResult;
import com.alvilin.gwtcommon.client.clientObjects.Filter;
import com.alvilin.gwtcommon.client.help.HelpTopicProvider;
import com.alvilin.gwtcommon.client.help.HelpWidgetFactory;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractListPanel extends AbstractRepositoryPanel implements HelpTopicProvider {

    protected UnorderedListPanel filterPanel = null;
    protected ListBox sortMenu = null;

    protected FlowPanel links = new FlowPanel();
    protected Grid grid = null;
    /**
     * Both lists must be filled before getContentsWidget runs. The sort menu is built from them
     * only then, while the filter links are rebuilt after every filter click.
     */
    protected List<SortItem> available_sorts = new ArrayList<SortItem>();
    protected List<FilterItem> available_filters = new ArrayList<FilterItem>();
    protected String selectedSort = null;
    protected Filter selectedFilter = Filter.ALL;
    private ScrollPanel gridScroll;
    private Paginator paginator = new Paginator();


    public Widget getInformationWidget() {
        return HelpWidgetFactory.createInformationWidget(this);
    }

    public Widget getInformationLinkWidget() {
        return HelpWidgetFactory.createInformationLinkWidget(this);
    }

    public RefreshablePanel getContentsWidget() {
        // links is reused between calls, so clearing it drops the previous scroll panel before
        // initializeGrid adds a new one.
        if (links != null) {
            links.clear();
        }
        RefreshablePanel parent = new ContentContainerPanel();
        CommonUtils.addAutomationId(parent, "gwtcommon.client.contentContainer.panel_0");
        
        FlowPanel header = new FlowPanel();
        header.setStyleName("twSortFilterHeader");
        parent.add(header);

        FlowPanel pipe = new FlowPanel();
        CommonUtils.addAutomationId(pipe, "gwtcommon.client.contentContainer.pipe_0");
        pipe.getElement().setId("pipe");
        header.add(pipe);

        filterPanel = new UnorderedListPanel();
        CommonUtils.addAutomationId(filterPanel, "gwtcommon.client.contentContainer.unorderedListPanel_0");
        
        rebuildFilterPanel();
        pipe.add(filterPanel);
        

        HeadingPanel h1 = new HeadingPanel();
        CommonUtils.addAutomationId(h1, "gwtcommon.client.contentContainer.headingPanel_0");
        header.add(h1);
        // With no sorts the heading stays empty and sortMenu is not set here.
        if (available_sorts.size() > 0) {
            h1.addText(getSortLabel());

            sortMenu = new ListBox();
            CommonUtils.addAutomationId(sortMenu, "gwtcommon.client.contentContainer.listBox_0");
            
            rebuildSortMenu(sortMenu);

            h1.add(sortMenu);
        }

        Widget additionalHeaderContent = getAdditionalHeaderContent();
        if (additionalHeaderContent != null) {
            header.add(additionalHeaderContent);
        }

        links.getElement().setAttribute("id", "links");
        parent.add(links);

        // A page change refetches the rows, so the grid shows the new page.
        paginator.addPageListener(new Paginator.PageListener() {
            public void firePageChanged(int newPage) {
                rebuildLinks();
            }
        });

        // The grid exists before the first fetch; the callback also creates one if it finds none.
        initializeGrid();
        rebuildLinks();
        parent.add(paginator.getWidget());

        return parent;
    }

    protected Paginator getPaginator() {
        return paginator;
    }

    protected Widget getAdditionalHeaderContent() {
        return null;
    }

    protected void initializeGrid() {
        grid = new Grid(1, 1);
        
        grid.setCellPadding(0);
        grid.setCellSpacing(0);
        grid.setStyleName("linkContainer");

        gridScroll = new ScrollPanel(grid);
        CommonUtils.addAutomationId(gridScroll, "gwtcommon.client.contentContainer.scrollPanel_0");

        // Clearing the shorthand overflow lets the per-axis values apply: horizontal overflow is
        // hidden and vertical overflow scrolls only when needed.
        gridScroll.getElement().getStyle().setProperty("overflow", "");
        gridScroll.getElement().getStyle().setProperty("overflowX", "hidden");
        gridScroll.getElement().getStyle().setProperty("overflowY", "auto");
        gridScroll.getElement().getStyle().setProperty("width", "100%");

        grid.setWidth("100%");
        links.add(gridScroll);
    }

    protected String getSortLabel() {
        return CommonUtils.getCommonMessages().sortSelectorLabel();
    }

    /**
     * Each option shows the display name and carries the sort id as its value. For example,
     * SortItem("Name", "name") adds an option labeled Name, and choosing it sets selectedSort to
     * "name".
     */
    protected void rebuildSortMenu(final ListBox menu) {
        menu.setName("jumpMenu");

        for (int i = 0; i < available_sorts.size(); i++) {
            SortItem sort = available_sorts.get(i);

            menu.addItem(sort.displayName, sort.id);
        }

        menu.addChangeListener(new ChangeListener() {
            public void onChange(Widget sender) {
                doSortAction(menu);
            }
        });
        menu.getElement().setAttribute("id", "jumpmenu");

    }

    protected void doSortAction(final ListBox menu) {
        selectedSort = menu.getValue(menu.getSelectedIndex());
        rebuildLinks();
    }

    protected void rebuildFilterPanel() {
        // Clearing first keeps the filters from being listed twice after a filter click.
        if (filterPanel.getWidgetCount() > 0) {
            filterPanel.clear();
        }

        for (FilterItem available_filter : available_filters) {
            filterPanel.addListItem(buildFilterItem(available_filter));
        }
    }

    protected Widget buildFilterItem(final FilterItem filterItem) {
        FlowPanel panel = null;
        // A filter with a style is wrapped in an inline panel that carries that style.
        if (filterItem.style != null) {
            panel = new FlowPanel();
            CommonUtils.addAutomationId(panel, "gwtcommon.client.contentContainer.panel_1");
            
            panel.addStyleName("inline");
            panel.addStyleName(filterItem.style);
        }
        Widget item;
        // The active filter is shown as a bold label, so it cannot be chosen again. Every other
        // filter becomes a hyperlink whose history token is its filter id as text. For example,
        // with selectedFilter ALL, the ALL item is shown in bold.
        if (!selectedFilter.equals(filterItem.id)) {
            item = new Hyperlink(filterItem.displayName, filterItem.id.toString());
            CommonUtils.addAutomationId(item, "gwtcommon.client.contentContainer.hyperlink_1");
            
            ((Hyperlink) item).addClickListener(new ClickListener() {
                public void onClick(Widget sender) {
                    doFilterAction(filterItem);
                }
            });
        } else {
            item = new Label(filterItem.displayName);
            CommonUtils.addAutomationId(item, "gwtcommon.client.contentContainer.label_0");
            
            item.setStyleName("bold");
        }
        // When the item is wrapped, it is marked inline as well and the wrapper is returned in its
        // place.
        if (panel != null) {
            item.addStyleName("inline");
            panel.add(item);
            item = panel;
        }
        return item;
    }

    protected void doFilterAction(final FilterItem filterItem) {
        // The selection is updated first so the rebuilt filter panel bolds the new choice, and the
        // rows are then fetched again.
        selectedFilter = filterItem.id;
        rebuildFilterPanel();
        rebuildLinks();
    }

    protected abstract void getLinkObjects(final AsyncCallback<?> aCallback);

    /* the callback receives either a ComplexResult or a List of
  AbstractClientObject instances
  */
    protected void rebuildLinks() {

        // The fetch is asynchronous, so the grid changes only when the callback succeeds.
        getLinkObjects(new BuildGridCallback());
    }

    protected abstract Widget getLinkPanel(final AbstractClientObject clientObject);

    protected abstract void displayObject(final AbstractClientObject clientObject, final Widget panel);

    protected static class SortItem {
        public SortItem(String displayName, String id) {
            this.displayName = displayName;
            this.id = id;
        }

        public String displayName = "";
        public String id = "NONE";
    }

    protected static class FilterItem {
        public FilterItem(String displayName, String style, Filter id) {
            this.displayName = displayName;
            this.style = style;
            this.id = id;
        }

        public String displayName = "";
        public Filter id = Filter.ALL;
        public String style = null;
    }

    /**
     * A refresh fetches the rows again and leaves the header as it is.
     */
    protected class ContentContainerPanel extends RefreshablePanel {
        public void refresh() {
            rebuildLinks();
        }
    }

    public class BuildGridCallback implements AsyncCallback {

        /**
         * Failures are ignored, and the grid keeps its previous rows.
         */
        public void onFailure(Throwable caught) {
        }

        public void onSuccess(Object result) {
            List objects;
            // A ComplexResult is unwrapped to its list; any other result is cast straight to List.
            if (result instanceof ComplexResult) {
                objects = ((ComplexResult) result).getList();
            } else {
                objects = (List) result;
            }
            if (grid == null) {
                initializeGrid();
            }
            // The row count is set to the object count exactly. For example, going from 5 rows to
            // 3 objects drops rows 3 and 4, and rows 0 to 2 keep their widgets and are updated
            // through displayObject.
            grid.resizeRows(objects.size());

            for (int i = 0; i < objects.size(); i++) {
                Widget panel = grid.getWidget(i, 0);
                if (panel != null) {
                    displayObject((AbstractClientObject) objects.get(i), panel);
                } else {
                    panel = getLinkPanel((AbstractClientObject) objects.get(i));
                    grid.setWidget(i, 0, panel);

                }

                // Row 0 gets the odd style, counting rows from one as they appear on screen. A row
                // index always keeps the same parity, so reused rows keep a consistent style.
                if (i % 2 == 0) {
                    grid.getRowFormatter().addStyleName(i, "odd");
                } else {
                    grid.getRowFormatter().addStyleName(i, "even");
                }
            }
            // The scroll height is recomputed because the row count may have changed.
            updateDimensionsDeferred();
        }
    }

    @Override
    public void updateDimensions(int clientWidth, int clientHeight) {
        super.updateDimensions(clientWidth, clientHeight);

        if (gridScroll != null) {
            //Subtracting an arbitrary number that represents the footer height as well as to prevent unnecessary scroll bars.
            int gridScrollHeight = clientHeight - gridScroll.getAbsoluteTop() - 35;
            // Example: a client height of 800 with the scroll panel's top at 150 gives 800 - 150 -
            // 35 = 615px.
            gridScroll.setHeight(gridScrollHeight + "px");
        }
    }


}
