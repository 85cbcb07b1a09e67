/*
 * Builds a full-width page panel with a left column (title, tabs and a nested content box) and an
 * optional right column (an actions box above an information box), filled from abstract widget
 * getters that subclasses supply. Each refresh clears the panel, rebuilds both columns through
 * createContents and createRight, schedules a deferred resize and then calls focusOnDefault. While
 * the panel is attached, a window resize listener stretches the information box's bottom piece
 * down to the window's bottom edge. refreshContents and refreshInformation update the middle
 * content or the information box in place, but they only reach visible containers after a refresh
 * has built them.
 */
package com.alvilin.gwtcommon.client;

import com.google.gwt.animation.client.Animation;
import com.google.gwt.core.client.Duration;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.DeferredCommand;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.WindowResizeListener;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

/**
 * An abstract toplevel panel for our widget style. This supplies the three
 * column layout design and contents with the general layout style.
 */
public abstract class AbstractRepositoryPanel extends FlowPanel
{
  /**
   * Bottom piece of the information box, assigned by createRight; it stays null until the first
   * refresh, and updateDimensions skips resizing while it is null.
   */
  private FlowPanel bbi; 
  private FlowPanel bb; 
  /**
   * Kept so refreshContents can refresh the middle widget without a rebuild; it is null until
   * createContents runs, or when getContentsWidget returns null.
   */
  protected RefreshablePanel content = null; 

  private FlowPanel content_i3 = new FlowPanel(); 
  /**
   * Innermost information container that refreshInformation fills; createRight replaces it on
   * every rebuild, so earlier information widgets are dropped with the old panel.
   */
  private FlowPanel i3i = new FlowPanel(); 
  /**
   * Held in a field so onDetach can remove the same instance that onAttach registered.
   */
  private WindowResizeListener windowResizeListener;

  protected abstract Widget getTitleWidget();
  public abstract RefreshablePanel getContentsWidget();
  protected abstract Widget getTabsWidget();

  protected AbstractRepositoryPanel()
  {
    setWidth("100%");
    windowResizeListener = new WindowResizeListener()
    {
      public void onWindowResized(int width, int height)
      {
        AbstractRepositoryPanel.this.updateDimensions(width, height);
      }
    };
  }

  @Override
  protected void onAttach()
  {
    super.onAttach();
    // Registering here and unregistering in onDetach means a panel that is not on the page
    // receives no resize callbacks.
    Window.addWindowResizeListener(windowResizeListener);
  }

  @Override
  protected void onDetach()
  {
    Window.removeWindowResizeListener(windowResizeListener);
    super.onDetach();
  }

  public abstract Widget getActionsWidget();

  protected abstract Widget getInformationWidget(); 
  protected abstract Widget getInformationLinkWidget(); 

  /**
   * Template method for showing the widget.
   */
  public void refresh()
  {
    refresh(false,false);
  }

  /**
   * Template method for showing the widget, allow grow animation.
   */
  public void refresh(boolean animate)
  {
    refresh(animate,false);
  }

  /**
   * Template method for showing the widget, allow grow animation.
   */
  public void refresh(boolean animate, boolean debug)
  {
    // Clears first so that repeated refreshes replace the columns rather than appending a second
    // copy of them.
    if (getWidgetCount() > 0) clear();
    FlowPanel left = new FlowPanel(); 
    left.setStyleName("twLeftRepoPanel");
    Widget title = getTitleWidget();
    if (title != null)
    {
      if (debug)
        Window.alert("AbstractRepositoryPanel.refresh adding title panel: " + title); 
      CommonUtils.addAutomationId(title,"gwtcommon.client.abstractRepositoryPanel.title_0");
      if (animate) {
        // The title collapses to zero height at once and grows back only after the animation's
        // delayed start.
        animateGrowHeight(title);  
      }
      left.add(title);
    }
    Widget tabs = getTabsWidget();
    if (tabs != null)
    {
      if (debug)
        Window.alert("AbstractRepositoryPanel.refresh adding tabs: " + tabs); 
      CommonUtils.addAutomationId(tabs,"gwtcommon.client.abstractRepositoryPanel.tabs_0");
      left.add(tabs);
    }
    Widget contents = createContents();
    if (contents!= null)
    {
      if (debug)
        Window.alert("AbstractRepositoryPanel.refresh adding contents: " + contents); 
      CommonUtils.addAutomationId(contents,"gwtcommon.client.abstractRepositoryPanel.contents_0");
      // The extra style is applied only when a title sits above the contents.
      if (title != null) contents.addStyleName("twUnderTitle");
      left.add(contents);
    }
    // The left column is added before the right one, so the right column follows it in flow order.
    add(left);
    Widget right = createRight();
    if (right != null)
    {
      if (debug)
        Window.alert("AbstractRepositoryPanel.refresh adding right panel: " + right); 
      CommonUtils.addAutomationId(right,"gwtcommon.client.abstractRepositoryPanel.right_0");
      add(right);
    }
    // Deferred because bbi's absolute top is only meaningful once the browser has laid out the
    // widgets added above.
    updateDimensionsDeferred();
    focusOnDefault(); //assuming that content resizing is complete.
  }

  private void animateGrowHeight(Widget widget)
  {
    final Widget widget2 = widget;
    widget2.setHeight("0");
    // The title always ends at a fixed 35px, whatever its natural height would be.
    final int originalPixelHeight = 35;
    Animation growTitleHeightAnimation = new Animation()
    {
      protected void onUpdate(double progress)
      {
        // interpolate uses GWT's default cosine easing, so at progress 0.5 the height is (int)(35
        // * 0.5) = 17px.
        int newHeight = (int)(originalPixelHeight * interpolate(progress));
        widget2.setHeight(newHeight + "px");
      }
    };
    // The animation runs for 1000 ms and starts 500 ms from now, so the title stays at zero height
    // for that first half second.
    growTitleHeightAnimation.run(1000, Duration.currentTimeMillis() + 500);
  }

  /**
   * defines the standard layout for the contents (Middle column)
   */
  protected Widget createContents() 
  {
    // Nests a top edge (bt), three wrappers (i1 > i2 > i3) around the content, and a bottom edge
    // (bb); the empty child panels exist only so the edge styles have an element to draw.
    FlowPanel cb = new FlowPanel();
    CommonUtils.addAutomationId(cb, "gwtcommon.client.abstractRepositoryPanel.flowPanel_cb"); 
    cb.setStyleName("cb");
    FlowPanel bt = new FlowPanel();
    CommonUtils.addAutomationId(bt, "gwtcommon.client.abstractRepositoryPanel.flowPanel_bt"); 
    bt.setStyleName("bt");
    bt.add(new FlowPanel());
    cb.add(bt);
    FlowPanel i1 = new FlowPanel();
    CommonUtils.addAutomationId(i1, "gwtcommon.client.abstractRepositoryPanel.flowPanel_i1"); 
    i1.setStyleName("i1");
    cb.add(i1);
    FlowPanel i2 = new FlowPanel();
    CommonUtils.addAutomationId(i2, "gwtcommon.client.abstractRepositoryPanel.flowPanel_i2"); 
    i2.setStyleName("i2");
    i1.add(i2);
    // A fresh inner box is made on each call, so the previous content widget is not carried over.
    content_i3 = new FlowPanel();
    CommonUtils.addAutomationId(content_i3, "gwtcommon.client.abstractRepositoryPanel.flowPanel_i3"); 
    content_i3.setStyleName("i3");
    i2.add(content_i3);
    content = getContentsWidget();
    if (content != null)
    {
      content_i3.clear();
      content_i3.add(content);
    }
  	bb = new FlowPanel();
  	CommonUtils.addAutomationId(bb, "gwtcommon.client.abstractRepositoryPanel.flowPanel_bb"); 
    bb.setStyleName("bb");
    bb.add(new FlowPanel());
    cb.add(bb);
    return cb;
  }
  
  
  /**
   * Template method for refreshing the contents.
   */
  public void refreshContents()
  {
      // Does nothing before the first refresh, or when the subclass supplied no content widget.
      if (content != null)
    	  content.refresh(); 
  }

  /**
   * defines the standard layout for the right column: an action panel
   * and an information panel below it.
   */
  protected Widget createRight()
  {
    FlowPanel right = new FlowPanel();
    CommonUtils.addAutomationId(right, "gwtcommon.client.abstractRepositoryPanel.flowPanel_right"); 
    right.setStyleName("right");
    // vertical shadow
    SimplePanel verticalShadow = new SimplePanel();
    verticalShadow.addStyleName("verticalShadow");
    right.add(verticalShadow);

    FlowPanel cb2 = new FlowPanel();
    CommonUtils.addAutomationId(cb2, "gwtcommon.client.abstractRepositoryPanel.flowPanel_cb2"); 
    cb2.setStyleName("cb2");
    right.add(cb2);
 
    // action panel
    
    FlowPanel bt = new FlowPanel();
    CommonUtils.addAutomationId(bt, "gwtcommon.client.abstractRepositoryPanel.flowPanel_bt"); 
    bt.setStyleName("actionbt");
    bt.add(new FlowPanel());
    cb2.add(bt);
    FlowPanel i1 = new FlowPanel();
    CommonUtils.addAutomationId(i1, "gwtcommon.client.abstractRepositoryPanel.flowPanel_i1"); 
    i1.setStyleName("actioni1");
    cb2.add(i1);
    FlowPanel i2 = new FlowPanel();
    CommonUtils.addAutomationId(i2, "gwtcommon.client.abstractRepositoryPanel.flowPanel_i2"); 
    i2.setStyleName("actioni2");
    i1.add(i2);
    FlowPanel i3 = new FlowPanel();
    CommonUtils.addAutomationId(i3, "gwtcommon.client.abstractRepositoryPanel.flowPanel_i3"); 
    i3.setStyleName("actioni3");
    i2.add(i3);
    // When there are no actions, cb2 is taken out of the right column. The bba edge added below
    // then goes into the removed cb2, so neither the box nor its bottom edge is shown.
    Widget actions =  getActionsWidget();
    if (actions != null) 
      i3.add(actions);
    // if action panel doesn't exist, don't render the empty box
    else 
      right.remove(cb2);
    FlowPanel bba = new FlowPanel();
    CommonUtils.addAutomationId(bba, "gwtcommon.client.abstractRepositoryPanel.flowPanel_bb"); 
    bba.setStyleName("bba");
    bba.add(new FlowPanel());
    cb2.add(bba);
    
    // Spacer between the actions box and the information box; it is added even when the actions
    // box has been removed.
    FlowPanel cb2a = new FlowPanel();
    cb2a.setStyleName("cb2a");
    cb2a.add(new FlowPanel());
    right.add(cb2a);

    // information panel
    FlowPanel cb3 = new FlowPanel();
    CommonUtils.addAutomationId(cb3, "gwtcommon.client.abstractRepositoryPanel.flowPanel_cb3"); 
    cb3.setStyleName("cb3");
    right.add(cb3);
    
     
    FlowPanel bti = new FlowPanel();
    CommonUtils.addAutomationId(bti, "gwtcommon.client.abstractRepositoryPanel.flowPanel_bti"); 
    bti.add(new FlowPanel());
    bti.setStyleName("bti");
    cb3.add(bti);
    
    FlowPanel i1i = new FlowPanel();
    CommonUtils.addAutomationId(i1i, "gwtcommon.client.abstractRepositoryPanel.flowPanel_i1i"); 
    i1i.setStyleName("i1i");
    cb3.add(i1i);
    FlowPanel i2i = new FlowPanel();
    CommonUtils.addAutomationId(i2i, "gwtcommon.client.abstractRepositoryPanel.flowPanel_i2i"); 
    i2i.setStyleName("i2i");
    i1i.add(i2i);
    // Replaced on every rebuild, so refreshInformation, called just below, fills the new container
    // rather than the old one.
    i3i = new FlowPanel();
    CommonUtils.addAutomationId(i3i, "gwtcommon.client.abstractRepositoryPanel.flowPanel_i3i"); 
    i3i.setStyleName("i3i");
    i2i.add(i3i);
    // fill the information panel
    refreshInformation(); 
     
    // Its height is later set by updateDimensions so that the information column reaches the
    // bottom of the window.
    bbi = new FlowPanel(); 
    CommonUtils.addAutomationId(bbi, "gwtcommon.client.abstractRepositoryPanel.flowPanel_bbi"); 
    bbi.add(new FlowPanel());
    bbi.setStyleName("bbi");
    cb3.add(bbi);

  	return right;
  }
  public void refreshInformation()
  {
    Widget information = getInformationWidget(); 
    // When no information widget is returned, the existing content is left in place instead of
    // being cleared, and the link is skipped as well.
    if (information != null) {
      i3i.clear();
      i3i.add(information); 
      // information link is the additional information link at the bottom of right column
      Widget link = getInformationLinkWidget(); 
      if (link != null)
        i3i.add(link); 
    }
  }


  /**
   * Reports this panel to the callback as the result of the page change.
   */
  public void goToPage(List subList, AsyncCallback callback)
  {
    // The page list is not used; the callback gets this panel at once, during the call itself.
    callback.onSuccess(this);
  }

  
  protected final void updateDimensionsDeferred()
  {
    // The command runs after the current event handling finishes, which is after the browser has
    // placed the rebuilt widgets.
    DeferredCommand.addCommand(new Command()
    {
      public void execute()
      {
        updateDimensions();
      }
    });
  }

  protected final void updateDimensions()
  {
    updateDimensions(Window.getClientWidth(), Window.getClientHeight());
  }

  public void updateDimensions(int clientWidth, int clientHeight)
  {
    if (bbi != null)
    {    
      // Fills the space from bbi's top to the window bottom, less 2px; for example, a height of
      // 800 with a top of 600 gives 198px. If bbi starts below the window bottom, the result is
      // clamped to 0.
      int bbiHeight = clientHeight - bbi.getAbsoluteTop() - 2;
      if (bbiHeight < 0) bbiHeight = 0;
      bbi.setHeight(bbiHeight + "px");
    }
  }

  /**
   * Call this function to displace a default component. For example,
   * in the search panel, you should call focusOnDefault to put the cursor
   * in the entry box to begin searching.
   */
  public void focusOnDefault()
  {
  }

    public void setOpacity(double opacity)
    {
        // The value is written as its decimal string, so 0.5 becomes "0.5" on the panel's root
        // element.
        getElement().getStyle().setProperty("opacity", ""+opacity);

    }

}
