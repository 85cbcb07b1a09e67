/*
 * Holds one feed entry. Title, description and link are fixed at construction, while the
 * publication date can be set later and stays null until then, in which case the RSS exporter
 * writes no pubDate.
 */
package com.alvilin.utility.rss;

import java.net.URL;
import java.util.Date;

/**
 * One entry of a feed.
 */
public class Item
{
    private final String title;
    private final String description;
    private final URL link;
    private Date pubDate;

    public Item(String title, String description, URL link)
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

    public Date getPubDate()
    {
        return pubDate;
    }

    public void setPubDate(Date pubDate)
    {
        this.pubDate = pubDate;
    }
}
