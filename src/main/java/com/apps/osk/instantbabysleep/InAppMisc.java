/*
 * Fixed index positions for the bill name, display name and description entries.
 */
package com.apps.osk.instantbabysleep;

public class InAppMisc
{
    public static final int BILL_NAME_INDEX = 0,
        DISPLY_NAME_INDEX = 1,
        DESCRIPTION_INDEX = 2;
}
