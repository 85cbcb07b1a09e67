/*
 * Routes a message that a UCA produced to the BPD process instances that await it, and keeps the
 * database rows that record those waits and messages. messageReceived reads the UCA's start,
 * durable and non-durable events from the routing cache and turns its output values into
 * correlation strings. It notifies matching waiting instances, starts new instances, then records
 * durable messages and schedules a follow-up check for waits registered later. Each correlation
 * string is stored and looked up by its hashCode plus a type that picks the string or binary
 * column, and read-back rows are compared in full. Each database method gets its own JNDI
 * connection, then commits and closes it in a finally block.
 */
package com.alvilin.bpd.runtime.engine.message;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.bpd.runtime.BPDInstanceId;
import com.alvilin.bpd.runtime.engine.notification.BPDFlowObjectNotification;
import com.alvilin.bpd.runtime.engine.notification.BPDNotification;
import com.alvilin.bpd.runtime.engine.quartz.BPDSchedulerHelper;
import com.alvilin.bpd.runtime.engine.quartz.NotificationBpdTask;
import com.alvilin.client.persistence.TWProcessParameter;
import com.alvilin.client.persistence.common.DAOHelper;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.VariableObjectSerializer;
import com.alvilin.core.XMLUtilities;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.util.MessageCache;
import com.alvilin.instrumentation.ProcessServerInstrumentations;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.core.UniqueIdGenerator;
import com.alvilin.server.ejb.bpd.BPDEngineServicesCore;
import com.alvilin.server.scheduler.BlackoutBehavior;
import com.alvilin.server.scheduler.ScheduledTask;
import com.alvilin.utility.db.DatabaseType;
import com.alvilin.utility.db.QueryUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Holds no instance state: every member is static, and the only shared object is the routing cache
 * read at class load.
 */
public class BPDMessageEventHelper {
	/**
	 * Correlation strings longer than this are stored in the binary column instead of the string
	 * column. For example, a 254-character string gets type 1 and a 255-character string gets type
	 * 2.
	 */
	private static final int MAX_CORRELATION_STRING_LENGTH = 254;
	
	/**
	 * Type codes written next to each correlation hash key. They tell readers which column holds
	 * the full string: the string column for type 1, the binary column for type 2.
	 */
	private static final BigDecimal CORRELATION_TYPE_STRING = BigDecimal.valueOf(1L);
	private static final BigDecimal CORRELATION_TYPE_BLOB = BigDecimal.valueOf(2L);

	/**
	 * The encoded correlation value is a cv element whose cpi attribute holds the parameter id.
	 * The same value on two different parameters therefore yields two different strings that never
	 * match each other.
	 */
	private static final String CORRELATION_VALUE_ELEMENT = "cv";
	private static final String CORRELATION_PARAMETER_ID_ATTRIBUTE = "cpi";

	private static final Logger logger = Logger.getLogger(BPDMessageEventHelper.class);

	/**
	 * Looked up once when the class loads, then shared by every call to messageReceived.
	 */
	private static final MessageRoutingCache routingCache =
		Registry.getInstance().getObject(PsRegistryConstants.MESSAGE_ROUTING_CACHE);

	/**
	 * Processes one UCA message in a fixed order: notify instances already waiting, start
	 * instances from start events, then record the message for durable events. The wait ids
	 * notified in the first step are passed to the scheduled check so those waits are not notified
	 * a second time.
	 */
	public static void messageReceived(ID<POType.UCA> ucaId, VersioningContext processContext,
		List<TWProcessParameter> processParameters, Map<String,Object> ucaOutputValues)
		throws AlraNoException
	{
		// The instrumentation period is closed in the finally block, so it is ended even when a
		// step throws.
		int period = ProcessServerInstrumentations.msgProcessingMsgReceived.begin();
		try {
			// Because this is false, both canDoInline values below are false. Every waiting
			// instance is therefore notified through the scheduler, and every start passes
			// allowToRun false.
			final boolean cleanTransaction = false;

			List<UCAStartEventInfo> startEvents = routingCache.getStartMessageEventsForUCA(ucaId);
			List<UCAEventInfo> nonDurableIntermediateEvents = routingCache.getNonDurableIntermediateEventsForUCA(ucaId);
			List<UCAEventInfo> durableIntermediateEvents = routingCache.getDurableIntermediateEventsForUCA(ucaId);

			// One id serves the whole message: the notifications, the durable message rows and the
			// keyword on the scheduled check all carry it.
			long msgId = UniqueIdGenerator.newUniqueId();

			// the xml output here will be used for two purposes: 1) to deliver the notifications
			// to the currently waiting instances and 2) recorded in the database for future
			// instances that might wake up

			Element xmlOutput = null;
			// XML is built only when some event listens for this UCA. When all three lists are
			// empty it stays null, and no later step reads it.
			if (nonDurableIntermediateEvents.size() > 0 || durableIntermediateEvents.size() > 0
				|| startEvents.size() > 0)
			{
				// The same XML element is reused for waiting instances, new instances and the
				// durable record, so all of them see identical output values.
				xmlOutput = OutputSerializer.valuesToXML(processContext, processParameters,
					ucaOutputValues);
			}

			// if we are considering inlining at all, only the single instance that passes the
			// waits test and does not have to have its durables recorded should behave that way

			boolean canDoInline = cleanTransaction && startEvents.size() == 0
				&& durableIntermediateEvents.size() == 0;

			// Collects the ids of waits notified right now. It stays empty when no intermediate
			// event matches.
			Set<Long> waitIds = Collections.emptySet();

			// wake up instances currently waiting on any intermediate event (durable or not)
			//
			List<UCAEventInfo> intermediateEvents = CollectionsFactory.newArrayList(nonDurableIntermediateEvents);
			// Durable and non-durable events are looked up together, so one query pass finds both
			// kinds of waits.
			intermediateEvents.addAll(durableIntermediateEvents);
			if (intermediateEvents.size() > 0)
			{
				// Events that share a correlation parameter produce a single string, and a string
				// is omitted when its value cannot be encoded.
				Set<String> correlationStrings = getReleventCorrelationStrings(processContext, ucaId,
					intermediateEvents, processParameters, ucaOutputValues);
				// If no correlation value could be encoded, the database is not queried and
				// waitIds stays empty.
				if (correlationStrings.size() > 0) {
					// The returned wait ids are all the waits just notified, across all matched
					// instances.
					waitIds = wakeUpInstancesForNewMessage(ucaId, msgId, correlationStrings, xmlOutput,
						canDoInline);
				}
			}

			// don't inline the instances if there are any durable events that come from the message
			// ok (ie. we have to record the message)
			//
			canDoInline = cleanTransaction && durableIntermediateEvents.size() == 0;

			// start up instances of any processes that are waiting on this message for their start

			startBPDInstances(msgId, startEvents, xmlOutput, canDoInline);

			// If there are any durable intermediate events, record this message for possible
			// wait instances in the future and schedule a check for waiters that arrive late.
			//
			if (durableIntermediateEvents.size() != 0) {

				// Recomputed from the durable events alone, so correlation values that only
				// non-durable events use are not recorded.
				Set<String> correlationStrings = getReleventCorrelationStrings(processContext,
					ucaId, durableIntermediateEvents, processParameters, ucaOutputValues);

				// Nothing is recorded or scheduled when none of the durable events' correlation
				// values could be encoded.
				if (correlationStrings.size() > 0)
				{
					// Writes one row per correlation string, so waits registered later can find
					// this message through getMessagesForEvent.
					recordDurableMessage(msgId, ucaId, correlationStrings, xmlOutput);
					// The scheduled task repeats the durable-only lookup now, skipping waitIds, to
					// reach waits that were created after the first lookup ran.
					scheduleNotificationCheck(msgId, ucaId, correlationStrings, xmlOutput, waitIds);
				}
			}
		}
		finally {
			ProcessServerInstrumentations.msgProcessingMsgReceived.end(period);
		}
	}

	/**
	 * Finds the parameter whose id matches by a linear scan, then reads the UCA output value
	 * stored under that parameter's name. Returns null when no parameter matches, when the output
	 * is missing or null, or when serialization fails.
	 */
	private static String encodeCorrelationValue(VersioningContext context,
		List<TWProcessParameter> processParameters, Map<String,Object> ucaOutputValues,
		ID<POType.ProcessParameter> correlationParameterId)
	{
		TWProcessParameter correlationParameter = null;
		for (int i = 0; i < processParameters.size(); i++)
		{
			TWProcessParameter processParameter = processParameters.get(i);
			if (processParameter.getId().equals(correlationParameterId))
			{
				correlationParameter = processParameter;
				break;
			}
		}

		if (correlationParameter != null)
		{
			Object correlationValue = ucaOutputValues.get(correlationParameter.getName());
			if (correlationValue != null) {
				return encodeCorrelationValue(context, correlationParameterId, correlationValue);
			}
		}

		return null;
	}


	/**
	 * Serializes the value into a cv element tagged with the parameter id and returns the XML
	 * text. Matching later relies on exact string equality with this text. On AlraNoException it
	 * logs the error and returns null, and callers then skip that value.
	 */
	public static String encodeCorrelationValue(VersioningContext context,
		ID<POType.ProcessParameter> correlationParameterId, Object correlationValue)
	{
		Element e = new Element(CORRELATION_VALUE_ELEMENT);
		e.setAttribute(CORRELATION_PARAMETER_ID_ATTRIBUTE,
			ID.toExternalString(correlationParameterId));

		try {
			VariableObjectSerializer.serialize(correlationValue, null, false, e, context);
			// the result may be stored in the database, so its format must stay stable
			return XMLUtilities.getXMLAsString(e, false, false, true);
		}
		catch (AlraNoException ex) {
			logger.error(
				MessageCache.getInstance().getMessage(
					"bpd.runtime.messageevent.cant_serialize_correlation_value"), ex);
		}

		return null;
	}

	/**
	 * Builds the keyword attached to the scheduled check. For example, message id 42 gives
	 * "msg.id.42".
	 */
	public static String getMsgIdKeyword(long msgId)
	{
		return "msg.id." + msgId;
	}

	/**
	 * Schedules a single DurableMessageCheckTask run: the time is now and the repeat string is
	 * null. Its arguments carry everything it needs: the message id, UCA, correlation strings, XML
	 * and the wait ids to skip.
	 */
	private static void scheduleNotificationCheck(long msgId, ID<POType.UCA> ucaId,
		Set<String> correlationStrings, Element xmlOutput, Set<Long> skipWaitIds)
		throws AlraNoException
	{
		ScheduledTask task = new ScheduledTask();
		task.setScheduledTime(new Date());
		task.setRepeatString(null);
		task.setExecClassName(DurableMessageCheckTask.class.getName());
		// The task receives its arguments as a string, so the correlation strings, XML and skip
		// set are serialized into the task itself.
		String argsString =
			new DurableMessageCheckTask.Arguments(msgId, ucaId, correlationStrings, xmlOutput,
				skipWaitIds).toString();
		task.setArguments(argsString);
		task.setDescription("Check For Durable Message Waiters for message " + msgId);
		task.setQueueId(-101);
		task.setBlackoutCalendarId(1);
		task.setBlackoutBehavior(BlackoutBehavior.EXECUTE_ONE_AFTER_BLACKOUT);
		task.setInClosingTransaction(false);
		List<String> keywords = CollectionsFactory.newLinkedList();
		// The keyword tags the task with this message's id.
		keywords.add(getMsgIdKeyword(msgId));
		task.setKeywords(keywords);
		BPDSchedulerHelper.scheduleTask(task, true);
	}

	/**
	 * Starts one instance per start event. Each gets a delivery notification with wait id 0,
	 * because a new instance has no wait row yet.
	 */
	private static void startBPDInstances(long msgId, List<UCAStartEventInfo> events,
		Element xmlOutput, boolean runSingleInstanceInline)
	{
		// start up instances of any processes that are waiting on this message for their start
		for (Iterator<UCAStartEventInfo> it = events.iterator(); it.hasNext(); )
		{
			UCAStartEventInfo event = it.next();
			// Only the last event may run inline. With three events and the flag true, only the
			// third gets allowToRun true; the first two are started without inline running.
			boolean allowToRun = !it.hasNext() && runSingleInstanceInline;
			try {
				// The XML is converted to a string again on every loop pass, and each notification
				// gets its own copy.
				String xmlOutputString = XMLUtilities.getXMLAsString(xmlOutput, false, false, true);
				BPDFlowObjectNotification notification = new BPDMessageDeliveryNotification(msgId, 0L,
					xmlOutputString);
				BPDEngineServicesCore.getInstance().startBPDWithMessageEvent(
					VersioningContext.toSnapshot(event.getRootVersioningContext()),
					event.getBpdRef(), new BPDObjectIdImpl(event.getFlowObjectId()),
					notification, allowToRun);
			}
			catch (AlraNoException e) {
				// keep trying to start all the others
			}
		}
	}

	/**
	 * Notifies instances that hold durable waits matching the message, except waits in
	 * skipWaitIds. It dispatches each instance the same way wakeUpInstancesForNewMessage does, but
	 * returns nothing.
	 */
	public static void durableInstanceCheck(long msgId, ID<POType.UCA> ucaId,
		Set<String> correlationStrings, Element xmlOutput, Set<Long> skipWaitIds,
		boolean runSingleInstanceInline) throws AlraNoException
	{
		// Counts every check. The count on the next branch is recorded only when some durable
		// waiter was found.
		ProcessServerInstrumentations.msgSlipperyMessageCheck.record();
		Map<BigDecimal,InstanceWaitInfo> instanceIds = findInstancesForNewMessage(ucaId,
			correlationStrings, skipWaitIds, true);
		if (instanceIds.size() != 0)
		{
			ProcessServerInstrumentations.msgSlipperyDurableMessages.record();

			String xmlString = XMLUtilities.getXMLAsString(xmlOutput, false, false, true);
			for (Iterator<BigDecimal> it = instanceIds.keySet().iterator(); it.hasNext(); )
			{
				BigDecimal id = it.next();
				InstanceWaitInfo info = instanceIds.get(id);
				BPDNotification n = new BPDMessageRecievedNotification(msgId, info.getWaitIds(),
					xmlString);
				// Only the instance reached last may run at once through NotificationBpdTask;
				// every earlier one goes to the scheduler.
				boolean allowToRun = !it.hasNext() && runSingleInstanceInline;
				if (allowToRun) {
					new NotificationBpdTask().execute(id, n);
				}
				else {
					BPDSchedulerHelper.scheduleNotification(new BPDInstanceId(id), n);
				}
			}
		}
	}

	/**
	 * Matches both durable and non-durable waits, with nothing skipped. Each matched instance gets
	 * one notification that lists all of its matched wait ids.
	 */
	private static Set<Long> wakeUpInstancesForNewMessage(ID<POType.UCA> ucaId, long msgId,
		Set<String> correlationStrings, Element xmlOutput, boolean runSingleInstanceInline)
		throws AlraNoException
	{
		Map<BigDecimal,InstanceWaitInfo> instanceIds = findInstancesForNewMessage(ucaId,
			correlationStrings, Collections.<Long>emptySet(), false);
		if (instanceIds.size() != 0)
		{
			Set<Long> waitIds = CollectionsFactory.newHashSet();

			String xmlString = XMLUtilities.getXMLAsString(xmlOutput, false, false, true);
			for (Iterator<Map.Entry<BigDecimal,InstanceWaitInfo>> it =
				instanceIds.entrySet().iterator(); it.hasNext(); )
			{
				Map.Entry<BigDecimal,InstanceWaitInfo> entry = it.next();
				BigDecimal id = entry.getKey();
				InstanceWaitInfo info = entry.getValue();

				// Gathered across all instances, so the caller can skip every wait notified here.
				waitIds.addAll(info.getWaitIds());

				BPDNotification n = new BPDMessageRecievedNotification(msgId, info.getWaitIds(),
					xmlString);
				boolean allowToRun = !it.hasNext() && runSingleInstanceInline;
				if (allowToRun) {
					new NotificationBpdTask().execute(id, n);
				}
				else {
					BPDSchedulerHelper.scheduleNotification(new BPDInstanceId(id), n);
				}
			}

			return waitIds;
		}

		// Returns an empty set when no wait row matches any correlation string.
		return Collections.emptySet();
	}

	/**
	 * Per-instance accumulator filled by findInstancesForNewMessage. An instance waiting under
	 * several correlation strings collects all of its wait ids in a single entry.
	 */
	private static class InstanceWaitInfo {
		private Set<String> correlationStrings = CollectionsFactory.newHashSet();
		private Set<Long> waitIds = CollectionsFactory.newHashSet();

		public Set<String> getCorrelationStrings() {
			return correlationStrings;
		}

		public Set<Long> getWaitIds() {
			return waitIds;
		}
	}

	/**
	 * Encodes each distinct correlation parameter only once, even when several events share it.
	 * The returned set also merges identical strings.
	 */
	private static Set<String> getReleventCorrelationStrings(VersioningContext processContext,
		ID<POType.UCA> ucaId,
		List<UCAEventInfo> bpdEvents, List<TWProcessParameter> processParameters,
		Map<String,Object> ucaOutputValues)
	{
		// Now go through our correlated events as store a list of all the unique correlation
		// values we care about.
		//
		Set<String> correlationStrings = CollectionsFactory.newHashSet();
		Set<ID<POType.ProcessParameter>> checkedParameterIds = CollectionsFactory.newHashSet();
		for (UCAEventInfo event : bpdEvents)
		{
			// Without this check, events that share a parameter would encode it again and log the
			// warning again.
			if (!checkedParameterIds.contains(event.getCorrelationParameterId()))
			{
				String correlationString = encodeCorrelationValue(processContext, processParameters,
					ucaOutputValues, event.getCorrelationParameterId());
				if (correlationString == null)
				{
					// A parameter whose value cannot be encoded means the event cannot receive
					// this message, so it is logged and left out.
					logger.warn(
						MessageCache.getInstance().getMessage(
							"bpd.runtime.messageevent.event_cannot_receive_message_from_uca",
							ucaId.toString(), new Object[] {event.getEventId().toString()}));
				}
				else {
					correlationStrings.add(correlationString);
				}
				// The parameter is marked even when encoding failed, so the warning is logged at
				// most once per parameter.
				checkedParameterIds.add(event.getCorrelationParameterId());
			}
		}

		return correlationStrings;
	}

	/**
	 * Runs the configured query once per correlation string, reusing one prepared statement. Rows
	 * come back as instance id, durable flag, string value, binary value and wait id. Matches are
	 * grouped by instance id.
	 */
	private static Map<BigDecimal,InstanceWaitInfo> findInstancesForNewMessage(ID<POType.UCA> ucaId,
		Set<String> correlationStrings, Set<Long> skipWaitIds, boolean durableOnly)
		throws AlraNoException
	{
		// note: map is built from instanceId to set of correlation values that resolved
		//
		Map<BigDecimal,InstanceWaitInfo> instanceIds = CollectionsFactory.newHashMap();

		int period = ProcessServerInstrumentations.msgFindInstancesForNewMessagesPeriod.begin();
		try {
			Connection connection = getConnection();
			try {
				PreparedStatement statement = connection.prepareStatement(
					TWConfiguration.getInstance().getServer().getBpdEngine()
						.getFindBpdInstancesForNewMessageQuery());
				try {
					for (String correlationString : correlationStrings)
					{
						// Binding the type with the hash key narrows the rows to those stored in
						// the matching column.
						BigDecimal correlationType = getCorrelationType(correlationString);
						statement.setString(1, ID.getUUID(ucaId));
						statement.setLong(2, getCorrelationKey(correlationString));
						statement.setBigDecimal(3, correlationType);

						ResultSet rs = statement.executeQuery();
						while (rs.next())
						{
							BigDecimal rowInstanceId = rs.getBigDecimal(1);
							boolean durable = DAOHelper.charToBoolean(rs.getString(2));
							// Column 5 is the wait id that is compared against skipWaitIds and
							// passed on in notifications.
							Long waitId = rs.getLong(5);
							// With durableOnly true, a row whose durable flag is false is skipped.
							// Rows whose wait id is in skipWaitIds are always skipped.
							if (!skipWaitIds.contains(waitId)
								&& (!durableOnly || durable))
							{
								final String rowCorrelationString;
								// The type computed from this side's string decides the column.
								// Only strings of the same length class can be equal, so this is
								// the column the row's value sits in.
								if (CORRELATION_TYPE_STRING.equals(correlationType)) {
									rowCorrelationString = rs.getString(3);
								}
								else {
									rowCorrelationString = QueryUtil.bytesToString(
										QueryUtil.streamToBytes(rs.getBinaryStream(4)));
								}

								// do an extra check here just in case we have a hash collision
								//
								if (correlationString.equals(rowCorrelationString))
								{
									// The first matching row for an instance creates its entry,
									// and later rows add to it. Two waits in one instance
									// therefore yield one notification holding both wait ids.
									InstanceWaitInfo info = instanceIds.get(rowInstanceId);
									if (info == null)
									{
										info = new InstanceWaitInfo();
										instanceIds.put(rowInstanceId, info);
									}
									info.getCorrelationStrings().add(correlationString);
									info.getWaitIds().add(waitId);
								}
							}
						}
					}
				}
				finally {
					statement.close();
				}
			}
			finally {
				try {
					connection.commit();
				}
				catch (Exception e) {
					// commit failure is ignored; the connection is closed regardless
				}
				connection.close();
			}
		}
		catch (IOException e) {
			// Reading the binary column as a stream can throw IOException, which is wrapped like
			// the SQL errors.
			throw AlraNoException.asAlraNoException(e);
		}
		catch (SQLException e) {
			throw AlraNoException.asAlraNoException(e);
		}
		finally {
			ProcessServerInstrumentations.msgFindInstancesForNewMessagesPeriod.end(period);
		}

		// Logs the instance-to-wait map only at debug level, so the map is not turned into a
		// string otherwise.
		if (logger.isDebugEnabled()) {
			logger.debug("findInstancesForNewMessage checked " + correlationStrings.size() +
				" correlation keys and found the following instances: " + instanceIds);
		}

		return instanceIds;
	}

	/**
	 * Inserts one row per correlation string. Every row carries the same message id and UCA, and
	 * each gets its own copy of the full output XML.
	 */
	private static void recordDurableMessage(long msgId, ID<POType.UCA> ucaId,
		Set<String> correlationStrings, Element xmlOutput) throws AlraNoException
	{
		// The XML is converted to a string once, before the loop.
		String xmlString = XMLUtilities.getXMLAsString(xmlOutput, false, false, true);
		int period = ProcessServerInstrumentations.msgRecordForDurableEvent.begin();
		try {
			Connection connection = getConnection();
			try {
				PreparedStatement statement = connection.prepareStatement(
					TWConfiguration.getInstance().getServer().getBpdEngine()
						.getDurableMessageReceivedInsert());
				try {
					for (String correlationString : correlationStrings)
					{
						statement.setLong(1, msgId);
						statement.setString(2, ID.getUUID(ucaId));

						byte[] bytes = QueryUtil.stringToBytes(xmlString);
						QueryUtil.setBytes(3, statement, bytes);

						BigDecimal correlationType = getCorrelationType(correlationString);
						statement.setLong(4, getCorrelationKey(correlationString));
						statement.setBigDecimal(5, correlationType);

						// Binary type: the string column is set to null and the bytes go in the
						// binary column. String type: the binary column is set to a typed null.
						if (CORRELATION_TYPE_BLOB.equals(correlationType))
						{
							statement.setString(6, null);
							bytes = QueryUtil.stringToBytes(correlationString);
							QueryUtil.setBytes(7, statement, bytes);
						}
						else {
							statement.setString(6, correlationString);
							// On PostgreSQL the typed null for the binary column uses
							// LONGVARBINARY; on other databases it uses BLOB.
							if (QueryUtil.getDatabaseType() == DatabaseType.POSTGRES) {
								statement.setNull(7, Types.LONGVARBINARY);
							}
							else {
								statement.setNull(7, Types.BLOB);
							}
						}

						statement.executeUpdate();
					}
				}
				finally {
					statement.close();
				}
			}
			finally {
				try {
					connection.commit();
				}
				catch (Exception e) {
					// commit failure is ignored; the connection is closed regardless
				}
				connection.close();
			}
		}
		catch (SQLException e) {
			throw AlraNoException.asAlraNoException(e);
		}
		finally {
			ProcessServerInstrumentations.msgRecordForDurableEvent.end(period);
		}
	}

	/**
	 * Looks up the data source by JNDI name on every call. A NamingException is rethrown as
	 * SQLException, so callers handle a single exception type.
	 */
	protected static Connection getConnection() throws SQLException
	{
		try
		{
			InitialContext initialContext = new InitialContext();

			Object object = initialContext.lookup("jdbc/AlraNoDB");

			DataSource dataSource = (DataSource) PortableRemoteObject.narrow(object, DataSource.class);

			return dataSource.getConnection();
		}
		catch (NamingException e)
		{
			throw new SQLException("NamingException in JndiConnectionFactory.getConnection: " + e);
		}
	}

	/**
	 * Commits while ignoring any commit failure, then closes the connection. A failure in close
	 * still propagates.
	 */
	protected static void returnConnection(Connection c) throws SQLException
	{
		try {
			c.commit();
		}
		catch (Exception e)
		{
			// commit failure is ignored; the connection is closed regardless
		}
		c.close();
	}

	/**
	 * Uses the string's character count, not its encoded byte size.
	 */
	private static BigDecimal getCorrelationType(String correlationString)
	{
		return correlationString.length() > MAX_CORRELATION_STRING_LENGTH
			? CORRELATION_TYPE_BLOB : CORRELATION_TYPE_STRING;
	}

	/**
	 * String.hashCode widened to long, so keys stay within the int range. Distinct strings can
	 * share a key, which is why every read compares the full string.
	 */
	private static long getCorrelationKey(String correlationString)
	{
		// hope for no hash collisions
		return (long) correlationString.hashCode();
	}

	/**
	 * Short-circuits, so at most the first row found is read.
	 */
	public static boolean doAnyWaitsExist(Set<Long> waitIds)
		throws AlraNoException
	{
		Set<Long> remainingWaits = getRemainingWaits(waitIds, true);
		return remainingWaits.size() > 0;
	}


	/**
	 * Returns one delivery notification for each listed wait that still exists. All of them carry
	 * the same message id and XML. Returns an empty list when none remain.
	 */
	public static List<BPDMessageDeliveryNotification> getNotificationsForAnyExistingWaits(
		long msgId, Set<Long> waitIds, String outputValuesXML)
		throws AlraNoException
	{
		Set<Long> remainingWaits = getRemainingWaits(waitIds, false);
		if (remainingWaits.size() == 0) {
			return Collections.emptyList();
		}

		List<BPDMessageDeliveryNotification> notifications =
			CollectionsFactory.newArrayList(remainingWaits.size());
		for (Long waitIdObj : remainingWaits) {
			long waitId = waitIdObj;
			notifications.add(new BPDMessageDeliveryNotification(msgId, waitId, outputValuesXML));
		}
		return notifications;
	}

	/**
	 * Returns the subset of waitIds that the configured query still finds. The ids are inserted as
	 * literals through MessageFormat, in batches of at most 128. An empty input returns at once
	 * without opening a connection.
	 */
	public static Set<Long> getRemainingWaits(Set<Long> waitIds, boolean shortCircuit)
		throws AlraNoException
	{
		if (waitIds.size() == 0) {
			return Collections.emptySet();
		}

		MessageFormat queryFormat = new MessageFormat(TWConfiguration.getInstance().getServer().getBpdEngine().getCheckWaitIdsQuery());

		Set<Long> foundWaitIds = CollectionsFactory.newHashSet();

		int period = ProcessServerInstrumentations.msgCheckSpecificWaits.begin();
		try {
			Connection connection = getConnection();
			try {

				final int BATCH_SIZE = 128;

				Iterator<Long> it = null;
				// The iterator exists only for sets larger than 128. Otherwise subset starts null,
				// the loop runs once with the whole set, and then exits because it is null. With
				// 300 ids, the batches are 128, 128 and 44.
				if (waitIds.size() > BATCH_SIZE)
				{
					it = waitIds.iterator();
				}

				Set<Long> subset = null;
				nextBatch:
				while (subset == null || (it != null && it.hasNext()))
				{
					if (it == null) {
						subset = waitIds;
					}
					else {
						subset = CollectionsFactory.newHashSet();
						while (it.hasNext() && subset.size() < BATCH_SIZE) {
							subset.add(it.next());
						}
					}

					// The query text is rebuilt for each batch, so every batch gets a new prepared
					// statement.
					String query = queryFormat.format(new Object[] {
						QueryUtil.literalGroup(subset, Long.class)});

					PreparedStatement statement = connection.prepareStatement(query);
					try {
						ResultSet rs = statement.executeQuery();
						while (rs.next())
						{
							long waitId = rs.getLong(1);
							foundWaitIds.add(Long.valueOf(waitId));
							if (shortCircuit) {
								// The labeled break leaves both loops after the first row. The
								// finally block still closes the statement, and the result holds
								// exactly one id.
								break nextBatch;
							}
						}
					}
					finally {
						statement.close();
					}
				}
			}
			finally {
				try {
					connection.commit();
				}
				catch (Exception e) {
					// commit failure is ignored; the connection is closed regardless
				}
				connection.close();
			}
		}
		catch (SQLException e) {
			throw AlraNoException.asAlraNoException(e);
		}
		finally {
			ProcessServerInstrumentations.msgCheckSpecificWaits.end(period);
		}

		return foundWaitIds;
	}

	/**
	 * Inserts a wait row under a freshly generated id, storing the instance, durable flag, event,
	 * sub id, UCA and correlation key. Returns that id.
	 */
	public static long eventIsNowWaiting(BigDecimal instanceId, ID<POType.BpdEvent> eventId,
		BigDecimal subId, ID<POType.UCA> ucaId, String correlationString, boolean durable)
		throws AlraNoException
	{
		int period = ProcessServerInstrumentations.msgIntermediateWait.begin(instanceId);
		try {
			Connection connection = getConnection();
			try {
				PreparedStatement statement = connection.prepareStatement(
					TWConfiguration.getInstance().getServer().getBpdEngine()
						.getInstanceMessageIncludeInsert());
				try {
					long id = UniqueIdGenerator.newUniqueId();
					statement.setLong(1, id);
					statement.setBigDecimal(2, instanceId);
					statement.setString(3, DAOHelper.booleanToChar(durable));
					statement.setString(4, ID.getUUID(eventId));
					statement.setBigDecimal(5, subId);
					statement.setString(6, ID.getUUID(ucaId));
					BigDecimal correlationType = getCorrelationType(correlationString);
					statement.setLong(7, getCorrelationKey(correlationString));
					statement.setBigDecimal(8, correlationType);
					// The correlation string is stored under the same rule recordDurableMessage
					// uses, so a later exact comparison reads the matching column.
					if (CORRELATION_TYPE_BLOB.equals(correlationType))
					{
						statement.setString(9, null);
						byte[] bytes = QueryUtil.stringToBytes(correlationString);
						QueryUtil.setBytes(10, statement, bytes);
					}
					else {
						statement.setString(9, correlationString);
						if (QueryUtil.getDatabaseType() == DatabaseType.POSTGRES) {
							statement.setNull(10, Types.LONGVARBINARY);
						}
						else {
							statement.setNull(10, Types.BLOB);
						}
					}

					// The durable or non-durable count is recorded before the insert runs, so it
					// is counted even if the insert fails.
					if (durable) {
						ProcessServerInstrumentations.msgIntermediateDurableWait.record(instanceId);
					}
					else {
						ProcessServerInstrumentations.msgIntermediateNonDurableWait.record(instanceId);
					}

					statement.executeUpdate();

					// Returning from inside the try still runs both finally blocks, which close
					// the statement and then commit and close the connection.
					return id;
				}
				finally {
					statement.close();
				}
			}
			finally {
				try {
					connection.commit();
				}
				catch (Exception e) {
					// commit failure is ignored; the connection is closed regardless
				}
				connection.close();
			}
		}
		catch (SQLException e) {
			throw AlraNoException.asAlraNoException(e);
		}
		finally {
			ProcessServerInstrumentations.msgIntermediateWait.end(period);
		}
	}

	/**
	 * Deletes the wait row with this id. If no row matches, nothing happens and no error is
	 * raised.
	 */
	public static void deleteWait(long waitId) throws AlraNoException
	{
		int period = ProcessServerInstrumentations.msgDeleteWait.begin();
		try {
			Connection connection = getConnection();
			try {
				PreparedStatement statement = connection.prepareStatement(
					TWConfiguration.getInstance().getServer().getBpdEngine()
						.getInstanceMessageIncludeDelete());
				try {
					statement.setLong(1, waitId);
					statement.executeUpdate();
				}
				finally {
					statement.close();
				}
			}
			finally {
				try {
					connection.commit();
				}
				catch (Exception e) {
					// commit failure is ignored; the connection is closed regardless
				}
				connection.close();
			}
		}
		catch (SQLException e) {
			throw AlraNoException.asAlraNoException(e);
		}
		finally {
			ProcessServerInstrumentations.msgDeleteWait.end(period);
		}
	}

	/**
	 * Returns the recorded durable messages for this UCA and correlation string, as message id to
	 * output XML, in row order. The query also binds the instance, event and sub id. Rows whose
	 * full string differs from correlationString, which can share its hash key, are dropped.
	 */
	public static Map<Long,String> getMessagesForEvent(BigDecimal instanceId,
		ID<POType.BpdEvent> eventId, BigDecimal subId, ID<POType.UCA> ucaId,
		String correlationString)
		throws AlraNoException
	{
		// Starts as the immutable empty map. Callers must not modify a result that holds no
		// messages.
		Map<Long,String> messages = Collections.emptyMap();

		int period = ProcessServerInstrumentations.msgFindMessagesForEventPeriod.begin(instanceId);
		try {
			Connection connection = getConnection();
			try {
				PreparedStatement statement = connection.prepareStatement(
					TWConfiguration.getInstance().getServer().getBpdEngine()
						.getFindDurableMessagesForEventQuery());
				try {
					BigDecimal correlationType = getCorrelationType(correlationString);
					statement.setString(1, ID.getUUID(ucaId));
					statement.setLong(2, getCorrelationKey(correlationString));
					statement.setBigDecimal(3, correlationType);
					statement.setBigDecimal(4, instanceId);
					statement.setString(5, ID.getUUID(eventId));
					statement.setBigDecimal(6, subId);

					ResultSet rs = statement.executeQuery();
					while (rs.next())
					{
						long msgId = rs.getLong(1);
						String rowCorrelationString = null;
						if (CORRELATION_TYPE_STRING.equals(correlationType)) {
							rowCorrelationString = rs.getString(2);
						}
						else {
							rowCorrelationString = QueryUtil.bytesToString(
								QueryUtil.streamToBytes(rs.getBinaryStream(3)));
						}

						if (correlationString.equals(rowCorrelationString))
						{
							String outputValuesXML = QueryUtil.bytesToString(
								QueryUtil.streamToBytes(rs.getBinaryStream(4)));
							// Switches to a LinkedHashMap on the first match, so the returned map
							// keeps the order the query returned rows in.
							if (messages.size() == 0) {
								messages = CollectionsFactory.newLinkedHashMap();
							}
							messages.put(msgId, outputValuesXML);
						}
					}
				}
				finally {
					statement.close();
				}
			}
			finally {
				try {
					connection.commit();
				}
				catch (Exception e) {
					// commit failure is ignored; the connection is closed regardless
				}
				connection.close();
			}
		}
		catch (IOException e) {
			throw AlraNoException.asAlraNoException(e);
		}
		catch (SQLException e) {
			throw AlraNoException.asAlraNoException(e);
		}
		finally {
			ProcessServerInstrumentations.msgFindMessagesForEventPeriod.end(period);
		}

		return messages;
	}

	/**
	 * Turns XML written by messageReceived back into a map of output values.
	 */
	public static Map<String,Object> decodeOutputXML(VersioningContext rootContext,
		VersioningContext context, String outputValuesXML)
		throws AlraNoException
	{
		return OutputSerializer.valuesFromXML(rootContext, context, outputValuesXML);
	}

	/**
	 * Returns true when the query returns at least one row for this message, instance, event and
	 * sub id.
	 */
	public static boolean isMessageConsumed(long msgId, BigDecimal instanceId,
		ID<POType.BpdEvent> eventId, BigDecimal subId)
		throws AlraNoException
	{
		int period = ProcessServerInstrumentations.msgConsumedCheck.begin(instanceId);
		try {
			Connection connection = getConnection();
			try {
				PreparedStatement statement = connection.prepareStatement(
					TWConfiguration.getInstance().getServer().getBpdEngine()
						.getIsMessageConsumedQuery());
				try {
					statement.setBigDecimal(1, instanceId);
					statement.setLong(2, msgId);
					statement.setString(3, ID.getUUID(eventId));
					statement.setBigDecimal(4, subId);
					ResultSet rs = statement.executeQuery();
					return rs.next();
				}
				finally {
					statement.close();
				}
			}
			finally {
				try {
					connection.commit();
				}
				catch (Exception e) {
					// commit failure is ignored; the connection is closed regardless
				}
				connection.close();
			}
		}
		catch (SQLException e) {
			throw AlraNoException.asAlraNoException(e);
		}
		finally {
			ProcessServerInstrumentations.msgConsumedCheck.end(period);
		}
	}

	/**
	 * Inserts an exclusion row under a freshly generated id, linking the message to this instance,
	 * event and sub id.
	 */
	public static void messageConsumed(long msgId, BigDecimal instanceId,
		ID<POType.BpdEvent> eventId, BigDecimal subId)
		throws AlraNoException
	{
		int period = ProcessServerInstrumentations.msgRecordMessageConsumed.begin(instanceId);
		try {
			Connection connection = getConnection();
			try {
				PreparedStatement statement = connection.prepareStatement(
					TWConfiguration.getInstance().getServer().getBpdEngine()
						.getInstanceMessageExcludeInsert());
				try {
					statement.setLong(1, UniqueIdGenerator.newUniqueId());
					statement.setLong(2, msgId);
					statement.setBigDecimal(3, instanceId);
					statement.setString(4, ID.getUUID(eventId));
					statement.setBigDecimal(5, subId);
					statement.executeUpdate();
				}
				finally {
					statement.close();
				}
			}
			finally {
				try {
					connection.commit();
				}
				catch (Exception e) {
					// commit failure is ignored; the connection is closed regardless
				}
				connection.close();
			}
		}
		catch (SQLException e) {
			throw AlraNoException.asAlraNoException(e);
		}
		finally {
			ProcessServerInstrumentations.msgRecordMessageConsumed.end(period);
		}
	}

	public static void messageConsumed(long msgId, BigDecimal instanceId)
		throws AlraNoException
	{
		// Binds a null event id and sub id, so the row is not tied to any single event.
		messageConsumed(msgId, instanceId, null, null);
	}


	/**
	 * Deletes all inclusion rows, then all exclusion rows, for the instance on one connection. If
	 * the first delete throws, the second does not run, but the commit in the finally block is
	 * still attempted.
	 */
	public static void cleanUpInstance(BigDecimal instanceId) throws AlraNoException
	{
		int period = ProcessServerInstrumentations.msgCleanUp.begin(instanceId);
		try {
			Connection connection = getConnection();
			try
			{
				PreparedStatement statement = connection.prepareStatement(
					TWConfiguration.getInstance().getServer().getBpdEngine()
						.getDeleteAllMessageInclude());
				try {
					statement.setBigDecimal(1, instanceId);
					statement.executeUpdate();
				}
				finally {
					statement.close();
				}

				statement = connection.prepareStatement(
					TWConfiguration.getInstance().getServer().getBpdEngine()
						.getDeleteAllMessageExclude());
				try {
					statement.setBigDecimal(1, instanceId);
					statement.executeUpdate();
				}
				finally {
					statement.close();
				}
			}
			finally {
				try {
					connection.commit();
				}
				catch (Exception e) {
					// commit failure is ignored; the connection is closed regardless
				}
				connection.close();
			}
		}
		catch (SQLException sqle) {
			throw AlraNoException.asAlraNoException(sqle);
		}
		finally {
			ProcessServerInstrumentations.msgCleanUp.end(period);
		}
	}
}
