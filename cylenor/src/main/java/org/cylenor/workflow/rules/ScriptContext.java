package org.cylenor.workflow.rules;

/**
 * The context that scripts of a workflow application run in.
 */
public interface ScriptContext {

    /**
     * Return the configuration of this context.
     */
    public ScriptConfig getScriptConfig();
}
