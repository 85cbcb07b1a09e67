package com.alvilin.organization.impl;

import com.alvilin.organization.OrganizationChart;
import com.alvilin.organization.OrganizationChartConnection;
import com.alvilin.organization.OrganizationChartNode;
import com.alvilin.organization.OrganizationPackage;
import com.alvilin.organization.OrganizationUnitNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '
 * <em><b>Organization Chart</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>
 * {@link com.alvilin.organization.impl.OrganizationChartImpl#getConnections
 * <em>Connections</em>}</li>
 * <li>
 * {@link com.alvilin.organization.impl.OrganizationChartImpl#getNodes
 * <em>Nodes</em>}</li>
 * </ul>
 * </p>
 * 
 * 
 */
public class OrganizationChartImpl extends ElementImpl implements OrganizationChart {
	
	/**
	 * The cached value of the '{@link #getConnections() <em>Connections</em>}' containment reference list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getConnections()
	 * @generated
	 * @ordered
	 */
	protected EList connections = null;

	/**
	 * The cached value of the '{@link #getNodes() <em>Nodes</em>}' containment reference list. <!--
	 * begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @see #getNodes()
	 * @generated
	 * @ordered
	 */
	protected EList nodes = null;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	protected OrganizationChartImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return OrganizationPackage.Literals.ORGANIZATION_CHART;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public EList getConnections() {
		if (connections == null) {
			connections = new EObjectContainmentEList(OrganizationChartConnection.class, this,
					OrganizationPackage.ORGANIZATION_CHART__CONNECTIONS);
		}
		return connections;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	public EList getNodes() {
		if (nodes == null) {
			nodes = new EObjectContainmentEList(OrganizationChartNode.class, this,
					OrganizationPackage.ORGANIZATION_CHART__NODES);
		}
		return nodes;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case OrganizationPackage.ORGANIZATION_CHART__CONNECTIONS:
			return ((InternalEList) getConnections()).basicRemove(otherEnd, msgs);
		case OrganizationPackage.ORGANIZATION_CHART__NODES:
			return ((InternalEList) getNodes()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case OrganizationPackage.ORGANIZATION_CHART__CONNECTIONS:
			return getConnections();
		case OrganizationPackage.ORGANIZATION_CHART__NODES:
			return getNodes();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case OrganizationPackage.ORGANIZATION_CHART__CONNECTIONS:
			getConnections().clear();
			getConnections().addAll((Collection) newValue);
			return;
		case OrganizationPackage.ORGANIZATION_CHART__NODES:
			getNodes().clear();
			getNodes().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case OrganizationPackage.ORGANIZATION_CHART__CONNECTIONS:
			getConnections().clear();
			return;
		case OrganizationPackage.ORGANIZATION_CHART__NODES:
			getNodes().clear();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case OrganizationPackage.ORGANIZATION_CHART__CONNECTIONS:
			return connections != null && !connections.isEmpty();
		case OrganizationPackage.ORGANIZATION_CHART__NODES:
			return nodes != null && !nodes.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@SuppressWarnings("unchecked")
	public OrganizationChartNode getParentNode(OrganizationChartNode source) {
		Iterator iterator = getConnections().iterator();
		while (iterator.hasNext()) {
			OrganizationChartConnection connection = (OrganizationChartConnection) iterator.next();
			if (connection.getSource() == source) {
				return connection.getTarget();
			}
		}

		return null;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@SuppressWarnings("unchecked")
	public List<OrganizationChartNode> getParents(OrganizationChartNode source) {
		List<OrganizationChartNode> result = new ArrayList<OrganizationChartNode>();
		Iterator iterator = getConnections().iterator();
		while (iterator.hasNext()) {
			OrganizationChartConnection connection = (OrganizationChartConnection) iterator.next();
			if (connection.getSource() == source) {
				result.add((OrganizationUnitNode) connection.getTarget());
			}
		}

		return result;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@SuppressWarnings("unchecked")
	public List<OrganizationUnitNode> getChildren(OrganizationChartNode source) {
		List<OrganizationUnitNode> result = new ArrayList<OrganizationUnitNode>();
		Iterator iterator = getConnections().iterator();
		while (iterator.hasNext()) {
			OrganizationChartConnection connection = (OrganizationChartConnection) iterator.next();
			if (connection.getTarget() == source) {
				result.add((OrganizationUnitNode) connection.getSource());
			}
		}

		return result;
	}

} // OrganizationChartImpl
