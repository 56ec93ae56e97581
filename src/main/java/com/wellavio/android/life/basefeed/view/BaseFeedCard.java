/*
 * Empty abstract base class with no members of its own.
 */
package com.wellavio.android.life.basefeed.view;

public abstract class BaseFeedCard {
}
