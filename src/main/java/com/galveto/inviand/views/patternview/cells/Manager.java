/*
 * Generic grid of cells that can be addressed by row and column or by cell value, where each cell
 * carries a drawn flag.
 */
package com.galveto.inviand.views.patternview.cells;

public interface Manager<T> {

    int getColumnCount();

    int getRowCount();

    int getSize();

    boolean isDrawn(int row, int column);

    boolean isDrawn(T cell);

    T get(int row, int column);

    void clearDrawing();

    void clear();

    void draw(int row, int column, boolean isDrawn);

    void draw(T cell, boolean isDrawn);

}
