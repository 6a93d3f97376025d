package org.cylenor.workflow.xpdl.activity;

/**
 * How the arrivals over the incoming transitions of an activity are merged.
 */
public final class JoinType {

    public static final JoinType JOIN_AND = new JoinType("AND");

    public static final JoinType JOIN_XOR = new JoinType("XOR");

    public static final JoinType JOIN_OR = new JoinType("OR");

    public static final JoinType JOIN_ROUTE = new JoinType("ROUTE");

    public static final JoinType JOIN_INSTANCE_AND = new JoinType("INSTANCE_AND");

    public static final JoinType JOIN_INSTANCE_XOR = new JoinType("INSTANCE_XOR");

    private static final JoinType[] TYPES = {
        JOIN_AND, JOIN_XOR, JOIN_OR, JOIN_ROUTE, JOIN_INSTANCE_AND, JOIN_INSTANCE_XOR };

    /**
     * The name of the type, as a package writes it.
     */
    private String name;

    private JoinType(String name) {
        this.name = name;
    }

    /**
     * Return the join type of the specified name. A name that no constant has
     * gives a type of its own, which the engine does not route.
     *
     * @param name The name as a package writes it
     */
    public static JoinType valueOf(String name) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].name.equals(name))
                return TYPES[i];
        }
        return new JoinType(name);
    }

    public String toString() {
        return name;
    }
}
