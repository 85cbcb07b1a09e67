/*
 * Static factory for help widgets built from a HelpTopicProvider: either the full help panel, or a
 * hyperlink that opens the provider's help URL when clicked. The link is only built when the
 * provider has a non-empty URL; otherwise the method returns null, which callers must handle.
 */
package com.alvilin.gwtcommon.client.help;

import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Widget;
import com.alvilin.gwtcommon.client.CommonUtils;

public class HelpWidgetFactory
{
   protected HelpWidgetFactory()
   {
   }

   public static Widget createInformationWidget(HelpTopicProvider provider)
   {
      return new HelpWidget(provider);
   }

   public static Widget createInformationLinkWidget(HelpTopicProvider provider)
   {
      // Declared final so that the click listener below can capture it.
      final String informationURL = provider.getInformationURL();
      // A null or empty URL gives no link at all, so the method returns null instead of a widget.
      if (informationURL != null && informationURL.length() != 0)
      {
         // The "#help" history token is the link target; the click listener is what shows the help
         // URL.
         Hyperlink link = new Hyperlink(provider.getHelpLink(), "#help");
         CommonUtils.addAutomationId(link, "repository.client.adminPanel.hyperLink_0");
         link.addClickListener(new ClickListener()
         {
            public void onClick(Widget sender)
            {
               CommonUtils.displayHelpURL(informationURL);
            }
         });
         return link;
      }
      return null;
   }
}
