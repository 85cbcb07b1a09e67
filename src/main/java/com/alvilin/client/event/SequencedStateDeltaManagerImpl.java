package com.alvilin.client.event;

import com.gartaro.langutil.collections.CollectionsFactory;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * <p>Processes the basic housekeeping tasks involved in managing a stream of delta update events,
 * which optionally include sequence numbers.  It can report on its ability to keep up with the flow
 * of events such that higher layers can decide if it is feasable to continue using sequenced delta
 * events rather than re-transferring entire state changes.</p>
 * 
 * <p><strong>NOTE:</strong> However because of the inherent requirement for synchronizing on events such that
 * this management logic can be efficiently implemented, ui frameworks such as swt and gwt may require
 * some frameowrk-specific implementation, the idea is that this implementation can be used as a base
 * within such an implementation.<p>
 * 
 * <p><strong>NOTE:</strong> DO NOT USE THIS AS A CRUTCH.  Sequenced state deltas are far more difficult
 * to get working perfectly than redundancy detection and exclusion.  The number of edge cases we encounter
 * is large.</p>
 * 
 * <p>The key elements being managed include:</p>
 * <ul>
 * <li>The event tracking context (i.e. what it is the events are for)</li>
 * <li>The base sequence from which this tracking started</li>
 * <li>The current, highest applied sequence</li>
 * <li>A list of received, but not applied sequences</li>
 * <li>The current status of the sequence "train", how close it is to its destination</li>
 * <li>The current state of the delta event system</li>
 * </ul>
 * 
 * The typical flow for use of an instance of this class is as follows:
 * <ol>
 * <li>SequencedStateDeltaManagerImpl.reset() - start off in a known, consistent state</li>
 * <li>eventReceived() - delta events are received (out of order)</li>
 * <li>hintLatestEventSeqeuence() - latest sequence is discovered (out of order)</li>
 * <li>host.stateUpdated() - host is informed that the state has been updated</li>
 * <li>peekUnprocessedEventsUpTo() - host needs to process events</li>
 * <li>markUnprocessedEventApplied() - host notifies us for each event that it processed</li>
 * <li>host.stateUpdated() - host is informed that the state has been updated</li>
 * <li>GO BACK TO 3 AS NEEDED</li>
 * </ol>
 * 
 * <br/><br/>
 * <strong>High Level Algorithm:</strong><br/><br/>
 * Refer to {@link SequencedStateDeltaManager} for a high level discussion of the algorithm.
 * 
 * @param <C> the type of the context the events belong to
 * @param <E> the type of the sequenced delta events
 */
public class SequencedStateDeltaManagerImpl<C,E extends SequencedEvent> implements SequencedStateDeltaManager<C,E> {
	/** Log for this class. */
	private static final Logger logger = Logger.getLogger(SequencedStateDeltaManagerImpl.class);


	/**
	 * <p>How much time (milliseconds) goes by before we start thinking our event delivery is running slow.
	 * If we don't think we're running slow, then we don't even notify interested parties about that fact.</p>
	 */
	private final int slowTimeout;
	private static final int DEFAULT_SLOW_TIMEOUT = 7500;

	/**
	 * How much time (in milliseconds) a missing event may be outstanding before we fall back to
	 * requesting it from the host directly.
	 */
	private final int fallbackTimeout;
	private static final int DEFAULT_FALLBACK_TIMEOUT = 12500;

	/**
	 * How much time (in milliseconds) is added each time we schedule a recheck, so that the recheck
	 * does not run before the timeout it waits for has actually passed.
	 */
	private final int scheduledTimeoutPadding;
	private static final int DEFAULT_SCHEDULED_TIMEOUT_PADDING = 1000;

	/**
	 * How much time (in milliseconds) do we assume there's been a problem fall-backing (we never got an event after making
	 * a fall back request) before we try to request a link reset.
	 */
	private final int timeInFallbackBeforeLinkReset;
	private static final int DEFAULT_TIME_IN_FALLBACK_BEFORE_LINK_RESET = 10000;

	/**
	 * How much time (in milliseconds) do we assume there's a problem fall-backing (we never got an event after making
	 * a fall back request) after a link reset before we try to request a full reset.
	 */
	private final int timeInFallbackAfterLinkResetBeforeFullReset;
	private static final int DEFAULT_TIME_IN_FALLBACK_AFTER_LINK_RESET_BEFORE_FULL_RESET = 5000;

	/** Used to schedule minor asynchronous tasks so that we don't do everything under lock. */
	private final ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();

	/** Used to synchronize the operations on this manager. */
	private final Object dataLock = new Object();

	/** The host who receives events and communicates with external services for fall back and reset scenarios. */
	private final Host<C,E> host;

	/** The hosts notion of context, meant to represent what state we're dealing with. */
	private C context;
	/** The sequence the host claims it has applied, from which subsequent events will be based. */
	private EventSequence appliedSequence;
	/** The sequence number for which a fall back request still needs to be made. */
	private Long requiresFallbackSequenceNumber;

	/** The current state of the sequence delta machinery. */
	private State state = State.unknown;
	/** Delta events received from the host, whose sequence is higher than the last applied sequence. */
	private final TreeMap<EventSequence,E> receivedEvents = CollectionsFactory.newTreeMap();
	/** Delta events making up a path from the applied sequence to the most current sequence found. */
	private final TreeMap<EventSequence,E> readyEvents = CollectionsFactory.newTreeMap();
	/** Information we gather about sequence numbers we know about but haven't received events for. */
	private TreeMap<EventSequence,PendingEventInfo> pendingEventInfo = CollectionsFactory.newTreeMap();

	/**
	 * Defines scope for async pause.  This is incremented each time "pauseAsync" is called,
	 * and the state will not be updated to proceed with delivery or fallback at all
	 * until the async notifications are resumed, restoring the count to zero.  This also means
	 * certain actions don't fire until this count reaches zero, such as the state updated
	 * notification, but also link reset and full reset requests.
	 */
	private int pauseCount;

	/** Tracks consecutive fallout scenarios for escalation into more severe recovery modes. */
	private FalloutState falloutState;
	/** The reference time from which falloutState can be evaluated, or 0 if falloutState is none */
	private long falloutBaseTime;


	/**
	 * Special states we can be in when we're doing consecutive fallout, won't occur during normal
	 * operation so we can use generous timeouts.
	 */
	private static enum FalloutState {
		none, // we're not currently suffering fallout
		awaitingResetLinkTimeout, // we've suffered fallout and are waiting for link reset timeout
		resetLinkRequested, // we've issued a link reset request and are awaiting the result
		awaitingFullResetTimeout, // we've successfully performed a link reset request and are awaiting full reset timeout
		fullResetRequested; // we've issued the full reset request and await the result
	}


	/** used to assure we process "things" (events, state checks... one by one sequentially. */
	private final Object asyncLock = new Object();

	/** Events received for a context other than the current one, handed to the host on the next state check. */
	private List<E> eventsFromWrongContext = CollectionsFactory.newArrayList();

	/**
	 * Assigned for purposes of debugging, for distinguishing this instance from other instances
	 * in the log output.
	 */
	private final String name;

	/** If we need to perform a link reset, this is set to true (which is indeed our only link to reset). */
	private boolean needLinkReset;
	/** If we need to perform a full handshake, this is set to true. */
	private boolean needFullReset;


	/**
	 * Create a new instance for tracking sequenced delta events given the owner who will be
	 * notified when events require processing.  It will not track any events until the
	 * Host calls reset to indicate a base context and sequence from which future sequences
	 * will be based.
	 * 
	 * @param host who will receive notification of interesting change events
	 * @param name for debugging purposes
	 */
	public SequencedStateDeltaManagerImpl(Host<C,E> host,String name) {
		// Passing a null config uses every default timeout.
		this(host,name,null);
	}


	/**
	 * Create a new instance for tracking sequenced delta events given the owner who will be
	 * notified when events require processing.  It will not track any events until the
	 * Host calls reset to indicate a base context and sequence from which future sequences
	 * will be based.
	 * 
	 * @param host who will receive notification of interesting change events
	 * @param name for debugging purposes
	 * @param config configuration for high level operation of this manager
	 */
	public SequencedStateDeltaManagerImpl(Host<C,E> host,String name,SequencedStateDeltaManagerConfig config) {
		this.host = host;
		this.name = name;

		if (config==null) {
			config = new SequencedStateDeltaManagerConfig();
		}
		this.slowTimeout = getConfigOrDefault(config.getSlowTimeout(),DEFAULT_SLOW_TIMEOUT);
		this.fallbackTimeout = getConfigOrDefault(config.getFallbackTimeout(),DEFAULT_FALLBACK_TIMEOUT);
		this.scheduledTimeoutPadding = getConfigOrDefault(config.getScheduledTimeoutPadding(),DEFAULT_SCHEDULED_TIMEOUT_PADDING);
		this.timeInFallbackBeforeLinkReset = getConfigOrDefault(config.getTimeInFallbackBeforeLinkReset(),DEFAULT_TIME_IN_FALLBACK_BEFORE_LINK_RESET);
		this.timeInFallbackAfterLinkResetBeforeFullReset = getConfigOrDefault(config.getTimeInFallbackAfterLinkResetBeforeFullReset(),DEFAULT_TIME_IN_FALLBACK_AFTER_LINK_RESET_BEFORE_FULL_RESET);
		if (logger.isDebugEnabled()) {
			logger.debug(getName()+" slowTimeout=" + slowTimeout + " fallbackTimeout=" + fallbackTimeout +
				" scheduledTimeoutPadding=" + scheduledTimeoutPadding + " timeInFallbackBeforeLinkReset=" + timeInFallbackBeforeLinkReset +
				" timeInFallbackAfterLinkResetBeforeFullReset=" + timeInFallbackAfterLinkResetBeforeFullReset);
		}
	}

	/**
	 * Zero means the value was not configured and is replaced by the default. A zero timeout
	 * cannot be configured.
	 */
	private int getConfigOrDefault(int configValue,int defaultValue) {
		return configValue==0 ? defaultValue : configValue;
	}

	public String getName() {
		return name;
	}

	public void pauseAsyncNotification() {
		// Takes asyncLock before dataLock, the same order the async tasks use, so pausing waits
		// for any running state check or stateUpdated notification to finish before it counts.
		synchronized(asyncLock) {
			synchronized(dataLock) {
				pauseCount++;
				if (logger.isDebugEnabled()) {
					logger.debug(getName()+" pause async, pauseCount = "+pauseCount);
				}
			}
		}
	}

	public void resumeAsyncNotification() {
		boolean actuallyResumed;
		synchronized(dataLock) {
			pauseCount--;
			actuallyResumed = pauseCount==0;
			if (logger.isDebugEnabled()) {
				logger.debug(getName()+" resume async, pauseCount = "+pauseCount);
			}
		}
		// Pauses nest, so only the call that brings the count back to zero sends the suppressed
		// stateUpdated and reruns the state check. Resets, deliveries and fallbacks skipped while
		// paused happen here.
		if (actuallyResumed) {
			scheduleStateUpdated();
			scheduleStateCheck(0);
		}
	}

	public void reset() {
		reset(null,null);
	}

	public void reset(C context,EventSequence sequence) {
		// Resetting inside a pause holds back the stateUpdated notice that setState schedules. The
		// host gets a single notice on resume, after the reset is complete.
		pauseAsyncNotification();
		resetInternal(context,sequence,true);
		resumeAsyncNotification();
	}

	public void eventReceived(E event) {
		C eventContext = host.getContext(event);
		if (logger.isDebugEnabled()) {
			logger.debug(getName()+" eventReceived " + eventContext + " " + event.getSequence());
		}
		synchronized(dataLock) {
			// A null context means reset has not supplied one yet. Such events, and events for
			// other contexts, are handed to the host by the next unpaused state check.
			if (context==null || !context.equals(eventContext)) {
				logger.debug(getName()+" current context " + context + " doesn't match event context - adding to wrong context list");
				eventsFromWrongContext.add(event);
				scheduleStateCheck(0);
				return;
			}

			// handle broken state
			if (state==State.broken) {
				scheduleFullReset();
				return;
			}

			// toss the received event to the state check if it isn't in the past
			EventSequence eventSequence = event.getSequence();
			// Events at or before appliedSequence, and duplicates, are ignored. Only the first
			// copy of a sequence is kept.
			if (eventSequence.compareTo(appliedSequence)<=0) {
				if (logger.isDebugEnabled()) {
					logger.debug(getName()+" event is in the past... ignoring");
				}
				return;
			}

			// update received events and schedule a state check
			if (receivedEvents.containsKey(eventSequence)) {
				if (logger.isDebugEnabled()) {
					logger.debug(getName()+" event already received... ignoring");
				}
				return;
			}
			receivedEvents.put(eventSequence,event);

			// update the pending event information (discovery time)...
			// if there is a future sequence then it will already have pending information
			// which we can use as the discovery time, otherwise it must be this event delivery,
			// so we'll use the current time as the time of discovery...  and while we are at it let's
			// check the state just in case there's pending info that needs to be checked again
			Long discoveryTime = null;
			// pendingEventInfo is sorted, so the first key at or after this event is the earliest
			// known sequence that is not earlier. Its discovery time is reused so a gap is timed
			// from when a later sequence was first known. For example, if sequence 10 was hinted
			// at t=1000 and event 8 arrives at t=5000, event 8 gets discoveryTime 1000.
			for(Map.Entry<EventSequence,PendingEventInfo> entry : pendingEventInfo.entrySet()) {
				if (entry.getKey().compareTo(eventSequence)<0) {
					continue; // still not found a known future event
				}
				discoveryTime = entry.getValue().getDiscoveryTime();
				if (logger.isDebugEnabled()) {
					logger.debug(getName()+" using disoveryTime = " + discoveryTime + " of known future sequence " + entry.getKey());
				}
				break;
			}
			if (discoveryTime==null) {
				discoveryTime = System.currentTimeMillis();
				if (logger.isDebugEnabled()) {
					logger.debug(getName()+" no future events known, so disoveryTime = " + discoveryTime);
				}
			}
			pendingEventInfo.put(eventSequence, new PendingEventInfo(discoveryTime));

			scheduleStateCheck(0);
		}
	}

	public void hintLatestEventSeqeuence(C context,EventSequence latestEventSequence) {
		if (logger.isDebugEnabled()) {
			logger.debug(getName()+" hint sequence " + context + " " + latestEventSequence);
		}
		synchronized(dataLock) {
			// ignore hints for any context other than the current one
			if (this.context==null || !context.equals(this.context)) {
				return;
			}

			// schedule a full reset if we're currently broken
			if (state==State.broken) {
				scheduleFullReset();

			// if this is an unseen sequence, add it to the pending events already known
			} else if (latestEventSequence.compareTo(appliedSequence)>0 &&
					(pendingEventInfo.isEmpty() || latestEventSequence.compareTo(pendingEventInfo.lastKey())>0)) {
				long time = System.currentTimeMillis();
				if (logger.isDebugEnabled()) {
					logger.debug(getName()+" sequence not yet seen; adding hint time " + time);
				}
				pendingEventInfo.put(latestEventSequence, new PendingEventInfo(time));
				// With the defaults, the recheck runs 7500+1000 = 8500ms later, just after this
				// hint could first count as slow.
				scheduleStateCheck(slowTimeout+scheduledTimeoutPadding);
			}
		}
	}

	public void markBroken() {
		synchronized(dataLock) {
			if (context!=null && state != State.broken) {
				setState(State.broken);
			}
		}
	}

	public List<E> peekUnprocessedEventsUpTo(C context, EventSequence upTo,long timeout) {
		if (logger.isDebugEnabled()) {
			logger.debug(getName()+" getUnprocessEventsUpTo " + context + " " + upTo + " " + timeout);
		}
		long startTime = System.currentTimeMillis();
		synchronized(dataLock) {
			long nonInclusiveEnd = upTo.getCurrent();
			long inclusiveStart = appliedSequence.getNext();
			if (logger.isDebugEnabled()) {
				logger.debug(getName()+" nonInclusiveEnd=" + nonInclusiveEnd + " inclusiveStart=" + inclusiveStart);
			}
			while(true) {
				// this method can only be usefully called when the handler is paused
				if (!(pauseCount>0)) {
					throw new IllegalStateException("getUnprocessedEventsUpTo may only be called when manager is paused, "+
						"and it may not be unpaused while this method is running");
				}

				// do nothing if we had a context mismatch
				if (this.context==null || !this.context.equals(context)) {
					if (logger.isDebugEnabled()) {
						logger.debug(getName()+" getUnprocessEventsUpTo returning null, due to context mismatch");
					}
					return null;
				}

				// return an empty list immediately if there's no possibility of seeing any match
				if (inclusiveStart==nonInclusiveEnd) {
					if (logger.isDebugEnabled()) {
						logger.debug(getName()+" no events to return");
					}
					return Collections.emptyList();
				}
				if (inclusiveStart>nonInclusiveEnd) {
					logger.warn(getName()+" requesting events up to sequence prior to current; caller may have problems inclusiveStart=" +
						inclusiveStart + " nonInclusiveEnd=" + nonInclusiveEnd);
					return Collections.emptyList();
				}


				// if we currently have enough events in the ready store, convert applicable ready events into list and return
				if (!readyEvents.isEmpty() && nonInclusiveEnd<=readyEvents.lastKey().getNext()) {
					List<E> rc = CollectionsFactory.newArrayList();
					EventSequence previous = appliedSequence;
					for(Map.Entry<EventSequence,E> entry : readyEvents.entrySet()) {
						EventSequence next = entry.getKey();
						// Each ready event must directly follow the one before it, starting from
						// appliedSequence. A gap means the bookkeeping is corrupt, so this throws
						// instead of returning a partial list.
						if (!EventSequence.areSequential(previous,next)) {
							throw new IllegalStateException(getName()+" ready events are out of sequence next=" + next + " previous=" + previous);
						}
						// Stops at the end bound, so the returned list can be shorter than
						// readyEvents. Events are only peeked, not removed.
						if (next.getCurrent()>=nonInclusiveEnd) {
							break;
						}
						rc.add(entry.getValue());
						previous = next;
					}
					if (logger.isDebugEnabled()) {
						logger.debug(getName()+" returning " + rc.size() + " ready event(s)");
					}
					return rc;
				}


				// currently not able to return a list, so we'll wait for events to arrive if we can
				long delay = startTime + timeout - System.currentTimeMillis();
				if (delay<=0) {
					if (logger.isDebugEnabled()) {
						logger.debug(getName()+" wait timed out; returning null");
					}
					return null;
				}
				try {
					if (logger.isDebugEnabled()) {
						logger.debug(getName()+" waiting for " + delay + "ms");
					}
					// wait releases dataLock. notifyAll in resetInternal and checkEventDelivery
					// wakes this thread, and the loop then re-checks the pause, the context and
					// the ready events, because a reset may have changed them.
					dataLock.wait(delay);
				} catch(InterruptedException e) {
					if (logger.isDebugEnabled()) {
						logger.debug(getName()+" wait interrupted; returning null");
					}
					return null;
				}
			}
		}
	}

	public void markUnprocessedEventApplied(E event) {
		if (logger.isDebugEnabled()) {
			logger.debug(getName()+" markUnprocessEventApplied " + context + " " + event.getSequence());
		}
		synchronized(dataLock) {
			// this method can only be usefully called when the handler is paused
			if (!(pauseCount>0)) {
				throw new IllegalStateException("markUnprocessedEventApplied may only be called when manager is paused, "+
					"and it may not be unpaused while this method is running");
			}
			// Compares by identity, so the caller must pass the very instance returned by
			// peekUnprocessedEventsUpTo, and must mark events in order starting with the first
			// one.
			if (readyEvents.isEmpty() || readyEvents.get(readyEvents.firstKey())!=event) {
				throw new IllegalStateException("markUnprocessedEventApplied called for event " + event.getSequence() + " when next ready event was " +
					(readyEvents.isEmpty() ? null : readyEvents.get(readyEvents.firstKey()).getSequence()));
			}
			if (!EventSequence.areSequential(appliedSequence,event.getSequence())) {
				throw new IllegalStateException("markUnprocessedEventApplied called for event " + event.getSequence() + " which does not follow applied sequence " +
					appliedSequence);
			}
			// Removing the event and advancing appliedSequence together keeps the rule that
			// readyEvents starts right after appliedSequence.
			readyEvents.remove(event.getSequence());
			appliedSequence = event.getSequence();
			if (logger.isDebugEnabled()) {
				logger.debug(getName()+" markUnprocessEventApplied " + context + " removed ready event " + readyEvents.size() + " remaining");
			}
		}
	}

	public State getState() {
		synchronized(dataLock) {
			return state;
		}
	}

	private void resetInternal(C context,EventSequence sequence,boolean hardReset) {
		if (logger.isDebugEnabled()) {
			logger.debug(getName()+" reset " + context + " " + sequence + " " + hardReset);
		}
		synchronized(dataLock) {
			this.context = context;
			this.appliedSequence = sequence;
			this.requiresFallbackSequenceNumber = null;

			receivedEvents.clear();
			readyEvents.clear();
			pendingEventInfo.clear();

			needFullReset = false;

			eventsFromWrongContext.clear();

			// A hard reset clears the fallout escalation. A soft reset, used after a fallback
			// reset from checkEventDelivery, keeps falloutState so repeated fallouts still
			// escalate, and enters the fallback state.
			if (hardReset) {
				falloutState = FalloutState.none;
				falloutBaseTime = 0;
				needLinkReset = false;
				setState(State.unknown);
			} else {
				setState(State.fallback);
			}

			// wake up any clients waiting for events to become available
			dataLock.notifyAll();
		}
	}

	private void setState(final State newState) {
		// Notifies only on a real change, so repeated ok or slow settings during delivery do not
		// flood the host.
		if (newState != state) {
			state = newState;
			scheduleStateUpdated();
		}
	}

	private void scheduleStateUpdated() {
		executorService.execute(new Runnable() {
			public void run() {
				synchronized(asyncLock) {
					synchronized(dataLock) {
						// Notices raised while paused are dropped here. resumeAsyncNotification
						// schedules a new one when the count returns to zero.
						if (pauseCount>0) {
							return;
						}
					}
					if (logger.isDebugEnabled()) {
						logger.debug(getName()+" informing host stateUpdated " + state);
					}
					host.stateUpdated();
				}
			}
		});
	}

	private void scheduleStateCheck(long scheduleDelay) {
		executorService.schedule(new Runnable() {
			public void run() {
				synchronized(asyncLock) {
					// Resets are handled before delivery, so delivery works on the state a reset
					// has just produced. asyncLock makes the checks run one at a time.
					checkLinkReset();
					checkFullReset();
					checkEventDelivery();
				}
			}
		},scheduleDelay,TimeUnit.MILLISECONDS);
	}

	private void checkLinkReset() {
		boolean needLinkReset = false;
		synchronized(dataLock) {
			if (this.needLinkReset) {
				// skip paused
				if (pauseCount>0) {
					if (logger.isDebugEnabled()) {
						logger.debug(getName()+" skipping link reset because paused");
					}
				} else{
					// The flag is cleared only when the reset is actually performed. While paused
					// it stays set, and the check on resume picks it up.
					this.needLinkReset = false;
					needLinkReset = true;
				}
			}
		}

		// perform a reset if necessary
		if (needLinkReset) {
			if (logger.isDebugEnabled()) {
				logger.debug(getName()+" request link reset");
			}
			try {
				host.requestEventSourceReset();
				synchronized(dataLock) {
					// Escalation moves on only if escalation itself requested this link reset. The
					// full reset timer then starts from now.
					if (falloutState==FalloutState.resetLinkRequested) {
						falloutBaseTime = System.currentTimeMillis();
						falloutState = FalloutState.awaitingFullResetTimeout;
					}
				}
			} catch(Exception e) {
				logger.error(getName()+" exception during link reset, we'll request a full reset");
				// escalate to a full reset
				scheduleFullReset();
			}
		}
	}

	private void checkFullReset() {
		boolean needFullReset = false;
		C context;
		synchronized(dataLock) {
			context = this.context;
			if (this.needFullReset) {
				// skip paused
				if (pauseCount>0) {
					if (logger.isDebugEnabled()) {
						logger.debug(getName()+" skipping full reset because paused");
					}
				} else{
					this.needFullReset = false;
					needFullReset = true;
				}
			}
		}

		// perform a reset if necessary
		if (needFullReset) {
			if (logger.isDebugEnabled()) {
				logger.debug(getName()+" request full reset");
			}
			try {
				// The host is called outside dataLock. A null sequence means no reset was
				// possible, so the manager becomes broken until a later full reset.
				EventSequence sequence = host.requestReset(context);
				if (sequence!=null) {
					if (logger.isDebugEnabled()) {
						logger.debug(getName()+" full reset returned sequence " + sequence);
					}
					resetInternal(context,sequence,true);
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug(getName()+" full reset return null, entering broken state");
					}
					setState(State.broken);
				}
			} catch(Exception e) {
				logger.error("Exception during full reset, entering broken state",e);
				setState(State.broken);
			}
		}
	}

	private void checkEventDelivery() {
		List<E> eventsToDeliver = null;
		List<E> eventsFromWrongContextToDeliver = null;
		Long attemptFallbackFor = null;

		synchronized(dataLock) {
			// note when we are broken; only a full reset gets us out of that state
			if (state==State.broken) {
				if (logger.isDebugEnabled()) {
					logger.debug(getName()+" skipping event delivery check because broken");
				}
			}
			
			// get the last sequence we're expecting in the received events list
			EventSequence tipSequence = appliedSequence;
			if (!readyEvents.isEmpty()) {
				tipSequence = readyEvents.lastKey();
			}

			// remove out-dated events (or already applied events, which may not be out-dated)
			while(!receivedEvents.isEmpty() && receivedEvents.firstKey().compareTo(tipSequence)<=0) {
				EventSequence sequence = receivedEvents.firstKey();
				if (logger.isDebugEnabled()) {
					logger.debug(getName()+" stateCheck skipping out-dated event " + sequence);
				}
				receivedEvents.remove(sequence);
			}
			while(!pendingEventInfo.isEmpty() && pendingEventInfo.firstKey().compareTo(tipSequence)<=0) {
				EventSequence sequence = pendingEventInfo.firstKey();
				if (logger.isDebugEnabled()) {
					logger.debug(getName()+" stateCheck removing out-dated pending event info " + sequence);
				}
				pendingEventInfo.remove(sequence);
			}


			if (!receivedEvents.isEmpty() && EventSequence.areSequential(tipSequence,receivedEvents.firstKey())) {
				// received the next expected event, update ready events and state to indicate that things are swimming along (if they were not already)
				while(!receivedEvents.isEmpty() && EventSequence.areSequential(tipSequence,receivedEvents.firstKey())) {
					EventSequence sequence = receivedEvents.firstKey();
					readyEvents.put(sequence,receivedEvents.remove(sequence));
					PendingEventInfo info = pendingEventInfo.remove(sequence);

					long delay = System.currentTimeMillis() - info.getDiscoveryTime();
					tipSequence = sequence;
					if (logger.isDebugEnabled()) {
						logger.debug(getName()+" received sequence " + sequence + " delay = " + delay);
					}

					if (delay<slowTimeout) {
						setState(State.ok);
					} else {
						setState(State.slow);
					}
				}

				dataLock.notifyAll();
			} else if (requiresFallbackSequenceNumber!=null) {
				if (logger.isDebugEnabled()) {
					logger.debug(getName()+" skipping future events check, since we are waiting to make fallback request for " + requiresFallbackSequenceNumber);
				}
			} else if (pendingEventInfo.isEmpty()) {
				if (logger.isDebugEnabled()) {
					logger.debug(getName()+" No future events known, so nothing to do");
				}
			} else {
				// get the first discovered pending info
				EventSequence infoSequence = pendingEventInfo.firstKey();
				PendingEventInfo info = pendingEventInfo.get(infoSequence);

				long delay = System.currentTimeMillis() - info.getDiscoveryTime();
				long nextSequenceNumber = tipSequence.getNext();
				if (logger.isDebugEnabled()) {
					logger.debug(getName()+" first future sequence " + infoSequence + " delay=" + delay + " next seq=" + nextSequenceNumber);
				}

				if (delay<slowTimeout) {
					// Each pending entry schedules at most one recheck per phase, because the flag
					// is set on its first read. For example, a delay of 3000 schedules a recheck
					// in 7500-3000+1000 = 5500ms.
					if (!info.stateCheckedSubSlow()) {
						if (logger.isDebugEnabled()) {
							logger.debug(getName()+" future event is not slow yet, scheduling recheck for slow");
						}
						scheduleStateCheck(slowTimeout-delay+scheduledTimeoutPadding);
					} else {
						if (logger.isDebugEnabled()) {
							logger.debug(getName()+" future event is not slow yet, no need to schedule recheck");
						}
					}
				} else if (delay<fallbackTimeout) {
					// A slow delay never downgrades a fallback state.
					if (state != State.fallback && state != State.slow) {
						setState(State.slow);
					}
					if (!info.stateCheckedSlow()) {
						if (logger.isDebugEnabled()) {
							logger.debug(getName()+" future event is slow, scheduling recheck for fallback");
						}
						// For example, a delay of 9000 schedules the fallback recheck in
						// 12500-9000+1000 = 4500ms.
						scheduleStateCheck(fallbackTimeout-delay+scheduledTimeoutPadding);
					} else {
						if (logger.isDebugEnabled()) {
							logger.debug(getName()+" future event is slow, no need to schedule rerecheck");
						}
					}
				} else {
					if (logger.isDebugEnabled()) {
						logger.debug(getName()+" newly detected fallback state");
					}
					// The fallback always asks for the sequence right after the tip, even if the
					// oldest pending entry is further ahead. That entry is dropped only when it is
					// exactly the sequence requested.
					requiresFallbackSequenceNumber = nextSequenceNumber;
					if (infoSequence.getCurrent()==nextSequenceNumber) {
						pendingEventInfo.remove(infoSequence);
					}
					setState(State.fallback);
				}
			}

			if (logger.isDebugEnabled()) {
				logger.debug(getName()+" eventDeliverCheckSummary received = " + receivedEvents.size() + " ready = " + readyEvents.size() + " applied = " + appliedSequence +
					" tip = " + tipSequence + " firstReceived = " + (receivedEvents.isEmpty() ? null : receivedEvents.firstKey()));
			}


			// skip delivery while we're paused, otherwise take ready events and cleanup states
			if (pauseCount>0) {
				if (!readyEvents.isEmpty() || !eventsFromWrongContext.isEmpty()) {
					if (logger.isDebugEnabled()) {
						logger.debug(getName()+" skipping event delivery because paused");
					}
				}
				if (requiresFallbackSequenceNumber!=null) {
					if (logger.isDebugEnabled()) {
						logger.debug(getName()+" skipping fallback because paused");
					}
				}
			} else {
				// clear out pending and ready events, since we're delivering those events
				if (!readyEvents.isEmpty()) {
					// The ready events are copied out and cleared under the lock but applied after
					// it is released, so host callbacks never run while holding dataLock.
					eventsToDeliver = CollectionsFactory.newArrayList(readyEvents.values());
					for(EventSequence sequence : readyEvents.keySet()) {
						pendingEventInfo.remove(sequence);
					}
					readyEvents.clear();
					requiresFallbackSequenceNumber = null;
					// A successful delivery ends any consecutive fallout, so escalation starts
					// over with the next fallback.
					falloutState = FalloutState.none;
				}

				// handle deliver attempt from wrong context
				if (!eventsFromWrongContext.isEmpty()) {
					eventsFromWrongContextToDeliver = eventsFromWrongContext;
					eventsFromWrongContext = CollectionsFactory.newArrayList();
				}

				// determine if we have a fallback attempt
				if (requiresFallbackSequenceNumber!=null) {
					long time = System.currentTimeMillis();
					long delay = time-falloutBaseTime;

					// With the defaults, escalation runs like this. The first fallback starts the
					// clock. A fallback more than 10000ms later requests a link reset. After that
					// reset succeeds, a fallback more than 5000ms later requests a full reset.
					switch(falloutState) {
						case none:
							if (logger.isDebugEnabled()) {
								logger.debug(getName()+" first consecutive fallback");
							}
							falloutBaseTime = time;
							falloutState = FalloutState.awaitingResetLinkTimeout;
							break;

						case awaitingResetLinkTimeout:
							if (logger.isDebugEnabled()) {
								logger.debug(getName()+" new fallback, but awaiting link reset timeout");
							}
							if (delay>timeInFallbackBeforeLinkReset) {
								if (logger.isDebugEnabled()) {
									logger.debug(getName()+" teimout exceeded, scheduling link reset");
								}
								falloutState = FalloutState.resetLinkRequested;
								scheduleLinkReset();
							}
							break;

						case resetLinkRequested:
							if (logger.isDebugEnabled()) {
								logger.debug(getName()+" new fallback, but link reset already requested");
							}
							break;

						case awaitingFullResetTimeout:
							if (logger.isDebugEnabled()) {
								logger.debug(getName()+" new fallback, but awaiting full reset timeout");
							}
							if (delay>timeInFallbackAfterLinkResetBeforeFullReset) {
								if (logger.isDebugEnabled()) {
									logger.debug(getName()+" teimout exceeded, scheduling full reset");
								}
								falloutState = FalloutState.fullResetRequested;
								// When a full reset is requested, no individual missed event is
								// fetched.
								requiresFallbackSequenceNumber = null;
								scheduleFullReset();
							}
							break;
					}


					if (requiresFallbackSequenceNumber!=null) {
						if (logger.isDebugEnabled()) {
							logger.debug(getName()+" attempting fallback for " + requiresFallbackSequenceNumber);
						}
						attemptFallbackFor = requiresFallbackSequenceNumber;
						// Cleared once it has been taken, so each missed sequence is requested a
						// single time per detection.
						requiresFallbackSequenceNumber = null;
					}
				}
			}
		}

		// if we have events to deliver, deliver them in order, stopping at the first failure
		boolean failed = false;
		// Events are applied in sequence order and stop at the first failure. applyEventInternal
		// has already scheduled a full reset for that failure.
		if (eventsToDeliver!=null) {
			for(E event : eventsToDeliver) {
				if (!applyEventInternal(event)) {
					failed = true;
					break;
				}
			}
		}

		// if we have delivery attempts from the wrong context, send them to the host
		if (eventsFromWrongContextToDeliver!=null) {
			for(E event : eventsFromWrongContextToDeliver) {
				if (logger.isDebugEnabled()) {
					logger.debug(getName()+" applying event from wrong context" + event);
				}
				try {
					host.eventFromWrongContext(event);
				} catch(Exception e) {
					logger.error(getName()+" exception during apply event from wrong context ",e);
				}
			}
		}

		// if we need to fall-back
		if (!failed && attemptFallbackFor!=null) {
			C context;
			synchronized(dataLock) {
				context = this.context;
			}
			E event;
			try {
				if (logger.isDebugEnabled()) {
					logger.debug("Requesting event context=" + context + " sequence=" + attemptFallbackFor);
				}
				event = host.getMissedEvent(context,attemptFallbackFor);
			} catch(Exception e) {
				logger.error(getName()+" exception during getMissedEvent",e);
				// If the missed event cannot be fetched, both a link reset and a full reset are
				// requested. The checks run link reset first.
				scheduleLinkReset();
				scheduleFullReset();
				return;
			}
			if (event!=null) {
				applyEventInternal(event);
			} else {
				try {
					if (logger.isDebugEnabled()) {
						logger.debug(getName()+" getMissedEvent failed, requesting full reset");
					}
					EventSequence sequence = host.requestReset(context);
					if (sequence!=null) {
						// A soft reset keeps the fallout escalation running. If the host returns
						// null, state is left as it was.
						resetInternal(context,sequence,false);
					}
				} catch(Exception e) {
					logger.error(getName()+" error during requestReset; entering broken state",e);
					scheduleLinkReset();
					setState(State.broken);
					return;
				}
			}
		}
	}

	private boolean applyEventInternal(E event) {
		try {
			if (logger.isDebugEnabled()) {
				logger.debug(getName()+" applying event " + event);
			}
			host.applyDeltaEvent(event);

			synchronized(dataLock) {
				// appliedSequence moves only after the host has accepted the event, so a failed
				// apply leaves it pointing at the last good event.
				appliedSequence = event.getSequence();
				if (logger.isDebugEnabled()) {
					logger.debug(getName()+" appliedSequence now " + appliedSequence);
				}
			}
		} catch(Exception e) {
			logger.error(getName()+" exception during apply event",e);

			// escalate apply error to a full hand shake
			scheduleFullReset();
			return false;
		}
		return true;
	}


	/**
	 * Timing data for a sequence known to exist but not yet received in order. The two flags make
	 * sure each waiting phase schedules only one recheck.
	 */
	private static class PendingEventInfo {
		private final long discoveryTime;
		private boolean stateCheckedSlow;
		private boolean stateCheckedSubSlow;

		public PendingEventInfo(long discoveryTime) {
			this.discoveryTime = discoveryTime;
		}

		public long getDiscoveryTime() {
			return discoveryTime;
		}

		/**
		 * Returns the previous value and sets the flag, so only the first call returns false.
		 */
		public boolean stateCheckedSlow() {
			boolean rc = stateCheckedSlow;
			stateCheckedSlow = true;
			return rc;
		}

		public boolean stateCheckedSubSlow() {
			boolean rc = stateCheckedSubSlow;
			stateCheckedSubSlow = true;
			return rc;
		}
	}

	/**
	 * The flag is set under dataLock and acted on by the next state check. Requests made before
	 * that check runs merge into one reset.
	 */
	private void scheduleLinkReset() {
		synchronized(dataLock) {
			needLinkReset = true;
		}
		scheduleStateCheck(0);
	}

	private void scheduleFullReset() {
		synchronized(dataLock) {
			needFullReset = true;
		}
		scheduleStateCheck(0);
	}
}
