package com.alvilin.processadmin.client.clientObjects;

/**
 * Web Admin console custom menu items.
 */
public class ClientFolderItem extends ClientFolderNode {
    /**
     * Link target shown for this item; toString prints it next to the name.
     */
    private String link;
    /**
     * Custom item display type.
     * Supported values:
     * pop, replace(replaces content frame), frame(displays item in popup frame).
     */
    private String type;
    /**
     * The item content type.
     * Supported values:
     * JSP - content is JSP, GWT - specify the fully-qualified name of the GWT module
     */
    private String codeType;
    /* GWT module name */
    private String gwtClass;

    public static final String TYPE_POP = "pop";
    public static final String TYPE_REPLACE = "replace";
    public static final String TYPE_FRAME = "frame";
    public static final String CODE_TYPE_JSP = "JSP";
    public static final String CODE_TYPE_GWT = "GWT";

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCodeType(String type) {
        this.codeType = type;
    }

    public String getCodeType() {
        return codeType;
    }

    public String getGwtClass() {
        return gwtClass;
    }

    public void setGwtClass(String gwtClass) {
        this.gwtClass = gwtClass;
    }

    // a missing value is treated as JSP
    public boolean isJsp() {
        return (codeType == null) || CODE_TYPE_JSP.equals(codeType);
    }

    public boolean isGwt() {
        return CODE_TYPE_GWT.equals(codeType);
    }

    /**
     * The type checks are exact, case-sensitive matches, so a null or unknown type makes all three
     * return false.
     */
    public boolean isPop() {
        return TYPE_POP.equals(type);
    }

    public boolean isFrame() {
        return TYPE_FRAME.equals(type);
    }

    public boolean isReplace() {
        return TYPE_REPLACE.equals(type);
    }

    public String toString() {
        return "[" + getName() + "," + link + "]";
    }
}
