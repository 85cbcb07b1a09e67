package com.alvilin.server.ejb.security;

import java.security.acl.Permission;
import java.util.EnumSet;

public enum TWPermission implements Permission {

    // enum values in order of increasing importance.
    // an enum can imply other enum values.
    // ADMINISTRATION is the highest level permission and implies the
    // other permissions.
    //
    // Serialization (toMask) expands all implied permissions.
    // L C R U D W A     <-- mnemonics
    // 1 2 4 8 16 32 64  <-- mask   
    LIST,                                 // 1 - list
    /**
     * Each implies() lists only direct implications; impliedSet follows the chain, so UPDATE
     * yields UPDATE, READ and LIST.
     */
    CREATE {                              // 2 - list+create - create, implies list
        public EnumSet<TWPermission> implies() {
            return EnumSet.of(LIST);
        }
    },
    READ {                                // 4 - list+read - read, implies list
        public EnumSet<TWPermission> implies() {
            return EnumSet.of(LIST);
        }
    },
    UPDATE {                              // 8 - read+update - update, implies read
        public EnumSet<TWPermission> implies() {
            return EnumSet.of(READ);
        }
    },
    DELETE {                              // 16 - list+delete - delete, implies list
        public EnumSet<TWPermission> implies() {
            return EnumSet.of(LIST);
        }
    },
    WRITE {                              // 32 - create+read+update+delete - full write access, implies above
        public EnumSet<TWPermission> implies() {
            return EnumSet.of(CREATE, READ, UPDATE, DELETE);
        }
    },
    ADMINISTRATION {                     // 64 - administration, implies write and above
        public EnumSet<TWPermission> implies() {
            return EnumSet.of(WRITE);
        }
    };

    /**
     * Determine if this permission is present in the given mask
     */
    public boolean check(long mask) {
        // Bit position is the ordinal, so reordering or inserting constants changes every stored
        // mask.
        long bit = (1L << ordinal());
        // Ordinals stay below 63, so the bit is positive and "> 0" matches "!= 0".
        return (mask & bit) > 0;
    }

    // overridden by values that imply other permissions
    public EnumSet<TWPermission> implies() {
        return EnumSet.noneOf(TWPermission.class);
    }

    // return the enum set of a permission and all the ones that it implies
    public static EnumSet<TWPermission> impliedSet(TWPermission permission) {
        return impliedSet(EnumSet.of(permission));
    }

    // return the enum set of a permission set union with the ones that they imply,
    // and so on until we are all set
    public static EnumSet<TWPermission> impliedSet(EnumSet<TWPermission> set) {
        // A null set gives an empty result rather than failing.
        EnumSet<TWPermission> result = EnumSet.noneOf(TWPermission.class);
        if (set != null)
            for (TWPermission permission : set)
                if( ! result.contains(permission) ) {
                    result.add(permission);
                    result.addAll(impliedSet(permission.implies()));
            }
        return result;
    }

    /**
     * Bits above ADMINISTRATION are ignored, and implied permissions are not added here, so a mask
     * of 8 gives only UPDATE.
     */
    public static EnumSet<TWPermission> toEnumSet(long mask) {
        EnumSet<TWPermission> set = EnumSet.allOf(TWPermission.class);
        for (TWPermission permission : set) {
            long bit = (1L << permission.ordinal());
            if ((mask & bit) == 0)
                set.remove(permission);
        }
        return set;
    }

    // take enumset and compute the mask of all permissions set OR all
    // the ones implied
    public static long toMask(EnumSet<TWPermission> set) {
        // Implied permissions are expanded before masking: {UPDATE} gives 8+4+1 = 13, and {WRITE}
        // gives 63.
        EnumSet<TWPermission> all = impliedSet(set);
        long mask = 0L;
        for(TWPermission permission : all) {
            mask |= (1L << permission.ordinal());
        }
        return mask;
    }

    /**
     * Prints the expanded mask for permission names given as arguments; an unknown name throws
     * IllegalArgumentException.
     */
    public static void main(String[] args) {
        EnumSet<TWPermission> set = EnumSet.noneOf(TWPermission.class);
        for( String arg : args )
            set.add(TWPermission.valueOf(arg));
        System.out.println("mask="+TWPermission.toMask(set));
    }
}
