/*
 * Persistent user object; all of its members come from UserAutoGen.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.UserAutoGen;

public class User extends UserAutoGen {
}
