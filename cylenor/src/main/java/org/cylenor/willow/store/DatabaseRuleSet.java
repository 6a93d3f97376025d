package org.cylenor.willow.store;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSetBase;

public class DatabaseRuleSet extends RuleSetBase {

	/**
     * The matching pattern prefix to use for recognizing our elements.
     */
    protected String prefix = null;

    public DatabaseRuleSet() {
        this("");
    }

    public DatabaseRuleSet(String prefix) {
        super();
        this.namespaceURI = null;
        this.prefix = prefix;
    }

    /**
     * Add the set of Rule instances defined in this RuleSet to the
     * specified <code>Digester</code> instance, associating them with
     * our namespace URI (if any).  This method should only be called
     * by a Digester instance.
     *
     * @param digester Digester instance to which the new Rule instances
     *  should be added.
     */
    public void addRuleInstances(Digester digester) {
        
        digester.addObjectCreate(prefix + "org.cylenor.workflow-database/database","org.cylenor.willow.store.DatabaseEntry");
        digester.addSetNext(prefix + "org.cylenor.workflow-database/database", "addDatabaseEntry","org.cylenor.willow.store.DatabaseEntry");
        
        digester.addCallMethod(prefix + "org.cylenor.workflow-database/database/database-vendor","setVendor",0);
        digester.addCallMethod(prefix + "org.cylenor.workflow-database/database/database-driver","setDriver",0);

        digester.addCallMethod(prefix + "org.cylenor.workflow-database/database/userdatabase-class","setUserDatabaseClass",0);
        digester.addCallMethod(prefix + "org.cylenor.workflow-database/database/casedatabase-class","setCaseDatabaseClass",0);
        
    }

}
