/*
 * View-layer marker subtype of BPDEpvReference that adds no members.
 */
package com.alvilin.bpd.model.view;

import com.alvilin.bpd.model.runtime.BPDEpvReference;

public interface BPDViewEpvReference extends BPDEpvReference
{
}
