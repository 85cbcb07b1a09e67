/*
 * Defines the metadata key strings used for blueprints and collects each key into one shared list
 * as it is declared. Each key constant is initialised by passing its literal through
 * registerMetadataBlueprint, which appends it to ALL_METADATA_BLUEPRINT and hands the same string
 * back. The list therefore ends up holding the keys in declaration order.
 */
package com.alvilin.data.blueprint;

import com.gartaro.langutil.collections.CollectionsFactory;

import java.util.List;

public class BlueprintConstants
{
	public static final String BLUEPRINT_TAG = "Blueprint";
	/**
	 * Must stay declared above the key constants: static fields initialise from top to bottom, and
	 * registering into a list that does not exist yet would fail during class loading.
	 */
	public static final List<String> ALL_METADATA_BLUEPRINT = CollectionsFactory.newArrayList();

	public static final String METADATA_BLUEPRINT_SUBSCRIPTIONACCOUNT = BlueprintConstants.registerMetadataBlueprint("blueprint.subscriptionAccount");
	public static final String METADATA_BLUEPRINT_PROCESSID = BlueprintConstants.registerMetadataBlueprint("blueprint.processId");
	public static final String METADATA_BLUEPRINT_ID = BlueprintConstants.registerMetadataBlueprint("blueprint.id");
	public static final String METADATA_BLUEPRINT_NAME = BlueprintConstants.registerMetadataBlueprint("blueprint.name");
	public static final String METADATA_BLUEPRINT_MILESTONEID = BlueprintConstants.registerMetadataBlueprint("blueprint.milestoneId");
	public static final String METADATA_BLUEPRINT_CALLEDID = BlueprintConstants.registerMetadataBlueprint("blueprint.calledId");
	public static final String METADATA_BLUEPRINT_ISROOT = BlueprintConstants.registerMetadataBlueprint("blueprint.isRoot");
	public static final String METADATA_BLUEPRINT_ISUSERLINE = BlueprintConstants.registerMetadataBlueprint("blueprint.isUserLine");
	public static final String METADATA_BLUEPRINT_SUBSCRIPTIONID = BlueprintConstants.registerMetadataBlueprint("blueprint.subscriptionId");
	public static final String METADATA_BLUEPRINT_SUBSCRIPTIONNAME = BlueprintConstants.registerMetadataBlueprint("blueprint.subscriptionName");
	public static final String METADATA_BLUEPRINT_LASTSYNCHRONIZED = BlueprintConstants.registerMetadataBlueprint("blueprint.lastSynchronized");
	public static final String METADATA_BLUEPRINT_MINORTYPE = BlueprintConstants.registerMetadataBlueprint("blueprint.minorType");
	public static final String METADATA_BLUEPRINT_MAJORTYPE = BlueprintConstants.registerMetadataBlueprint("blueprint.majorType");

	/**
	 * Returns its argument unchanged so that a registration can double as a constant initialiser;
	 * a key registered twice would appear twice in the list.
	 */
	private static String registerMetadataBlueprint(String metadataBlueprint)
	{
		ALL_METADATA_BLUEPRINT.add(metadataBlueprint);
		return metadataBlueprint;
	}
}
