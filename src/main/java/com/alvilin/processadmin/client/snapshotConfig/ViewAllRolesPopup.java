/*
 * Read-only popup that lists a role binding entry's where-used strings, one per line, under a
 * title that carries the entry's group name; OK and Enter both just close it.
 */
package com.alvilin.processadmin.client.snapshotConfig;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;
import com.alvilin.gwtcommon.client.AbstractRepositoryPopup;
import com.alvilin.gwtcommon.client.CommonUtils;
import com.alvilin.gwtcommon.client.LibraryButton;
import com.alvilin.gwtcommon.client.Span;
import com.alvilin.processadmin.client.AdminConsoleUtils;
import com.alvilin.processadmin.client.clientObjects.ClientRoleBindingEntry;

import java.util.ArrayList;
import java.util.List;

public class ViewAllRolesPopup extends AbstractRepositoryPopup {

    /**
     * Set before rebuildPanel, because the title and the contents both read it.
     */
    private ClientRoleBindingEntry entry;

    public ViewAllRolesPopup(Widget parent, ClientRoleBindingEntry entry) {
        super(parent);
        this.entry = entry;

        rebuildPanel();

    }

    @Override
    protected void rebuildPanel() {
        super.rebuildPanel();
    }

    protected String getTitleText() {
        return AdminConsoleUtils.getMessages().popupViewAllRolesTitle(entry.getGroupName());
    }

    /**
     * There is nothing to save, so submitting only closes the popup.
     */
    protected void submit() {
        close();
    }

    protected Widget getContents() {
        FlowPanel contents = new FlowPanel();
        contents.setWidth("400px");

        CommonUtils.addAutomationId(contents, "processadmin.client.snapshotConfig.confirmChangePopup.flowPanel_1");

        Span whereUsed = new Span();
        StringBuilder buffer = new StringBuilder();
        // Each string is escaped before its <br> separator is appended, so only the separators are
        // markup; an empty list leaves the span empty.
        for (String whereUsedString : entry.getWhereUsed()) {
            buffer.append(SafeHtmlUtils.htmlEscape(whereUsedString) + "<br>");
        }
        whereUsed.setHTML(buffer.toString());

        contents.add(whereUsed);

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
     * Enter closes the popup the same way OK does.
     */
    protected void onEnter() {
        submit();
    }

}
