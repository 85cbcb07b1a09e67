package com.alvilin.gwtcommon.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.Dictionary;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.UIObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.MissingResourceException;

/**
 * Static helpers shared by the GWT consoles: image and message bundles, automation ids, styles,
 * date formatting, browser checks, and the settings of the authoring environment (AE) a console
 * may be embedded in.
 */
public abstract class CommonUtils {

    /**
     * GWT.create picks the bundle implementation at compile time.
     */
    public static final CommonImageBundle COMMON_IMAGES = (CommonImageBundle) GWT.create(CommonImageBundle.class);

    public static final CommonTreeImageBundle COMMON_TREE_IMAGES = (CommonTreeImageBundle) GWT.create(CommonTreeImageBundle.class);

    /** The HTML attribute that carries a widget's automation id, for UI test tools. */
    public static final String AUTOMATION_ID_ATTRIBUTE = "automationId";

    /**
     * The name of the JavaScript object the authoring environment puts in the host page. Its
     * presence tells that the console runs inside the authoring environment; it also holds the
     * login to use when the session has expired.
     */
    public static final String AE_DICTIONARY = "aeConfig";
    /**
     * Keys read from the aeConfig object; a missing key reads as null.
     */
    private static final String AE_LOGIN_USER = "loginUser";
    private static final String AE_LOGIN_PASSWORD = "loginPassword";

    /**
     * Size in pixels of the help window, 800 by 600.
     */
    private static final int HELP_WINDOW_WIDTH = 800;
    private static final int HELP_WINDOW_HEIGHT = 600;

    private static CommonMessages commonMessages;

    /** Values of the CSS position property. */
    public static enum StylePosition {
        Static("static"),
        Relative("relative"),
        Absolute("absolute"),
        Fixed("fixed");

        private final String cssValue;

        private StylePosition(String cssValue) {
            this.cssValue = cssValue;
        }

        public String getCssValue() {
            return cssValue;
        }
    }

    /**
     * The messages bundle is created on first use and then shared.
     */
    public static CommonMessages getCommonMessages() {
        // Browser script runs on one thread, so this check needs no lock.
        if (commonMessages == null) {
            commonMessages = (CommonMessages) GWT.create(CommonMessages.class);
        }
        return commonMessages;
    }

    /**
     * Marks the widget's element with an id that UI test tools can find it by.
     */
    public static void addAutomationId(UIObject object, String automationId) {
        object.getElement().setAttribute(AUTOMATION_ID_ATTRIBUTE, automationId);
    }

    public static void setPosition(UIObject object, StylePosition position) {
        object.getElement().getStyle().setProperty("position", position.getCssValue());
    }

    public static void setTop(UIObject object, int top) {
        object.getElement().getStyle().setProperty("top", top + "px");
    }

    /**
     * A new list holding the elements from index from (inclusive) to index to (exclusive); unlike
     * List.subList it can be sent to the server. An index past the end is cut to the list's size.
     */
    public static <T> List<T> subList(List<T> list, int from, int to) {
        // Example: a list of five with from 3 and to 10 gives end 5 and the elements at 3 and 4. A
        // from at or past end gives an empty list.
        int end = Math.min(to, list.size());
        List<T> result = new ArrayList<T>(Math.max(end - from, 0));
        for (int i = from; i < end; i++) {
            result.add(list.get(i));
        }
        return result;
    }

    /**
     * A new list holding the one object; it can be sent to the server.
     */
    public static <T> List<T> singletonList(T object) {
        List<T> result = new ArrayList<T>(1);
        result.add(object);
        return result;
    }

    public static String formatDate(long time) {
        return DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.DATE_SHORT).format(new Date(time));
    }

    public static String formatTime(long time, boolean showSeconds) {
        // With seconds the medium time format is used, otherwise the short one.
        DateTimeFormat.PredefinedFormat format = showSeconds ? DateTimeFormat.PredefinedFormat.TIME_MEDIUM
                : DateTimeFormat.PredefinedFormat.TIME_SHORT;
        return DateTimeFormat.getFormat(format).format(new Date(time));
    }

    /**
     * Opens the help page in a window of its own.
     */
    public static void displayHelpURL(String url) {
        // The fixed window name "help" makes later calls reuse the same window.
        Window.open(url, "help", "width=" + HELP_WINDOW_WIDTH + ",height=" + HELP_WINDOW_HEIGHT
                + ",resizable=yes,scrollbars=yes");
    }

    public static boolean isInternetExplorer() {
        // Matches by substring of the user agent, so version 7 also counts here.
        return Window.Navigator.getUserAgent().indexOf("MSIE") >= 0;
    }

    public static boolean isInternetExplorer7() {
        return Window.Navigator.getUserAgent().indexOf("MSIE 7") >= 0;
    }

    /**
     * True when the host page defines the authoring environment's settings object.
     */
    public static boolean isRunningInAE() {
        // The object is looked up again on every call; nothing is cached.
        return getAEDictionary() != null;
    }

    public static String getLoginUser() {
        return getAEValue(AE_LOGIN_USER);
    }

    public static String getLoginPassword() {
        return getAEValue(AE_LOGIN_PASSWORD);
    }

    /**
     * Ends the session as seen by this page: the page is loaded again, which sends the browser
     * through the server's login.
     */
    public static void invalidateSession() {
        Window.Location.reload();
    }

    private static Dictionary getAEDictionary() {
        try {
            // A host page without the object makes this throw MissingResourceException, read as
            // null.
            return Dictionary.getDictionary(AE_DICTIONARY);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    private static String getAEValue(String key) {
        // Null both when not running in AE and when the key is absent.
        Dictionary dictionary = getAEDictionary();
        if (dictionary == null) {
            return null;
        }
        try {
            return dictionary.get(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
