package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.PopupListener;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract popup style including styling with a close box and a content box.
 * 
 */
public abstract class AbstractRepositoryPopup extends DialogBox implements PopupListener
{

    protected Widget parent = null;
    private List<ICloseListener> closeListeners = new ArrayList<>();
    private boolean cancelled = false;

    // General elements of every popup
    private static final String STYLE_NAME = "abstractPopup";
    private boolean isDragging = false;

    private FadeAnimation fadeAnimation;
    private FocusPanel dummyFocusPanel;
    private FlowPanel content;
    private FlowPanel buttonPanel;
    private boolean hasCloser = true;

    /**
     * Puts a dialog, a closer and a button into the body 9999px to the left, off screen, so their
     * styles and images load before any real popup opens. These elements are never removed.
     */
    public static void preloadImages()
    {
        AbstractRepositoryPopup dialogBox = new AbstractRepositoryPopup()
        {
            {
                Closer closer = new Closer();
                RootPanel.getBodyElement().appendChild(closer.getElement());
                closer.getElement().getStyle().setProperty("position", "absolute");
                closer.getElement().getStyle().setProperty("left", "-9999px");
            }

            protected List<LibraryButton> getButtons()
            {
                return null;
            }

            protected Widget getContents()
            {
                return null;
            }

            protected String getTitleText()
            {
                return null;
            }
        };

        RootPanel.getBodyElement().appendChild(dialogBox.getElement());
        dialogBox.getElement().getStyle().setProperty("position", "absolute");
        dialogBox.getElement().getStyle().setProperty("left", "-9999px");
        LibraryButton libraryButton = new LibraryButton();
        RootPanel.getBodyElement().appendChild(libraryButton.getElement());
        libraryButton.getElement().getStyle().setProperty("position", "absolute");
        libraryButton.getElement().getStyle().setProperty("left", "-9999px");


    }
    
    /**
     * This usually provides a text input that gets focused.
     */
    protected void focusOnDefault()
    {
    }
    protected void onEnterKey()
    {
        dummyFocusPanel.setFocus(true);
    }

    /**
     * Gets the buttons that are used for this popup.
     * 
     * @return list of buttons to use with popup
     */
    protected abstract List<LibraryButton> getButtons();

    /**
     * Gets the contents that are used for this popup. Subclasses should
     * not focus their own widgets, but rather override focusOnDefault.
     * 
     * @return
     */
    protected abstract Widget getContents();

    /**
     * Gets the text used at the top of this popup.
     * 
     * @return the text for the popup title.
     */
    protected abstract String getTitleText();

    public AbstractRepositoryPopup()
    {
        // not auto-hiding, modal
        super(false, true);
        setAnimationEnabled(true);
        fadeAnimation = new FadeAnimation(getElement());
    }

    public AbstractRepositoryPopup(boolean hasCloser)
    {
        // Calls the default constructor first so the animation and fade setup always run.
        this();
        this.hasCloser = hasCloser;
    }
    
    public AbstractRepositoryPopup(Widget parent)
    {
        this();
        this.parent = parent;
    }

    protected  String getContainerStyle()
    {
        return "white_wrapper";
    }

    protected  String getContentStyle()
    {
        return "white_content_deploy";
    }

    protected String getInnerContentStyle()
    {
        return "inner_content";
    }

    /**
     * Rebuilds the popup: closer, content panel, contents and buttons.
     */
    protected void rebuildPanel()
    {
        clear();
        // Sets display to block on the dialog's element before the new content is built.
        DOM.setStyleAttribute(getElement(), "display", "block");
        FlowPanel container = new FlowPanel();

        container.setStyleName(STYLE_NAME);
        setWidget(container);

        // With no closer, the user can close only through the buttons or code calling close or
        // cancel.
        if (hasCloser)
        {
            Closer closer = new Closer();
            container.add(closer);
        }

        content = new FlowPanel();
        container.add(content);
        content.setStyleName(getContentStyle());
        // receives focus when enter is pressed
        dummyFocusPanel = new FocusPanel();
        dummyFocusPanel.setStyleName("dummyFocusPanel");
        content.add(dummyFocusPanel);

        setText(getTitleText());
        Widget contents = getContents();
        if (contents != null)
        {
            contents.addStyleName(getInnerContentStyle());
            content.add(contents);
        }
        refreshButtons();
    }

    protected void refreshButtons()
    {
        // allow subclasses to change the buttons
        if (buttonPanel != null)
            content.remove(buttonPanel);

        buttonPanel = new FlowPanel();
        buttonPanel.setStyleName("abstractPopupButtonPanel");
        content.add(buttonPanel);

        // getButtons must not return null here; the loop over it would throw.
        List<LibraryButton> buttons = getButtons();
        for (LibraryButton button : buttons)
        {
            buttonPanel.add(button);
        }
        //assuming these calls are synch.
        focusOnDefault();
    }

    @Override
    protected void onLoad()
    {
        super.onLoad();
        // Previews every browser event while the popup is attached; onUnload removes the preview
        // again.
        DOM.addEventPreview(this);

        focusOnDefault();
    }

    @Override
    protected void onUnload()
    {
        super.onUnload();
        DOM.removeEventPreview(this);
    }

    /**
     * Call this to cancel and close the popup. Marks the popup as cancelled
     * and fires the close listeners.
     */
    protected void cancel()
    {
        // The flag is never reset, so once cancelled, later closes of the same instance also
        // report cancelled.
        cancelled = true;
        close();
    }

    public void onPopupClosed(PopupPanel sender, boolean autoClosed)
    {
        // Listeners fire here only for popups built with a parent; other popups are handled by
        // close().
        if (parent == null)
        return;
        
        onClose();
        fireCloseEvent();
    }
    
    /**
     * Template method for giving subclasses some control on closing.
     * 
     * The standard close does a close with a listener attached.
     */
    protected void close()
    {
        // The popup adds itself as listener only for the span of close and removes itself before
        // hide, so onPopupClosed does not call onClose and the listeners a second time.
        addPopupListener(this);
        onClose();
        fireCloseEvent();
        removePopupListener(this);
        hide();
    }

    /**
     * Override this to get the close callback
     */
    protected void onClose()
    {
    }
    
    @Override
    public void onMouseDown(Widget sender, int x, int y)
    {
        super.onMouseDown(sender, x, y);
        isDragging=true;
        // Fades to half opacity over 100 ms while the popup is dragged; mouse-up fades back to
        // full over 500 ms.
        fadeAnimation.fadeTo(0.50,100);
    }

    @Override
    public void onMouseEnter(Widget sender)
    {
        super.onMouseEnter(sender);
    }

    @Override
    public void onMouseLeave(Widget sender)
    {
        super.onMouseLeave(sender);
    }

    @Override
    public void onMouseMove(Widget sender, int x, int y)
    {
        super.onMouseMove(sender, x, y);
    }

    @Override
    public void onMouseUp(Widget sender, int x, int y)
    {
        super.onMouseUp(sender, x, y);
        isDragging=false;
        fadeAnimation.fadeTo(1,500);
    }

    public boolean isDragging()
    {
        return isDragging;
    }

    /**
     * Centers the popup, and shows it.
     */
    public void showCentered()
    {
        center();
        show();
    }

    /**
     * Listen for popup closing/hiding
     */
    public interface ICloseListener
    {
        void onClose(AbstractRepositoryPopup sender);
    }

    protected class Closer extends FlowPanel
    {

        private Closer()
        {
            sinkEvents(Event.ONCLICK);
            setTitle("Close");
            setStyleName("closer");
        }

        public void onBrowserEvent(Event event)
        {
            super.onBrowserEvent(event);
            int type = DOM.eventGetType(event);
            switch (type)
            {
                case Event.ONCLICK:
                    cancel();
                    break;
                default:
                    break;
            }
        }

    }
    
    /**
     * Remove this close listener
     * 
     * @param listener
     */
    public void removeCloseListener(ICloseListener listener)
    {
        // Removing a listener that was never added does nothing.
        if (closeListeners.contains(listener))
        {
            closeListeners.remove(listener);
        }
    }

    /**
     * Listens for the close event
     * 
     * @param listener
     */
    public void addCloseListener(ICloseListener listener)
    {
        // Adding a listener a second time does nothing, so each listener is told once per close.
        if (!closeListeners.contains(listener))
        {
            closeListeners.add(listener);
        }
    }

    /**
     * Fires a close listening event.
     */
    protected void fireCloseEvent()
    {
        // Iterates over a copy, so a listener may add or remove listeners from inside onClose.
        Iterator<ICloseListener> listeners = new ArrayList<>(closeListeners).iterator();
        while (listeners.hasNext())
        {
            ICloseListener listener = listeners.next();
            listener.onClose(this);
        }
    }
    
    /**
     * Whether the closeEvent happened because of a 'cancel' or not.
     * 
     * CloseListeners can decide what to do based on this info.
     * 
     * @return
     */
    public boolean isCancelled()
    {
        return cancelled;
    }

    public boolean onEventPreview(Event event)
    {
        switch (DOM.eventGetType(event))
        {
            case Event.ONKEYUP:
                // Enter inside a text area is left alone so it can still insert a new line.
                if (!targetsToTextArea(event))
                    switch (event.getKeyCode())
                    {
                        case KeyboardListener.KEY_ENTER:
                            onEnterKey();
                            // Returning false cancels the key event, so it goes no further.
                            return false;
                    }
                break;
        }
        return super.onEventPreview(event);
    }

    private boolean targetsToTextArea(Event event)
    {
        Element target = DOM.eventGetTarget(event);
        // Node type 1 is a DOM element node; only then is the tag name compared.
        if (target.getNodeType() == 1
                && target.getNodeName().equals("TEXTAREA"))
        {
            return true;
        }
        return false;
    }

}
