package com.alvilin.simulation;

/**
 * Represents a simulated process instance.
 *
 */
public interface ProcessInstance {

    /**
     * Get the name of this instance. This is typically very meaningful to the user.
     * @return the name of this process instance.
     */
    String getName();

    /**
     * Get the simulated XPDL process (which represents a particular snapshot of a process)
     * which this process instance represents.
     * @return the process.
     */
    Process getProcess();

    /**
     * Ensure the flow counts of the tokens are acceptable. This is important mainly
     * to prevent infinite loops.
     * @param t the token whose flow count is in question.
     */
    void checkFlowCount(Token t);

    /**
     * Get the id of this process instance.
     * @return the instance's id.
     */
    long getId();
}
