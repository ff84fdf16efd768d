/*
 * Callback reporting a long-pressed item's session id and text.
 */
package com.galveto.key.utility;

public interface OnItemLongClick {
    void clickedItem(String sessionId, String text);
}
