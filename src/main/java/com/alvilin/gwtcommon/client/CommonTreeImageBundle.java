/*
 * Replaces the default open and closed node images of a GWT Tree with triangle PNGs, for any Tree
 * built with this bundle.
 */
package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.ImageBundle;
import com.google.gwt.user.client.ui.TreeImages;

public interface CommonTreeImageBundle extends TreeImages {
	@ImageBundle.Resource("com/alvilin/gwtcommon/public/images/style/triangle_down.png")
	AbstractImagePrototype treeOpen();

	@ImageBundle.Resource("com/alvilin/gwtcommon/public/images/style/triangle_right.png")
	AbstractImagePrototype treeClosed();
}
