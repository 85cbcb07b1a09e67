package com.alvilin.gwtcommon.client;

import com.google.gwt.animation.client.Animation;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.ui.UIObject;

/**
 * Fades an element from its current opacity to a target opacity. A fade started while another is
 * running takes over from the opacity reached so far.
 */
public class FadeAnimation extends Animation {

    private final Element element;
    private double startOpacity;
    private double targetOpacity;
    private Command onComplete;

    public FadeAnimation(Element element) {
        this.element = element;
    }

    public FadeAnimation(UIObject object) {
        this(object.getElement());
    }

    /**
     * Fades to the given opacity (0 transparent, 1 opaque) over the given number of milliseconds.
     */
    public void fadeTo(double opacity, int duration) {
        fadeTo(opacity, duration, null);
    }

    /**
     * Fades to the given opacity over the given number of milliseconds, then runs the command (if
     * not null).
     */
    public void fadeTo(double opacity, int duration, Command onComplete) {
        // cancel() runs onComplete on a running fade; cleared first, it keeps the opacity reached
        // and drops the old command.
        this.onComplete = null;
        // On a running fade, cancel() calls onComplete, which sets the element to targetOpacity;
        // pointing that at the current opacity makes the jump a no-op.
        this.targetOpacity = getOpacity();
        cancel();
        this.startOpacity = getOpacity();
        this.targetOpacity = opacity;
        this.onComplete = onComplete;
        run(duration);
    }

    protected void onUpdate(double progress) {
        // Linear blend, e.g. from 0.2 to 1.0 at progress 0.5 gives 0.6.
        setOpacity(startOpacity + (targetOpacity - startOpacity) * progress);
    }

    protected void onComplete() {
        super.onComplete();
        setOpacity(targetOpacity);
        // The command is cleared before it runs, so a fadeTo called from inside it keeps its own
        // new command.
        Command command = onComplete;
        onComplete = null;
        if (command != null) {
            command.execute();
        }
    }

    private double getOpacity() {
        String opacity = element.getStyle().getOpacity();
        if (opacity == null || opacity.length() == 0) {
            // An unset or unparsable opacity counts as fully opaque.
            return 1.0;
        }
        try {
            return Double.parseDouble(opacity);
        } catch (NumberFormatException e) {
            return 1.0;
        }
    }

    private void setOpacity(double opacity) {
        element.getStyle().setOpacity(opacity);
    }
}
