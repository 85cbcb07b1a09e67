package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.BPDInstanceDataAutoGen;

/**
 * BPDInstanceData refers to the run time data attached to a BPDInstance while it is still
 * running
 */
public class BPDInstanceData extends BPDInstanceDataAutoGen
{
}
