/*
 * Captures, at construction, the shape of an array and of its items from one of two sources, a
 * type descriptor or a field descriptor, and keeps that snapshot in fields that are afterwards
 * only read through getters. The type-descriptor form sets fixed values: wrapped, not anonymous,
 * nillable, with items unbounded and nillable. The field-descriptor form copies the field's own
 * settings instead.
 */
package com.alvilin.core.xml;

import javax.xml.namespace.QName;

/**
 * Describes an array, built either from a type descriptor or from a field descriptor
 */
public class XMLArrayDescriptor {
    private boolean wrapArray;
    private boolean anonymous;
    private QName type;
    private QName element;
    private boolean nillable;

    private String itemName;
    private QName itemType;
    private boolean itemWildcard;
    private int itemMinOccurs;
    private int itemMaxOccurs;
    private boolean itemNillable;

    private XMLTypeDescriptor itemTypeDescriptor;
    private XMLFieldDescriptor itemFieldDescriptor;

    /**
     * Items may occur from 0 up to Integer.MAX_VALUE times; itemWildcard keeps its default of
     * false and no field descriptor is kept.
     */
    public XMLArrayDescriptor(XMLTypeDescriptor item) {
        anonymous = false;
        wrapArray = true;
        type = item.getArrayType();
        element = item.getArrayElement();
        nillable = true;
        
        itemName  = item.getArrayItemName();
        itemType = item.getType();
        itemMinOccurs = 0;
        itemMaxOccurs = Integer.MAX_VALUE;
        itemNillable = true;
        itemTypeDescriptor = item;
        itemFieldDescriptor = null;
    }

    /**
     * element is not assigned here, so getElement returns null for descriptors built this way.
     * Both the array's and the items' nillable flags take the same value, item.isNillable().
     */
    public XMLArrayDescriptor(XMLFieldDescriptor item) {
        anonymous = item.isArrayTypeAnonymous();
        wrapArray = item.isWrapArray();
        type = item.getArrayType();

        nillable = item.isNillable();

        itemName  = item.getArrayItemName();
        itemType = item.getType();
        itemMinOccurs = item.getMinOccurs();
        itemMaxOccurs = item.getMaxOccurs();
        itemNillable = item.isNillable();
        itemWildcard = item.isArrayItemWildcard();
        itemTypeDescriptor = item.getTypeDescriptor();
        itemFieldDescriptor = item;
    }


    public boolean isAnonymous() {
        return anonymous;
    }

    public QName getElement() {
        return element;
    }

    public int getItemMaxOccurs() {
        return itemMaxOccurs;
    }

    public int getItemMinOccurs() {
        return itemMinOccurs;
    }

    public String getItemName() {
        return itemName;
    }

    public boolean isItemNillable() {
        return itemNillable;
    }

    public QName getItemType() {
        return itemType;
    }

    public boolean isItemWildcard() {
        return itemWildcard;
    }

    public XMLTypeDescriptor getItemTypeDescriptor() {
        return itemTypeDescriptor;
    }

    public boolean isNillable() {
        return nillable;
    }

    public QName getType() {
        return type;
    }

    public boolean isWrapArray() {
        return wrapArray;
    }

    /**
     * Null when the descriptor was built from a type descriptor.
     */
    public XMLFieldDescriptor getItemFieldDescriptor() {
        return itemFieldDescriptor;
    }
}
