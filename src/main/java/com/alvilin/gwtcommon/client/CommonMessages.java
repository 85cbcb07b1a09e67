package com.alvilin.gwtcommon.client;

import com.google.gwt.i18n.client.Messages;

/**
 * GWT binds each method to a localized string of the same key in the properties files; renaming a
 * method needs the key renamed too.
 */
public interface CommonMessages extends Messages {
	public String generalError();

	public String noBranches();

	public String unableToNavigateError();

	public String externalWindowTitle();

	public String logout();

	/**
	 * The text displayed on save buttons.
	 **/
	public String saveButtonLabel();

	/**
	 * The label describing the field you type the team name into
	 */
	public String nameFieldLabel();

	/**
	 * The label for the field that chooses the manager group assigned to a team
	 */
	public String teamManagerGroupFieldLabel();
	
	/**
	 * Text shown when there is no manager group assigned to a team
	 */
	public String noTeamManagerGroup();

	/**
	 * The label describing the field you type the team description into
	 */
	public String descriptionFieldLabel();

	public String sortSelectorLabel();

	public String sortSnapshotsSelectorLabel();

	public String pipesMenuSeparator();

	public String dateSort();

	public String nameSort();

	public String recentlyChangedSort();

	public String allFilter();

	public String releasedFilter();
	
	public String deployedFilter();

	public String archivedFilter();

	public String favoritesFilter();

	/**
	 * Label for the Active filter
	 */
	public String activeFilter();

	public String defaultFilter();

	public String bpdsFilter();

	public String servicesFilter();

	public String ucasFilter();

	public String webServicesFilter();

	public String epvsFilter();

	/**
	 * {0} = display name of the logged in user.
	 */
	public String loggedInAsLabel(String displayName);

	/**
	 * Title for the popup on which you add users
	 */
	public String addUserPopupTitle();

	/**
	 * The "add users" popup has a search box. This is the label for that search
	 * box.
	 */
	public String searchForName();

	/**
	 * The "add users" popup has a search box. This text appears under the search
	 * box. {0} = optional max limit text {1} = extra instruction text
	 */
	public String searchBoxInstructions(String optionalLimit, String extraInstructions);

	/**
	 * {0} = limit number
	 */
	public String optionalLimit(int limit);

	/**
	 * Extra static instruction text for the search box above.
	 */
	public String extraSearchBoxInstructions();

	/**
	 * Label above the table of results, for example Results:
	 */
	public String results();

	/**
	 * {0} = the number of matches found
	 */
	public String matchesFound(int number);

	/**
	 * Text for button at the bottom of the "add users" popup window (the button
	 * that submits the list of all the chosen users)
	 */
	public String addSelectedButtonName();

	public String helpTitle();

	public String helpPath();
	
	public String errorDialogTitle();
	
	public String errorServerUnreachable();
	
	public String errorCloseAllMessages();
	
}
