/*
 * Persistent InfoPath form that adds nothing to its generated base class.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.InfoPathFormAutoGen;

public class InfoPathForm extends InfoPathFormAutoGen
{

}
