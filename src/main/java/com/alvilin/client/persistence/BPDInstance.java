/*
 * Runtime BPD instance record; all of its fields and behaviour come from its generated base class.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.BPDInstanceAutoGen;

public class BPDInstance extends BPDInstanceAutoGen
{
}
