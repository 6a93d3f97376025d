package org.cylenor.willow.core;

import org.cylenor.workflow.rules.ScriptConfig;
import org.cylenor.workflow.rules.ScriptContext;

/**
 * The ScriptConfig of an ApplicationContext.
 */
public class ApplicationConfig implements ScriptConfig {

    /**
     * The context this configuration belongs to.
     */
    private ApplicationContext context;

    /**
     * Construct the configuration of the specified context.
     *
     * @param context The application context
     */
    public ApplicationConfig(ApplicationContext context) {
        this.context = context;
    }

    public ScriptContext getScriptContext() {
        return context;
    }
}
