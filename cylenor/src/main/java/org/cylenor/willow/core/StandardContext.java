package org.cylenor.willow.core;

import com.bellalio.commons.store.Store;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.digester.Digester;
import org.cylenor.willow.Context;
import org.cylenor.willow.Engine;
import org.cylenor.willow.Lifecycle;
import org.cylenor.willow.LifecycleException;
import org.cylenor.willow.LifecycleListener;
import org.cylenor.willow.Logger;
import org.cylenor.willow.startup.DigesterFactory;
import org.cylenor.willow.startup.PackageRuleSet;
import org.cylenor.willow.startup.WorkflowProperties;
import org.cylenor.willow.startup.WorkflowRuleSet;
import org.cylenor.willow.util.LifecycleSupport;
import org.cylenor.workflow.impl.store.DatabaseRegistry;
import org.cylenor.workflow.store.SchemaContext;
import org.cylenor.workflow.store.spi.SpiCaseDatabase;
import org.cylenor.workflow.store.spi.SpiUserDatabase;
import org.cylenor.workflow.xpdl.WorkflowPackage;

/**
 * Standard implementation of a Context: a workflow application deployed
 * from a folder with a <code>WEB-INF/workflow.xml</code> descriptor, its
 * process packages in <code>WEB-INF/packages/*.xpdl</code> and its jars in
 * <code>WEB-INF/lib</code>.
 */
public class StandardContext extends WorkflowServiceBase implements Context, Lifecycle {

    /**
     * The driver name of the databases of a context without a store entry.
     */
    public static final String DEFAULT_STORE_KEY = "org.cylenor.workflow.jdbc";

    // ----------------------------------------------------- Instance Variables

    /**
     * The application folder.
     */
    protected String docBase = null;

    /**
     * The display name of this application.
     */
    protected String displayName = null;

    /**
     * The context initialization parameters, by name.
     */
    protected HashMap parameters = new HashMap();

    /**
     * The factory entries, by name.
     */
    protected HashMap factories = new HashMap();

    protected int backgroundProcessorDelay = -1;

    protected boolean autoDeploy = false;

    protected boolean reloadable = false;

    /**
     * The driver name of the store entry, or <code>null</code>.
     */
    protected String storeKey = null;

    /**
     * The store of the store entry, or <code>null</code>.
     */
    protected Store store = null;

    /**
     * The Engine this context belongs to.
     */
    protected Engine engine = null;

    /**
     * The ApplicationContext of this context, made by start.
     */
    protected ApplicationContext applicationContext = null;

    /**
     * The lifecycle event support for this component.
     */
    protected LifecycleSupport lifecycle = new LifecycleSupport(this);

    /**
     * Has this context been started?
     */
    protected boolean started = false;

    // ------------------------------------------------------------- Properties

    /**
     * Set the application folder.
     *
     * @param docBase The path of the folder
     */
    public void setDocBase(String docBase) {
        this.docBase = docBase;
    }

    public String getDisplayName() {
        return (this.displayName);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void addInitParameter(String name, String value) {
        synchronized (parameters) {
            parameters.put(name, value);
        }
    }

    public String findInitParameter(String name) {
        synchronized (parameters) {
            return (String) parameters.get(name);
        }
    }

    public String[] findInitParameters() {
        synchronized (parameters) {
            return (String[]) parameters.keySet().toArray(new String[parameters.size()]);
        }
    }

    public String findFactory(String name) {
        synchronized (factories) {
            return (String) factories.get(name);
        }
    }

    public void setFactory(String name, String value) {
        synchronized (factories) {
            factories.put(name, value);
        }
    }

    public int getBackgroundProcessorDelay() {
        return (this.backgroundProcessorDelay);
    }

    public void setBackgroundProcessorDelay(int delay) {
        this.backgroundProcessorDelay = delay;
    }

    public boolean getAutoDeploy() {
        return (this.autoDeploy);
    }

    public void setAutoDeploy(boolean autoDeploy) {
        this.autoDeploy = autoDeploy;
    }

    public boolean getReloadable() {
        return (this.reloadable);
    }

    public void setReloadable(boolean reloadable) {
        this.reloadable = reloadable;
    }

    /**
     * Set the store entry: the databases of the driver <code>key</code>
     * are used on this store.
     *
     * @param key The driver name
     * @param store The store
     */
    public void setStore(String key, Store store) {
        this.storeKey = key;
        this.store = store;
    }

    /**
     * Set the Engine this context belongs to.
     *
     * @param engine The engine
     */
    public void setEngine(Engine engine) {
        this.engine = engine;
    }

    /**
     * Return the ApplicationContext of this context, or <code>null</code>
     * before the start.
     */
    public ApplicationContext getApplicationContext() {
        return (this.applicationContext);
    }

    /**
     * Return the work folder of this context: <code>work/&lt;name&gt;</code>
     * under <code>willow.home</code>.
     */
    public String getWorkPath() {
        File work = new File(System.getProperty("willow.home", System.getProperty("user.dir")), "work");
        return (new File(work, name).getAbsolutePath());
    }

    /**
     * Return the Logger of the Engine, or <code>null</code>.
     */
    public Logger getLogger() {
        if (engine == null)
            return (null);
        return (engine.getLogger());
    }

    /**
     * Return the prefix of the log lines of this context.
     */
    public String logName() {
        return (new StringBuffer("StandardContext[").append(name).append("]: ").toString());
    }

    // ------------------------------------------------------ Lifecycle Methods

    public void addLifecycleListener(LifecycleListener listener) {
        lifecycle.addLifecycleListener(listener);
    }

    public LifecycleListener[] findLifecycleListeners() {
        return lifecycle.findLifecycleListeners();
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        lifecycle.removeLifecycleListener(listener);
    }

    /**
     * Read the descriptor and the packages, copy the jars to the work
     * folder, start the user and case databases and create the
     * ApplicationContext.
     *
     * @exception LifecycleException if any of these fails
     */
    public synchronized void start() throws LifecycleException {
        if (started)
            return;
        File webInf = new File(docBase, "WEB-INF");
        try {
            File descriptor = new File(webInf, "workflow.xml");
            if (descriptor.isFile()) {
                Digester digester = DigesterFactory.newDigester(false, false, new WorkflowRuleSet());
                digester.push(this);
                digester.parse(descriptor);
            }
            File files[] = listFiles(new File(webInf, "packages"), ".xpdl");
            for (int i = 0; i < files.length; i++) {
                Digester digester = DigesterFactory.newDigester(false, false, new PackageRuleSet());
                addPackage((WorkflowPackage) digester.parse(files[i]));
            }
            files = listFiles(new File(webInf, "lib"), ".jar");
            File lib = new File(getWorkPath(), "WEB-INF/lib");
            if (files.length > 0)
                lib.mkdirs();
            for (int i = 0; i < files.length; i++)
                Files.copy(files[i].toPath(), new File(lib, files[i].getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);

            String driver = storeKey == null ? DEFAULT_STORE_KEY : storeKey;
            Store dbStore = store == null ? WorkflowProperties.getUserStore() : store;
            SpiUserDatabase registeredUserDatabase = DatabaseRegistry.getUserDatabase(driver);
            SpiCaseDatabase registeredCaseDatabase = DatabaseRegistry.getCaseDatabase(driver);
            if (registeredUserDatabase == null || registeredCaseDatabase == null)
                throw new LifecycleException(logName() + "No database registered for " + driver);
            SchemaContext schemaContext = new SchemaContext(WorkflowProperties.getSchemaContextFile());
            userDatabase = (SpiUserDatabase) registeredUserDatabase.clone();
            userDatabase.setSchemaContext(schemaContext);
            userDatabase.setStore(dbStore);
            userDatabase.start();
            caseDatabase = (SpiCaseDatabase) registeredCaseDatabase.clone();
            caseDatabase.setSchemaContext(schemaContext);
            caseDatabase.setStore(dbStore);
            caseDatabase.start();
        } catch (LifecycleException e) {
            throw e;
        } catch (Exception e) {
            throw new LifecycleException(logName() + "Cannot start: " + e, e);
        }
        applicationContext = new ApplicationContext(docBase, this);
        started = true;
        lifecycle.fireLifecycleEvent(START_EVENT, null);
    }

    /**
     * Clear the application attributes and shut down the event monitors.
     *
     * @exception LifecycleException if this component detects a fatal error
     */
    public synchronized void stop() throws LifecycleException {
        if (!started)
            return;
        lifecycle.fireLifecycleEvent(STOP_EVENT, null);
        started = false;
        applicationContext.clearAttributes();
        shutdownEventMonitorThreads();
    }

    /**
     * Return the files of the folder with the specified extension, sorted
     * by name; none if there is no such folder.
     */
    private static File[] listFiles(File dir, final String extension) {
        File files[] = dir.listFiles(new FileFilter() {
            public boolean accept(File file) {
                return file.isFile() && file.getName().endsWith(extension);
            }
        });
        if (files == null)
            return new File[0];
        Arrays.sort(files);
        return files;
    }
}
