package org.cylenor.willow.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * An Enumeration over the elements of a Collection.
 */
public final class Enumerator implements Enumeration {

    /**
     * The Iterator over which the Enumeration is based.
     */
    private Iterator iterator = null;

    /**
     * Return an Enumeration over the values of the specified Collection.
     *
     * @param collection Collection with values that should be enumerated
     */
    public Enumerator(Collection collection) {
        this(collection, false);
    }

    /**
     * Return an Enumeration over the values of the specified Collection.
     *
     * @param collection Collection with values that should be enumerated
     * @param clone true to enumerate a copy of the Collection, so that
     *  later changes of the Collection do not disturb the Enumeration
     */
    public Enumerator(Collection collection, boolean clone) {
        super();
        if (clone)
            iterator = new ArrayList(collection).iterator();
        else
            iterator = collection.iterator();
    }

    /**
     * Tests if this enumeration contains more elements.
     */
    public boolean hasMoreElements() {
        return (iterator.hasNext());
    }

    /**
     * Returns the next element of this enumeration.
     */
    public Object nextElement() {
        return (iterator.next());
    }
}
