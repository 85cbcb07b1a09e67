package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.ui.Label;

/**
 * An action button drawn as an icon followed by a label. The icon comes from the style sheet: the
 * button carries the style name given, whose rule sets the background image.
 */
public class ImageButton extends ClickPanel {

    private final Label label;

    public ImageButton(String text, String styleName) {
        super();
        // setStyleName replaces all style names, so it must run before addStyleName or the
        // caller's style would be lost.
        setStyleName("imageButton");
        addStyleName(styleName);
        Span icon = new Span();
        icon.setStyleName("imageButtonIcon");
        add(icon);
        label = new Label(text);
        label.setStyleName("imageButtonLabel");
        add(label);
    }

    public String getText() {
        return label.getText();
    }

    public void setText(String text) {
        label.setText(text);
    }
}
