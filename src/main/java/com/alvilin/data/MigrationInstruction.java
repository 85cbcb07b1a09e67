package com.alvilin.data;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;

import java.io.Serializable;
import java.util.Map;

/**
 *
 * A migrate action for a snapshot such as delete, leave, or migrate.
 *
 */
public class MigrationInstruction implements Serializable
{
    /**
     * Fixed so serialized instances stay readable after compatible class edits.
     */
    private static final long serialVersionUID = -1869909210748215701L;
    private ID<POType.Snapshot> snapshotId;
    private Action action;

    /** Migration actions for snapshots */
    public enum Action {
        LEAVE("leave"),
        MIGRATE("migrate"),
        DELETE("delete");

        private String name;
        /**
         * Lookup from lower-case id to action, filled once when the enum loads.
         */
        private static final Map<String, Action> actionsByName = CollectionsFactory.newHashMap();

        static {
            // Ids must stay unique; a duplicate would silently replace the earlier entry.
            for (Action action: Action.values()) {
                actionsByName.put(action.getId(), action);
            }
        }

        private Action(String name) {
            this.name = name;
        }

        /**
         * Get the id associated with this migrate action (one of "leave", "delete", or "migrate")
         */
        public String getId() {
            return name;
        }

        /**
         * Get the migrate action with a given id name
         * @param name The id name for the migrate action
         * @return The migrate action or null if there is no action with that id
         */
        public static Action fromName(String name) {
            // Null maps to null rather than failing in the map lookup.
            if (name == null) return null;
            return actionsByName.get(name);
        }
    }

    public MigrationInstruction(ID<POType.Snapshot> snapshotId, Action action) {
        this.action = action;
        this.snapshotId = snapshotId;
    }

    /**
     * Id of the snapshot that is migrated by this instruction
     */
    public ID<POType.Snapshot> getSnapshotId() {
        return snapshotId;
    }

    /**
     * Migrate action.
     * This must be one of the enum instances defined in {@link MigrationInstruction.Action}
     */
    public Action getAction() {
        return action;
    }

    /**
     * Construct a migration instruction from the XML data.
     * @throws AlraNoException if the action is not a known migrate action
     */
    public static MigrationInstruction getInsruction(com.alvilin.schema.alrano.x700.migrationInstructions.MigrationInstruction instruction) throws AlraNoException
    {
        String snapshotId = instruction.getSnapshotId();
        // Lower-casing makes "MIGRATE" and "Migrate" both match; a null action in the XML throws a
        // NullPointerException here, not the checked exception.
        Action action = Action.fromName(instruction.getAction().toLowerCase());
        if (action == null) {
            throw new AlraNoException("Invalid Migration action: " + instruction.getAction());
        }
        // The snapshot id is parsed from its external string form; a malformed string fails inside
        // that parse.
        return new MigrationInstruction(ID.<POType.Snapshot>fromExternalString(snapshotId), action);
    }
}
