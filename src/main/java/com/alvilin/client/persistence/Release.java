package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.ReleaseAutoGen;

/**
 * The client representation for the ReleaseAutoGen class.
 */

public class Release extends ReleaseAutoGen {

}
