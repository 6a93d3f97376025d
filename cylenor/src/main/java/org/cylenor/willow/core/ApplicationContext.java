package org.cylenor.willow.core;

import com.bellalio.commons.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import org.cylenor.willow.Logger;
import org.cylenor.willow.util.Enumerator;
import org.cylenor.willow.util.StringManager;
import org.cylenor.workflow.rules.ScriptConfig;
import org.cylenor.workflow.rules.ScriptContext;
import org.cylenor.workflow.runtime.WorkflowContext;
import org.cylenor.workflow.runtime.WorkflowService;

public class ApplicationContext implements ScriptContext, WorkflowContext {

    public ApplicationContext(String basePath, StandardContext context) {
        super();
        this.context = context;
        this.basePath = basePath;
        this.scriptConfig = new ApplicationConfig(this);
    }

    /**
     * The established attributes for this application.
     */
    private HashMap attributes = new HashMap();

    /**
     * The set of attribute names that are read only.
     */
    private HashMap readOnlyAttributes = new HashMap();

    private StandardContext context = null;

    private transient ApplicationConfig scriptConfig = null;

    private static final ArrayList empty = new ArrayList();

    /**
     * The merged context initialization parameters for this Context.
     */
    private HashMap parameters = null;

    /**
     * The string manager for this package.
     */
    private static final StringManager sm = StringManager.getManager("org.cylenor.willow.core");

    /**
     * The base path to context
     */
    private String basePath = null;

    // ------------------------------------------------------------ Attributes

    public Object getAttribute(String name) {
        synchronized (attributes) {
            return (attributes.get(name));
        }
    }

    public Enumeration getAttributeNames() {
        synchronized (attributes) {
            return new Enumerator(attributes.keySet(), true);
        }
    }

    public String getInitParameter(String name) {
        mergeParameters();
        synchronized (parameters) {
            return (String) parameters.get(name);
        }
    }

    public Enumeration getInitParameterNames() {
        mergeParameters();
        synchronized (parameters) {
            return (new Enumerator(parameters.keySet()));
        }
    }

    // ------------------------------------------------------- server Methods    	

    public String getRealPath(String path) {
        File resource = new File(basePath, path);
        if (resource.exists())
            return resource.getAbsolutePath();
        else
            return null;
    }

    public URL getResource(String path) throws MalformedURLException {
        String normalizedPath;
        if (path == null || !path.startsWith("/"))
            throw new MalformedURLException(sm.getString("applicationContext.resourcePath.error", path));
        normalizedPath = FileUtils.normalize(path);
        if (normalizedPath == null)
            return (null);
        //Lib文件，不在basePath下，是在workPath下
        if (normalizedPath.startsWith("/WEB-INF/lib/") && normalizedPath.endsWith(".jar")) {
            File file = new File(context.getWorkPath(), normalizedPath);
            if (file.exists())
                return file.toURL();
        }
        else {
            File file = new File(basePath, normalizedPath);
            if (file.exists())
                return file.toURL();
        }
        return null;
    }

    public InputStream getResourceAsStream(String path) {
        URL url = null;
        try {
            url = getResource(path);
        } catch (MalformedURLException e) {
            url = null;
        }
        if (url != null) {
            try {
                return new FileInputStream(url.getFile());
            } catch (FileNotFoundException e) {
            }
        }
        return null;
    }

    public void log(String message) {
        Logger logger = context.getLogger();
        if (logger != null)
            logger.log(context.logName() + message);
    }

    public void log(String message, Throwable throwable) {
        Logger logger = context.getLogger();
        if (logger != null)
            logger.log(context.logName() + message, throwable);
    }

    // --------------------------------------------------------- Public Methods

    /**
     * Attempts to remove the specified application attribute.
     * If there is no such attribute, or it is read-only, nothing is done;
     * no exception is thrown.
     *
     * @param name Name of the application attribute to remove
     */
    public void removeAttribute(String name) {
        // Remove the specified attribute
        // Check for read only attribute
        synchronized (attributes) {
            if (readOnlyAttributes.containsKey(name))
                return;
            boolean found = attributes.containsKey(name);
            if (found)
                attributes.remove(name);
            else
                return;
        }
    }

    /**
     * Attempts to set the specified application attribute.
     * If the attribute was read-only, nothing is done.
     *
     * @param name  Name of the attribute to set
     * @param value New value for this attribute
     */
    public void setAttribute(String name, Object value) {
        // Name cannot be null
        if (name == null)
            throw new IllegalArgumentException(sm.getString("applicationContext.setAttribute.namenull"));
        // Null value is the same as removeAttribute()
        if (value == null) {
            removeAttribute(name);
            return;
        }
        // Add or replace the specified attribute
        // Check for read only attribute
        synchronized (attributes) {
            if (readOnlyAttributes.containsKey(name))
                return;
            attributes.put(name, value);
        }
    }

    // --------------------------------------------------------- Public Methods

    /**
     * Clear all application-created attributes.
     */
    void clearAttributes() {
        // Create list of attributes to be removed
        ArrayList list = new ArrayList();
        synchronized (attributes) {
            Iterator iter = attributes.keySet().iterator();
            while (iter.hasNext()) {
                list.add(iter.next());
            }
        }
        // Remove application originated attributes
        // (read only attributes will be left in place)
        Iterator keys = list.iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            removeAttribute(key);
        }
    }

    /**
     * Set the given attribute as read-only.
     *
     * @param name Name of the attribute to set
     */
    void setAttributeReadOnly(String name) {
        synchronized (attributes) {
            // Check if attribute already exists
            if (attributes.containsKey(name)) {
                // Mark value as read only
                readOnlyAttributes.put(name, name);
            }
        }
    }

    /**
     * Collect the context initialization parameters of the owning context,
     * once, into the parameters map.
     */
    private void mergeParameters() {
        if (parameters != null)
            return;
        HashMap results = new HashMap();
        String names[] = context.findInitParameters();
        for (int i = 0; i < names.length; i++) {
            results.put(names[i], context.findInitParameter(names[i]));
        }
        parameters = results;
    }

    public WorkflowService getWorkflowService() {
        return context;
    }

    /* (non-Javadoc)
     * @see org.cylenor.workflow.rules.ScriptContext#getScriptConfig()
     */
    public ScriptConfig getScriptConfig() {
        return scriptConfig;
    }

}
