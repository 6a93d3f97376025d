/*
 * Registers Digester rules that turn elements under the workflow-app root into method calls on
 * whatever object sits on top of the Digester stack when parsing starts. The prefix is prepended
 * to every pattern, so the same rules can match the root nested deeper in a larger document.
 * Inside a store-entry element a new Store object is pushed, so the child setters act on it rather
 * than on the root object.
 */
package org.cylenor.willow.startup;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSetBase;

public class WorkflowRuleSet extends RuleSetBase {

	
    /**
     * The matching pattern prefix to use for recognizing our elements.
     */
    protected String prefix = null;

    public WorkflowRuleSet() {
         // An empty prefix makes each pattern match from the document root exactly as written.
         this("");
    }

    public WorkflowRuleSet(String prefix) {
        super();
        // A null namespace URI lets Digester apply these rules to elements in any namespace.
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
    	digester.addCallMethod(prefix + "org.cylenor.workflow-app/display-name", "setDisplayName", 0);
    	// The call fires at the end of init-param with param-name as argument 0 and param-value as
    	// argument 1; a missing child leaves its argument null.
    	digester.addCallMethod(prefix + "org.cylenor.workflow-app/init-param", "addInitParameter", 2);
        digester.addCallParam(prefix + "org.cylenor.workflow-app/init-param/param-name", 0);
        digester.addCallParam(prefix + "org.cylenor.workflow-app/init-param/param-value", 1);
        
        digester.addCallMethod(prefix + "org.cylenor.workflow-app/factory-entry", "setFactory", 2);
        digester.addCallParam(prefix + "org.cylenor.workflow-app/factory-entry/entry-name", 0);
        digester.addCallParam(prefix + "org.cylenor.workflow-app/factory-entry/entry-value", 1);
        
        // Integer.TYPE makes Digester convert the body text to an int, and the call-param on the
        // same pattern uses that element's own body as argument 0.
        digester.addCallMethod(prefix + "org.cylenor.workflow-app/conext-config/backgroundProcessorDelay", "setBackgroundProcessorDelay", 1, new Class[]{Integer.TYPE});
        digester.addCallParam(prefix + "org.cylenor.workflow-app/conext-config/backgroundProcessorDelay", 0);
        
        digester.addCallMethod(prefix + "org.cylenor.workflow-app/conext-config/autoDeploy", "setAutoDeploy", 1, new Class[]{Boolean.TYPE});
        digester.addCallParam(prefix + "org.cylenor.workflow-app/conext-config/autoDeploy", 0);
        
        digester.addCallMethod(prefix + "org.cylenor.workflow-app/conext-config/reloadable", "setReloadable", 1, new Class[]{Boolean.TYPE});
        digester.addCallParam(prefix + "org.cylenor.workflow-app/conext-config/reloadable", 0);
        
        // The Store pushed here stays on top of the stack until store-entry ends, so the following
        // child rules target it.
        digester.addObjectCreate(prefix + "org.cylenor.workflow-app/store-entry","com.bellalio.commons.store.Store");
        
        // A parameter count of 0 passes the element's body text as the single String argument.
        digester.addCallMethod(prefix + "org.cylenor.workflow-app/store-entry/entry-type","setType",0);
        
        digester.addCallMethod(prefix + "org.cylenor.workflow-app/store-entry/entry-user","setUserName",0);
        digester.addCallMethod(prefix + "org.cylenor.workflow-app/store-entry/entry-password","setPassword",0);
        digester.addCallMethod(prefix + "org.cylenor.workflow-app/store-entry/entry-url","setURL",0);
        digester.addCallMethod(prefix + "org.cylenor.workflow-app/store-entry/entry-driver","setDriverClass",0);

        digester.addRule(prefix + "org.cylenor.workflow-app/store-entry/entry-key", new SetStoreRule());
           
    }
}
