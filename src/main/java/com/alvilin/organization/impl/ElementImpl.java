package com.alvilin.organization.impl;

import com.alvilin.organization.Element;
import com.alvilin.organization.OrganizationPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Element</b></em>', the
 * base of the organization chart objects: it carries their id. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.alvilin.organization.impl.ElementImpl#getUuid <em>Uuid</em>}</li>
 * </ul>
 * </p>
 * 
 * 
 */
public class ElementImpl extends EObjectImpl implements Element {

	/**
	 * The default value of the '{@link #getUuid() <em>Uuid</em>}' attribute.
	 * 
	 * @see #getUuid()
	 * @ordered
	 */
	protected static final String UUID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getUuid() <em>Uuid</em>}' attribute.
	 * 
	 * @see #getUuid()
	 * @ordered
	 */
	protected String uuid = UUID_EDEFAULT;

	protected ElementImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return OrganizationPackage.Literals.ELEMENT;
	}

	public String getUuid() {
		return uuid;
	}

	/**
	 * Listeners are told of the change with the old and new value.
	 */
	public void setUuid(String newUuid) {
		String oldUuid = uuid;
		uuid = newUuid;
		// With no adapters attached, no notification object is built. The field is set either way.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, OrganizationPackage.ELEMENT__UUID, oldUuid, uuid));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Feature ids not handled here go to the superclass.
		switch (featureID) {
		case OrganizationPackage.ELEMENT__UUID:
			return getUuid();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case OrganizationPackage.ELEMENT__UUID:
			// A value that is not a String throws ClassCastException.
			setUuid((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case OrganizationPackage.ELEMENT__UUID:
			// Goes through setUuid, so listeners receive a SET notification from the old value to
			// null.
			setUuid(UUID_EDEFAULT);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case OrganizationPackage.ELEMENT__UUID:
			// UUID_EDEFAULT is null, so this reduces to uuid != null, and eUnset makes it false.
			return UUID_EDEFAULT == null ? uuid != null : !UUID_EDEFAULT.equals(uuid);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the base form, without the uuid.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (uuid: ");
		// A null uuid prints as "null".
		result.append(uuid);
		result.append(')');
		return result.toString();
	}
}
