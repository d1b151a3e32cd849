/*
 * Base for list entries, which are told apart by the int from getType: 0 for headers and 1 for
 * events.
 */
package com.valdelix.models;

public abstract class ListItem {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_EVENT = 1;

    public abstract int getType();
}
