package com.alvilin.simulation;

/**
 * Generic interface for a thread of control through a flow network. Most of them will need to be
 * derived to add additional capabilities. Default behaviors/implementations can be added here
 * and re-used in subclasses. Generally FlowObjects will work with certain subclasses of Token --
 * such as tokens which know how to traverse BPDs or scorecard strategy maps.
 *
 */
public interface Token {

    /**
     * Get the instance which owns this token.
     * @return the instance this token belongs to.
     */
    ProcessInstance getInstance();

    /**
     * Make a copy of this token so that its path of execution can be split into 2 separate
     * tokens.
     */
    Token copy();

    /**
     * Copy the contents of this token into an existing token -- starting with the values, number of
     * flows, etc.
     * @param newPI the process instance that should own the copied token.
     * @return the token copied into.
     */
    Token copyInto(ProcessInstance newPI);

    /**
     * Put a value into the token's data objects.
     * @param key the label of the data item added.
     * @param value the value of the data item added.
     */
    void putValue(Object key, Object value);

    /**
     * Get the data for a particular key.
     * @param key the key for looking up the data.
     * @return the data matching the key.
     */
    Object getValue(Object key);

    /**
     * Remove the data from a particular key from this token.
     * @param key the key to the data to remove.
     * @return the token's data stored at the key.
     */
    Object removeValue(Object key);

    /**
     * Determine if this token is active or not. Once it has been deactivated, it is considered
     * inactive.
     * @return If this token is active.
     */
    boolean isActive();

    /**
     * Set this token to inactive.
     */
    void deactivate();

    /**
     * Increment the number of flows this token has traversed before any splits inherited it.
     */
    void incrementFlowCount();

    /**
     * Get the number of flows this token has traversed.
     * @return the number of flows this token has traversed.
     */
    int getFlowCount();

    /**
     * This method probably needs to be derived.
     * This method will assume the token is essentially elsewhere at this point. It may have
     * copied most of this information or even more.
     */
    void merge(Token otherToken);
}
