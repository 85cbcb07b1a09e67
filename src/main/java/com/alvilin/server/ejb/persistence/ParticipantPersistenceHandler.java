/*
 * Keeps the participant groups of the tip in step with participant persistence. When the
 * environment reports a repository, each saved participant updates its tip group after the
 * inherited save. Each participant about to be removed has its tip group removed before the
 * inherited delete check and removal. Outside a repository the handler behaves like
 * PSDefaultHandler.
 */
package com.alvilin.server.ejb.persistence;

import com.alvilin.client.delegate.EnvironmentServicesDelegateFactory;
import com.alvilin.client.delegate.ParticipantGroupsDelegateFactory;
import com.alvilin.client.persistence.Participant;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.SecurityContext;
import com.alvilin.server.ejb.persistence.dao.ParticipantDAO;

import java.util.List;
import java.util.Map;

public class ParticipantPersistenceHandler extends
		PSDefaultHandler<POType.Participant, Participant>
{

	public ParticipantPersistenceHandler(ParticipantDAO dao, boolean allowName, SecurityContext sc ) {
		super(dao, allowName, sc);
	}
	
	public ParticipantPersistenceHandler(ParticipantDAO dao, boolean allowName) {
		super(dao, allowName);
	}

    public Map save( ID<POType.User> userId, Participant participant ) throws AlraNoException
	{
		// The inherited save, with its write check, runs first, so a rejected or failed save never
		// touches the group.
		Map result = super.save( userId, participant );
		boolean isRepository = EnvironmentServicesDelegateFactory.getInstance().newInstance( ).isRepository();
		if ( isRepository )
		{
			// The group update is not caught, so its failure reaches the caller after the
			// participant is already saved.
			ParticipantGroupsDelegateFactory.getInstance().newInstance().updateTipParticipantGroup( getVersioningContext(), participant );
		}
		return result;
	}

	public List<Map> save( ID<POType.User> userId, List<Participant> persistentObjects )
			throws AlraNoException
	{
		List<Map> result = super.save( userId, persistentObjects );
		boolean isRepository = EnvironmentServicesDelegateFactory.getInstance().newInstance( ).isRepository();
		if ( isRepository )
		{
			// One update per participant, in list order; an exception stops the loop and leaves
			// later participants' groups unchanged.
			for ( Participant participant : persistentObjects )
			{
				ParticipantGroupsDelegateFactory.getInstance().newInstance().updateTipParticipantGroup( getVersioningContext(), participant );
			}
		}
		return result;
	}

	public void removePO( ID<POType.User> userId, ID< POType.Participant > poID ) throws AlraNoException
	{
		// Group removal comes first here, while the participant still exists, the reverse of the
		// save order.
		boolean isRepository = EnvironmentServicesDelegateFactory.getInstance().newInstance( ).isRepository();
		if ( isRepository )
		{
			ParticipantGroupsDelegateFactory.getInstance().newInstance().removeTipParticipantGroup( getVersioningContext(), poID );
		}
		// The delete access check in PSDefaultHandler runs only now, after any group removal.
		super.removePO( userId, poID );
	}

	public void removePOs( ID<POType.User> userId, List< ID<POType.Participant> > idList ) throws AlraNoException
	{
		boolean isRepository = EnvironmentServicesDelegateFactory.getInstance().newInstance( ).isRepository();
		if ( isRepository )
		{
			// Every id's group is removed before any participant is removed by the batch call
			// below.
			for (ID< POType.Participant > poID: idList)
			{
				ParticipantGroupsDelegateFactory.getInstance().newInstance().removeTipParticipantGroup( getVersioningContext(), poID );
			}
		}
		super.removePOs( userId, idList );
	}
	
}
