/*
 * Reports the current selection count from a chooser fragment. MediaChooserActivity implements it
 * to update its finish button.
 */
package com.wellavio.android.module.chooser;

public interface SelectionListener {

    void onSelect(int selectedCount, MediaChooserFragment fragment);
}
