package com.alvilin.client.event;

import com.alvilin.client.delegate.common.TWTreeElement;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;

/**
 * Information about an item affected by a snapshot. This holds the
 * specifics on the item.
 */
public class ItemInfo<T extends POType.WithUUID<T>> implements Serializable {

    public enum Type {
        Add,
        Remove,
        Modify,     //Element and contents
        ModifyElementOnly //Only the element properties, not its contents
    }

    /**
     * Both fields are final and set only in the constructor, and nothing rejects null. The element
     * must be serializable at runtime for this object to serialize.
     */
    private final Type type;
    private final TWTreeElement<T> element;

    public ItemInfo(Type type, TWTreeElement<T> element) {
      this.type = type;
      this.element = element;
    }

    public Type getType() {
        return type;
    }

    public TWTreeElement<T> getElement() {
        return element;
    }
}
