package com.alvilin.organization.impl;

import com.alvilin.organization.OrganizationChartConnection;
import com.alvilin.organization.OrganizationChartNode;
import com.alvilin.organization.OrganizationPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Organization Chart Connection</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.alvilin.organization.impl.OrganizationChartConnectionImpl#getSource <em>Source</em>}</li>
 *   <li>{@link com.alvilin.organization.impl.OrganizationChartConnectionImpl#getTarget <em>Target</em>}</li>
 * </ul>
 * </p>
 * 
 *
 * @generated
 */
public class OrganizationChartConnectionImpl extends ElementImpl implements OrganizationChartConnection {

    /**
     * The cached value of the '{@link #getSource() <em>Source</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getSource()
     * @generated
     * @ordered
     */
    protected OrganizationChartNode source = null;

    /**
     * The cached value of the '{@link #getTarget() <em>Target</em>}' reference.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getTarget()
     * @generated
     * @ordered
     */
    protected OrganizationChartNode target = null;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected OrganizationChartConnectionImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
	protected EClass eStaticClass() {
        return OrganizationPackage.Literals.ORGANIZATION_CHART_CONNECTION;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public OrganizationChartNode getSource() {
        if (source != null && source.eIsProxy()) {
            InternalEObject oldSource = (InternalEObject)source;
            source = (OrganizationChartNode)eResolveProxy(oldSource);
            if (source != oldSource) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, OrganizationPackage.ORGANIZATION_CHART_CONNECTION__SOURCE, oldSource, source));
            }
        }
        return source;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public OrganizationChartNode basicGetSource() {
        return source;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setSource(OrganizationChartNode newSource) {
        OrganizationChartNode oldSource = source;
        source = newSource;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, OrganizationPackage.ORGANIZATION_CHART_CONNECTION__SOURCE, oldSource, source));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public OrganizationChartNode getTarget() {
        if (target != null && target.eIsProxy()) {
            InternalEObject oldTarget = (InternalEObject)target;
            target = (OrganizationChartNode)eResolveProxy(oldTarget);
            if (target != oldTarget) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, OrganizationPackage.ORGANIZATION_CHART_CONNECTION__TARGET, oldTarget, target));
            }
        }
        return target;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public OrganizationChartNode basicGetTarget() {
        return target;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setTarget(OrganizationChartNode newTarget) {
        OrganizationChartNode oldTarget = target;
        target = newTarget;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, OrganizationPackage.ORGANIZATION_CHART_CONNECTION__TARGET, oldTarget, target));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case OrganizationPackage.ORGANIZATION_CHART_CONNECTION__SOURCE:
                if (resolve) return getSource();
                return basicGetSource();
            case OrganizationPackage.ORGANIZATION_CHART_CONNECTION__TARGET:
                if (resolve) return getTarget();
                return basicGetTarget();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
	public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case OrganizationPackage.ORGANIZATION_CHART_CONNECTION__SOURCE:
                setSource((OrganizationChartNode)newValue);
                return;
            case OrganizationPackage.ORGANIZATION_CHART_CONNECTION__TARGET:
                setTarget((OrganizationChartNode)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
	public void eUnset(int featureID) {
        switch (featureID) {
            case OrganizationPackage.ORGANIZATION_CHART_CONNECTION__SOURCE:
                setSource((OrganizationChartNode)null);
                return;
            case OrganizationPackage.ORGANIZATION_CHART_CONNECTION__TARGET:
                setTarget((OrganizationChartNode)null);
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
	public boolean eIsSet(int featureID) {
        switch (featureID) {
            case OrganizationPackage.ORGANIZATION_CHART_CONNECTION__SOURCE:
                return source != null;
            case OrganizationPackage.ORGANIZATION_CHART_CONNECTION__TARGET:
                return target != null;
        }
        return super.eIsSet(featureID);
    }

} // OrganizationChartConnectionImpl
