/*
 * Draws one row for a user or group principal: an icon chosen by principal type, the display name
 * (bold for groups) and, when allowed, a remove icon. The row sinks click and mouse events itself,
 * passes clicks on to registered listeners and toggles a hover style on mouse over and mouse out.
 * Clicking the remove icon starts a fade, which detaches the row when it ends, and calls the
 * doRemoveRow hook, which does nothing here and is left for subclasses.
 */
package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.ClickListenerCollection;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.alvilin.gwtcommon.client.clientObjects.ClientPrincipal;

public class PrincipalRow extends FlowPanel {

   private ClickListenerCollection clickListeners;

   private ClientPrincipal principal;

   public PrincipalRow(ClientPrincipal principal, boolean includeRemoveButton) {
      setStyleName("userAccessRow");
      // Without sinking these events, onBrowserEvent would receive neither clicks nor mouse over
      // and out.
      sinkEvents(Event.ONCLICK);
      sinkEvents(Event.MOUSEEVENTS);
      this.principal = principal;

      // icon
      Image principalIcon = principal.isUser() ? CommonUtils.COMMON_IMAGES.userIcon().createImage()
         : CommonUtils.COMMON_IMAGES.groupIcon().createImage();
      principalIcon.setStyleName("principalRowIcon");
      add(principalIcon);

      // name
      Span principalName = new Span(principal.getListDisplayName());
      principalName.setStyleName("principalRowName");
      if (!principal.isUser()) {
         DOM.setStyleAttribute(principalName.getElement(), "font-weight", "bold");
      }
      add(principalName);

      // remove button
      if (includeRemoveButton && !principal.isReadOnly()) {
         // Read-only principals never get a remove icon, even when one is requested.
         Image removeIcon = CommonUtils.COMMON_IMAGES.removeUserIcon().createImage();
         removeIcon.setStyleName("removeButton");
         removeIcon.addClickListener(new ClickListener() {

            public void onClick(Widget sender) {
               // The hook runs right away, not after the fade; the row stays in its parent until
               // the fade's completion command detaches it.
               fadeAndSlideUpAnimation();
               doRemoveRow();
            }
         });
         add(removeIcon);
      }
   }

   public ClientPrincipal getPrincipal() {
      return principal;
   }

   public void addClickListener(ClickListener listener) {
      // The collection is created on first use; until a listener is added, clicks reach no one.
      if (clickListeners == null) {
         clickListeners = new ClickListenerCollection();
      }
      clickListeners.add(listener);
   }

   @Override
   public void onBrowserEvent(Event event) {
      switch (DOM.eventGetType(event)) {
         case Event.ONCLICK:
            onClick();
            break;
         case Event.ONMOUSEOVER:
            onMouseOver();
            break;
         case Event.ONMOUSEOUT:
            onMouseOut();
            break;
      }

      // The default widget handling still runs after the row's own handling.
      super.onBrowserEvent(event);
   }

   private void onClick() {
      if (clickListeners != null) {
         clickListeners.fireClick(this);
      }
   }

   private void onMouseOver() {
      addStyleName("hover");
   }

   private void onMouseOut() {
      removeStyleName("hover");
   }

   /**
    * Fade row and removes it out of parent.
    */
   public void fadeAndSlideUpAnimation() {
      FadeAnimation fader = new FadeAnimation(this);
      fader.fadeTo(0, 1000, new Command() {

         public void execute() {
            removeFromParent();
         }
      });
   }

   protected void doRemoveRow() {
      // do nothing by default
   }

   public void select() {
      // setStyleName replaces every style name, so a hovered row loses its hover style when
      // selected and gets it back only on the next mouse over.
      setStyleName("userAccessRowSelected");
   }

   public void unselect() {
      setStyleName("userAccessRow");
   }

   public static class Header extends FlowPanel {

      public Header() {
         setStyleName("tableHeader");

         // The header holds only the label for the remove column.
         Label removeHeaderLabel = new Label("Remove");
         removeHeaderLabel.setStyleName("removeColumnHeader");

         add(removeHeaderLabel);
      }
   }
}
