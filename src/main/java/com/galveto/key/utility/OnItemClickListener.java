package com.galveto.key.utility;

public interface OnItemClickListener {
    void onItemSelected(int position,int size,boolean empty);
    void onItemUnSelected(int position,int size,boolean empty);
}
