package org.cylenor.workflow.store.persistent;

import java.io.Serializable;

/**
 * The primary key of a stored object.
 */
public class PrimaryKey implements Serializable {

    /**
     * The key value.
     */
    private String value;

    /**
     * Construct a key.
     *
     * @param value The key value
     */
    public PrimaryKey(String value) {
        this.value = value;
    }

    /**
     * Return the key value.
     */
    public String getValue() {
        return value;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof PrimaryKey))
            return false;
        String other = ((PrimaryKey) obj).value;
        return value == null ? other == null : value.equals(other);
    }

    public int hashCode() {
        return value == null ? 0 : value.hashCode();
    }

    public String toString() {
        return value;
    }
}
