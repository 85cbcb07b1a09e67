package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.TaskAttachmentAutoGen;

import org.jdom.Element;

public class TaskAttachment extends TaskAttachmentAutoGen
{
   /**
    * Overrides the autogen to construct the fileDetail as an element around the contents
    */
   public void toXML(Element root)
   {
      // Builds the String with the platform default charset. The element is added before the
      // generated fields.
      root.addContent(createElementWithContent("fileDetailAsString", new String(this.fileDetail)));
      super.toXML(root);
   }
}
