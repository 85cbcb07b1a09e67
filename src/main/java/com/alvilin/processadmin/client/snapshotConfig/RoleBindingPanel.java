/*
 * Builds and refreshes one admin-console card for a role binding: the group's name, the places it
 * is used, its member and task counts, and a scrollable member table. The constructor calls
 * rebuildPanel once to lay out every widget from the entry; displayObject later swaps in a newer
 * entry and updates only the parts that differ. Actions that change membership (adding members,
 * refreshing a dynamic group, deleting one principal) end by calling parent.forceRebuildLinks(),
 * so the parent decides how the card is refreshed. Text that goes into HTML spans is passed
 * through escapeHtml first.
 */
package com.alvilin.processadmin.client.snapshotConfig;

import com.google.gwt.dom.client.TableRowElement;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.DecoratorPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.alvilin.gwtcommon.client.AbstractRepositoryPopup;
import com.alvilin.gwtcommon.client.CommonUtils;
import com.alvilin.gwtcommon.client.ExceptionPopup;
import com.alvilin.gwtcommon.client.FadeAnimation;
import com.alvilin.gwtcommon.client.Span;
import com.alvilin.gwtcommon.client.clientObjects.ClientPrincipal;
import com.alvilin.processadmin.client.AdminConsoleUtils;
import com.alvilin.processadmin.client.SnapshotConfigPanel;
import com.alvilin.processadmin.client.clientObjects.ClientRoleBindingEntry;

import java.util.ArrayList;
import java.util.List;

public class RoleBindingPanel extends DecoratorPanel
{
    /**
     * Cap on where-used lines shown inline; with more entries than this, the extra ones are
     * reached only through the view-all popup.
     */
    private int NUM_ROLES_TO_DISPLAY = 4;
    
    /**
     * Entry currently on display; replaced by displayObject and read by every click handler and by
     * the member table's delete handling.
     */
    private ClientRoleBindingEntry entry;
    private Span name;
    private Span whereUsed;
    private Hyperlink viewAll;
    private Span memberCount;
    private Span taskCount;
    private FlowPanel container;
    private UsersListWidget members;
    /**
     * Owner screen, asked to rebuild after any membership change succeeds.
     */
    private SnapshotConfigPanel parent;
    
    public RoleBindingPanel(ClientRoleBindingEntry e, SnapshotConfigPanel parent)
    {
        entry = e;
        this.parent = parent;
        container = new FlowPanel();
        addStyleName("roleBinding");
        container.setWidth("100%");
        add(container);
        // memberCount and taskCount must exist before rebuildPanel runs, because it sets their
        // HTML rather than creating them; whereUsed is replaced there anyway.
        whereUsed = new Span();
        memberCount = new Span();
        taskCount = new Span();
        rebuildPanel();
    }
    
    private void rebuildPanel()
    {
        // Dropping existing children lets the layout be rebuilt without duplicating the left and
        // right columns.
        if (container.getWidgetCount() > 0)
        {
            container.clear();
        }
        
        FlowPanel left = new FlowPanel();
        container.add(left);
        left.setStyleName("left");
        
        Image groupIcon = CommonUtils.COMMON_IMAGES.largeGroupIcon().createImage();
        groupIcon.setStyleName("roleBindingIcon");
        left.add(groupIcon);
        
        name = new Span(entry.getGroupName());
        name.setStyleName("roleName");
        left.add(name);
        
        // The second argument marks the span's content as HTML, so the where-used names are joined
        // with line breaks rather than shown as literal tags.
        whereUsed = new Span(getWhereUsed(), true);
        whereUsed.setStyleName("whereUsed");
        left.add(whereUsed);
        
        viewAll = new Hyperlink();
        viewAll.setStyleName("viewAllHyperlink");
        // The link is built in every case but stays hidden unless the list is too long; for
        // example, with five where-used entries and a cap of four it becomes visible.
        viewAll.addStyleName("hidden");
        
        // The popup's close listener does nothing, so closing the view-all popup never triggers a
        // rebuild.
        viewAll.addClickListener(new ClickListener()
        {
            public void onClick(Widget sender)
            {
                ViewAllRolesPopup popup = new ViewAllRolesPopup(RoleBindingPanel.this,entry);
                popup.addCloseListener(new AbstractRepositoryPopup.ICloseListener()
                {
                    public void onClose(
                        AbstractRepositoryPopup theClosed)
                    {
                        
                    }
                });
                
                popup.showCentered();
            }
        });
        
        if (entry.getWhereUsed().size() > NUM_ROLES_TO_DISPLAY)
        {
            viewAll.removeStyleName("hidden");
            viewAll.setText("show all");
        }
        left.add(viewAll);
        
        FlowPanel right = new FlowPanel();
        container.add(right);
        right.setStyleName("roleBindingRight");
        
        FlowPanel actions = new FlowPanel();
        right.add(actions);
        actions.setStyleName("actionBar");
        
        // Static groups get an "add members" action and per-row delete icons; dynamic groups get a
        // refresh action instead, and a group that is neither gets no action link.
        if (entry.isStaticGroup())
        {
            Hyperlink addPeople = new Hyperlink();
            addPeople.setStyleName("addPeopleHyperlink");
            addPeople.setText("Add Users and Groups");
            addPeople.addClickListener(new ClickListener()
            {
                public void onClick(Widget sender)
                {
                    AddMembersToRolePopup popup = new AddMembersToRolePopup(RoleBindingPanel.this,
                        entry);
                    
                    popup.addCloseListener(new AbstractRepositoryPopup.ICloseListener()
                    {
                        public void onClose(
                            AbstractRepositoryPopup theClosed)
                        {
                            // A cancelled popup changed nothing, so the parent is not asked to
                            // rebuild.
                            if (theClosed.isCancelled())
                            {
                                return;
                            }
                            
                            parent.forceRebuildLinks();
                        }
                    });
                    
                    popup.showCentered();
                }
            });
            
            actions.add(addPeople);
        }
        else if (entry.isDynamicGroup())
        {
            Hyperlink refreshPeople = new Hyperlink();
            refreshPeople.setStyleName("refreshPeopleHyperlink");
            refreshPeople.setText("Refresh");
            refreshPeople.addClickListener(new ClickListener()
            {
                public void onClick(Widget sender)
                {
                    // Asks the server to recompute the dynamic group's members; only success leads
                    // to a parent rebuild, and a failure leaves the card as it was.
                    AdminConsoleUtils.getProcessAdminService().refreshParticipantGroupMembers(entry,new AsyncCallback<Void>()
                    {
                        public void onFailure(Throwable caught)
                        {
                        }

                        public void onSuccess(Void result)
                        {
                            parent.forceRebuildLinks();
                        }
                    });
                }
            });
            
            actions.add(refreshPeople);
        }
        
        FlowPanel memberAndTaskInfo = new FlowPanel();
        // The counts are live spans kept in fields so displayObject can change the numbers without
        // rebuilding the surrounding labels.
        memberCount.setHTML(String.valueOf(entry.getNumberMembers()));
        memberAndTaskInfo.add(memberCount);
        memberAndTaskInfo.add(new Span(" " + AdminConsoleUtils.getMessages().members() + ", "));
        taskCount.setHTML(String.valueOf(entry.getNumberTasks()));
        memberAndTaskInfo.add(taskCount);
        memberAndTaskInfo.add(new Span(" " + AdminConsoleUtils.getMessages().tasks()));
        actions.add(memberAndTaskInfo);
        
        DecoratorPanel membersListWrapper = new DecoratorPanel();
        right.add(membersListWrapper);
        
        members = new UsersListWidget();
        membersListWrapper.add(members);
        membersListWrapper.setWidth("100%");
        
        members.refreshUsers(entry.getMembers());
    }
    
    /**
     * Swaps in a newer entry and touches only the widgets whose data changed, which avoids
     * rebuilding the member table and restarting its fade when nothing moved.
     */
    public void displayObject(ClientRoleBindingEntry newEntry)
    {
        ClientRoleBindingEntry oldEntry = entry;
        entry = newEntry;
        
        if (!entry.getGroupName().equals(oldEntry.getGroupName()))
        {
            name.setText(entry.getGroupName());
        }
        
        if (entry.getNumberMembers() != oldEntry.getNumberMembers())
        {
            memberCount.setText(String.valueOf(entry.getNumberMembers()));
        }
        
        if (entry.getNumberTasks() != oldEntry.getNumberTasks())
        {
            taskCount.setText(String.valueOf(entry.getNumberTasks()));
        }
        
        // Lists are treated as changed when sizes differ or the new list lacks an old element, so
        // a reordering of the same items alone does not redraw.
        if (entry.getWhereUsed().size() != oldEntry.getWhereUsed().size()
            || !entry.getWhereUsed().containsAll(oldEntry.getWhereUsed()))
        {
            whereUsed.setHTML(getWhereUsed());
            // The link is only ever shown here, never hidden again, and its text becomes "show
            // more" rather than the "show all" set at build time.
            if (entry.getWhereUsed().size() > NUM_ROLES_TO_DISPLAY)
            {
                viewAll.removeStyleName("hidden");
                viewAll.setText("show more");
            }
        }
        
        // Same size-plus-containsAll test as above; a changed member list rebuilds the whole table
        // through refreshUsers.
        if (entry.getMembers().size() != oldEntry.getMembers().size()
            || !entry.getMembers().containsAll(oldEntry.getMembers()))
        {
            members.refreshUsers(entry.getMembers());
        }
    }
    
    /**
     * Joins at most four where-used names, each escaped and followed by a line break; with six
     * entries the list is first narrowed by CommonUtils.subList with bounds 0 and 4, giving
     * "a<br>b<br>c<br>d<br>".
     */
    private String getWhereUsed()
    {
        StringBuilder buffer = new StringBuilder();
        List<String> entryList = entry.getWhereUsed();
        if (entry.getWhereUsed().size() > NUM_ROLES_TO_DISPLAY)
        {
            entryList = CommonUtils.subList(entry.getWhereUsed(),0,NUM_ROLES_TO_DISPLAY);
        }
        
        for (String whereUsed : entryList )
        {
            buffer.append(escapeHtml(whereUsed) + "<br>" );
        }
        return buffer.toString();
    }
    
    /**
     * Replaces the five HTML-special characters with entities; null in gives null out. For
     * example, a<b becomes a&lt;b.
     */
    private static String escapeHtml(String text)
    {
        if (text == null)
        {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
    
    /**
     * Scroll area holding the member table; each refreshUsers call replaces that table with a new
     * one built from the given principals.
     */
    public class UsersListWidget extends ScrollPanel
    {
        /**
         * Handed out by getSelectedPrinciples as the same list object, not a copy.
         */
        List<ClientPrincipal> selectedPrinciples = new ArrayList<ClientPrincipal>();
        SimplePanel tableWrap;
        UserTable container;
        
        public UsersListWidget()
        {
            addStyleName("userListWrapper");
        }
        
        @Override
        protected void onLoad()
        {
            super.onLoad();
            // Offset sizes are only meaningful once the widget is attached, so the width check is
            // repeated on load as well as after each refresh.
            fixIEFormatting();
        }
        
        /**
         * Rebuilds the table from the given principals and fades it in.
         * 
         * @param principals the users and groups to display
         */
        public void refreshUsers(List<ClientPrincipal> principals)
        {            
            // clear() removes the previous table before the new one is added, since the scroll
            // panel holds one child.
            clear();
            container = new UserTable(principals);
            add(container);
            
            fixIEFormatting();
            FadeAnimation fader = new FadeAnimation(container.getElement());
            fader.fadeTo(1.0, 200);
        }
        
        /**
         * When the table is taller than the scroll area, so a vertical scrollbar can appear, and
         * the table fills the area to within 15 pixels, its width is reset as a percentage; for
         * example, an area 300 wide holding a table 295 wide gives offset 5 and percent
         * 100*295/(300+20-5) = 29500/315 = 93 under integer division.
         */
        public void fixIEFormatting()
        {
            if (container.getOffsetHeight() > this.getOffsetHeight())
            {
                int offset = this.getOffsetWidth() - container.getOffsetWidth();
                if (offset < 15)
                {
                    int percent = 100 * container.getOffsetWidth()
                        / (this.getOffsetWidth() + 20 - offset);
                    DOM.setStyleAttribute(container.getElement(), "width", percent + "%");
                }
            }
        }
        
        public List<ClientPrincipal> getSelectedPrinciples()
        {
            return selectedPrinciples;
        }
        
        /**
         * Grid with one row per principal and three columns: icon, display name and, for static
         * groups only, a delete icon.
         */
        private class UserTable extends Grid
        {
            private List<ClientPrincipal> principles;
            
            public UserTable(List<ClientPrincipal> principles)
            {
                // Row count is fixed from the list size up front, so rows are later removed but
                // never added.
                super(principles.size(),3);
                this.principles = principles;
                setStyleName("userList");
                setWidth("100%");
                build();
            }
            
            private void build()
            {
                int i = 0;
                for(final ClientPrincipal principal : principles)
                {
                    Image icon = null;
                    Span displayName = new Span();
                    displayName.setStyleName("displayName");
                    // Users show the full name with the login name in parentheses when a full name
                    // exists, otherwise just the name; groups show their name in bold.
                    switch(principal.getType())
                    {
                        case USER:                            
                            icon = CommonUtils.COMMON_IMAGES.userIcon().createImage();
                            displayName.setHTML(principal.getFullName() != null ? escapeHtml(principal
                                .getFullName())
                                + " (" + escapeHtml(principal.getName()) + ")" : escapeHtml(principal.getName()));
                            break;
                            
                        case GROUP:
                            icon = CommonUtils.COMMON_IMAGES.groupIcon().createImage();
                            displayName.setHTML("<b>" + escapeHtml(principal.getName()) + "</b>");                           
                            break;
                    }
                    
                    setWidget(i,0,icon);
                    // Column 0 is sized to the icon width plus 4, recomputed for every row with
                    // the same value.
                    getColumnFormatter().setWidth(0,String.valueOf(icon.getWidth() + 4));
                    
                    setWidget(i,1,displayName);
                    
                    if (entry.isStaticGroup())
                    {
                        Image deletePrincipal = CommonUtils.COMMON_IMAGES.trashIcon().createImage();
                        DOM.setStyleAttribute(deletePrincipal.getElement(),"cursor","pointer");
                        // Copied to a final local so the click handler keeps the row this
                        // principal was built in, wherever earlier removals have moved it.
                        final Element row = getRowFormatter().getElement(i);
                        
                        deletePrincipal.addClickListener(new ClickListener()
                        {
                            public void onClick(Widget sender)
                            {
                                removeParticipant(row,principal);
                            }
                        });
                        setWidget(i,2,deletePrincipal);
                        getCellFormatter().setHorizontalAlignment(i,2,HasHorizontalAlignment.ALIGN_RIGHT);
                    }
                    Element thisRow = getRowFormatter().getElement(i);
                    // Each row's height is the icon height plus 4, so rows line up with their
                    // icons.
                    DOM.setIntStyleAttribute(thisRow,"height",icon.getHeight() + 4);
                    i++;
                }
            }
            
            /**
             * Fades the row out first and only in the completion command removes it and calls the
             * server, so the table changes only after the fade ends.
             */
            private void removeParticipant(final Element rowToRemove, final ClientPrincipal principal)
            {
                FadeAnimation fader = new FadeAnimation(rowToRemove);
                fader.fadeTo(0,1500,new Command()
                {
                    public void execute()
                    {
                        // The row's current section index is read at removal time because earlier
                        // deletions shift the indexes of rows below them.
                        removeRow(TableRowElement.as(rowToRemove).getSectionRowIndex());
                        removePrincipalServerCall(principal);
                    }
                });
            }
            
            private void removePrincipalServerCall(ClientPrincipal principal)
            {
                // Removes just this principal from the group; on success the parent rebuilds so
                // the member count matches the server, on failure the removed row comes back.
                AdminConsoleUtils.getProcessAdminService().removeFromGroup(CommonUtils.singletonList(principal),entry.getGroupId(), new AsyncCallback()
                {
                    public void onFailure(Throwable caught)
                    {
                        // principles still holds the removed principal, since removal only deleted
                        // the table row, so rebuilding from it restores the row before the error
                        // is shown.
                        refreshUsers(principles);
                        ExceptionPopup.showException(caught);
                    }

                    public void onSuccess(Object result)
                    {
                        // The server now holds the real membership, so the parent rebuild brings
                        // counts and lists in line with it.
                        parent.forceRebuildLinks();
                    }
                    
                });
            }
        }
    }
}
