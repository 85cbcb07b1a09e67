/*
 * Selects which historical instances to include: all of them, only running ones, or only finished
 * ones.
 */
package com.alvilin.optimizer.scenario;

public enum HistoricalInstanceStatus
{
    ALL,
    IN_FLIGHT_ONLY,
    COMPLETED_ONLY,
}
