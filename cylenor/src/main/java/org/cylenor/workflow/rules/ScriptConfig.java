package org.cylenor.workflow.rules;

/**
 * The configuration of a ScriptContext.
 */
public interface ScriptConfig {

    /**
     * Return the context this configuration belongs to.
     */
    public ScriptContext getScriptContext();
}
