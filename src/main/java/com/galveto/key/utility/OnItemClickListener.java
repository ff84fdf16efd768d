/*
 * Selection callbacks for list items, reporting the position, a local id and an incoming-message
 * flag.
 */
package com.galveto.key.utility;

public interface OnItemClickListener {
    void onItemSelected(int position,int localId,boolean hasIncomingMessage);
    void onItemUnSelected(int position,int localId,boolean hasIncomingMessage);
}
