package org.cylenor.willow.startup;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSet;

/**
 * Makes the Digesters that read the configuration files.
 */
public class DigesterFactory {

    /**
     * Create a Digester with the rules of the specified RuleSet.
     *
     * @param validating Should the parser validate the documents?
     * @param namespaceAware Should the parser be namespace aware?
     * @param ruleSet The rules to add
     */
    public static Digester newDigester(boolean validating, boolean namespaceAware, RuleSet ruleSet) {
        Digester digester = new Digester();
        digester.setValidating(validating);
        digester.setNamespaceAware(namespaceAware);
        digester.setUseContextClassLoader(true);
        if (ruleSet != null)
            digester.addRuleSet(ruleSet);
        return (digester);
    }
}
