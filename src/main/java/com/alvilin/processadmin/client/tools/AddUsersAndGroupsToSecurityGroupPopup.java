/*
 * Connects the shared add-users-and-groups popup to the process admin service for one security
 * group, which is stored at construction. Typed prefixes load matching principals sorted by name,
 * and the label is filled with the user list limit fetched from the external security provider. On
 * submit, the selected principals are added to the group by its id. The group must not be null,
 * because submit dereferences it.
 */
package com.alvilin.processadmin.client.tools;

import com.google.gwt.user.client.ui.Widget;
import com.alvilin.gwtcommon.client.AddUsersAndGroupsPopup;
import com.alvilin.gwtcommon.client.CommonUtils;
import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;
import com.alvilin.gwtcommon.client.clientObjects.ClientPrincipal;
import com.alvilin.gwtcommon.client.clientObjects.Filter;
import com.alvilin.gwtcommon.client.clientObjects.Sorter;
import com.alvilin.processadmin.client.AdminConsoleUtils;

/**
 * Popup to add users and groups to the given security group.
 */
public class AddUsersAndGroupsToSecurityGroupPopup extends AddUsersAndGroupsPopup {

  /**
   * Only its id is used, and only when the selection is submitted.
   */
  private AbstractClientObject group; //security group to add users/groups to

  /**Constructor
   * 
   * @param parent parent widget
   * @param group security group
   */
  public AddUsersAndGroupsToSecurityGroupPopup(Widget parent, AbstractClientObject group) {
    super(parent);
    this.group = group;
  }

  /**
   * @see com.alvilin.gwtcommon.client.AddUsersAndGroupsPopup#loadUsers(java.lang.String)
   */
  @Override
  protected void loadUsers(String prefix) {
    ClientPrincipal queryObject = new ClientPrincipal();
    queryObject.setName(prefix);
    // Results are handed to the inherited populateUserListCallback, which fills the candidate
    // list.
    AdminConsoleUtils.getProcessAdminService().getData(queryObject, 0, -1, Filter.ALL, new Sorter("NAME"),
        populateUserListCallback);
  }

  /**
   * @see com.alvilin.gwtcommon.client.AddUsersAndGroupsPopup#submit()
   */
  @Override
  protected void submit() {
    // The inherited submitCallback handles the server's answer, so closing and error handling
    // follow the base popup.
    AdminConsoleUtils.getProcessAdminService().addToGroup(getSelectedPrincipals(), group.getId(), submitCallback);
  }

  /**
   * @see com.alvilin.gwtcommon.client.AddUsersAndGroupsPopup#setLabelText()
   */
  @Override
  protected void setLabelText() {
    AdminConsoleUtils.getProcessAdminService().getUserListLimitFromExternalSecurityProvider(changeLabelTextCallback);
  }
  
  /**
   * @see com.alvilin.gwtcommon.client.AddUsersAndGroupsPopup#getOptionalLimit()
   */
  @Override
  protected String getOptionalLimit() {
    // The trailing space separates the limit text from whatever the base popup places after it.
    return CommonUtils.getCommonMessages().optionalLimit(userListLimitFromExternalSecurityProvider) + " ";
  }
  
  @Override
  protected String getExtraSearchBoxInstructions() {
    return CommonUtils.getCommonMessages().extraSearchBoxInstructions();
  }

}
