package com.galbelor.gui.mods.script.syntax.Syntax;

import java.util.Comparator;

/**
 * The DocPositionComparator compares DocPosition objects based
 * on their integer offset into the document.  It is an immutable &
 * singleton class & so only one instance of it should be created.
 * The instance created is available in the field {@link #instance}.
 **/
class DocPositionComparator implements Comparator {
    /**
     * The only instance of DocPositionComparator that
     * should be constructed.
     **/
    public static final DocPositionComparator instance = new DocPositionComparator();

    /**
     * Constructs a DocPositionComparator.
     **/
    private DocPositionComparator() {
    }

    /**
     * Returns true if the given object is the same instance
     * of DocPositionComparator.  Generally, the only comparator
     * one should compare an instance to is {@link #instance}.
     * @param obj The object to compare to.
     **/
    public boolean equals(Object obj) {
        if (this == obj) return true;
        return false;
    }

    /**
     * Compares the given objects which should be DocPosition's.
     * If only o1 is a DocPosition, -1 is returned.  If only o2
     * is a DocPosition, then 1 is returned.  If neither is one,
     * they are ordered by hash code.
     * @return Negative, zero, or positive depending on whether
     * o1 has a document location before, same, or after o2
     * respectively.
     * @see DocPosition
     **/
    public int compare(Object o1, Object o2) {
        if (o1 instanceof DocPosition && o2 instanceof DocPosition) {
            DocPosition d1 = (DocPosition) o1;
            DocPosition d2 = (DocPosition) o2;
            // Subtraction is safe from overflow only while positions are non-negative document
            // offsets, which keeps the difference within int range.
            return d1.getPosition() - d2.getPosition();
        }
        else if (o1 instanceof DocPosition) {
            return -1;
        }
        else if (o2 instanceof DocPosition) {
            return 1;
        }
        else {
            // Distinct objects with equal hash codes compare as 0, so a sorted set would keep only
            // one of them.
            if (o1.hashCode() < o2.hashCode()) return -1;
            if (o1.hashCode() > o2.hashCode()) return 1;
            return 0;
        }
    }
}
