/*
 * Declares the user-interface strings of the process admin client as a GWT Messages interface. GWT
 * generates the implementation, looks up each method by name in localized properties files, and
 * substitutes its parameters into {0}, {1} and so on, in parameter order. The display panel uses
 * headPanel for top-level tree headings and panelName for folder and item labels.
 */
package com.alvilin.processadmin.client;

import com.google.gwt.i18n.client.Messages;

/**
 * All strings used in the user interface that might require translation.
 */
public interface AdminConsoleMessages extends Messages {
	// debug info in header
	String serverLabel(String serverName);
	/**
	 * userName fills placeholder {0} in the localized pattern.
	 */
	String loggedInAsLabel(String userName);
	String logoutLabel();
	// Tab labels
	String installedAppsTabLabel();
	String adminTabLabel();
	String exposingTabLabel();
	String roleBindingsTabLabel();
	String environmentVariablesTabLabel();

	// Installed apps pane strings
	String dateSort();
	String nameSort();
	String justNameSort();
	String justDateSort();
	String activeTag();
	String defaultTag();
	String installedSnapshotTitle(String appName, String snapshotName, String date);
	/**
	 * Same as installedSnapshotTitle, with the branch name as a fourth argument in placeholder
	 * {3}.
	 */
	String installedSnapshotTitleWithBranch(String appName, String snapshotName, String date, String branchName);
	String installedSnapshotSmallTitle(String snapshotName, String date);
	String exportServerStatusActionText();
	String installProcessAppActionText();
	String deactivateApp();
	String activateApp();
	String uninstallApp();
	String migrateInflightData();
	String syncSettings();
	String makeDefaultVersion();
	String sendTrackingDefinitions();
	String bpdName(String bpdName);
	/**
	 * Takes an int count instead of a preformatted string, so the message pattern controls how the
	 * number appears.
	 */
	String bpdInstances(int instanceCount);
	String bpdFailed(int failedCount);
	
	// Administration pane
	String headPanel(String title);
	/**
	 * Used both for the heads of nested folders and for clickable item labels. The result is
	 * placed into HTML widgets, so markup in the pattern is rendered.
	 */
	String panelName(String name);
	String spacing();
	String crumbBacklink();
	String addMemberPopupTitle(String groupName);
	String addButton();

	// Environment Variables pane
	String retrieveLabel();
	String expiresOnLabel();
	String activateOnLabel();
	
	//Exposing
	String asAdminService();
	String asPortalPage();
	String asStartableService();
	String asURL();

	String exposeToStart();
	String exposeBusinessMetrics();
	String exposePerformanceMetrics();

	// Role bindings pane
	String addUsersAndGroups();
	String members();
	String tasks();
	String addRule();
	String popupViewAllRolesTitle(String roleName);
	
	// Group management pane
	String groupManagementTitle();
	String groupFilter();
	String newGroup();
	String addMembers();
	String createGroupPopupTitle();
	String noGroupSelected();
	
	// Sync variables pane
	String syncPopupTitle();
	String syncPopupFromSnapshotLabel();
	String sync();
	
	// Environment variables pane
	String envVariables();
	String participantGroups();
	String epvValues();
	String configuration();
	String participantGroupMembers(String groupName);
	/**
	 * Two arguments: the group name fills {0} and the member name fills {1}.
	 */
	String participantGroupMembersGroups(String groupName, String memberName);
	
	// popups
	String popupDeactivateAppTitle();
	String popupActivateAppTitle();
	String popupDeactivateDescriptionLabel();
	String popupCannotDeactivateDescriptionLabel();
	String popupActivateDescriptionLabel();
	String popupMakeDefaultTitle();
	String popupAlreadyDefaultTitle();
	String popupMakeDefaultDescriptionLabel();
	String popupAlreadyDefaultDescriptionLabel();
	String popupUninstallTitle();
	String popupUninstallDescriptionLabel();
	String popupSendTrackingDefinitionsLabel();
	String okButton();
	String cancelButton();
	String popupMigrateInstruction();
	String popupMigrateButtonLabel();
	String popupMigrateTitle();
	String popupMigrateSnapshotName(String snapshotName);
	/**
	 * The date arrives as an already formatted String, not as a Date.
	 */
	String popupMigrateSnapshotDate(String date);
	
	// Environment Variables popup panel
	String manageEPVsTitle();
	String epvSnapshotSelectorLabel();
	String epvNameLabel();
	String epvDescriptionLabel();
	String epvVariableTableNameHeader();
	String epvVariableTableDescriptionHeader();
	String epvVariableTableCurrentValueHeader();
	String epvVariablePanelHeader();
	String epvVarValuePanelHeader();
	String epvValuesTableEffectiveDateHeader();
	String epvValuesTableValueHeader();
	String epvValuesTableModifiedByHeader();
	String epvValuesTableModifiedDateHeader();

}
