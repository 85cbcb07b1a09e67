/*
 * Declares a subclass of ValidationVisitor with no members of its own, so it behaves exactly like
 * its parent.
 */
package com.alvilin.server.tracking.dataloader;

public class TimedValidationVisitor extends ValidationVisitor {
}
