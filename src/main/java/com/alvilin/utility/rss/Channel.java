/*
 * Holds one feed for export. Title, description and link are fixed at construction, while items
 * are appended through addItem and read back in that same order through getItems.
 */
package com.alvilin.utility.rss;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A feed: its title, description, link and entries.
 */
public class Channel
{
    private final String title;
    private final String description;
    private final URL link;
    private final List<Item> items = new ArrayList<Item>();

    public Channel(String title, String description, URL link)
    {
        this.title = title;
        this.description = description;
        this.link = link;
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public URL getLink()
    {
        return link;
    }

    public void addItem(Item item)
    {
        items.add(item);
    }

    public List<Item> getItems()
    {
        // This is a read-only view, not a copy: later addItem calls show through it, but callers
        // cannot add or remove entries through it.
        return Collections.unmodifiableList(items);
    }
}
