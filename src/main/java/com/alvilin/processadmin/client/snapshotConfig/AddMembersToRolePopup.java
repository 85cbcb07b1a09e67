/*
 * Lets the user search principals by name and add the checked ones to the group bound to one role.
 * Each key release in the search box with at least three characters sends a name query, and the
 * reply replaces the scrolling result table. The inner UsersListWidget owns the selection list,
 * and each row's checkbox edits it. The list outlives every search, so earlier picks stay selected
 * and are checked again when they reappear. The Add button and the Enter key both call submit,
 * which sends the whole selection with the group id and closes the popup on success.
 */
package com.alvilin.processadmin.client.snapshotConfig;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.InlineHTML;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.alvilin.gwtcommon.client.AbstractRepositoryPopup;
import com.alvilin.gwtcommon.client.CommonUtils;
import com.alvilin.gwtcommon.client.FadeAnimation;
import com.alvilin.gwtcommon.client.LibraryButton;
import com.alvilin.gwtcommon.client.clientObjects.ClientPrincipal;
import com.alvilin.gwtcommon.client.clientObjects.ComplexResult;
import com.alvilin.gwtcommon.client.clientObjects.Filter;
import com.alvilin.gwtcommon.client.clientObjects.Sorter;
import com.alvilin.processadmin.client.AdminConsoleUtils;
import com.alvilin.processadmin.client.clientObjects.ClientRoleBindingEntry;

import java.util.ArrayList;
import java.util.List;

public class AddMembersToRolePopup extends AbstractRepositoryPopup {
    private static final String STYLE_NAME = "addUsersAndGroupsPopup";
    /**
     * Created once and kept for the popup's life, so selections made across several searches all
     * collect in its list.
     */
    private UsersListWidget userList = new UsersListWidget();
    private ClientRoleBindingEntry roleBindingEntry;
    private final TextBox searchBox = new TextBox();

    /**
     * roleBindingEntry is stored before the inherited rebuildPanel runs, because getTitleText
     * reads its group name.
     */
    public AddMembersToRolePopup(Widget parent, ClientRoleBindingEntry roleBindingEntry) {
        super(parent);
        this.roleBindingEntry = roleBindingEntry;
        addStyleName(STYLE_NAME);
        rebuildPanel();
    }

    @Override
    protected List<LibraryButton> getButtons() {
        List<LibraryButton> buttons = new ArrayList<LibraryButton>();

        LibraryButton add = new LibraryButton(AdminConsoleUtils.getMessages().addButton());
        add.addClickListener(new ClickListener() {
            public void onClick(Widget sender) {
                submit();
            }
        });
        buttons.add(add);

        return buttons;
    }

    @Override
    protected Widget getContents() {
        // Starts at zero and is post-incremented, so the search box gets tab index 0.
        int tagIndex = 0;

        FlowPanel container = new FlowPanel();
        container.setWidth("400px");
        // The popup element is made wider than the 400px content panel.
        getElement().getStyle().setPropertyPx("width", 475);

        InlineHTML searchLabel = new InlineHTML(AdminConsoleUtils.getMessages().retrieveLabel());
        DOM.setStyleAttribute(searchLabel.getElement(), "margin-right", "4px");
        container.add(searchLabel);

        searchBox.setWidth("100%");
        searchBox.setTabIndex(tagIndex++);
        searchBox.addKeyboardListener(new KeyboardListener() {
            public void onKeyDown(Widget sender, char keyCode, int modifiers) {
            }

            public void onKeyPress(Widget sender, char keyCode, int modifiers) {
            }

            // Every release counts, so typing "adm" then "i" sends one query for "adm" and another
            // for "admi". Text shorter than three characters sends nothing and leaves the last
            // results on screen.
            public void onKeyUp(Widget sender, char keyCode, int modifiers) {
                if (searchBox.getText().length() >= 3)
                    loadUsers(searchBox.getText());
            }

        });
        searchBox.addStyleName("inline");
        container.add(searchBox);

        container.add(userList);

        HTMLPanel helpInfo = new HTMLPanel(AdminConsoleUtils.getHelpMessages().roleAddUsers_content());
        helpInfo.setStyleName("inlineHelpContent");
        container.add(helpInfo);

        return container;
    }

    /**
     * Builds a query principal whose name is the typed prefix, asks the service for matches sorted
     * by NAME, and hands the list to userList. A failed call leaves the current list as it is.
     */
    private void loadUsers(String prefix) {
        ClientPrincipal queryObject = new ClientPrincipal();
        queryObject.setName(prefix);
        AdminConsoleUtils.getProcessAdminService().getData(queryObject, 0, -1, Filter.ALL, new Sorter("NAME"),
                new AsyncCallback<ComplexResult<ClientPrincipal>>() {
                    public void onFailure(Throwable caught) {
                    }

                    public void onSuccess(ComplexResult<ClientPrincipal> result) {
                        userList.refreshUsers(result.getList());
                    }
                });

    }

    protected String getTitleText() {
        return AdminConsoleUtils.getMessages().addMemberPopupTitle(roleBindingEntry.getGroupName());
    }

    /**
     * Enter behaves like the Add button after the inherited handling runs.
     */
    protected void onEnterKey() {
        super.onEnterKey();
        submit();
    }

    protected void focusOnDefault() {
        super.focusOnDefault();
        searchBox.setFocus(true);


    }

    /**
     * Sends the live selection list and the role's group id to addToGroup. Only success closes the
     * popup, so after a failure it stays open with the selection intact.
     */
    protected void submit() {
        AdminConsoleUtils.getProcessAdminService().addToGroup(userList.getSelectedprincipals(), roleBindingEntry.getGroupId(),
                new AsyncCallback() {
                    public void onFailure(Throwable caught) {

                    }

                    public void onSuccess(Object result) {
                        close();
                    }
                });

    }

    /**
     * Returns the widget's own list rather than a copy, so changes made by a caller alter the
     * selection.
     */
    public List<ClientPrincipal> getSelectedprincipals() {
        return userList.getSelectedprincipals();
    }

    /**
     * Returns null for null input; otherwise replaces the five HTML-special characters, e.g. "a<b"
     * becomes "a&lt;b".
     */
    private static String escapeHtml(String text) {
        if (text == null)
            return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Scroll panel that holds the current result table and the selection that spans searches.
     */
    private class UsersListWidget extends ScrollPanel {
        List<ClientPrincipal> selectedprincipals = new ArrayList<ClientPrincipal>();
        UserTable container;


        public UsersListWidget() {
            addStyleName("resultsList");


        }

        /**
         * The scroll panel holds one child, so clear is called before adding the new table. The
         * table starts at zero opacity before it is attached, then fades toward full opacity, so
         * it never shows at full strength first.
         */
        public void refreshUsers(List<ClientPrincipal> principals) {
            clear(); // remove previous results
            container = new UserTable(principals);

            DOM.setStyleAttribute(container.getElement(), "opacity", "0.0");
            add(container);

            FadeAnimation fader = new FadeAnimation(container.getElement());
            fader.fadeTo(1.0, 200);
        }

        public List<ClientPrincipal> getSelectedprincipals() {
            return selectedprincipals;
        }

        private class UserTable extends Grid {
            private List<ClientPrincipal> principals;

            /**
             * The grid gets one row per principal and three columns: icon, name and checkbox. An
             * empty list gives a grid with no rows.
             */
            public UserTable(List<ClientPrincipal> principals) {
                super(principals.size(), 3);
                this.principals = principals;
                setWidth("100%");
                build();
            }

            private void build() {

                int i = 0;
                for (final ClientPrincipal principal : principals) {
                    String icon = null;
                    String displayName = null;

                    // Only USER and GROUP set the icon and name, and any other type leaves both
                    // null.
                    switch (principal.getType()) {
                        case USER:
                            icon = CommonUtils.COMMON_IMAGES.userIcon().getHTML();
                            // Names go into cells through setHTML, so they are escaped first. With
                            // full name "Ann Lee" and name "alee" the cell reads "Ann Lee (alee)".
                            // With no full name it shows just "alee".
                            displayName = (principal.getFullName() != null) ? escapeHtml(principal.getFullName()) + " (" + escapeHtml(principal.getName()) + ")" : escapeHtml(principal.getName());
                            break;
                        case GROUP:
                            icon = CommonUtils.COMMON_IMAGES.groupIcon().getHTML();
                            displayName = "<b>" + escapeHtml(principal.getName()) + "</b>";
                            break;
                    }
                    setHTML(i, 0, icon);
                    setHTML(i, 1, displayName);
                    final CheckBox select = new CheckBox();
                    // contains uses ClientPrincipal.equals, so a principal picked in an earlier
                    // search shows as checked when a new search returns an equal object.
                    if (selectedprincipals.contains(principal))
                        select.setChecked(true);
                    select.addClickListener(new ClickListener() {
                        public void onClick(Widget sender) {
                            if (select.isChecked()) {
                                // The contains check keeps duplicates out of the list if a click
                                // reports checked again. Unchecking removes the equal entry.
                                if (!selectedprincipals.contains(principal))
                                    selectedprincipals.add(principal);
                            } else {
                                selectedprincipals.remove(principal);
                            }
                        }
                    });
                    setWidget(i, 2, select);
                    getCellFormatter().setHorizontalAlignment(i, 2, HasHorizontalAlignment.ALIGN_RIGHT);
                    i++;
                }
            }
        }

    }

}
