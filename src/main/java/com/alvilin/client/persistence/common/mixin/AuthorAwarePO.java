package com.alvilin.client.persistence.common.mixin;

/**
 * A PO that shows the name of the user who last changed it.
 */
public interface AuthorAwarePO {
    /**
     * Holds a user name as text, not a user ID like the other mixins.
     */
    public String getAuthor();

    public void setAuthor(String author);
}
