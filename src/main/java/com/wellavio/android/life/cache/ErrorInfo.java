/*
 * Mutable out-parameter for queries; -1 and the empty message remain when no layer reports an
 * error.
 */
package com.wellavio.android.life.cache;

public class ErrorInfo {
    public String errorMessage = "";
    public int errorCode = -1;
}
