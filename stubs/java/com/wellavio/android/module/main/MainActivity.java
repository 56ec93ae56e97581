/* TEMPORARY local check only, removed right after. */
package com.wellavio.android.module.main;
public class MainActivity extends android.app.Activity {}
