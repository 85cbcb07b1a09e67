/*
 * Keeps this scoreboard's ordered list of report links, with each link's seq set from its position
 * starting at zero. Adding, removing or replacing links through these methods fires a
 * "scoreboardReportLinks" property change that carries a copy of the list from before the change
 * and the list after it. The same list is also exposed through the generic property-name and
 * property-value lookups.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.ScoreboardAutoGen;
import com.alvilin.core.AlraNoException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class Scoreboard extends ScoreboardAutoGen {

    private static final Category logCat = Logger.getLogger(Scoreboard.class);

    public static final String PROPERTY_REPORT_LINKS = "scoreboardReportLinks";

    /**
     * Remove all the {@link ScoreboardReportLink}s from this scoreboard
     */
    public void removeAllScoreboardReportLinks() {
        // With no links there is nothing to remove, so the copy and the loop are skipped.
        List<ScoreboardReportLink> links = getScoreboardReportLinks();
        if(links.isEmpty())
            return;
        // iterate over a copy, since remove() modifies the underlying list
        List<ScoreboardReportLink> linksClone = new ArrayList<ScoreboardReportLink>(links);
        for(Iterator<ScoreboardReportLink> it = linksClone.iterator(); it.hasNext();) {
            ScoreboardReportLink scoreboardReportLink = it.next();
            scoreboardReportLink.remove();
        }
    }

    public Layout getLayout() throws AlraNoException {
        // The layout is looked up by this scoreboard's layout reference, within this scoreboard's
        // own versioning context.
        return LayoutFactory.getInstance().findByPrimaryKey(getVersioningContext(),getLayoutRef());
    }

    /** {@inheritDoc} */
    public ScoreboardReportLink addScoreboardReportLink() {
        // A copy is taken before adding so that the event's old value keeps the list as it was
        // before the change.
        List<ScoreboardReportLink> oldValue = new ArrayList<ScoreboardReportLink>(getScoreboardReportLinks());
        ScoreboardReportLink link = super.addScoreboardReportLink();
        // The seq is the link count before adding: with three existing links, the new link gets
        // seq 3.
        link.setSeq(BigDecimal.valueOf(oldValue.size()));
        firePropertyChange(PROPERTY_REPORT_LINKS, oldValue, getScoreboardReportLinks());
        return link;
    }

    /** {@inheritDoc} */
    public ScoreboardReportLink addScoreboardReportLink(ScoreboardReportLink newLink) {
        List<ScoreboardReportLink> oldValue = new ArrayList<ScoreboardReportLink>(getScoreboardReportLinks());
        ScoreboardReportLink link = super.addScoreboardReportLink(newLink);
        link.setSeq(BigDecimal.valueOf(oldValue.size()));
        firePropertyChange(PROPERTY_REPORT_LINKS, oldValue, getScoreboardReportLinks());
        return link;
    }

    /** {@inheritDoc} */
    public void removeScoreboardReportLink(ScoreboardReportLink newLink) {
        List<ScoreboardReportLink> oldValue = new ArrayList<ScoreboardReportLink>(getScoreboardReportLinks());
        super.removeScoreboardReportLink(newLink);
        List<ScoreboardReportLink> links = getScoreboardReportLinks();
        // The event is fired before renumbering. The loop then sets each remaining link's seq from
        // its list position, so removing the middle of three links leaves seq values 0 and 1.
        firePropertyChange(PROPERTY_REPORT_LINKS, oldValue, links);
        int seq = 0;
        for(Iterator<ScoreboardReportLink> it = links.iterator(); it.hasNext();) {
            ScoreboardReportLink link = it.next();
            link.setSeq(BigDecimal.valueOf(seq++));
        }
    }

    /**
     * A null list just clears the links. Every element is cast to ScoreboardReportLink, so any
     * other element type throws ClassCastException.
     */
    public void setScoreboardReportLinks(List links) {
        List<ScoreboardReportLink> oldValue = new ArrayList<ScoreboardReportLink>(getScoreboardReportLinks());
        removeAllScoreboardReportLinks();
        if(links != null) {
            int seq = 0;
            for(Iterator it = links.iterator(); it.hasNext();) {
                ScoreboardReportLink link = (ScoreboardReportLink)it.next();
                // Seq follows the order of the given list. The superclass add is called directly,
                // so no event is fired per link; only the single event at the end is fired.
                link.setSeq(BigDecimal.valueOf(seq++));
                super.addScoreboardReportLink(link);
            }
        }
        firePropertyChange(PROPERTY_REPORT_LINKS, oldValue, getScoreboardReportLinks());
    }

    /**
     * {@inheritDoc}
     */
    public Collection<String> getPropertyNames() {
        Collection<String> names = super.getPropertyNames();
        // The name is added to the collection that the superclass returned, and that same
        // collection is handed back.
        names.add(PROPERTY_REPORT_LINKS);
        return names;
    }

    /**
     * {@inheritDoc}
     */
    public Object getPropertyValue(String propertyName) {
        if(PROPERTY_REPORT_LINKS.equals(propertyName)) {
            return getScoreboardReportLinks();
        } else {
            return super.getPropertyValue(propertyName);
        }
    }

}
