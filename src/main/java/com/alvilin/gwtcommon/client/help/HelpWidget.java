/*
 * Builds a help panel from a HelpTopicProvider: a div of class "helpWidget" holding an h1 heading
 * and a content block. The heading holds a question-mark icon div, the localized help title
 * followed by a space, and the provider's title followed by "...". The provider's content goes
 * into the block below as HTML.
 */
package com.alvilin.gwtcommon.client.help;

import com.google.gwt.dom.client.DivElement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Text;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.Widget;
import com.alvilin.gwtcommon.client.CommonUtils;

class HelpWidget extends Widget
{
   protected HelpWidget(HelpTopicProvider provider)
   {
      setElement(DOM.createDiv());

      Element title = DOM.createElement("h1");
      getElement().appendChild(title);
      getElement().setClassName("helpWidget");
      
      DivElement icon = Document.get().createDivElement();
      icon.setClassName("questionMarkHelpIcon");
      icon.setTitle("Information");
      title.appendChild(icon);
      Text titleText = Document.get().createTextNode(CommonUtils.getCommonMessages().helpTitle() + " ");
      title.appendChild(titleText);      
      
      // A null title from the provider is rendered as the text "null...".
      Text informationTitle = Document.get().createTextNode(provider.getInformationTitle() + "...");
      title.appendChild(informationTitle);
      
      Element informationBlock = DOM.createDiv();
      // setInnerHTML parses the provider's content as markup, so tags in it become elements rather
      // than visible text.
      informationBlock.setInnerHTML(provider.getInformationContent());
      getElement().appendChild(informationBlock);
   }
}
