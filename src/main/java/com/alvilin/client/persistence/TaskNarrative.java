/*
 * Task narrative record; all behaviour comes from its generated base.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.TaskNarrativeAutoGen;

public class TaskNarrative extends TaskNarrativeAutoGen {
}
