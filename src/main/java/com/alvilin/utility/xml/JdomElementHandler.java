package com.alvilin.utility.xml;

import org.jdom.Element;

/**
 * Receives each complete JDOM element that a {@link SaxDispatcher} built for it.
 */
public abstract class JdomElementHandler
{
    /**
     * Gets the complete matched element, which has no parent element.
     */
    public abstract void processElement(Element element);
}
