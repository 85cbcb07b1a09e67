package com.alvilin.processadmin.client.tools;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.alvilin.gwtcommon.client.AbstractPrincipalPopup;
import com.alvilin.gwtcommon.client.clientObjects.ClientPrincipal;
import com.alvilin.processadmin.client.AdminConsoleUtils;

/**
 * Popup to create a new Security Group.
 */
public class CreateSecurityGroupPopup extends AbstractPrincipalPopup {

  private ClientPrincipal group = new ClientPrincipal();
  
  /**
   * @param parent parent Widget
   */
  public CreateSecurityGroupPopup(Widget parent) {
    super(parent);
    // This runs after super(parent) so the panel is built from the group field. That field is
    // initialized before the constructor body runs.
    rebuildPanel();
  }

  /**
   * @see com.alvilin.gwtcommon.client.AbstractPrincipalPopup#getTitleText()
   */
  @Override
  protected String getTitleText() {
    return AdminConsoleUtils.getMessages().createGroupPopupTitle();
  }

  /**
   * @see com.alvilin.gwtcommon.client.AbstractPrincipalPopup#getPrincipal()
   */
  @Override
  protected ClientPrincipal getPrincipal() {
    return group;
  }

  /**
   * @see com.alvilin.gwtcommon.client.AbstractPrincipalPopup#submit()
   */
  @Override
  protected void submit() {
    // The popup closes only on success. On failure it stays open with the entered values, and the
    // error is shown.
    AdminConsoleUtils.getProcessAdminService().createGroup(group.getName(), group.getDescription(), new AsyncCallback() {

      public void onFailure(Throwable caught) {
        Window.alert(caught.getMessage() != null ? caught.getMessage() : caught.toString());
      }

      //callback method called when the requested action is successfully performed
      public void onSuccess(Object result) {
        CreateSecurityGroupPopup.this.close();
      }
    });
    
  }

}
