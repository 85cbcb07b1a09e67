/*
 * Lets a user pick another snapshot of the same project and sync chosen settings from it into the
 * snapshot given to the constructor. getContents asks the service for snapshots and fills the
 * dropdown. Choosing an entry fetches a sync preview, and updatePreview builds three selectable
 * sections from it inside the scroll area. The section fields are shared state: submit reads their
 * selection flags and the chosen source snapshot, and does nothing until a preview has arrived. A
 * request counter ties each preview reply to the selection that asked for it.
 */
package com.alvilin.processadmin.client.snapshotConfig;

import com.google.gwt.dom.client.Element;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.alvilin.gwtcommon.client.AbstractRepositoryPopup;
import com.alvilin.gwtcommon.client.CollapsiblePanel;
import com.alvilin.gwtcommon.client.ExceptionPopup;
import com.alvilin.gwtcommon.client.LibraryButton;
import com.alvilin.gwtcommon.client.clientObjects.ComplexResult;
import com.alvilin.gwtcommon.client.clientObjects.Filter;
import com.alvilin.gwtcommon.client.clientObjects.Sorter;
import com.alvilin.processadmin.client.AdminConsoleUtils;
import com.alvilin.processadmin.client.clientObjects.ClientEPV;
import com.alvilin.processadmin.client.clientObjects.ClientEPVVarValue;
import com.alvilin.processadmin.client.clientObjects.ClientEPVVariable;
import com.alvilin.processadmin.client.clientObjects.ClientEnvironmentVariable;
import com.alvilin.processadmin.client.clientObjects.ClientInstalledSnapshot;
import com.alvilin.processadmin.client.clientObjects.ClientParticipantGroup;
import com.alvilin.processadmin.client.clientObjects.ClientSyncSnapshotPreview;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SyncSettingsPopup extends AbstractRepositoryPopup {

    private static final String STYLE_NAME = "syncSettingsPopup";
    /**
     * Index of the "---" placeholder that the snapshot-list callback adds first; real snapshots
     * start at dropdown index 1.
     */
    private static final int SELECTION_NONE_INDEX = 0;

    /**
     * Target of the sync, fixed at construction. syncFrom is the source: it stays null until a
     * real dropdown entry is chosen, and is reset to null when the placeholder is chosen again.
     */
    private ClientInstalledSnapshot syncTo;
    private ClientInstalledSnapshot syncFrom;

    /**
     * Enum to describe the sections in the sync panels
     */
    private enum SyncSection {
        /**
         * Each constant pairs a localized section heading with the CSS class of the icon shown
         * beside every item in that section.
         */
        ENVIRONMENT_VARIABLES(AdminConsoleUtils.getMessages().envVariables(), "envVarIcon"),
        PARTICIPANT_GROUPS(AdminConsoleUtils.getMessages().participantGroups(), "participantGroupIcon"),
        EPV_VALUES(AdminConsoleUtils.getMessages().epvValues(), "epvIcon");
        private String sectionName;
        private String sectionIconStyleName;

        SyncSection(String sectionName, String sectionIconStyleName) {
            this.sectionName = sectionName;
            this.sectionIconStyleName = sectionIconStyleName;
        }

        public String getSectionName() {
            return sectionName;
        }

        public String getStyleName() {
            return sectionIconStyleName;
        }
    }

    private ListBox snapshotsDropDown = new ListBox();
    private FlowPanel syncPreviewPanel = new FlowPanel();
    private Image syncSpinner = new Image("images/spinner.gif");
    /**
     * Snapshots shown in the dropdown, in the same order but shifted by one because dropdown index
     * 0 is the placeholder: dropdown index k maps to snapshots.get(k - 1).
     */
    private List<ClientInstalledSnapshot> snapshots = new ArrayList<ClientInstalledSnapshot>();
    private final Label copyToSnapshotlabel = new InlineLabel(AdminConsoleUtils.getMessages().syncPopupFromSnapshotLabel());

    //Controls selecting/de-selecting entire sections
    private SyncPreviewSection envVarSection;
    /**
     * These are replaced each time a preview arrives and stay null before the first one. All three
     * are set together in updatePreview, so submit checks only envVarSection for null to tell
     * whether a preview has loaded.
     */
    private SyncPreviewSection partGroupsSection;
    private SyncPreviewSection epvVarSection;
    // Counts preview requests so that only the reply to the latest one is shown.
    private int previewRequest;

    /**
     * Fills the dropdown from the service reply: a placeholder first, then only snapshots whose id
     * differs from syncTo and whose project id matches it. Example: a reply of T (syncTo, project
     * P), A (P), B (Q), C (P) gives the dropdown ---, A, C and snapshots [A, C].
     */
    private AsyncCallback<ComplexResult<ClientInstalledSnapshot>> populateSnapshotsListCallback = new AsyncCallback<ComplexResult<ClientInstalledSnapshot>>() {
        @Override
        public void onFailure(Throwable caught) {
            ExceptionPopup.showException(caught);
        }

        @Override
        public void onSuccess(ComplexResult<ClientInstalledSnapshot> result) {
            // Removes syncTo from the returned list by equals; the id check in the loop below also
            // skips any entry carrying syncTo's id.
            result.getList().remove(syncTo);
            snapshotsDropDown.addItem("---");
            int i = 0;
            for (ClientInstalledSnapshot snapshot : result.getList()) {
                if (!syncTo.getId().equals(snapshot.getId()) && syncTo.getProjectID().equals(snapshot.getProjectID())) {
                    snapshotsDropDown.addItem(snapshot.getDisplayName());
                    // i always equals the list size here, so this appends, keeping snapshots
                    // aligned with the dropdown entries that follow the placeholder.
                    snapshots.add(i, snapshot);
                    i++;
                }
            }
        }
    };

    /**
     * Shared handler for preview replies. The per-request wrapper in the dropdown listener
     * forwards failures directly, and forwards successes only when they belong to the latest
     * request.
     */
    private AsyncCallback<ClientSyncSnapshotPreview> buildPreviewCallback = new AsyncCallback<ClientSyncSnapshotPreview>() {
        @Override
        public void onFailure(Throwable caught) {
            ExceptionPopup.showException(caught);
        }

        @Override
        public void onSuccess(ClientSyncSnapshotPreview result) {
            updatePreview(result);
        }
    };

    /**
     * The snapshot-list callback and the preview request both read syncTo, so it is set before the
     * panel is rebuilt.
     */
    public SyncSettingsPopup(Widget parent, ClientInstalledSnapshot snapshot) {
        super(parent);
        syncTo = snapshot;
        addStyleName(STYLE_NAME);
        rebuildPanel();
    }

    /**
     * Single Sync button; clicking it runs submit, the same path the Enter key takes.
     */
    protected List<LibraryButton> getButtons() {
        List<LibraryButton> buttons = new ArrayList<LibraryButton>();
        LibraryButton add = new LibraryButton(AdminConsoleUtils.getMessages().sync());
        add.addClickListener(new ClickListener() {
            public void onClick(Widget sender) {
                submit();
            }
        });
        buttons.add(add);
        return buttons;
    }

    /**
     * Starts the snapshot-list request before building the widgets. The reply fills
     * snapshotsDropDown asynchronously, so the dropdown holds no entries until it arrives.
     */
    protected Widget getContents() {
        ClientInstalledSnapshot query = new ClientInstalledSnapshot();
        AdminConsoleUtils.getProcessAdminService().getData(query, 0, -1, Filter.ALL, new Sorter(2), populateSnapshotsListCallback);

        FlowPanel mainPanel = new FlowPanel();
        FlowPanel topPanel = new FlowPanel();
        mainPanel.add(topPanel);

        topPanel.add(copyToSnapshotlabel);
        topPanel.add(snapshotsDropDown);

        snapshotsDropDown.addChangeListener(new ChangeListener() {

            public void onChange(Widget sender) {
                if (((ListBox) sender).getSelectedIndex() == SELECTION_NONE_INDEX) { //Handle the case where the user selects '---' from the dropdown.
                    syncFrom = null;
                } else {
                    // Minus one skips the placeholder, so selecting index 2 reads
                    // snapshots.get(1). The old preview is cleared and replaced by the spinner
                    // while the new one loads.
                    syncFrom = snapshots.get(((ListBox) sender).getSelectedIndex() - 1);
                    syncPreviewPanel.clear();
                    syncPreviewPanel.add(syncSpinner);
                    // Each selection takes a new number. A reply whose number no longer matches
                    // previewRequest belongs to an earlier selection and is dropped, so fast
                    // switching cannot show a stale preview or stack two previews. Example:
                    // selecting A (request 1) and then C (request 2) discards A's reply if it
                    // arrives after C was chosen.
                    final int request = ++previewRequest;
                    AdminConsoleUtils.getProcessAdminService().getSyncSnapshotsPreview(syncFrom.getId(), syncTo.getId(), new AsyncCallback<ClientSyncSnapshotPreview>() {
                        @Override
                        public void onFailure(Throwable caught) {
                            buildPreviewCallback.onFailure(caught);
                        }

                        @Override
                        public void onSuccess(ClientSyncSnapshotPreview result) {
                            if (request == previewRequest) {
                                buildPreviewCallback.onSuccess(result);
                            }
                        }
                    });
                }
            }
        });

        snapshotsDropDown.setWidth("350px");

        ScrollPanel scrollPanel = new ScrollPanel();
        scrollPanel.setSize("488px", "300px");
        scrollPanel.add(syncPreviewPanel);
        mainPanel.add(scrollPanel);

        return mainPanel;
    }

    /**
     * Appends the three sections without clearing first; this relies on the dropdown listener
     * clearing syncPreviewPanel before each request, and on only the latest reply reaching this
     * method. A null preview just removes the spinner and leaves the section fields as they were.
     */
    private void updatePreview(ClientSyncSnapshotPreview preview) {
        if (syncSpinner.isAttached()) { // Remove spinner if it has been added.
            syncPreviewPanel.remove(syncSpinner);
        }

        if (preview != null) {
            SyncSettingsPopup.this.addEnvironmentVariables(syncPreviewPanel, preview);
            SyncSettingsPopup.this.addParticipantGroups(syncPreviewPanel, preview);
            SyncSettingsPopup.this.addEPVValues(syncPreviewPanel, preview);
        }
    }

    /**
     * Adds the environment variables section to the given panel.
     */
    private void addEnvironmentVariables(Panel parent, ClientSyncSnapshotPreview preview) {
        Set<Map.Entry<String, ClientEnvironmentVariable>> envVariables = preview.getClientEnvironmentVariables().entrySet();
        List<Composite> items = new ArrayList<Composite>();

        for (Map.Entry<String, ClientEnvironmentVariable> envVariable : envVariables) {
            ClientEnvironmentVariable variable = envVariable.getValue();
            // One row per variable, labelled name:value; for example, a variable HOST with value
            // db1 shows as HOST:db1.
            SyncPreviewItem item = new SyncPreviewItem(variable.getName() + ":" + variable.getValue(), null, SyncSection.ENVIRONMENT_VARIABLES.getStyleName());
            items.add(item);
        }
        // Assigns the field while adding the section, so submit later reads this section's
        // selection.
        parent.add(envVarSection = new SyncPreviewSection(items, SyncSection.ENVIRONMENT_VARIABLES.getSectionName()));
    }

    private void addParticipantGroups(Panel parent, ClientSyncSnapshotPreview preview) {
        Set<Map.Entry<String, ClientParticipantGroup>> partGroups = preview.getClientParticipantGroups().entrySet();
        List<Composite> items = new ArrayList<Composite>();

        for (Map.Entry<String, ClientParticipantGroup> partGroup : partGroups) {
            ClientParticipantGroup group = partGroup.getValue();
            // Uses the members-only message when the group contains no nested groups. Otherwise it
            // uses the message that also gives the group count, for example 3 members and 2
            // groups.
            String description = group.getNumGroups() == 0 ? AdminConsoleUtils.getMessages().participantGroupMembers(String.valueOf(group.getNumMembers())) :
                    AdminConsoleUtils.getMessages().participantGroupMembersGroups(String.valueOf(group.getNumMembers()), String.valueOf(group.getNumGroups()));
            SyncPreviewItem item = new SyncPreviewItem(group.getGroupName(), description, SyncSection.PARTICIPANT_GROUPS.getStyleName());
            items.add(item);
        }
        parent.add(partGroupsSection = new SyncPreviewSection(items, SyncSection.PARTICIPANT_GROUPS.getSectionName()));
    }

    /**
     * Flattens each EPV into one row per value of each of its variables, labelled
     * epv.variable:value. An EPV Rates whose variable tax holds the values 5 and 7 yields
     * Rates.tax:5 and Rates.tax:7, and the section count shows 2.
     */
    private void addEPVValues(Panel parent, ClientSyncSnapshotPreview preview) {
        Set<Map.Entry<String, ClientEPV>> adminEPVs = preview.getClientEPVValues().entrySet();

        List<Composite> items = new ArrayList<Composite>();
        for (Map.Entry<String, ClientEPV> adminEPV : adminEPVs) {
            ClientEPV epv = adminEPV.getValue();
            List<ClientEPVVariable> variables = epv.getVariables();
            for (ClientEPVVariable variable : variables) {
                List<ClientEPVVarValue> varValues = variable.getValues();
                for (ClientEPVVarValue varValue : varValues) {
                    SyncPreviewItem tree = new SyncPreviewItem(epv.getEpvName() + "." + variable.getName() + ":" + varValue.getValue(), null, SyncSection.EPV_VALUES.getStyleName());
                    items.add(tree);
                }
            }
        }
        parent.add(epvVarSection = new SyncPreviewSection(items, SyncSection.EPV_VALUES.getSectionName()));
    }


    protected String getTitleText() {
        return AdminConsoleUtils.getMessages().syncPopupTitle();
    }

    /**
     * Closes the popup first, so it closes even when there is nothing to sync. The three flags
     * tell the service which sections to include; a successful reply needs no UI update.
     */
    protected void submit() {
        close();
        // Nothing to sync until a source snapshot is chosen and its preview has loaded.
        if (syncFrom == null || envVarSection == null) {
            return;
        }
        AdminConsoleUtils.getProcessAdminService().syncSnapshotSettings(syncFrom.getId(),
                syncTo.getId(),
                envVarSection.isSelected(),
                partGroupsSection.isSelected(),
                epvVarSection.isSelected(),
                new AsyncCallback() {
                    @Override
                    public void onFailure(Throwable caught) {
                        ExceptionPopup.showException(caught);
                    }

                    @Override
                    public void onSuccess(Object result) {
                    }
                });
    }

    @Override
    protected void onEnterKey() {
        // Enter runs the inherited handling and then the same submit as the Sync button.
        super.onEnterKey();
        submit();
    }

    /**
     * A section of items that can be expanded/collapsed and selected/de-selected.
     */
    private class SyncPreviewSection extends Composite {

        private CollapsiblePanel collapsiblePanel;
        private FlowPanel listPanel;
        private SimplePanel select;
        /**
         * Starts true to match the select() call at the end of the constructor. Clicks toggle it,
         * and submit reads it.
         */
        private boolean selected = true;

        private SyncPreviewSection(List<Composite> items, String sectionName) {
            listPanel = new FlowPanel();

            // A click anywhere on the section except on an anchor element toggles the selection.
            // super.onBrowserEvent runs first, so the panel keeps its own click handling; anchor
            // clicks get only that handling.
            collapsiblePanel = new CollapsiblePanel(sectionName, listPanel) {
                @Override
                public void onBrowserEvent(Event event) {
                    super.onBrowserEvent(event);
                    int type = DOM.eventGetType(event);
                    if (type == Event.ONCLICK) {
                        Element target = event.getTarget();
                        if (!target.getTagName().toLowerCase().equals("a")) {
                            selected = !selected;
                            if (selected) {
                                select();
                            } else {
                                deselect();
                            }
                        }
                    }
                }
            };
            // Without sinking ONCLICK, the overridden onBrowserEvent would receive no click
            // events.
            collapsiblePanel.sinkEvents(Event.ONCLICK);

            select = new SimplePanel();
            HorizontalPanel right = new HorizontalPanel();
            right.setStyleName("floatRight");
            right.add(createChangeCountLabel(items.size()));
            right.setCellVerticalAlignment(right.getWidget(0), HasVerticalAlignment.ALIGN_MIDDLE);
            right.add(select);
            // Inserted at index 0 so the count badge and the selection indicator sit ahead of the
            // panel's other children.
            collapsiblePanel.insert(right, 0);

            addListItems(items);

            initWidget(collapsiblePanel);

            select();
        }

        private void addListItems(List<Composite> items) {
            for (Composite item : items) {
                listPanel.add(item);
            }
        }

        /**
         * Builds a one-row, three-cell badge: a styled left cap, the number, and a right cap that
         * holds a placeholder label. The number is the section's item count.
         */
        private Widget createChangeCountLabel(int numberOfChanges) {
            Grid changeCountContainer = new Grid(1, 3);
            changeCountContainer.setCellPadding(0);
            changeCountContainer.setCellSpacing(0);
            changeCountContainer.addStyleName("snapshot_change_count");

            changeCountContainer.getCellFormatter().addStyleName(0, 0, "snapshot_change_count_left");

            changeCountContainer.setText(0, 1, String.valueOf(numberOfChanges));
            changeCountContainer.getCellFormatter().addStyleName(0, 1, "snapshot_change_count_text");

            Label changeCountRight = new Label(" ");
            changeCountContainer.getCellFormatter().addStyleName(0, 2, "snapshot_change_count_right");
            changeCountContainer.setWidget(0, 2, changeCountRight);

            return changeCountContainer;
        }

        /**
         * setStyleName replaces all existing style names, so deselect and select swap the wrapper
         * and indicator styles instead of accumulating them.
         */
        private void deselect() {
            collapsiblePanel.setStyleName("syncSnapshotWrapper");
            select.setStyleName("selectOff");
        }

        private void select() {
            collapsiblePanel.setStyleName("syncSnapshotWrapperSelect");
            select.setStyleName("selectOn");
        }

        public boolean isSelected() {
            return selected;
        }
    }

    /**
     * An item in the preview.
     */
    private class SyncPreviewItem extends Composite {

        /**
         * The name is HTML-escaped inside a bold span; the description, when non-null, follows in
         * a second span.
         */
        private SyncPreviewItem(String name, String description, String iconStyleName) {
            SimplePanel iconPanel = new SimplePanel();
            iconPanel.setStyleName(iconStyleName);

            HTML valueNameLabel = new HTML("<span style='font-weight:bold'>" + SafeHtmlUtils.htmlEscape(name) + "</span>" +
                    (description != null ? "<span> " + description + "</span>" : ""));
            HorizontalPanel horizPanel = new HorizontalPanel();
            horizPanel.setWidth("475px");
            horizPanel.add(iconPanel);
            horizPanel.setCellWidth(iconPanel, "24px");
            horizPanel.add(valueNameLabel);

            initWidget(horizPanel);
        }
    }
}
