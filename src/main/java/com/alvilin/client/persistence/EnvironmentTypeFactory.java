/*
 * Singleton factory that exposes environment types as read only. create, save and every remove
 * overload throw UnsupportedOperationException. Reading is left to the
 * AbstractUnversionedPOFactory base.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;

import java.util.List;

public class EnvironmentTypeFactory extends AbstractUnversionedPOFactory<POType.EnvironmentType, EnvironmentType> {
	
	private static final EnvironmentTypeFactory instance = new EnvironmentTypeFactory();
	
	public static EnvironmentTypeFactory getInstance() {
		return instance;
	}
	
	@Override
	protected POType.EnvironmentType getPOType() {
		return POType.EnvironmentType;
	}

	@Override
	public EnvironmentType create() {
		throw new UnsupportedOperationException("Read only PO. Create new types through DB Load");
	}
	
	@Override
	public void save(EnvironmentType po) throws AlraNoException {
		throw new UnsupportedOperationException("Read only PO.");
	}
	
	@Override
	public void remove(EnvironmentType abstractPO) throws AlraNoException {
		throw new UnsupportedOperationException("Read only PO.");
	}
	
	/**
	 * A list overload this class adds itself, not an override; it also refuses.
	 */
	public void remove(List<ID<POType.EnvironmentType>> ids) throws AlraNoException {
		throw new UnsupportedOperationException("Read only PO.");
	}
	
	@Override
	public void remove(ID<POType.EnvironmentType> pk) throws AlraNoException {
		throw new UnsupportedOperationException("Read only PO.");
	}
}
