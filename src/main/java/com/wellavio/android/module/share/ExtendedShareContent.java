/*
 * Subclass of ShareContent that adds no fields or behavior of its own.
 */
package com.wellavio.android.module.share;

public class ExtendedShareContent extends ShareContent{
}
