/*
 * View-layer marker subtype of BPDObjectId that adds no members.
 */
package com.alvilin.bpd.model.view;

import com.alvilin.bpd.model.runtime.BPDObjectId;

public interface BPDViewObjectId extends BPDObjectId
{
}
