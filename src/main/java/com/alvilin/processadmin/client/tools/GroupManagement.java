/*
 * Lets an administrator find groups by typing at least three characters, and pick one to view and
 * edit its members and team manager group. Each key release updates the filter and reloads the
 * group list. Selecting a row stores that group in selectedGroup and updates the heading, the
 * add-members button and the team manager box, then reloads the members. Member rows, the add
 * popup and both team manager handlers all read selectedGroup when they act. Team manager changes
 * update the local group first and are rolled back if the server update fails.
 */
package com.alvilin.processadmin.client.tools;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.SuggestBox;
import com.google.gwt.user.client.ui.SuggestOracle;
import com.google.gwt.user.client.ui.SuggestionEvent;
import com.google.gwt.user.client.ui.SuggestionHandler;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.alvilin.gwtcommon.client.AbstractRepositoryPopup;
import com.alvilin.gwtcommon.client.AddUsersAndGroupsPopup;
import com.alvilin.gwtcommon.client.ClearFloatsDiv;
import com.alvilin.gwtcommon.client.CommonUtils;
import com.alvilin.gwtcommon.client.ExceptionPopup;
import com.alvilin.gwtcommon.client.FlexibleHyperlink;
import com.alvilin.gwtcommon.client.PrincipalRow;
import com.alvilin.gwtcommon.client.PrincipalsWidget;
import com.alvilin.gwtcommon.client.clientObjects.ClientPrincipal;
import com.alvilin.gwtcommon.client.clientObjects.ComplexResult;
import com.alvilin.gwtcommon.client.clientObjects.Filter;
import com.alvilin.gwtcommon.client.clientObjects.Sorter;
import com.alvilin.processadmin.client.AdminConsoleUtils;
import com.alvilin.processadmin.client.clientObjects.ClientSecurityGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Admin tool that has a filtered group list on the left and the members plus team manager group of
 * the selected group on the right. All server calls are asynchronous; their failures are shown to
 * the user, except a failed group list query, which leaves the list as it was.
 */
public class GroupManagement extends ToolPanel {
  final public static String ID = GroupManagement.class.getName();

  private GroupsWidget groupsPanel;
  private MembersWidget membersPanel;
  /**
   * Last text typed in the filter box, kept even when it is shorter than three characters so that
   * creating a group can rerun the same filter.
   */
  private String groupFilter;
  /**
   * The group that member, add and team manager actions target, or null when none is selected.
   */
  private ClientPrincipal selectedGroup;
  private Label selectedGroupWidget;
  private AsyncCallback <ComplexResult<ClientPrincipal>> populateGroupsCallback = new AsyncCallback<ComplexResult<ClientPrincipal>>() {

    public void onFailure(Throwable caught) {
    }

    public void onSuccess(ComplexResult<ClientPrincipal> result) {
      // The returned list replaces the rows shown on the left.
      groupsPanel.refresh(result.getList());
    }
  };

  private AsyncCallback <ComplexResult<ClientSecurityGroup>> populateMembersCallback = new AsyncCallback<ComplexResult<ClientSecurityGroup>>() {

    public void onFailure(Throwable caught) {
      // Clearing first stops the members of a previously selected group from staying visible
      // beside the error.
      membersPanel.refresh(null);
      ExceptionPopup.showException(caught);
    }

    public void onSuccess(ComplexResult<ClientSecurityGroup> result) {
      // The query names a single group id, so only the first result is read. An empty list would
      // throw here.
      membersPanel.refresh(result.getList().get(0).getMembers());
    }
  };
  private SuggestBox teamManagerGroupList;
  
  
  public GroupManagement() {
    super(ID);
    Label heading  = new Label(AdminConsoleUtils.getMessages().groupManagementTitle());
    heading.addStyleName("adminConsoleHeading");
    add(heading);
    FlowPanel middle = new FlowPanel();
    middle.addStyleName("groupManagementHolder");
    add(middle);
    FlowPanel left = new FlowPanel();
    left.addStyleName("groupManagementLeft");
    middle.add(left);
    FlowPanel leftHeader = new FlowPanel();
    left.add(leftHeader);
    Label groupFilterLabel = new Label(AdminConsoleUtils.getMessages().groupFilter());
    groupFilterLabel.addStyleName("inline");
    groupFilterLabel.getElement().getStyle().setPropertyPx("paddingRight", 3);
    leftHeader.add(groupFilterLabel);
    final TextBox filterInput = new TextBox();
    filterInput.addKeyboardListener(new KeyboardListener() {
      public void onKeyDown(Widget sender, char keyCode, int modifiers) {
      }

      public void onKeyPress(Widget sender, char keyCode, int modifiers) {}

      // The filter is rerun on every key release, so each keystroke that leaves three or more
      // characters sends a new group query.
      public void onKeyUp(Widget sender, char keyCode, int modifiers) {
        setGroupFilter(filterInput.getText());
      }

    });
    leftHeader.add(filterInput);
    groupsPanel = new GroupsWidget();
    left.add(groupsPanel);
    left.add(new ClearFloatsDiv());
    FlowPanel sep = new FlowPanel();
    sep.setStyleName("groupManagementSep");
    middle.add(sep);
    FlowPanel right = new FlowPanel();
    right.setStyleName("groupManagementRight");
    middle.add(right);
    FlowPanel rightHeader = new FlowPanel();
    right.add(rightHeader);
    // Starts in the same text and style that setSelectedGroup(null) sets.
    selectedGroupWidget = new Label(AdminConsoleUtils.getMessages().noGroupSelected());
    rightHeader.add(selectedGroupWidget);
    selectedGroupWidget.addStyleName("selectedGroupHeadingEmpty");
    ClearFloatsDiv floatsDiv = new ClearFloatsDiv();
    floatsDiv.setHeight("10px");
    right.add(floatsDiv);
    // This must run before any call to setSelectedGroup, because it assigns the
    // teamManagerGroupList field that setSelectedGroup writes to.
    right.add(createTeamManagerGroupSuggestionBox());
    membersPanel = new MembersWidget();
    right.add(membersPanel);
    membersPanel.setTableHeight("375px");
    right.add(new ClearFloatsDiv());
    FlowPanel help = new FlowPanel();
    middle.add(help);
    help.add(new HTML(AdminConsoleUtils.getHelpMessages().groupManagement_title()));
    help.add(new HTML(AdminConsoleUtils.getHelpMessages().groupManagement_content()));
  }

  /**
   * Create a team manager group suggestion box.  When an existing group is selected, the team manager for the currently
   * selected group is set to the name of the newly selected group.
   * @return Widget
   */
  public Widget createTeamManagerGroupSuggestionBox() {
    HorizontalPanel contents = new HorizontalPanel();
    contents.setVerticalAlignment(HasAlignment.ALIGN_MIDDLE);
    contents.setHorizontalAlignment(HasAlignment.ALIGN_CENTER);
    Label teamManagerGroupLabel = new Label(CommonUtils.getCommonMessages().teamManagerGroupFieldLabel());
    teamManagerGroupLabel.addStyleName("nowrap");
    contents.add(teamManagerGroupLabel);
    // Each query asks for at most 10 groups from offset 0 whose name matches the typed text,
    // sorted by name.
    SuggestOracle oracle = new SuggestOracle() {      
      @Override
      public void requestSuggestions(Request request, Callback callback) {
        ClientPrincipal queryObject = new ClientPrincipal();
        queryObject.setType(ClientPrincipal.Type.GROUP);
        queryObject.setName(request.getQuery());
        AdminConsoleUtils.getProcessAdminService().getData(queryObject, 0, 10, Filter.ALL, new Sorter("NAME"), 
            new GroupListSuggestionCallback(request, callback));
      }
      
    };
    teamManagerGroupList = new SuggestBox(oracle);
    CommonUtils.addAutomationId(teamManagerGroupList, "gwtcommon.client.abstractPrincipalPopup.TextBox_3");
    teamManagerGroupList.addEventHandler(new SuggestionHandler() {
      public void onSuggestionSelected(SuggestionEvent event) {
        // The oracle's suggestions come only from GroupListSuggestionCallback, which creates
        // ClientPrincipalSuggestion objects, so the cast holds.
        ClientPrincipalSuggestion suggestion = (ClientPrincipalSuggestion)event.getSelectedSuggestion();
        final ClientPrincipal theGroup = getSelectedGroup();
        if (theGroup != null) {
          // The old id and name are captured so restoreTeamManagerGroup can put them back if the
          // update fails.
          final String oldId = theGroup.getTeamManagerGroupId();
          final String oldName = theGroup.getTeamManagerGroupName();
          theGroup.setTeamManagerGroupId(suggestion.getId());
          theGroup.setTeamManagerGroupName(suggestion.getDisplayString());
          // The local group object is mutated before the server confirms the change. If the update
          // fails, the previous team manager group is restored.
          AdminConsoleUtils.getProcessAdminService().updateGroup(theGroup, new AsyncCallback<Void>() {
            public void onFailure(Throwable caught) {
              restoreTeamManagerGroup(theGroup, oldId, oldName, caught);
            }

            public void onSuccess(Void result) {
            }
            
          });
        }
      }
    });
    teamManagerGroupList.addChangeListener(new ChangeListener() {
      public void onChange(Widget sender) {
        String text = teamManagerGroupList.getText();
        // Only a blank box clears the team manager group. Typing a name without picking a
        // suggestion changes nothing here.
        if (text.trim().length() == 0) {
          final ClientPrincipal theGroup = getSelectedGroup();
          if (theGroup != null) {
            final String oldId = theGroup.getTeamManagerGroupId();
            final String oldName = theGroup.getTeamManagerGroupName();
            // Setting both fields to null removes the team manager group. The old values are kept
            // in case the update fails.
            theGroup.setTeamManagerGroupId(null);
            theGroup.setTeamManagerGroupName(null);
            AdminConsoleUtils.getProcessAdminService().updateGroup(theGroup, new AsyncCallback<Void>() {
              public void onFailure(Throwable caught) {
                restoreTeamManagerGroup(theGroup, oldId, oldName, caught);
              }
              public void onSuccess(Void result) {}
              
            });
          }
        }
      }
    });
    teamManagerGroupList.addFocusListener(new FocusListener() {
      public void onFocus(Widget sender) {
        // When there is no team manager group, the placeholder text is cleared on focus so the
        // user starts typing into an empty box.
        if (getSelectedGroup() != null && getSelectedGroup().getTeamManagerGroupId() == null) {
          teamManagerGroupList.setText("");
          teamManagerGroupList.setStyleName("gwt-SuggestBox");
        }
      }
      public void onLostFocus(Widget sender) {
        // If there is still no team manager group when focus leaves, the placeholder text and its
        // style are put back.
        if (getSelectedGroup() != null && getSelectedGroup().getTeamManagerGroupId() == null) {
          teamManagerGroupList.setText(CommonUtils.getCommonMessages().noTeamManagerGroup());
          teamManagerGroupList.setStyleName("gwt-SuggestBox-NoTeamManagerGroup");
        }
      }
    });
    contents.add(teamManagerGroupList);
    // The initial state shows the placeholder, matching setSelectedGroup(null).
    teamManagerGroupList.setText(CommonUtils.getCommonMessages().noTeamManagerGroup());
    teamManagerGroupList.setStyleName("gwt-SuggestBox-NoTeamManagerGroup");
    return contents;
  }
  
  /**
   * Puts back the previous team manager id and name. The box is redrawn through setSelectedGroup
   * only if this group is still selected, which also reloads its members. If another group was
   * selected in the meantime, only the object is corrected.
   */
  private void restoreTeamManagerGroup(ClientPrincipal group, String id, String name, Throwable caught) {
    group.setTeamManagerGroupId(id);
    group.setTeamManagerGroupName(name);
    if (group == getSelectedGroup()) {
      setSelectedGroup(group);
    }
    ExceptionPopup.showException(caught);
  }

  public void setGroupFilter(String groupFilter) {
    this.groupFilter = groupFilter;
    // For example, "ab" clears the list without a query, while "abc" queries the server. A null
    // filter also clears the list.
    if (groupFilter != null && groupFilter.length() >= 3) {
      loadGroups();
    }
    else {
      groupsPanel.refresh(null);
    }
  }

  public String getGroupFilter() {
    return groupFilter;
  }

  protected void loadGroups() {
    ClientPrincipal filter = new ClientPrincipal();
    // The name is the typed filter text and the type is limited to groups; matching is left to the
    // server.
    filter.setName(groupFilter);
    filter.setType(ClientPrincipal.Type.GROUP);
    AdminConsoleUtils.getProcessAdminService().getData(filter, 0, -1, Filter.ALL,
        new Sorter("NAME"), populateGroupsCallback);
  }

  /**
   * Called with a row's principal on selection, or with null when the selected group is deleted.
   */
  public void setSelectedGroup(ClientPrincipal group) {
    this.selectedGroup = group;
    selectedGroupWidget.setText(group != null ? group.getName() : AdminConsoleUtils.getMessages().noGroupSelected());
    if (group == null) {
      selectedGroupWidget.removeStyleName("selectedGroupHeading");
      selectedGroupWidget.addStyleName("selectedGroupHeadingEmpty");
    }
    else {
      selectedGroupWidget.removeStyleName("selectedGroupHeadingEmpty");
      selectedGroupWidget.addStyleName("selectedGroupHeading");
    }
    // The add button stays hidden when no group is selected or the group is read-only.
    membersPanel.getAddMembersButton().setVisible(group != null && !group.isReadOnly());
    // The box shows the team manager name only when an id is present; otherwise it shows the
    // placeholder style.
    if (group != null && group.getTeamManagerGroupId() != null) {
      teamManagerGroupList.setText(group.getTeamManagerGroupName());
      teamManagerGroupList.setStyleName("gwt-SuggestBox");
    }
    else {
      teamManagerGroupList.setText(CommonUtils.getCommonMessages().noTeamManagerGroup());
      teamManagerGroupList.setStyleName("gwt-SuggestBox-NoTeamManagerGroup");
    }
    // Members are loaded last, after selectedGroup has been updated, because loadMembers reads
    // that field.
    loadMembers();
  }

  public ClientPrincipal getSelectedGroup() {
    return selectedGroup;
  }

  protected void loadMembers() {
    if (selectedGroup != null) {
      // Only the id of the selected group is sent. The answer arrives in populateMembersCallback.
      ClientSecurityGroup group = new ClientSecurityGroup(selectedGroup.getId());
      AdminConsoleUtils.getProcessAdminService().getData(group, 0, -1, Filter.ALL, new Sorter("NAME"),
          populateMembersCallback);
    }
    else {
      membersPanel.refresh(null);
    }
  }

  /**
   * A left-hand row. Selecting it makes its principal the selected group, and removing it deletes
   * the group on the server.
   */
  class GroupRow extends PrincipalRow {

    /**Constructor
     * @param principal client principal
     * @param includeRemoveButton whether to display a remove button
     */
    public GroupRow(ClientPrincipal principal, boolean includeRemoveButton) {
      super(principal, includeRemoveButton);
    }


    @Override
    public void select() {
      super.select();
      GroupManagement.this.setSelectedGroup(getPrincipal());
    }
    
    protected void doRemoveRow() {
      AdminConsoleUtils.getProcessAdminService().deleteGroup(getPrincipal().getId(), new AsyncCallback<Void>() {
        public void onFailure(Throwable caught) {
          ExceptionPopup.showException(caught);
        }

        public void onSuccess(Void result) {
          // Compares ids rather than object identity, so the selection still matches after the
          // group list has been reloaded. Only deleting the selected group clears the right-hand
          // side.
          if (getSelectedGroup() != null && getPrincipal().getId().equals(getSelectedGroup().getId())) {
            setSelectedGroup(null);
          }
        }
      });
    }

  }

  class GroupsWidget extends PrincipalsWidget {
    public GroupsWidget() {
      super(false, true, true);
    }

    @Override
    protected PrincipalRow createRow(ClientPrincipal principal) {
      // GroupRow ties selection and deletion back to this tool.
      return new GroupRow(principal, isIncludeRemoveButtons());
    }

    @Override
    protected FlowPanel createHeader() {
      FlowPanel panel = super.createHeader();
      FlexibleHyperlink newGroup = new FlexibleHyperlink(DOM.createElement("span"),
          AdminConsoleUtils.getMessages().newGroup(), "#");
      newGroup.addClickListener(new ClickListener() {
        public void onClick(Widget sender) {
          CreateSecurityGroupPopup popup = new CreateSecurityGroupPopup(GroupManagement.this);
          popup.addCloseListener(new AbstractRepositoryPopup.ICloseListener() {
            public void onClose(AbstractRepositoryPopup theClosed) {
              // CreateSecurityGroupPopup closes itself only after a successful create, so a close
              // that is not cancelled reruns the current filter. The new group then appears if it
              // matches a filter of three or more characters.
              if (!theClosed.isCancelled()) {
                setGroupFilter(getGroupFilter());
              }
            }
          });
          popup.showCentered();
        }
      });
      panel.add(newGroup);
      return panel;
    }
  }

  class MemberRow extends PrincipalRow {

    /**Constructor
     * @param principal client principal
     * @param includeRemoveButton whether to display a remove button
     */
    public MemberRow(ClientPrincipal principal, boolean includeRemoveButton) {
      super(principal, includeRemoveButton);
    }

    @Override
    protected void doRemoveRow() {
      // removeFromGroup takes a list, so this row's single principal is wrapped in one.
      List<ClientPrincipal> principals = new ArrayList<ClientPrincipal>();
      principals.add(getPrincipal());
      // The group is read at click time. Member rows exist only for the selected group.
      AdminConsoleUtils.getProcessAdminService().removeFromGroup(principals, getSelectedGroup().getId(), new AsyncCallback(){

        public void onFailure(Throwable caught) {
          // Members are reloaded on failure as well, so the list matches the server's state.
          loadMembers();
          ExceptionPopup.showException(caught);
        }

        public void onSuccess(Object result) {
          loadMembers();
        }
        
      });
      
    }
    
  }

  class MembersWidget extends PrincipalsWidget {
    private PushButton addMembersButton;

    public MembersWidget() {
      super(false, true, false);
    }

    @Override
    protected FlowPanel createHeader() {
      FlowPanel panel = super.createHeader();
      addMembersButton = new PushButton(AdminConsoleUtils.getMessages().addMembers());
      addMembersButton.addStyleName("underlined");
      // Hidden until setSelectedGroup shows it for a group that is not read-only.
      addMembersButton.setVisible(false);
      addMembersButton.addClickListener(createAddListener());
      panel.add(addMembersButton);
      return panel;
    }

    public PushButton getAddMembersButton() {
      return addMembersButton;
    }

    @Override
    protected void internalRefresh() {
      // A refresh always fetches the members from the server again.
      loadMembers();
    }

    @Override
    protected PrincipalRow createRow(ClientPrincipal principal) {
      // Read-only groups get no remove buttons. This dereferences the selected group, so it relies
      // on rows being built only while a group is selected.
      return new MemberRow(principal, isIncludeRemoveButtons() && !getSelectedGroup().isReadOnly());
    }

    @Override
    protected AddUsersAndGroupsPopup createPopup(Widget parent) {
      // Returns no popup for a read-only group. The add button is already hidden in that case by
      // setSelectedGroup.
      if (!getSelectedGroup().isReadOnly()) {
        return new AddUsersAndGroupsToSecurityGroupPopup(parent, getSelectedGroup());
      }
      return null;
    }

  }
  
  /**
   * Suggestion to be used in the user/group suggestion panel
   */
  class ClientPrincipalSuggestion implements SuggestOracle.Suggestion {
    // the display name of the user or group
    private String name;
    // the id of the user or group
    private String id;
    
    /**
     * Holds a group's display name and id, so a chosen suggestion gives back the id needed for
     * updateGroup.
     */
    ClientPrincipalSuggestion(String name, String id) {
      this.name = name;
      this.id = id;
    }
    
    public String getDisplayString() {
      return name;
    }

    /**
     * The replacement text equals the display name, so the box shows the chosen group's name.
     */
    public String getReplacementString() {
      return name;
    }

    public String getId() {
      return id;
    }
  }
  
  /**
   * RPC callback that hands the found groups to the suggestion oracle as suggestions.
   */
  class GroupListSuggestionCallback implements AsyncCallback<ComplexResult<ClientPrincipal>> {
    // The request being filtered
    private SuggestOracle.Request request;
    // callback to notify of suggestions in
    private SuggestOracle.Callback callback;

    /**
     * @param request request
     * @param callback callback
     */
    GroupListSuggestionCallback(SuggestOracle.Request request, SuggestOracle.Callback callback) {
      this.request = request;
      this.callback = callback;
    }
    
    @Override
    public void onFailure(Throwable caught) {
      // The oracle callback is not called on failure, so this query shows no suggestions.
      ExceptionPopup.showException(caught);
    }

    @Override
    public void onSuccess(ComplexResult<ClientPrincipal> result) {
      Collection<SuggestOracle.Suggestion> suggestions = new ArrayList<SuggestOracle.Suggestion>();
      // Suggestions keep the server's order, which is sorted by name.
      for (ClientPrincipal principal : result.getList()) {
        suggestions.add(new ClientPrincipalSuggestion(principal.getName(), principal.getId()));
      }
      // The original request is passed back so the SuggestBox can match the response to its query.
      callback.onSuggestionsReady(request, new SuggestOracle.Response(suggestions));
    }
  }

}
