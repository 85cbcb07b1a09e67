/*
 * Test that a flow object meets some condition, via matches.
 */
package com.alvilin.bpd.model.impl;

interface BPDFlowObjectFilter
{
    boolean matches(BPDFlowObjectImpl flowObject);
}
