/*
 * Marker interface with no members; TaskPresenter requires its listener type to implement it.
 */
package com.wellavio.android.common.utils.task;

public interface Taggable {
}
