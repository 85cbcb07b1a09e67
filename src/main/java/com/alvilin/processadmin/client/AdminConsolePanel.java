/*
 * Builds the admin console page: a header with logo, a pipes menu, a help button, a logout label
 * and the current user's name, then the selected container panel, a dark overlay and a footer
 * pinned to the bottom of the window. Nothing is built until the server says whether the user is
 * an admin. init then creates both container panels, stores them by index in tabsList and by key
 * in pageMap, and shows the admin one. Every switch runs in the same order: remove the current
 * panel, point the panel field at another one, then refresh, which refreshes it and adds it back.
 * The installed-apps link, and the second tab in getTabsWidget, exist only for admins.
 */
package com.alvilin.processadmin.client;

import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.DeferredCommand;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.WindowResizeListener;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.SourcesTabEvents;
import com.google.gwt.user.client.ui.TabListener;
import com.google.gwt.user.client.ui.Widget;
import com.alvilin.gwtcommon.client.AbstractContainerPanel;
import com.alvilin.gwtcommon.client.CommonUtils;
import com.alvilin.gwtcommon.client.ExceptionPopup;
import com.alvilin.gwtcommon.client.PipesMenu;
import com.alvilin.gwtcommon.client.RepositoryTabBar;
import com.alvilin.gwtcommon.client.Span;
import com.alvilin.gwtcommon.client.clientObjects.ClientPrincipal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdminConsolePanel extends FlowPanel implements WindowResizeListener
{
	public static final String className = "com.alvilin.processadmin.client.AdminConsolePanel";

	/**
	 * Order here is admin first, installed apps second, matching the index constants below;
	 * getTabsWidget labels tab 0 from this array and maps index 0 to the admin panel.
	 */
	private static final String[] TAB_ORDER = { AdminConsoleUtils.getMessages().adminTabLabel(), AdminConsoleUtils.getMessages().installedAppsTabLabel() };

	private static final int ADMIN_CONSOLE_INDEX = 0;
	private static final int INSTALLED_APPS_INDEX = 1;

	public static final String ADMIN_CONSOLE_DISPLAY_PANEL_KEY = "ADMIN";
	public static final String INSTALLED_APPS_PANEL_KEY = "INSTALLED_APPS";

	private static final String TW_FOOTER_LEFT_STYLE = "twFooterLeft";
	private static final String TW_FOOTER_RIGHT_STYLE = "twFooterRight";


	/**
	 * Last page key chosen through the tab bar; getTabsWidget reads it to preselect the matching
	 * tab, and it is null until a tab is selected.
	 */
	private String token = null;

	// little panel for darkening background
	private FlowPanel fader;

	/*** panels for each tab ***/
	private List<AbstractContainerPanel> tabsList = new ArrayList<AbstractContainerPanel>();

	// list of pages that can be navigated to via buttons or tabs to ensure
	// that a token that's not supported isn't blindly passed off to workspace
	private Map<String, AbstractContainerPanel> pageMap = new HashMap<String, AbstractContainerPanel>();


	private PipesMenu pipesMenu;

	private FlowPanel footer;
	private FlowPanel footerInner;
	private Image footerLogoImage;
	private FlowPanel footerCurve;

	/**
	 * The container panel on screen; each switch removes it from this flow panel before
	 * reassigning, or the old panel would stay on the page.
	 */
	private AbstractContainerPanel panel = null;
	private boolean initializing = false;
	private boolean isAdmin;

	public AdminConsolePanel() {

		// Only a successful answer runs init; on failure an error popup is shown and the panel
		// stays empty.
		AdminConsoleUtils.getProcessAdminService().isAdmin( new AsyncCallback<Boolean>() {
			public void onFailure(Throwable caught) {
				ExceptionPopup.showException(caught,"Can't contact the server to confirm admin status");
			}

			public void onSuccess(Boolean result) {
				init(result);
			}
		});
	}

	private void init(boolean isAdmin) {
		initializing = true;

		this.isAdmin = isAdmin;

		/*** add panels to the tabs ***/
		AbstractContainerPanel adminConsoleContainerPanel = new AdminConsoleContainerPanel();
		// Adding at the index constants needs index 0 added before index 1, since adding at 1 to
		// an empty list throws IndexOutOfBoundsException.
		tabsList.add(ADMIN_CONSOLE_INDEX, adminConsoleContainerPanel);
		pageMap.put(ADMIN_CONSOLE_DISPLAY_PANEL_KEY, adminConsoleContainerPanel);

		AbstractContainerPanel installedAppsContainerPanel = new InstalledAppsContainerPanel();
		tabsList.add(INSTALLED_APPS_INDEX, installedAppsContainerPanel);
		pageMap.put(INSTALLED_APPS_PANEL_KEY, installedAppsContainerPanel);

		panel = tabsList.get(ADMIN_CONSOLE_INDEX);

		// process admin header
		FlowPanel header = new FlowPanel();
		header.getElement().setAttribute("id","header");
		add(header);

		// process admin logo (part 1 of header)
		FlowPanel logo = new FlowPanel();
		logo.getElement().setAttribute("id","processAdmin-logo");
	    Image headerLogoImage = CommonUtils.COMMON_IMAGES.alranoProcessAdminLogo().createImage();
		logo.add(headerLogoImage);
		header.add(logo);


		List<PipesMenu.ActionLink> pipes = new ArrayList<PipesMenu.ActionLink>();


		// first link: admin console
		PipesMenu.ActionLink adminConsole = new PipesMenu.ActionLink(AdminConsoleUtils.getMessages().adminTabLabel(),new ClickListener() {
			public void onClick(Widget sender) {
				// Removing before reassigning matters because refresh only removes the new panel,
				// not the one being replaced.
				AdminConsolePanel.this.remove(AdminConsolePanel.this.panel);
				AdminConsolePanel.this.panel = tabsList.get(ADMIN_CONSOLE_INDEX);
				AdminConsolePanel.this.panel.setSelectedObject(null);

				refresh();
				setHighlightedNavItem(ADMIN_CONSOLE_INDEX);
			}
		});
		// Marked selected so the menu agrees with the admin panel shown at start.
		adminConsole.selected = true;
		pipes.add( adminConsole );

		// second link: installed apps (admins only)
		PipesMenu.ActionLink installedApps = new PipesMenu.ActionLink(AdminConsoleUtils.getMessages().installedAppsTabLabel(),new ClickListener() {
			public void onClick(Widget sender) {
				AdminConsolePanel.this.remove(AdminConsolePanel.this.panel);
				AdminConsolePanel.this.panel = tabsList.get(INSTALLED_APPS_INDEX);
				AdminConsolePanel.this.panel.setSelectedObject(null);

				refresh();
				setHighlightedNavItem(INSTALLED_APPS_INDEX);
			}
		});
		// Non-admins get a single link, so the menu can never switch them to the installed-apps
		// panel.
		if (isAdmin) {
			pipes.add( installedApps );
		}

		pipesMenu = new PipesMenu(pipes);
		pipesMenu.setCurrentClickable(true);
		header.add( pipesMenu );




		FlowPanel menu = new FlowPanel();
		menu.getElement().setAttribute("id","menu");
		header.add(menu);

		FlowPanel badge = new FlowPanel();
		badge.getElement().setAttribute("id","idBadge");
		menu.add(badge);
		FlowPanel helpButtonPanel = new FlowPanel();
		helpButtonPanel.setStyleName( "1" );
		PushButton helpButton = new PushButton();
		helpButton.setTitle("Help");
		CommonUtils.addAutomationId(helpButton,"processAdmin.client.adminConsolePanel.button_helpButton");

		helpButton.addClickListener( new ClickListener() {
	        public void onClick (final Widget sender) {
	            CommonUtils.displayHelpURL(AdminConsoleUtils.getHelpMessages().contents_url());
	        }
	    });
		helpButton.setStyleName("twIconButton");
		helpButtonPanel.add(helpButton);
		badge.add(helpButtonPanel);

		// Log out Label
		Label logout = new Label( AdminConsoleUtils.getMessages().logoutLabel() );
		logout.setStyleName( "logout" );
		badge.add(logout);

		// spacer between Logout and user name
		Span spacer = new Span("|");
    	spacer.setStyleName("spacer");
		badge.add(spacer);
		final HTML userSpan = new HTML();
		userSpan.setStyleName("twLoggedInUser");
		badge.add(userSpan);

		// The name is filled in later by this call; if the call fails the label is shown with an
		// empty name.
		AdminConsoleUtils.getProcessAdminService().getCurrentUser(new AsyncCallback<ClientPrincipal>() {
			public void onFailure(Throwable caught) {
				userSpan.setHTML( AdminConsoleUtils.getMessages().loggedInAsLabel("") );
			}

			public void onSuccess(ClientPrincipal result) {
				// setHTML parses markup, so the user name is escaped first; for example "a<b" is
				// shown as text via "a&lt;b".
				userSpan.setHTML( AdminConsoleUtils.getMessages().loggedInAsLabel(escapeHtml(result.getUserName())) );
			}
		});


		logout.addClickListener(new ClickListener(){
			public void onClick( Widget sender )
			{
				AdminConsoleUtils.logout();
			}
		});

		// Added after the header so the panel follows it in page order; fader and footer are
		// appended after it.
		panel.refresh();
		add(panel);

		fader = new FlowPanel();
	    fader.setStyleName("black_overlay");
	    add(fader);

	    footer = new FlowPanel();
	    CommonUtils.addAutomationId(footer, "processAdmin.client.adminConsolePanel.flowPanel_footer");
	    footer.getElement().setAttribute("id","footer");
	    footer.setStyleName( "twFooter" );

	    //footer inner
	    footerInner = new FlowPanel();
	    footerLogoImage = CommonUtils.COMMON_IMAGES.ibmLogo().createImage();
	    footerInner.add(footerLogoImage);
	    footer.add(footerInner);

	    //curve
	    footerCurve = new FlowPanel();
	    footer.add(footerCurve);

	    add(footer);

	    // Deferred so the footer is placed after the browser has laid out the widgets added above;
	    // the resize listener keeps it in place later.
	    DeferredCommand.addCommand(new Command() {
			public void execute() {
				updateFooterLocation();
			}
		});
	    Window.addWindowResizeListener(this);

		// Must run after the footer parts exist, because updateFooterStyles sets styles on all
		// three of them.
		setHighlightedNavItem(ADMIN_CONSOLE_INDEX);

		initializing = false;

	}

	/**
	 * Example: true gives "twFooterLeft", "twFooterLeft-Logo" and "twFooterLeft-Curve"; false
	 * gives the same suffixes on "twFooterRight".
	 */
	protected void updateFooterStyles(boolean isLeft) {
		String styleBase = isLeft ? TW_FOOTER_LEFT_STYLE : TW_FOOTER_RIGHT_STYLE;
		footerInner.setStyleName(styleBase);
		footerLogoImage.setStyleName(styleBase+"-Logo");
		footerCurve.setStyleName(styleBase+"-Curve");
	}

	protected void setHighlightedNavItem(int index) {
		pipesMenu.select(index);

		// Only the admin index gives left footer styles; any other index gives right ones.
		updateFooterStyles(index == ADMIN_CONSOLE_INDEX);
	}

	public void onWindowResized(int width, int height) {
		updateFooterLocation();
	}

	private void updateFooterLocation()
	{
		//the footer must be placed each time the browser is resized.
        Window.getClientWidth();
        // The footer's top is set 42 pixels above the bottom of the client area; for a height of
        // 900 it goes to 858.
        int h = Window.getClientHeight();

        // footer is null until init builds it.
        if (footer != null) {
        	//set the location of the footer based on the height of the window.
        	CommonUtils.setTop(footer, h-42);
        }
	}

	protected Widget getTabsWidget()
	{
		List<RepositoryTabBar.Tab> tabs = new ArrayList<RepositoryTabBar.Tab>();
		// Admins get one tab per TAB_ORDER label; others get only the admin tab, so tab indices
		// always match the index constants.
		if (isAdmin) {
            for (int i = 0; i < TAB_ORDER.length; i++) {
                RepositoryTabBar.Tab tab = new RepositoryTabBar.Tab(TAB_ORDER[i], null);
                tabs.add(tab);
            }
        } else {
	        RepositoryTabBar.Tab tab = new RepositoryTabBar.Tab(AdminConsoleUtils.getMessages().adminTabLabel(), null);
	        tabs.add(tab);
        }

		RepositoryTabBar result = new RepositoryTabBar(tabs);

		result.addTabListener(new TabListener() {
			public boolean onBeforeTabSelected(SourcesTabEvents sender, int tabIndex) {
				return true;
			}

			public void onTabSelected(SourcesTabEvents sender, int tabIndex) {

				// Any index other than the installed-apps index maps to the admin key.
				if ( tabIndex == INSTALLED_APPS_INDEX ) {
					token = INSTALLED_APPS_PANEL_KEY;
				} else {
					token = ADMIN_CONSOLE_DISPLAY_PANEL_KEY;
				}

				// Only keys present in pageMap lead to a switch; any other key shows an alert and
				// leaves the current panel shown.
				if ( pageMap.containsKey( token ) )
				{
					// Unlike the pipes menu listeners, this does not call setHighlightedNavItem,
					// so the menu selection and footer styles stay as they were.
					AdminConsolePanel.this.remove(panel);
					panel = pageMap.get(token);
					refresh();
				}
				else {
					Window.alert( CommonUtils.getCommonMessages().unableToNavigateError() );
				}

			}
		});

		// Reselects the last chosen page; while token is still null the admin tab is selected.
		if (INSTALLED_APPS_PANEL_KEY.equals(token)) {
			result.selectTab(INSTALLED_APPS_INDEX);
		} else {
			result.selectTab(ADMIN_CONSOLE_INDEX);

		}

		return result;
	}

	@Override
	protected void onAttach() {
		super.onAttach();
	}

	/**
	 * makes this the dark panel on top of the Workspace that can be
	 * used to ensure the user doesn't click on anything when loading
	 * new pages
	 */
	public void fade()
    {
        // Replaces the element's whole inline style attribute, not only its display property.
        DOM.setElementAttribute(fader.getElement(), "style", "display:block;");
    }


	/**
     * makes this the dark panel on top of the Workspace that can be
     * used to ensure the user doesn't click on anything when
     * loading new pages
     */
    public void unFade()
    {
        DOM.setElementAttribute(fader.getElement(), "style", "display:none;");
    }

    public void refresh()
	{
		// Removing and adding again moves the panel to the end of this flow panel's children,
		// after the fader and footer.
		remove(panel);
		panel.refresh();
		add(panel);
	}

	public void refreshContents()
	{
		// Unlike refresh, the panel is neither removed nor added again.
		panel.refreshContents();
	}

	private static String escapeHtml(String text)
	{
		// Null passes through unchanged; "&" is replaced first so the entities added later are not
		// escaped again, e.g. "<" becomes "&lt;" and not "&amp;lt;".
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

}
