/*
 * Generic logging contract: log an entry with arguments, or log by level and submodule.
 */
package com.wellavio.android.tcache.logging;

public interface Logger2<T> {

	void logEntry(final T entry, final Object... args);

	void log(int level, final String subModule, final Object... logArgs);

}
