/*
 * Singleton factory for versioned EnvironmentVariable objects, built in the static initializer.
 * Both create methods return a new, unsaved variable with no parent set.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractVersionedPOFactory;
import com.alvilin.client.persistence.common.POType;

public class EnvironmentVariableFactory extends AbstractVersionedPOFactory<POType.EnvironmentVariable,EnvironmentVariable> {
	private static EnvironmentVariableFactory instance;

	static {
		instance = new EnvironmentVariableFactory();
	}
	@Override
	protected POType.EnvironmentVariable getPOType() {
		return POType.EnvironmentVariable;
	}

	@Override
	public EnvironmentVariable create() {
		return new EnvironmentVariable();
	}
	
	public EnvironmentVariable createEnvironmentVariable() {
		return create();
	}

	public static EnvironmentVariableFactory getInstance() {
		return instance;
	}

}
