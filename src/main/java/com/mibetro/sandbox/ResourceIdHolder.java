/*
 * Exposes one public static int array holding a single resource id.
 */
package com.mibetro.sandbox;

/**
 * Attribute resource ids.
 */
public final class ResourceIdHolder {

    public static final int[] resourceIds =  {
        2130771968
    };

}
