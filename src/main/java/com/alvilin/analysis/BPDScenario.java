package com.alvilin.analysis;

/**
 * Marks a scenario that analysis and simulation run a BPD under.
 */
public interface BPDScenario
{
}
