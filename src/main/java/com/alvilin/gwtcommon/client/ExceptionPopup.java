package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

/**
 * The one popup that shows an error to the user: a message and the exception's own text. Showing a
 * new error replaces the one shown.
 */
public class ExceptionPopup extends DialogBox {

    /**
     * Created on first use and reused for every later error, so at most one popup exists and a new
     * error overwrites the shown one.
     */
    private static ExceptionPopup current;

    private final Label messageLabel = new Label();
    private final Label detailLabel = new Label();

    private ExceptionPopup() {
        // Not auto-hiding and modal, so the popup stays until the OK button or closeException
        // hides it.
        super(false, true);
        setText(CommonUtils.getCommonMessages().generalError());
        setStyleName("exceptionPopup");
        FlowPanel contents = new FlowPanel();
        messageLabel.setStyleName("exceptionMessage");
        detailLabel.setStyleName("exceptionDetail");
        contents.add(messageLabel);
        contents.add(detailLabel);
        LibraryButton close = new LibraryButton("OK");
        CommonUtils.addAutomationId(close, "gwtcommon.client.exceptionPopup.libraryButton_close");
        close.addClickListener(new ClickListener() {
            public void onClick(Widget sender) {
                closeException();
            }
        });
        contents.add(close);
        setWidget(contents);
    }

    /**
     * Shows the exception with the general error message.
     */
    public static void showException(Throwable caught) {
        showException(caught, null);
    }

    /**
     * Shows the exception under the given message; a null message shows the general error message.
     */
    public static void showException(Throwable caught, String message) {
        if (current == null) {
            current = new ExceptionPopup();
        }
        current.messageLabel.setText(message != null ? message : CommonUtils.getCommonMessages().generalError());
        // A null throwable gives no detail; a throwable without a message falls back to its
        // toString text.
        String detail = caught == null ? null : caught.getMessage();
        if (detail == null && caught != null) {
            detail = caught.toString();
        }
        current.detailLabel.setText(detail == null ? "" : detail);
        // The detail is hidden when there is none or when it repeats the message shown above it.
        current.detailLabel.setVisible(detail != null && !detail.equals(message));
        current.center();
    }

    /**
     * Hides the popup if it is shown.
     */
    public static void closeException() {
        if (current != null) {
            current.hide();
        }
    }
}
