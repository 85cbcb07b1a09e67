package com.alvilin.processadmin.client;

import com.google.gwt.i18n.client.Messages;

/**
 * Help text bundle. Each topic keeps a title, content, url and link text together so one help
 * popup can be built from one prefix.
 */
public interface HelpMessages extends Messages {

	// top side window help
	String contents_url();
	
	// installed apps page
	String installedAppsInformation_title();
	String installedAppsInformation_content();
	String installedAppsInformation_url();
	String installedAppsInformation_linkText();
		
	// snapshot configuration - expose item
	String exposedItemInfo_content();
    String exposedItemInfo_title();
	String exposedItemInfo_url();
	String exposedItemInfo_linkText();
		
	// snapshot configuration - role binding
	String roleBindingsInfo_content();
    String roleBindingsInfo_title();
	String roleBindingsInfo_url();
	String roleBindingsInfo_linkText();
		
	// snapshot configuration - environment variables
	String envVariablesInfo_content();
    String envVariablesInfo_title();
	String envVariablesInfo_url();
	String envVariablesInfo_linkText();
	
    // snapshot configuration - add users to role
	String roleAddUsers_content();
    String roleAddUsers_title();
	String roleAddUsers_url();
	String roleAddUsers_linkText();
	
    // snapshot configuration - group management
	String groupManagement_content();
    String groupManagement_title();
	String groupManagement_url();
	String groupManagement_linkText();
	
}
