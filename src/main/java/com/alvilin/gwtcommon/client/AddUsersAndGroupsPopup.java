/*
 * Base popup for searching users and groups and adding the chosen ones; subclasses supply the
 * search through loadUsers and the save through submit. Each key-up in the search box that leaves
 * at least three characters calls loadUsers, and populateUserListCallback is there for subclasses
 * to hand to their search call so results replace the table in userList. The "add selected" button
 * and the Enter key both call submit, and submitCallback closes the popup when that save succeeds.
 * Selections live in UsersListWidget.selectedPrincipals, which outlives each result table, so
 * picks from several searches add up.
 */
package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.alvilin.gwtcommon.client.clientObjects.ClientPrincipal;
import com.alvilin.gwtcommon.client.clientObjects.ComplexResult;

import java.util.ArrayList;
import java.util.List;

public abstract class AddUsersAndGroupsPopup extends AbstractRepositoryPopup {
	private static final String STYLE_NAME = "addUsersAndGroupsPopup";

	/**
	 * List that displays the users and groups found by the search
	 */
	protected final UsersListWidget userList = new UsersListWidget();

	private final TextBox searchBox = new TextBox();
	
	Label searchInstructions = new Label();
	
	protected AsyncCallback<ComplexResult<ClientPrincipal>> populateUserListCallback = new AsyncCallback<ComplexResult<ClientPrincipal>>() {
		public void onFailure(Throwable caught) {
			ExceptionPopup.showException(caught);
		}

		public void onSuccess(ComplexResult<ClientPrincipal> result) {
			userList.refreshUsers(result.getList());
		}
	};
	
	/**
	 * Async callback for submitting user list
	 */
	protected AsyncCallback submitCallback = new AsyncCallback() {
		public void onFailure(Throwable caught) {
			ExceptionPopup.showException(caught);
		}

		public void onSuccess(Object result) {
			close();
		}
	};

	protected int userListLimitFromExternalSecurityProvider = -1;

	protected AsyncCallback<Integer> changeLabelTextCallback = new AsyncCallback<Integer>() {
		public void onFailure(Throwable caught) {
			ExceptionPopup.showException(caught);
		}

		public void onSuccess(Integer result) {
			userListLimitFromExternalSecurityProvider = result;
			// Recomputes the same text as setLabelText once the limit has arrived, so an override
			// of getOptionalLimit can now use the stored value.
			searchInstructions.setText(CommonUtils.getCommonMessages().searchBoxInstructions(getOptionalLimit(), getExtraSearchBoxInstructions()));
		}
	};
	
	/**
	 * rebuildPanel is called after super(parent) returns, so this class's field initializers
	 * (userList, searchBox, the callbacks) have already run when it executes.
	 */
	public AddUsersAndGroupsPopup(Widget parent) {
		super(parent);
		rebuildPanel();
	}

	@Override
	protected List<LibraryButton> getButtons() {
		List<LibraryButton> buttons = new ArrayList<LibraryButton>();
		LibraryButton save = new LibraryButton(CommonUtils.getCommonMessages().addSelectedButtonName());
		CommonUtils.addAutomationId(save, "gwtcommon.client.addUsersAndGroupsPopup.libraryButton_0");
		save.addClickListener(new ClickListener() {
			public void onClick(Widget sender) {
				submit();
			}
		});
		buttons.add(save);
		return buttons;
	}

	@Override
	protected Widget getContents() {
		FlowPanel contents = new FlowPanel();
		CommonUtils.addAutomationId(contents, "gwtcommon.client.addUsersAndGroupsPopup.flowPanel_0");
		contents.setStyleName(STYLE_NAME);

		// search box
		FlowPanel searchBoxLabel = new FlowPanel();
		CommonUtils.addAutomationId(searchBoxLabel, "gwtcommon.client.addUsersAndGroupsPopup.flowPanel_1");
		searchBoxLabel.add(new Label(CommonUtils.getCommonMessages().searchForName()));
		contents.add(searchBoxLabel);

		CommonUtils.addAutomationId(searchBox, "gwtcommon.client.addUsersAndGroupsPopup.textBox_0");
		searchBox.setWidth("40%");		
		searchBox.addKeyboardListener(new KeyboardListener() {
			public void onKeyDown(Widget sender, char keyCode, int modifiers) {}

			public void onKeyPress(Widget sender, char keyCode, int modifiers) {}
			
			public void onKeyUp(Widget sender, char keyCode, int modifiers) {
				// Searches only from three characters up; with fewer, the previous results stay on
				// screen. Every key-up with three or more characters starts a new search, even a
				// key that does not change the text.
				if (searchBox.getText().length() >= 3) {
					loadUsers(searchBox.getText());
				}
			}
		});

		contents.add(searchBox);
		
		// Sets the instructions while the contents are built, before any limit has come back, so
		// getOptionalLimit gives its value at that time.
		setLabelText();
		CommonUtils.addAutomationId(searchInstructions, "gwtcommon.client.addUsersAndGroupsPopup.label_0");
		searchInstructions.setStyleName("searchInstructions");
		searchInstructions.addStyleName("inline");
		contents.add(searchInstructions);

		// Results list
		FlowPanel resultsBoxLabel = new FlowPanel();
		CommonUtils.addAutomationId(resultsBoxLabel, "gwtcommon.client.addUsersAndGroupsPopup.flowPanel_2");
		resultsBoxLabel.add(new Label(CommonUtils.getCommonMessages().results()));
		contents.add(resultsBoxLabel);
		contents.add(userList);

		return contents;
	}

	protected void setLabelText() {
		searchInstructions.setText(CommonUtils.getCommonMessages().searchBoxInstructions(getOptionalLimit(), getExtraSearchBoxInstructions()));
	}
	
	/**
	 * Fills placeholder {0} of searchBoxInstructions; empty by default, and subclasses override it
	 * to show a limit.
	 */
	protected String getOptionalLimit() {
		return "";
	}
	
	/**
	 * Fills placeholder {1} of searchBoxInstructions; empty unless a subclass overrides it.
	 */
	protected String getExtraSearchBoxInstructions() {
		return "";
	}

	@Override
	protected String getTitleText() {
		return CommonUtils.getCommonMessages().addUserPopupTitle();
	}

	protected abstract void loadUsers(String searchText);
	
	protected abstract void submit();

	@Override
	protected void onEnterKey() {
		super.onEnterKey();
		// Enter saves the same way as the "add selected" button, after the base handling has run.
		submit();
	}

	@Override
	protected void focusOnDefault() {
		super.focusOnDefault();
		// Puts the cursor in the search box so the user can start typing right away.
		searchBox.setFocus(true);
	}

	/**
	 * Returns the widget's own list, not a copy, so changes made by a caller change the selection.
	 */
	public List<ClientPrincipal> getSelectedPrincipals() {
		return userList.getSelectedPrincipals();
	}

	/**
	 * Names are inserted as HTML into the table, so markup characters are replaced, for example
	 * a<b becomes a&lt;b. Null gives an empty string.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return "";
		}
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
	 * The list of found users and groups, from which principals can be selected.
	 */
	protected class UsersListWidget extends ScrollPanel {
		/**
		 * refreshUsers never resets this list, so a principal picked in an earlier search stays
		 * selected and is checked again if it shows up in later results. Membership goes through
		 * List.contains, so it depends on ClientPrincipal's equals.
		 */
		List<ClientPrincipal> selectedPrincipals = new ArrayList<ClientPrincipal>();

		UserTable container;

		public UsersListWidget() {
			addStyleName("resultsList");
		}
		
		public void refreshUsers(List<ClientPrincipal> principals) {
			// Drops the previous table; the selection survives because it is held here and not in
			// the table.
			clear();
			container = new UserTable(principals);
			CommonUtils.addAutomationId(container, "gwtcommon.client.addUsersAndGroupsPopup.userTable_0");
			// The new table starts fully transparent and FadeAnimation brings it to opacity 1.0,
			// with 200 as the duration argument.
			DOM.setStyleAttribute(container.getElement(), "opacity", "0.0");
			add(container);

			FadeAnimation fader = new FadeAnimation(container.getElement());
			fader.fadeTo(1.0, 200);
		}

		public List<ClientPrincipal> getSelectedPrincipals() {
			return selectedPrincipals;
		}

		private class UserTable extends Grid {

			private List<ClientPrincipal> principals;

			public UserTable(List<ClientPrincipal> principals) {
				// One row per principal and three columns: icon, name and checkbox. An empty
				// result gives a table with no rows.
				super(principals.size(), 3);
				this.principals = principals;
				// a single result is selected automatically
				if (principals.size() == 1 && !selectedPrincipals.contains(principals.get(0))) {
					selectedPrincipals.add(principals.get(0));
				}
				if (CommonUtils.isInternetExplorer7()) {
					setWidth("96%");
				}
				else {
					setWidth("100%");
				}
				build();
			}

			/**
			 * Writes every row from principals and the current selection. It runs again after an
			 * icon or name click, and setWidget replaces the widgets already in each cell, so the
			 * checkboxes come back in step with selectedPrincipals.
			 */
			private void build() {
				int i = 0;
				for (final ClientPrincipal principal : principals) {
					String icon = null;
					String displayName = null;
					// Types other than USER and GROUP fall through with both icon and displayName
					// still null.
					switch (principal.getType()) {
					case USER:
						icon = CommonUtils.COMMON_IMAGES.userIcon().getHTML();
						// A user with a full name shows as "Full Name (login)": fullName "Ann Lee"
						// and name "alee" give "Ann Lee (alee)". Without a full name only the
						// escaped name is shown.
						displayName = (principal.getFullName() != null) ? (escapeHtml(principal.getFullName()) + " (" + escapeHtml(principal.getName()) + ")") : escapeHtml(principal.getName());
						break;
					case GROUP:
						icon = CommonUtils.COMMON_IMAGES.groupIcon().getHTML();
						// Groups show their escaped name in bold and have no full-name form.
						displayName = "<b>" + escapeHtml(principal.getName()) + "</b>";
						break;
					default:
					}
					final HTML htmlIcon = new HTML(icon);
					setWidget(i, 0, htmlIcon);
					final HTML htmlName = new HTML(displayName);
					setWidget(i, 1, htmlName);

					final CheckBox select = new CheckBox();
					if (selectedPrincipals.contains(principal)) {
						select.setChecked(true);
					}
					// The checkbox already shows its new state after the click, so this handler
					// only toggles membership and does not rebuild.
					select.addClickListener(new ClickListener() {
						public void onClick(Widget sender) {
							if (!selectedPrincipals.contains(principal)) {
								selectedPrincipals.add(principal);
							}
							else {
								selectedPrincipals.remove(principal);
							}
						}
					});

					// Icon and name clicks toggle the selection the same way, then call build so
					// the row's checkbox shows the change.
					htmlIcon.addClickListener(new ClickListener() {
						public void onClick(Widget sender) {
							if (!selectedPrincipals.contains(principal)) {
								selectedPrincipals.add(principal);
							}
							else {
								selectedPrincipals.remove(principal);
							}
							build();
						}
					});

					htmlName.addClickListener(new ClickListener() {
						public void onClick(Widget sender) {
							if (!selectedPrincipals.contains(principal)) {
								selectedPrincipals.add(principal);
							}
							else {
								selectedPrincipals.remove(principal);
							}
							build();
						}
					});

					setWidget(i, 2, select);
					// Right-aligns the checkbox column so the boxes line up at the table's edge.
					getCellFormatter().setHorizontalAlignment(i, 2, HasHorizontalAlignment.ALIGN_RIGHT);

					i++;
				}
			}
		}
	}

}
