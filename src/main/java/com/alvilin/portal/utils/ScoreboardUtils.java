package com.alvilin.portal.utils;

import com.alvilin.client.delegate.ScoreboardAPIDelegateFactory;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.Scoreboard;
import com.alvilin.core.AlraNoException;

/**
 * Helper class for the display names of scoreboard favorites.
 */
public class ScoreboardUtils {

	private final static org.apache.log4j.Logger logger = org.apache.log4j.Logger
			.getLogger(ScoreboardUtils.class);

	/**
	 * Load the display name for the fav from its scoreboard: the scoreboard
	 * title if it is not blank, otherwise the scoreboard name. Falls back to
	 * the favorite's display name if the lookup fails.
	 */
	public static String getScoreboardDisplayName(Favorite fav) {
		// Start with the favorite's own name so that it is still returned when the scoreboard
		// lookup throws.
		String displayName = fav.getDisplayName();
		try {
			Scoreboard scoreboard = ScoreboardAPIDelegateFactory
					.getInstance().newInstance().getScoreboardByFavoriteId(fav
					.getId());
			if (scoreboard.getTitle() != null
					&& scoreboard.getTitle().trim().length() > 0) {
				displayName = scoreboard.getTitle();
			} else {
				// The name is used when the title is null, empty or only whitespace.
				displayName = scoreboard.getName();
			}
		} catch (AlraNoException exc) {
			logger.error("Exception in getExposedScoreboards", exc);
		}
		return displayName;
	}
}
