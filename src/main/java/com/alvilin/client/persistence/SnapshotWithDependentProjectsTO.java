package com.alvilin.client.persistence;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Transfer object holding a snapshot and its dependent projects, sorted by name.
 *
 */
public class SnapshotWithDependentProjectsTO implements Serializable 
{
	private Snapshot snapshot;
	private Set<Project> dependentProjects;
	
	public SnapshotWithDependentProjectsTO()
	{
		// Projects are deduplicated by name: adding a second project with an equal name is
		// ignored, and a null name throws.
		dependentProjects = new TreeSet<Project>(new ProjectNameComparator());
	}
	
	/**
	 * Serializable, as the set that holds it is sent with this object.
	 */
	private static class ProjectNameComparator implements Comparator<Project>, Serializable
	{
		public int compare(Project p1, Project p2) 
		{
			return p1.getName().compareTo(p2.getName());
		}
	}
	
	public Snapshot getSnapshot() 
	{
		return snapshot;
	}
	
	public void setSnapshot(Snapshot snapshot) 
	{
		this.snapshot = snapshot;
	}
	
	public void addDependentProject(Project p)
	{
		dependentProjects.add(p);
	}
	
	public void removeDependentProject(Project p)
	{
		// Removal matches by name through the comparator, not by equals.
		dependentProjects.remove(p);
	}
	
	public Set<Project> getDependentProjects()
	{
		// The live set is returned, so callers' changes alter this object.
		return dependentProjects;
	}
}
