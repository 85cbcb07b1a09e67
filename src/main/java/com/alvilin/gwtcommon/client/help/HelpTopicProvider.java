package com.alvilin.gwtcommon.client.help;

/**
 * Supplies the title, content, URL and link text shown by help widgets.
 */
public interface HelpTopicProvider 
{
   public String getInformationContent();
   public String getInformationURL();
   public String getInformationTitle();
   public String getHelpLink();
}
