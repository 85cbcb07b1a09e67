/*
 * Builds the process administration console as two areas side by side: a navigation tree on the
 * left and a display area on the right. The tree is loaded asynchronously from the process admin
 * service, and the display area shows either a page in a Frame or a GWT ToolPanel. refresh
 * rebuilds both areas from scratch, and the server-name and nav-tree callbacks fill in widgets
 * that are already attached. Clicking a leaf in the tree highlights it through subTreeItemPanels
 * and calls setDisplayedPage, which swaps the content inside displayParent. The fields
 * displayFrame, toolPanel, displayParent and navPanel are shared by these methods and by
 * updateDimensions, which stretches the frame and the nav box to the client height.
 */
package com.alvilin.processadmin.client;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.DecoratorPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;
import com.alvilin.gwtcommon.client.AbstractRepositoryPanel;
import com.alvilin.gwtcommon.client.CommonUtils;
import com.alvilin.gwtcommon.client.RefreshablePanel;
import com.alvilin.gwtcommon.client.Span;
import com.alvilin.processadmin.client.clientObjects.ClientFolder;
import com.alvilin.processadmin.client.clientObjects.ClientFolderItem;
import com.alvilin.processadmin.client.clientObjects.ClientFolderNode;
import com.alvilin.processadmin.client.tools.ToolPanel;
import com.alvilin.processadmin.client.tools.ToolPanelFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel for displaying the process administration console.
 * 
 */
public class AdminConsoleDisplayPanel extends AbstractRepositoryPanel {
	public final static String className = "com.alvilin.processadmin.client.AdminConsoleDisplayPanel";
	/**
	 * Server names longer than MAX_SYMBOLS_NUM characters are cut to AVRG_SYMBOLS_NUM characters
	 * plus "..." in the server crumb (see onSuccess in createConsole).
	 */
	private final static int MAX_SYMBOLS_NUM=18;
	private final static int AVRG_SYMBOLS_NUM=15;
	private Tree treePanel = new Tree();
	/**
	 * Innermost box of the right area, set by createDisplayPanel. setDisplayedPage adds and
	 * removes content here, so it must be set before any tree item is clicked.
	 */
	private FlowPanel displayParent = null;
	/**
	 * After setDisplayedPage runs, exactly one of displayFrame and toolPanel is attached to
	 * displayParent, and the other is null.
	 */
	private Frame displayFrame = null;
	private ToolPanel toolPanel = null;
	private FlowPanel leftPanel = new FlowPanel();
	private FlowPanel rightPanel = new FlowPanel();
	private FlowPanel outerPanel = new FlowPanel();
	/**
	 * Holds the DecoratorPanel of every leaf item so that selectSubTreeItemPanel can move the
	 * "Selected" style between them. It is emptied each time the top level of the tree is built.
	 */
	private List<Panel> subTreeItemPanels = new ArrayList<Panel>();
	private FlowPanel navPanel;

	public AdminConsoleDisplayPanel() {
		refresh();
	}
	
	public void refresh(boolean animate, boolean debug) {

	    // Removes the previously attached outerPanel before adding it again, so repeated refreshes
	    // do not stack copies.
	    if (getWidgetCount() > 0) {
	      clear();
	    }
		
		outerPanel.setStyleName("outerPanel");
		outerPanel.clear();
		this.add(outerPanel);
		    
				
		// The old panels are emptied and then replaced by newly built ones. Each rebuild sends new
		// server-name and nav-tree requests.
		leftPanel.clear();
		leftPanel = createConsole();
		CommonUtils.addAutomationId(leftPanel, "repository.client.adminConsoleDisplayPanel.flowPanel_leftPanel");
		leftPanel.addStyleName("inline");
		outerPanel.add(leftPanel);
		
		rightPanel.clear();
		rightPanel = createDisplayPanel();
		CommonUtils.addAutomationId(rightPanel, "repository.client.adminConsoleDisplayPanel.flowPanel_rightPanel");
		outerPanel.add(rightPanel);
		// Resizing happens after the new widgets are attached, because updateDimensions measures
		// their absolute top positions.
		updateDimensionsDeferred();
	}
	  

	public void refreshContents() {
		refresh();
	}

	/**
	 * Function to create the console with the server name and the navigation tree
	 * @return created console
	 */
	private FlowPanel createConsole() {
		FlowPanel leftPanel = new FlowPanel();
		leftPanel.setStyleName("twLeftAdminPanel");

		FlowPanel title = new FlowPanel();
		CommonUtils.addAutomationId(title, "repository.client.adminConsoleDisplayPanel.flowPanel_title");
		title.setStyleName("proTitle");
		leftPanel.add(title);
		
		final FlowPanel proCrumb = new FlowPanel();
		CommonUtils.addAutomationId(proCrumb, "repository.client.projectDetailsPanel.flowPanel_proCrumb");
		proCrumb.setStyleName("proCrumb");

		Image serverImage = new Image("images/icons/server-16.png");
		serverImage.setStyleName("twProjectTitleIcon");
		proCrumb.add(serverImage);


		final Span serverSpan = new Span();
		proCrumb.add(serverSpan);
		
		// The span is attached empty and filled in when the reply arrives. On failure it shows the
		// fixed text "Server".
		AdminConsoleUtils.getProcessAdminService().getCurrentServerName(new AsyncCallback<String>() {
			public void onFailure(Throwable caught) {
				serverSpan.setHTML("Server");
			}

			public void onSuccess(String result) {
				String srvName=result;
				
				// Example: a 20-character name gets its full text as the tooltip and shows its
				// first 15 characters plus "...", which is 18 characters in all. An 18-character
				// name is shown whole. A null result passes to setHTML unchanged.
				if ( (result != null) && (result.length() > MAX_SYMBOLS_NUM) )
				{	
					serverSpan.setTitle(result);
					String truncSrvName = result.substring(0, AVRG_SYMBOLS_NUM);
					srvName = truncSrvName + "..."; 
				}
				serverSpan.setHTML(srvName);
			}
		});
		

		title.add(proCrumb);
		
		navPanel = new FlowPanel();
		CommonUtils.addAutomationId(navPanel, "repository.client.adminConsoleDisplayPanel.flowPanel_navPanel");
		navPanel.setStyleName("navBox");
		navPanel.addStyleName("twUnderTitle");

		FlowPanel bt = new FlowPanel();
		CommonUtils.addAutomationId(bt, "repository.client.adminConsoleDisplayPanel.flowPanel_bt");
		bt.setStyleName("bt");
		bt.add(new FlowPanel());
		navPanel.add(bt);
		
		FlowPanel i1 = new FlowPanel();
		CommonUtils.addAutomationId(i1, "repository.client.adminConsoleDisplayPanel.flowPanel_i1");
		i1.setStyleName("i1");
		navPanel.add(i1);
		
		FlowPanel i2 = new FlowPanel();
		CommonUtils.addAutomationId(i2, "repository.client.adminConsoleDisplayPanel.flowPanel_i2");
		i2.setStyleName("i2");
		i1.add(i2);
		
		FlowPanel i3 = new FlowPanel();
		CommonUtils.addAutomationId(i3, "repository.client.adminConsoleDisplayPanel.flowPanel_i3");
		i3.setStyleName("navI3");
		i2.add(i3);
		
		
		
		// The tree items are added later by the nav-tree callback, after the tree is already
		// inside i3.
		treePanel = createTree();
		i3.add(treePanel); 
		
		FlowPanel bb = new FlowPanel();
		CommonUtils.addAutomationId(leftPanel, "repository.client.adminConsoleDisplayPanel.flowPanel_bb");
		bb.setStyleName("bb");
		bb.add(new FlowPanel());
		navPanel.add(bb);
		
		leftPanel.add(navPanel); 
		
		return leftPanel;
	}
	
	/**
	 * Function to create the tree in the LHS with the navigation folders loaded from the server
	 * @return created tree panel
	 */
	private Tree createTree() {
		final Tree navTree = new Tree(CommonUtils.COMMON_TREE_IMAGES, false);

		CommonUtils.addAutomationId(navTree, "repository.client.adminConsoleDisplayPanel.stackPanel_navTree");

		AsyncCallback<ClientFolder> navTreeCall = new AsyncCallback<ClientFolder>() {
			public void onFailure(Throwable caught) {
				Window.alert("Unable to build nav tree because of exception \n" + caught);
			}

			public void onSuccess(ClientFolder result) {
				// A null folder leaves the tree empty, while a failed call only shows an alert.
				if ( result != null ) {
					buildTopLevel(navTree, result.getElements());
				}
			}
		};
		
		AdminConsoleUtils.getProcessAdminService().getNavTree(navTreeCall);
		
		return navTree;
	}	

	private void buildTopLevel(Tree navTree, List<ClientFolderNode> topLevel) {
		// clear up the panels array

		subTreeItemPanels.clear();

		// Each top-level node becomes an upper-cased heading item. A folder gets one child item
		// that holds its whole sub-tree as nested FlowPanels, not as separate tree items.
		for (int i = 0; i < topLevel.size(); i++ ) {
			ClientFolderNode node = topLevel.get(i);
			// The heading message is wrapped as trusted HTML, so it is inserted without escaping.
			final TreeItem treeItem = new TreeItem(SafeHtmlUtils.fromTrustedString(AdminConsoleUtils.getMessages().headPanel(node.getName().toUpperCase())));
			treeItem.setStyleName("twTopLevelTreeItem");
			navTree.addItem(treeItem);

			if ( node instanceof ClientFolder ) {
				// Passing level 1 makes buildSubTree skip the folder's own head panel, because the
				// heading item already shows its name.
				FlowPanel currentPanel = buildSubTree(node, 1);
				TreeItem subTreeItem = new TreeItem(currentPanel);
				treeItem.addItem(subTreeItem);
				subTreeItem.getElement().getStyle().setPropertyPx("marginLeft", 0);
				subTreeItem.getElement().getStyle().setPropertyPx("paddingLeft", 3);
			}
		}
	}

	/**
	 * Works recursively. A folder adds a head panel (except at level 1) and then one nested
	 * FlowPanel per element at level+1. Any other node is cast to ClientFolderItem and becomes a
	 * clickable node panel. Example: top folder > subfolder > item gives a head panel for the
	 * subfolder at level 2 and a node panel for the item created with level 4.
	 */
	private FlowPanel buildSubTree(ClientFolderNode item, int level) {
		FlowPanel subTree = new FlowPanel();
		CommonUtils.addAutomationId(subTree, "repository.client.adminConsoleDisplayPanel.flowPanel_subTree");
		int nextLevel = level + 1;

		if ( item instanceof ClientFolder ) {
			ClientFolder rootFolder = (ClientFolder)item;
			if ( level != 1 )
				subTree.add(createHeadPanel(rootFolder, level));
			// process node contents
			for ( int i = 0; i < rootFolder.getElements().size(); i++ ) {
				subTree.add(buildSubTree(rootFolder.getElements().get(i), nextLevel));
			}
		} else {
			// Any node that is not a ClientFolder must be a ClientFolderItem, otherwise the cast
			// throws ClassCastException.
			subTree.add(createNodePanel((ClientFolderItem)item, nextLevel));
		}

		return subTree;
	}

	private FlowPanel createHeadPanel(ClientFolder item, int level) {
		FlowPanel panel = new FlowPanel();
		CommonUtils.addAutomationId(panel, "repository.client.adminConsoleDisplayPanel.flowPanel_panel");
		panel.setStyleName("headPanel");
		panel.add(new HTML(AdminConsoleUtils.getMessages().panelName(item.getName())));
		return panel;
	}

	private FlowPanel createNodePanel(final ClientFolderItem item, int level) {
		FlowPanel panel = new FlowPanel();
		CommonUtils.addAutomationId(panel, "repository.client.adminConsoleDisplayPanel.flowPanel_panel");
		panel.setStyleName("nodePanel");
		final DecoratorPanel subTreeItemPanel = new DecoratorPanel();
		subTreeItemPanel.setStyleName("twSubTreeItem");
		panel.add(subTreeItemPanel);
		// Registered so that later clicks on other items can remove its highlight.
		subTreeItemPanels.add(subTreeItemPanel);
		
		String panelTitle = AdminConsoleUtils.getMessages().panelName(item.getName());
		HTML pageOpener = new HTML(panelTitle);
		CommonUtils.addAutomationId(pageOpener, "repository.client.adminConsoleDisplayPanel.hyperlink_pageOpener");
		pageOpener.addClickListener(new ClickListener() {
			public void onClick(Widget sender) {
				selectSubTreeItemPanel(subTreeItemPanel);
				// JSP items load their link into the frame. Other items pass their GWT class name,
				// which setDisplayedPage hands to ToolPanelFactory.
				setDisplayedPage(item.isJsp() ? item.getLink() : item.getGwtClass(), item.isJsp());
			}
		});
		subTreeItemPanel.add(pageOpener);
		return panel;
	}
	
	@SuppressWarnings("deprecation")
	private void selectSubTreeItemPanel(Panel selectedSubTreeItemPanel) {
	    	// Compares by reference, so only the clicked panel gets the dependent style
	    	// (twSubTreeItem-Selected) and every other registered panel loses it.
	    	for (Panel nodePanel : subTreeItemPanels) {
		        Panel selected = nodePanel;
		        if ( selected == selectedSubTreeItemPanel ) {
		        	selected.addStyleDependentName("Selected");
		        } else {
		        	selected.removeStyleDependentName("Selected");
		        }
		    }
	}

	/**
	 * Function to create the tool panel display area
	 */
	private FlowPanel createDisplayPanel() {
		FlowPanel displayPanel = new FlowPanel();
		CommonUtils.addAutomationId(displayPanel, "repository.client.adminConsoleDisplayPanel.flowPanel_displayPanel");
		
		displayPanel.setStyleName("displayBox");

		FlowPanel bt = new FlowPanel();
		CommonUtils.addAutomationId(bt, "repository.client.adminConsoleDisplayPanel.flowPanel_bt");
		bt.setStyleName("bt");
		bt.add(new FlowPanel());
		displayPanel.add(bt);
		
		FlowPanel i1 = new FlowPanel();
		CommonUtils.addAutomationId(i1, "repository.client.adminConsoleDisplayPanel.flowPanel_i1");
		i1.setStyleName("i1");
		displayPanel.add(i1);
		
		FlowPanel i2 = new FlowPanel();
		CommonUtils.addAutomationId(i2, "repository.client.adminConsoleDisplayPanel.flowPanel_i2");
		i2.setStyleName("i2");
		i1.add(i2);
		
		FlowPanel i3 = new FlowPanel();
		CommonUtils.addAutomationId(i3, "repository.client.adminConsoleDisplayPanel.flowPanel_i3");
		i3.setStyleName("i3");
		i2.add(i3);
		// Kept in a field so setDisplayedPage can swap content here later.
		displayParent = i3;
		
		// populateDisplay also stores the frame in displayFrame itself. Clearing i3 first leaves
		// the frame as its only child.
		displayFrame = populateDisplay();

		if (displayFrame != null) {
			i3.clear();
			i3.add(displayFrame);
		}
			
		FlowPanel bb = new FlowPanel();
		CommonUtils.addAutomationId(bb, "repository.client.adminConsoleDisplayPanel.flowPanel_bb");
		bb.setStyleName("bb");
		bb.add(new FlowPanel());
		displayPanel.add(bb);
	    		
		return displayPanel;
	}
	
	
	/**
	 * Function to populate the display area with welcome text
	 */
	private Frame populateDisplay() {
		// Initial page shown in the right area before any tree item is chosen.
		final String jspPointer = "/alrano/cs_welcome.lsw";
		
		displayFrame = new Frame(jspPointer);
		CommonUtils.addAutomationId(displayFrame, "repository.client.adminConsoleDisplayPanel.frame_displayFrame");
		displayFrame.setStyleName("displayFrame");
	    	
		return displayFrame;
	}

	private void setDisplayedPage(String newValue, boolean isUrl) {
		// URL branch: drops any tool panel, then either points the existing frame at the new URL
		// with setUrl or creates and attaches a new frame.
		if ( isUrl ) {
			// if the jsp is displayed, remove the gwt page reference, if displayed
			if ( toolPanel != null ) {
				displayParent.remove(toolPanel);
				toolPanel = null;
			}
			if ( displayFrame == null ) {
				displayFrame = new Frame(newValue);
				CommonUtils.addAutomationId(displayFrame, "repository.client.adminConsoleDisplayPanel.frame_displayFrame");
				displayFrame.setStyleName("displayFrame");
				displayParent.add(displayFrame);
			} else {
				displayFrame.setUrl(newValue);
			}
		} else {
			// if the GWT based content is to be displayed, remove the jsp page reference, if displayed
			if ( displayFrame != null ) {
				displayParent.remove(displayFrame);
				displayFrame = null;
			}
			// The existing tool panel is kept only when its id equals the requested class name, so
			// clicking the same GWT item twice does not rebuild it.
			if ( (toolPanel != null) && !(toolPanel.getId().equals(newValue) )) {
				displayParent.remove(toolPanel);
				toolPanel = null;
			}
				
			if ( toolPanel == null ) {
				toolPanel = ToolPanelFactory.createPanel(newValue);
				displayParent.add(toolPanel);
			}
		}
		// The new content changes the layout, so the heights are recomputed.
		updateDimensionsDeferred();
	}
	
	/**
	 * This panel supplies none of these inherited widgets. Its layout comes from refresh instead.
	 */
	public Widget getActionsWidget() {
		return null;
	}

	public Widget getInformationWidget() {
		return null;
	}

	public Widget getInformationLinkWidget() {
		return null;
	}

	public RefreshablePanel getContentsWidget() {
		return null;
	}

	public Widget getTabsWidget() {
		return null;
	}

	public Widget getTitleWidget() {
		return null;
	}

	protected Widget createContents() {
		return null;
	}

	protected Widget createRight() {
		return null;
	}

	public void refreshInformation() {
		
	}
	
	/**
	 * Runs the superclass sizing first, then stretches whichever of the frame and nav box exist
	 * down to the bottom of the client area.
	 */
	public void updateDimensions(int clientWidth, int clientHeight) {
		super.updateDimensions(clientWidth, clientHeight);
		if ( displayFrame != null ) {
			// Example: a client height of 800 and a frame top of 120 give a 660px frame, leaving
			// 20px below it.
			int displayFrameHeight = clientHeight - displayFrame.getAbsoluteTop() - 20;
			displayFrame.setHeight(displayFrameHeight + "px");
		}
		if ( navPanel != null ) {
			// The nav box keeps a 5px gap instead. For example, a top of 100 in an 800 client
			// gives 695px.
			int navPanelHeight = clientHeight - navPanel.getAbsoluteTop() - 5;
			navPanel.setHeight(navPanelHeight + "px");
		}
    }
	
}
