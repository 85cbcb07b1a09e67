/*
 * Provides a popup for editing a principal's name and description, with a single save button. Each
 * field copies its text into the object returned by getPrincipal when its change event fires, so
 * submit, whether started by the save click or by Enter, sees the edits made so far. What submit
 * does with the principal is left to the subclass.
 */
package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.ui.ChangeListener;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;
import com.alvilin.gwtcommon.client.clientObjects.ClientPrincipal;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPrincipalPopup extends AbstractRepositoryPopup {
    protected static final int NAME_FIELD_WIDTH = 40;
    protected static final int DESCRIPTION_FIELD_WIDTH = 40;

    /**
     * getContents replaces this box with a new one on every run, so focusOnDefault reaches the box
     * on screen only after getContents has run.
     */
    private TextBox nameText = new TextBox();

    public AbstractPrincipalPopup(Widget parent) {
        super(parent);
    }

    /**
     * Save is the only button the popup offers, and clicking it calls the subclass's submit.
     */
    protected List<LibraryButton> getButtons() {
        List<LibraryButton> buttons = new ArrayList<LibraryButton>();

        LibraryButton save = new LibraryButton(CommonUtils.getCommonMessages().saveButtonLabel());
        CommonUtils.addAutomationId(save, "gwtcommon.client.abstractSnapshotPopup.libraryButton_0");
        save.addClickListener(new ClickListener() {
            public void onClick(Widget sender) {
                submit();
            }
        });
        buttons.add(save);
        return buttons;
    }

    protected abstract void submit();

    protected Widget getContents() {
        FlowPanel contents = new FlowPanel();
        CommonUtils.addAutomationId(contents, "gwtcommon.client.abstractPrincipalPopup.flowPanel_1");
        
        Label nameLabel = new Label(CommonUtils.getCommonMessages().nameFieldLabel());
        contents.add(nameLabel);

        nameText = new TextBox();
        CommonUtils.addAutomationId(nameText, "gwtcommon.client.abstractPrincipalPopup.TextBox_0");
        nameText.setVisibleLength(NAME_FIELD_WIDTH);
        // Each change calls getPrincipal again, so the edits go to whichever object it returns at
        // that moment.
        nameText.setText(getPrincipal().getName());
        // The DOM change event fires when the box commits its value, not on each keystroke.
        nameText.addChangeListener(new ChangeListener(){
            public void onChange(Widget sender) {
                String name = nameText.getText();
                getPrincipal().setName(name);
            }
        });
        contents.add(nameText);

        Label descriptionLabel = new Label(CommonUtils.getCommonMessages().descriptionFieldLabel());
        CommonUtils.addAutomationId(descriptionLabel, "gwtcommon.client.abstractPrincipalPopup.dscLabel_0");
        
        contents.add(descriptionLabel);

        final TextArea descriptionText = new TextArea();
        CommonUtils.addAutomationId(descriptionText, "gwtcommon.client.abstractPrincipalPopup.textArea_0");
        // The description area shows three lines at the same width as the name box.
        descriptionText.setVisibleLines(3);
        descriptionText.setCharacterWidth(DESCRIPTION_FIELD_WIDTH);
        descriptionText.setText(getPrincipal().getDescription());
        descriptionText.addChangeListener(new ChangeListener(){
            public void onChange(Widget sender) {
                String description = descriptionText.getText();
                getPrincipal().setDescription(description);
            }
        });
        contents.add(descriptionText);
        return contents;
    }

    protected abstract ClientPrincipal getPrincipal();

    protected void focusOnDefault() {
        nameText.setFocus(true);
    }

    /**
     * Pressing Enter submits exactly as the save button does.
     */
    protected void onEnter() {
        submit();
    }

  
}
