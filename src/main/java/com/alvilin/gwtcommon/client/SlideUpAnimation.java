/*
 * Collapses or expands an element by animating its inline height against its scrollHeight; the
 * opening flag picks the direction, and completion resets height to auto so content can size it
 * afterwards.
 */
package com.alvilin.gwtcommon.client;

import com.google.gwt.animation.client.Animation;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.Widget;

public class SlideUpAnimation extends Animation {
    
    private static final int ANIMATION_DURATION = 350;
    private boolean opening = false;
    private Element element;
    
    public SlideUpAnimation(Widget w){
        this(w.getElement());
    }
    
    public SlideUpAnimation(Element curElement){
        element = curElement;
    }
    
    @Override
    protected void onComplete(){
        // After a close, display none keeps the element out of the layout once it reaches the 1px
        // floor height.
        if (!opening) {
            DOM.setStyleAttribute(element, "display", "none");
        }
        DOM.setStyleAttribute(element, "height", "auto");      
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (opening) {
            DOM.setStyleAttribute(element, "display", "");
        }        
    }
    
    protected void onUpdate(double progress) {
        int scrollHeight = DOM.getElementPropertyInt(element, "scrollHeight");
        // Example: scrollHeight 200 at progress 0.25 gives 50 when opening, or 200 - 50 = 150 when
        // closing.
        int height = (int)(progress * scrollHeight);
        if (!opening) {
            height = scrollHeight - height;
        }
        height = Math.max(height, 1);
        DOM.setStyleAttribute(element, "height", height + "px");
        DOM.setStyleAttribute(element, "width", "auto"); 
    }
    
    

}
