package com.wellavio.android.common.ui.ticker;

public final class TickerCharacterLists {

    private TickerCharacterLists() {
    }

    /**
     * The digits a count is made of; a change among them rolls, any other change is instant.
     */
    public static String defaultCharacterList() {
        return "0123456789";
    }
}
