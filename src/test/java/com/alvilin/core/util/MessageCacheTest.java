package com.alvilin.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The server's message bundle (com.alvilin.core.util.messages) read through MessageCache in the forms the
 * code calls it: a key with its arguments, a major and a minor key (the console tags), and a key with its
 * first argument apart from the others.
 */
public class MessageCacheTest {

    /**
     * A shared instance; nothing is reset between tests.
     */
    private final MessageCache cache = MessageCache.getInstance();

    @Test
    public void keysReadAsTextWithTheirArguments() {
        assertEquals("There is no Favorite with the id 42.",
                cache.getMessage("server.ejb.persistence.AbstractDAO.not_found", new Object[] { "Favorite", "42" }));
        // The same call form is read two ways: here "7" is the minor key of servlet.jsptags.task,
        // while below "amount" is the first message argument and Order the next.
        assertEquals("The tag TaskInfo must be inside a task tag.",
                cache.getMessage("servlet.jsptags.task", "7", new Object[] { "TaskInfo" }));
        assertEquals("There is no property amount in Order.",
                cache.getMessage("core.TWObject.no_such_property", "amount", new Object[] { "Order" }));
    }
}
