package com.galbelor.gui.mods.script.syntax.Syntax;

/**
 * An offset into a document, ordered by DocPositionComparator.
 */
class DocPosition {
    private int position;

    public DocPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
