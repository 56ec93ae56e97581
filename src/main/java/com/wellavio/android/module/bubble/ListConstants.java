/*
 * Holds private bundle key names and three list type codes numbered in sequence, and exposes only
 * the multi and grid codes through static getters.
 */
package com.wellavio.android.module.bubble;

public final class ListConstants {

    private final static String EVENT_NAME_KEY = "event_name";
    private final static String LIST_NAME_KEY = "list_name";
    private final static String LIST_ID_KEY = "list_id";
    private final static String PAGE_KEY = "page";

    /**
     * The codes chain from TYPE_SINGLE, so single is 1, multi is 2 and grid is 3. Changing
     * TYPE_SINGLE shifts all three.
     */
    private final static int TYPE_SINGLE = 1;
    private final static int TYPE_MULTI = 1 + TYPE_SINGLE;
    private final static int TYPE_GRID = 1 + TYPE_MULTI;

    public final static int getMultiType() {
        return ListConstants.TYPE_MULTI;
    }

    public final static int getGridType() {
        return ListConstants.TYPE_GRID;
    }
}
