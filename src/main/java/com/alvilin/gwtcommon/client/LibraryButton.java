package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.ui.Button;

/**
 * The push button used in the library's popups and panels.
 */
public class LibraryButton extends Button {

    public LibraryButton() {
        super();
        // Replaces the default button style names with libraryButton.
        setStyleName("libraryButton");
    }

    public LibraryButton(String text) {
        this();
        setText(text);
    }
}
