package com.alvilin.server.eai.util;

/**
 * Chains LeafEncounteredListeners the way java.awt.AWTEventMulticaster chains AWT listeners: add
 * and remove return the listener to keep (null, a single listener or a multicaster), and a
 * multicaster hands each event to both of its halves, in the order they were added.
 */
public class LeafEncounteredEventMulticaster implements LeafEncounteredListener {

	protected final LeafEncounteredListener a;
	protected final LeafEncounteredListener b;

	protected LeafEncounteredEventMulticaster(LeafEncounteredListener a, LeafEncounteredListener b) {
		this.a = a;
		this.b = b;
	}

	public static LeafEncounteredListener add(LeafEncounteredListener a, LeafEncounteredListener b) {
		if (a == null)
			return b;
		if (b == null)
			return a;
		return new LeafEncounteredEventMulticaster(a, b);
	}

	/** Removes the last added occurrence of oldListener from the chain l. */
	public static LeafEncounteredListener remove(LeafEncounteredListener l, LeafEncounteredListener oldListener) {
		// When the chain itself is oldListener, nothing is left. A single other listener is
		// returned unchanged.
		if (l == oldListener || l == null)
			return null;
		if (l instanceof LeafEncounteredEventMulticaster)
			return ((LeafEncounteredEventMulticaster) l).remove(oldListener);
		return l;
	}

	protected LeafEncounteredListener remove(LeafEncounteredListener oldListener) {
		// b is checked and searched before a because b holds the later additions, so the last
		// added occurrence is removed first.
		if (oldListener == b)
			return a;
		if (oldListener == a)
			return b;
		LeafEncounteredListener b2 = remove(b, oldListener);
		if (b2 != b)
			return add(a, b2);
		LeafEncounteredListener a2 = remove(a, oldListener);
		if (a2 != a)
			return add(a2, b);
		// Returned unchanged when oldListener is absent, which callers can detect by identity.
		return this;
	}

	public void onLeafEncountered(LeafEncounteredEvent event) {
		// Calling a before b keeps the order of addition.
		a.onLeafEncountered(event);
		b.onLeafEncountered(event);
	}
}
