/*
 * Comparison operators that a historical business data filter can apply to a tracked field.
 */
package com.alvilin.optimizer.scenario;

public enum HistoricalBusinessDataComparison
{
    EQUAL,
    NOT_EQUAL,
    GREATER_EQUAL,
    GREATER,
    LESS_EQUAL,
    LESS,
}
