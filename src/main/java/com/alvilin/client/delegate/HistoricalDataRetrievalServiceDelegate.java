/*
 * Declares the delegate contract for historical data retrieval, plus three serializable value
 * holders that its methods return. The annotation names the JNDI constant and remote interface for
 * the delegate. Each holder stores the references passed to its constructor without copying, and
 * its getters return those same objects, so changes made by callers are shared.
 */
package com.alvilin.client.delegate;

import com.gartaro.langutil.collections.Pair;
import com.alvilin.analysis.DataChangeRetrievalParameters;
import com.alvilin.analysis.data.DataChangeRecord;
import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Both annotation values are plain strings, so a renamed remote interface is not caught by the
 * compiler.
 */
@DelegateBean(jndiConstant = "EJB_PROC_DATA_RETRIEVAL", remoteInterfaceName = "com.alvilin.server.ejb.analysis.HistoricalDataRetrievalService")
public interface HistoricalDataRetrievalServiceDelegate extends AbstractDelegate {
	public Map<String, List<DataChangeRecord>> getDataChangeHistory(DataChangeRetrievalParameters params)
			throws AlraNoException;

	/**
	 * Each participant ID is paired with the versioning context and reference used to fetch it;
	 * defaultAdminName is passed along with them.
	 */
	public ParticipantUserMap getParticipantUserMap(
			Map<ID<POType.Participant>, Pair<VersioningContext, Reference<POType.Participant>>> participantsToFetch,
			String defaultAdminName) throws AlraNoException;

	public HistoricalDataRetrievalServiceDelegate.GroupInfo getGroupInfo(String groupName) throws AlraNoException;

	public Map<Long, String> getUserIdMapping() throws AlraNoException;

	/**
	 * Pairs a user-id-to-username map with per-participant details, so user ids in ParticipantInfo
	 * can be turned into names.
	 */
	public static class ParticipantUserMap implements Serializable {
		private final Map<Long, String> userIdToUsername;
		private final Map<ID<POType.Participant>, HistoricalDataRetrievalServiceDelegate.ParticipantInfo> participantIdToParticipantInfo;

		public ParticipantUserMap(Map<Long, String> userIdToUsername,
				Map<ID<POType.Participant>, HistoricalDataRetrievalServiceDelegate.ParticipantInfo> participantIdToParticipantInfo) {
			this.userIdToUsername = userIdToUsername;
			this.participantIdToParticipantInfo = participantIdToParticipantInfo;
		}

		public Map<Long, String> getUserIdToUsername() {
			return this.userIdToUsername;
		}

		public Map<ID<POType.Participant>, HistoricalDataRetrievalServiceDelegate.ParticipantInfo> getParticipantIdToParticipantInfo() {
			return this.participantIdToParticipantInfo;
		}
	}

	public static class ParticipantInfo implements Serializable {
		private final String name;
		private final String definition;
		/**
		 * The array itself is returned by getUserIds, so writing to it changes this object's
		 * contents.
		 */
		private final long[] userIds;

		public ParticipantInfo(String name, String definition, long[] userIds) {
			this.name = name;
			this.definition = definition;
			this.userIds = userIds;
		}

		public String getName() {
			return this.name;
		}

		public String getDefinition() {
			return this.definition;
		}

		public long[] getUserIds() {
			return this.userIds;
		}
	}

	/**
	 * Holds a group's name together with its participant IDs and user names.
	 */
	public static class GroupInfo implements Serializable {
		private final String name;
		private final Collection<ID<POType.Participant>> participants;
		private final Collection<String> userNames;

		public GroupInfo(String name, Collection<ID<POType.Participant>> participants, Collection<String> userNames) {
			this.name = name;
			this.participants = participants;
			this.userNames = userNames;
		}

		public String getName() {
			return this.name;
		}

		public Collection<ID<POType.Participant>> getParticipants() {
			return this.participants;
		}

		public Collection<String> getUserNames() {
			return this.userNames;
		}
	}
}
