/*
 * Asks the user to confirm one action on an installed snapshot, then carries it out. Deactivate
 * also reactivates an inactive snapshot, and the other actions are make-default and uninstall.
 * getTitleText, getContents and submit branch on the same mix of action, active flag, default flag
 * and allowedToDeactivate, so the text shown always matches what OK will do. For an active default
 * snapshot, the constructor asks the service isOnlySnapInApp and keeps the answer in
 * allowedToDeactivate. The panel is rebuilt once that answer arrives.
 */
package com.alvilin.processadmin.client.snapshotConfig;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.alvilin.gwtcommon.client.AbstractRepositoryPopup;
import com.alvilin.gwtcommon.client.CommonUtils;
import com.alvilin.gwtcommon.client.LibraryButton;
import com.alvilin.processadmin.client.AdminConsoleUtils;
import com.alvilin.processadmin.client.SnapshotConfigPanel;
import com.alvilin.processadmin.client.api.SnapshotAction;
import com.alvilin.processadmin.client.clientObjects.ClientInstalledSnapshot;

import java.util.ArrayList;
import java.util.List;

public class ConfirmChangePopup extends AbstractRepositoryPopup {
    private ClientInstalledSnapshot snapshot;
    private SnapshotAction typeOfAction;
    /**
     * Begins as true and changes only from the isOnlySnapInApp reply. For any case other than an
     * active default snapshot being deactivated, it stays true.
     */
    private boolean allowedToDeactivate = true;
    /**
     * Taken before any local change, so submit can compute the toggled flag and restore it if the
     * save fails.
     */
    private final boolean initiallyActive;

    public ConfirmChangePopup(Widget parent, ClientInstalledSnapshot snapshotToModify, SnapshotAction typeOfAction) {
        super(parent);
        this.snapshot = snapshotToModify;
        this.initiallyActive = snapshotToModify.getIsActive();
        this.typeOfAction = typeOfAction;

        // The panel is built at once with allowedToDeactivate still true. The reply then
        // overwrites it and rebuilds the panel. If the call fails, the flag stays true and only an
        // alert is shown.
        if (typeOfAction.equals(SnapshotAction.DEACTIVATE) && snapshot.getIsActive() && snapshot.isDefault()) {
            rebuildPanel();
            AdminConsoleUtils.getProcessAdminService().isOnlySnapInApp(snapshot, new AsyncCallback() {
                public void onFailure(Throwable caught) {
                    Window.alert("There was an error while deactivating snapshot\n" + caught);
                }

                public void onSuccess(Object result) {
                    allowedToDeactivate = (Boolean) result;
                    rebuildPanel();
                }

            });

        }
        else {
            rebuildPanel();
        }
    }

    @Override
    protected void rebuildPanel() {
        super.rebuildPanel();
    }

    /**
     * A deactivate request for an active snapshot that is not allowed only closes the popup. A
     * make-default request for a snapshot that is already default reaches the final else and also
     * only closes it.
     */
    protected void submit() {

        if (typeOfAction.equals(SnapshotAction.DEACTIVATE)) {
            if (snapshot.getIsActive() && !allowedToDeactivate) {
                close();
            }

            else {
                // The DEACTIVATE action toggles the flag, so the same path also reactivates an
                // inactive snapshot. The local object is changed before the call and is
                // restored on failure.
                snapshot.setIsActive(!initiallyActive);
                AdminConsoleUtils.getProcessAdminService().modifySnapshot(
                        snapshot,
                        typeOfAction,
                        new AsyncCallback() {
                            public void onFailure(Throwable caught) {
                                snapshot.setIsActive(initiallyActive);
                                Window.alert("There was an error while saving changes\n" + caught);
                            }

                            // parent must be a SnapshotConfigPanel here, or the cast throws
                            // ClassCastException. The panel is refreshed before the popup closes.
                            public void onSuccess(Object result) {
                                ((SnapshotConfigPanel) parent).manualRefresh();
                                close();
                            }

                        });

            }
        }
        else if (typeOfAction.equals(SnapshotAction.MAKE_DEFAULT) && !snapshot.isDefault()) {
            // The local object is marked default before the service call.
            snapshot.setDefault(true);
            AdminConsoleUtils.getProcessAdminService().modifySnapshot(
                    snapshot,
                    typeOfAction,
                    new AsyncCallback() {
                        public void onFailure(Throwable caught) {
                            Window.alert("There was an error while saving changes\n" + caught);
                        }

                        public void onSuccess(Object result) {
                            ((SnapshotConfigPanel) parent).manualRefresh();
                            close();
                        }

                    });
        }
        else if (typeOfAction.equals(SnapshotAction.UNINSTALL)) {
            AdminConsoleUtils.getProcessAdminService().removeSnapshot(
                    snapshot,
                    new AsyncCallback() {
                        public void onFailure(Throwable caught) {
                            Window.alert("There was an error while uninstalling snapshot\n" + caught);
                        }

                        // On success this path only closes the popup.
                        public void onSuccess(Object result) {
                            close();
                        }

                    });
        }
        else {
            close();
        }

    }

    /**
     * Any action other than DEACTIVATE or MAKE_DEFAULT gets the uninstall title. An active
     * snapshot that may not be deactivated reuses the already-default title.
     */
    protected String getTitleText() {
        if (typeOfAction.equals(SnapshotAction.DEACTIVATE)) {
            if (snapshot.getIsActive()) {
                if (allowedToDeactivate)
                    return AdminConsoleUtils.getMessages().popupDeactivateAppTitle();
                else
                    return AdminConsoleUtils.getMessages().popupAlreadyDefaultTitle();
            }
            else
                return AdminConsoleUtils.getMessages().popupActivateAppTitle();
        }
        else if (typeOfAction.equals(SnapshotAction.MAKE_DEFAULT)) {
            if (snapshot.isDefault())
                return AdminConsoleUtils.getMessages().popupAlreadyDefaultTitle();
            else
                return AdminConsoleUtils.getMessages().popupMakeDefaultTitle();
        }
        else {
            return AdminConsoleUtils.getMessages().popupUninstallTitle();
        }
    }

    protected Widget getContents() {
        FlowPanel contents = new FlowPanel();
        contents.setWidth("400px");
        CommonUtils.addAutomationId(contents, "processadmin.client.snapshotConfig.confirmChangePopup.flowPanel_1");
        Label descriptionLabel = new Label();

        // Mirrors the branches of getTitleText, but the blocked-deactivate case gets its own
        // cannot-deactivate text.
        if (typeOfAction.equals(SnapshotAction.DEACTIVATE)) {
            if (snapshot.getIsActive()) {
                if (allowedToDeactivate)
                    descriptionLabel.setText(AdminConsoleUtils.getMessages().popupDeactivateDescriptionLabel());
                else
                    descriptionLabel.setText(AdminConsoleUtils.getMessages().popupCannotDeactivateDescriptionLabel());
            }
            else
                descriptionLabel.setText(AdminConsoleUtils.getMessages().popupActivateDescriptionLabel());
        }
        else if (typeOfAction.equals(SnapshotAction.MAKE_DEFAULT)) {
            if (snapshot.isDefault())
                descriptionLabel.setText(AdminConsoleUtils.getMessages().popupAlreadyDefaultDescriptionLabel());
            else
                descriptionLabel.setText(AdminConsoleUtils.getMessages().popupMakeDefaultDescriptionLabel());
        }
        else {
            descriptionLabel.setText(AdminConsoleUtils.getMessages().popupUninstallDescriptionLabel());
        }

        contents.add(descriptionLabel);

        return contents;
    }

    protected List<LibraryButton> getButtons() {
        List<LibraryButton> buttons = new ArrayList<LibraryButton>();

        LibraryButton ok = new LibraryButton(AdminConsoleUtils.getMessages().okButton());

        ok.addClickListener(new ClickListener() {
            public void onClick(Widget sender) {
                submit();
            }
        });

        buttons.add(ok);

        return buttons;

    }

    /**
     * Enter confirms exactly as the OK button does.
     */
    protected void onEnter() {
        submit();
    }
}
