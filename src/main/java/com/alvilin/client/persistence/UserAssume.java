/*
 * Persistent user-assume record; all of its members come from UserAssumeAutoGen.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.UserAssumeAutoGen;

public class UserAssume extends UserAssumeAutoGen {
}
