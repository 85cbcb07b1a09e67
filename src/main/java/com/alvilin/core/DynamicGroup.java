/*
 * Holds a group whose members are chosen by a list of constraints joined by an operator, tied to
 * either a snapshot or the tip of a branch, and reachable as a routing target by its name.
 * addConstraint links each constraint back to this group. The tip flag decides which of the two
 * stored IDs getVersioningContext uses.
 */
package com.alvilin.core;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.routing.Address;
import com.alvilin.core.routing.Addressable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class DynamicGroup implements Serializable, Addressable {
	
	public final static String COLUMN_DYNAMIC_GROUP_ID = "DYNAMIC_GROUP_ID";
	public final static String COLUMN_CONSTRAINT_SET_OPERATOR = "CONSTRAINTS_SET_OPERATOR";
	public final static String COLUMN_SNAPSHOT_ID = "SNAPSHOT_ID";
	public final static String COLUMN_BRANCH_ID = "BRANCH_ID";
	public final static String COLUMN_TIP = "TIP";
	
	/**
	 * Allowed values for constraintsSetOperator. A new instance holds 0, the int default, so it
	 * starts as ALL until set otherwise.
	 */
	public final static int CONSTRAINTS_SET_OPERATOR_ALL = 0;
	public final static int CONSTRAINTS_SET_OPERATOR_ANY = 1;
	
	private BigDecimal dynamicGroupId;
	private ID<POType.Snapshot> snapshotId;
	private ID<POType.Branch> branchId;
	private boolean tip;
	private String name;
	private int constraintsSetOperator;
	private List<DynamicGroupConstraint> constraints;

	/**
	 * Creates the list on first access, so callers can add to the result without a null check,
	 * even after setConstraints(null).
	 */
	public List<DynamicGroupConstraint> getConstraints() {
		if (constraints == null) {
			constraints = CollectionsFactory.newArrayList();
		}
		return this.constraints;
	}
	
	/**
	 * Sets the back-reference before adding. Going through getConstraints guarantees the list
	 * exists.
	 */
	public void addConstraint(DynamicGroupConstraint constraint){
	  constraint.setParent(this);
	  getConstraints().add(constraint);
	}

	/**
	 * Stores the given list as is. Unlike addConstraint, it does not set each element's parent.
	 */
	public void setConstraints(List<DynamicGroupConstraint> constraints) {
		this.constraints = constraints;
	}

	public int getConstraintsSetOperator() {
		return constraintsSetOperator;
	}

	public void setConstraintsSetOperator(int constraintsSetOperator) {
		this.constraintsSetOperator = constraintsSetOperator;
	}

	public BigDecimal getDynamicGroupId() {
		return dynamicGroupId;
	}

	public void setDynamicGroupId(BigDecimal groupId) {
		dynamicGroupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ID<POType.Snapshot> getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(ID<POType.Snapshot> snapshotId) {
        this.snapshotId = snapshotId;
    }

    public ID<POType.Branch> getBranchId() {
        return branchId;
    }

    public void setBranchId(ID<POType.Branch> branchId) {
        this.branchId = branchId;
    }

    public boolean isTip() {
        return tip;
    }

    public void setTip(boolean tip) {
        this.tip = tip;
    }

    /**
     * When tip is true, only branchId is used and snapshotId is ignored. When tip is false, the
     * reverse holds, so only the ID matching the flag needs to be set.
     */
    public VersioningContext getVersioningContext() {
        return tip
                ? VersioningContext.forTipOfBranch(this.branchId)
                : VersioningContext.forSnapshot(this.snapshotId);
    }

	/**
	 * The routing address comes straight from the group name, so two groups with the same name
	 * resolve to the same address.
	 */
	public Address getSendToAddress() {
		return Address.toGroup(getName());
	}
}
