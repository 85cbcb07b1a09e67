package com.alvilin.servlet.util;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import javax.servlet.http.HttpSession;

/**
 * Manages a set of tokens in a session, for guarding against duplicate form submissions.
 */
public class ActionTokens {

    private static final String ACTION_TOKENS_ATTRIBUTE_NAME = "LOMBARDI_ACTION_TOKENS";

    /**
     * Gets an ActionTokens Object for the given session.
     * @param session
     * @return the ActionTokens Object for the given session.
     */
    public static ActionTokens get(HttpSession session) {
        // Created on the first call for a session and reused after that.
        ActionTokens actionTokens = (ActionTokens)session.getAttribute(ACTION_TOKENS_ATTRIBUTE_NAME);
        if (actionTokens == null) {
            actionTokens = new ActionTokens();
            session.setAttribute(ACTION_TOKENS_ATTRIBUTE_NAME, actionTokens);
        }
        return actionTokens;
    }

    private Random random;
    private Set liveTokenSet;

    private ActionTokens() {
        // The set of tokens that are live
        // and can be successfully checked and killed
        this.random = new Random(System.currentTimeMillis());
        this.liveTokenSet = new HashSet();
    }

    /**
     * Determines whether a token is live.
     *
     * @param token    The token to be checked
     * @return true if it is still live
     */
    public boolean isTokenLive(String token) {
        return this.liveTokenSet.contains(token);
    }

    /**
     * Kill a token, marking it as no longer live
     *
     * @param token   The token to be killed
     */
    public void killToken(String token) {
        // Removing an unknown or already killed token does nothing.
        this.liveTokenSet.remove(token);
    }


    /**
     * Create a random token.
     *
     * The format is <current-time-millis>.<random-int>
     *
     * @return the new token.
     */
    public String newToken() {

        // Example token: "<millis>.417"; the suffix ranges 0 to 999 and is not padded.
        int randomNumber = this.random.nextInt(1000);
        // Two calls in the same millisecond can produce the same string; the set then holds it
        // once, so one kill retires both.
        String newToken = Long.toString(System.currentTimeMillis()) + "." + Integer.toString(randomNumber);

        // Add the token to the live Token Set
        this.liveTokenSet.add(newToken);

        return newToken;
    }


}
