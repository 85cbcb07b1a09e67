/*
 * Notification record tied to a BPD instance; all of its state comes from the generated base.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.BPDNotificationPOAutoGen;

public class BPDNotificationPO extends BPDNotificationPOAutoGen
{
}
