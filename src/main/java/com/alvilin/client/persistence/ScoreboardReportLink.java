/*
 * Link from a scoreboard to a report. It exposes the report reference as its generic link
 * reference and always reports the Report type, so it can be handled as a library link with a
 * sequence position.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.delegate.common.Sequence;
import com.alvilin.client.persistence.autogen.ScoreboardReportLinkAutoGen;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

public class ScoreboardReportLink extends ScoreboardReportLinkAutoGen implements AlraNoLibraryLink, Sequence {

    public ScoreboardReportLink() {
    }

    public ScoreboardReportLink(Scoreboard parent) {
        super(parent);
    }

    public Reference getLinkRef() {
        return getReportRef();
    }

    public POType getLinkType() {
        return POType.Report;
    }
}
