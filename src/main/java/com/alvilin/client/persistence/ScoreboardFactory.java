/*
 * Singleton factory for Scoreboard objects. Both no-argument create methods lead to
 * createScoreboard(true), so by default each new scoreboard gets a freshly generated GUID.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;

import org.apache.log4j.Logger;

public class ScoreboardFactory extends AbstractLibraryPOFactory<POType.Scoreboard, Scoreboard> {
    private static final Logger log = Logger.getLogger(ScoreboardFactory.class);

    private static ScoreboardFactory factory = new ScoreboardFactory();

    private ScoreboardFactory() {
    }

    public static ScoreboardFactory getInstance() {
        return factory;
    }

    protected POType.Scoreboard getPOType() {
        return POType.Scoreboard;
    }

    public Scoreboard createScoreboard() {
        return create();
    }

    @Override
    public Scoreboard create() {
        return createScoreboard(true);
    }

    /**
     * Passing false leaves the GUID unset, for the caller to assign.
     */
    public Scoreboard createScoreboard(boolean generateGuid) {
        Scoreboard scoreboard = new Scoreboard();

        if (generateGuid) {
            scoreboard.setGuid(GUID.generateGUID());
        }

        return scoreboard;
    }
}
