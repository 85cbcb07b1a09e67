/*
 * Shows a row of named actions, each wrapped in a decorator panel. Which action is selected is
 * kept in the selected flags of the ActionLink objects in the held list. Both select methods and
 * setCurrentClickable change that state and then rebuild every panel through refreshActions, which
 * wires each action's click listener and applies the Selected and Clickable style names.
 */
package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.DecoratorPanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Image;

import java.util.List;

public class PipesMenu extends FlowPanel {
   private static final String SELECTED_SUBSTYLE = "Selected";

   List<ActionLink> actions;

   private boolean isCurrentClickable = false;

   public PipesMenu(List<ActionLink> actions) {
      // The list is kept by reference, so entries or flags the caller changes show up at the next
      // rebuild.
      this.actions = actions;

      setStyleName("proPipes");
      refreshActions();
   }

   protected void refreshActions() {
      // Each rebuild throws away the old panels and their listeners, so a state change becomes
      // visible only after a call here.
      clear();
      final int numActions = actions.size();
      for (int i = 0; i < numActions; i++) {
         final ActionLink action = actions.get(i);
         final DecoratorPanel actionPanel = new DecoratorPanel();
         actionPanel.setStyleName("twChoiceButton");
         if (isCurrentClickable) {
            actionPanel.addStyleDependentName("Clickable");
         } else {
            actionPanel.removeStyleDependentName("Clickable");
         }
         HTML actionLink = new HTML(action.name);
         CommonUtils.addAutomationId(actionLink, "gwtcommon.client.pipesMenu.link_" + 0);

         // The selected action gets no click listener unless isCurrentClickable is on, so by
         // default clicking the current entry does nothing; an action with a null listener is
         // never clickable.
         if (!action.selected || isCurrentClickable) {
            if (action.listener != null) {
               actionLink.addClickListener(action.listener);
            }
         }

         // Under GWT's dependent-name rule this adds twChoiceButton-Selected to the panel.
         if (action.selected) {
            actionPanel.addStyleDependentName(SELECTED_SUBSTYLE);
         } else {
            actionPanel.removeStyleDependentName(SELECTED_SUBSTYLE);
         }

         actionPanel.add(actionLink);
         add(actionPanel);
      }
   }

   public boolean isCurrentClickable() {
      return isCurrentClickable;
   }

   public void setCurrentClickable(boolean isCurrentClickable) {
      // A rebuild happens only when the value actually changes.
      if (this.isCurrentClickable != isCurrentClickable) {
         this.isCurrentClickable = isCurrentClickable;
         refreshActions();
      }
   }

   public void select(int index) {
      final int numActions = actions.size();
      // For example, select(1) on three actions sets the flags to false, true, false. An index
      // below 0, or equal to or above the size, throws before any flag changes.
      if (index >= 0 && index < numActions) {
         for (int i = 0; i < numActions; i++) {
            actions.get(i).selected = index == i;
         }
         refreshActions();
      } else {
         throw new IndexOutOfBoundsException("Invalid index while selecting pipe");
      }
   }

   /*
    * using object's identity to select proper ActionLink
    */
   public void select(ActionLink linkToSelect) {
      // A link that is not in the list leaves every action unselected.
      for (ActionLink action : actions) {
         if (action.equals(linkToSelect)) {
            action.select();
         } else {
            action.unselect();
         }
      }
      refreshActions();
   }

   public static class ActionLink {

      public String name = "";

      public ClickListener listener = null;

      public boolean selected = false;

      public Image icon = null;

      public ActionLink(String name, ClickListener listener) {
         this.name = name;
         this.listener = listener;
      }

      public ActionLink(String name, Image icon, ClickListener listener) {
         this.name = name;
         this.listener = listener;
         this.icon = icon;
      }

      public void select() {
         selected = true;
      }

      public void unselect() {
         selected = false;
      }
   }

}
