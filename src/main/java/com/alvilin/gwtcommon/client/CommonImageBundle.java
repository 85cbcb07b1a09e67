/*
 * Declares a GWT ImageBundle of 16-pixel icons, larger icons and logos. The GWT generator combines
 * the listed PNGs into one composite image when it compiles the code. Each method returns an
 * AbstractImagePrototype for one entry, whose getHTML gives markup for that icon alone, as the
 * add-users popup does with CommonUtils.COMMON_IMAGES.userIcon().getHTML(). Each @Resource path is
 * a classpath location under the module's public images folder, so renaming or moving a file
 * requires changing its path here too.
 */
package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.ImageBundle;

public interface CommonImageBundle extends ImageBundle {
	@Resource("com/alvilin/gwtcommon/public/images/icons/user-16.png")
	AbstractImagePrototype userIcon();

	@Resource("com/alvilin/gwtcommon/public/images/icons/user-group-16.png")
	AbstractImagePrototype groupIcon();
	
	@Resource("com/alvilin/gwtcommon/public/images/icons/remove-16.png")
	AbstractImagePrototype removeUserIcon();

	/**
	 * trashIcon names the same file as removeUserIcon, so the two methods show the same picture.
	 */
	@Resource("com/alvilin/gwtcommon/public/images/icons/remove-16.png")
	AbstractImagePrototype trashIcon();
	
	@Resource("com/alvilin/gwtcommon/public/images/icons/processes-16.png")
	AbstractImagePrototype bpdIcon();

	@Resource("com/alvilin/gwtcommon/public/images/icons/human-service-16.png")
	AbstractImagePrototype serviceIcon();

	@Resource("com/alvilin/gwtcommon/public/images/icons/report-16.png")
	AbstractImagePrototype reportIcon();

	@Resource("com/alvilin/gwtcommon/public/images/icons/scoreboard-16.png")
	AbstractImagePrototype scoreboardIcon();

	@Resource("com/alvilin/gwtcommon/public/images/icons/epv-16.png")
	AbstractImagePrototype epvIcon();

	@Resource("com/alvilin/gwtcommon/public/images/icons/undercover-agent-16.png")	
	AbstractImagePrototype undercoverAgentIcon();
	
	@Resource("com/alvilin/gwtcommon/public/images/icons/people-48.png")
	AbstractImagePrototype largeGroupIcon();
	
	@Resource("com/alvilin/gwtcommon/public/images/icons/circle-checked-16.png")
	AbstractImagePrototype itemChecked();
	
	@Resource("com/alvilin/gwtcommon/public/images/icons/circle-unchecked-16.png")
	AbstractImagePrototype itemUnchecked();
	
	@Resource("com/alvilin/gwtcommon/public/images/Alrano7-white150.png")
	AbstractImagePrototype alranoFooterLogoWhite();
	
	@Resource("com/alvilin/gwtcommon/public/images/Alrano7-ProcessAdmin.png")
	AbstractImagePrototype alranoProcessAdminLogo();

	@Resource("com/alvilin/gwtcommon/public/images/Alrano7-ProcessCenter.png")
	AbstractImagePrototype alranoProcessCenterFooterLogoWhite();
	
	@Resource("com/alvilin/gwtcommon/public/images/Alrano7-ProcessPortal-White-180x24.png")
	AbstractImagePrototype alranoProcessPortalFooterLogoWhite();

	@Resource("com/alvilin/gwtcommon/public/images/icons/web-service-16.png")
	AbstractImagePrototype webServiceIcon();
	
	@Resource("com/alvilin/gwtcommon/public/images/logo_ibm.png")
	AbstractImagePrototype ibmLogo();
}
