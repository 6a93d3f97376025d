package org.cylenor.willow.store;

import com.bellalio.commons.store.Store;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cylenor.willow.Engine;
import org.cylenor.willow.Lifecycle;
import org.cylenor.willow.LifecycleException;
import org.cylenor.willow.LifecycleListener;
import org.cylenor.willow.Logger;
import org.cylenor.willow.startup.WorkflowProperties;
import org.cylenor.willow.util.LifecycleSupport;
import org.cylenor.willow.util.StringManager;
import org.cylenor.workflow.impl.store.DatabaseRegistry;
import org.cylenor.workflow.store.RealmDatabase;
import org.cylenor.workflow.store.SchemaContext;
import org.cylenor.workflow.store.spi.SpiUserDatabase;
import org.cylenor.workflow.usermodel.WorkflowParticipant;

public class UserDatabaseRealm implements RealmDatabase, Lifecycle {

    // ----------------------------------------------------- Instance Variables

    /**
     * Commons Logging instance.
     */
	
	
    private static Log log = LogFactory.getLog(UserDatabaseRealm.class);

    /**
     * The Engine instance with which we are associated.
     */
    protected Engine engine = null;

    /**
     * The debugging detail level for this component.
     */
    protected int debug = 0;


    /**
     * The store entry holding the connection settings.
     */
    protected Store store;

    /**
     * Descriptive information about this Realm implementation.
     */
    protected static final String info ="org.cylenor.willow.store.UserDatabaseRealm/1.0";

    /**
     * The lifecycle event support for this component.
     */
    protected LifecycleSupport lifecycle = new LifecycleSupport(this);

    /**
     * The string manager for this package.
     */
    protected static StringManager sm =
        StringManager.getManager(Constants.PACKAGE);

    /**
     * Has this realm been started?
     */
    protected boolean started = false;


    /**
     * The property change support for this component.
     */
    protected PropertyChangeSupport support = new PropertyChangeSupport(this);


    // ------------------------------------------------------------- Properties

    /**
     * Return the Engine with which this Realm is associated.
     */
    public Engine getEngine() {
        return (this.engine);
    }


    /**
     * Set the Engine with which this Realm is associated.
     *
     * @param engine The newly associated Engine
     */
    public void setEngine(Engine engine) {

        Engine oldEngine = this.engine;
        this.engine = engine;
        support.firePropertyChange("engine", oldEngine, this.engine);

    }

    /**
     * Return the debugging detail level for this component.
     */
    public int getDebug() {
        return (this.debug);
    }


    /**
     * Set the debugging detail level for this component.
     *
     * @param debug The new debugging detail level
     */
    public void setDebug(int debug) {
        this.debug = debug;
    }

    public Store getStore() {
		return store;
	}

	public void setStore(Store store) {
		this.store = store;
	}

	/**
     * Return descriptive information about this Realm implementation and
     * the corresponding version number, in the format
     * <code>&lt;description&gt;/&lt;version&gt;</code>.
     */
    public String getInfo() {
        return (info);
    }


    // --------------------------------------------------------- Public Methods

    private SpiUserDatabase userDatabase;

    /**
     * Return the WorkflowParticipant object that is authenticated by the specified
     * username, if any; otherwise return <code>null</code>.
     *
     * @param username Username of the WorkflowParticipant to look up
     */
    public WorkflowParticipant authenticate(String username, String credentials) {
        WorkflowParticipant user = userDatabase.findParticipant(username);
        if (user == null) {
            return (null);
        }
        // Check the user's credentials
        boolean validated = credentials.equals(user.getPassword());
        
        if (!validated) {
            if (debug >= 2)
                log(sm.getString("userDatabaseRealm.authenticateFailure", username));
            return (null);
        }
        // Success
        if (debug >= 2)
            log(sm.getString("userDatabaseRealm.authenticateSuccess", username));
        return (user);
    }


    /**
     * Add a property change listener to this component.
     *
     * @param listener The listener to add
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }


    /**
     * Remove a property change listener from this component.
     *
     * @param listener The listener to remove
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }


    /**
     * Add a lifecycle event listener to this component.
     *
     * @param listener The listener to add
     */
    public void addLifecycleListener(LifecycleListener listener) {
        lifecycle.addLifecycleListener(listener);
    }


    /**
     * Get the lifecycle listeners associated with this lifecycle. If this
     * Lifecycle has no listeners registered, a zero-length array is returned.
     */
    public LifecycleListener[] findLifecycleListeners() {
        return lifecycle.findLifecycleListeners(); 
    }


    /**
     * Remove a lifecycle event listener from this component.
     *
     * @param listener The listener to remove
     */
    public void removeLifecycleListener(LifecycleListener listener) {
        lifecycle.removeLifecycleListener(listener);
    }


    /**
     * Prepare for active use of the public methods of this Component.
     *
     * @exception LifecycleException if this component detects a fatal error
     *  that needs to be reported
     */
    public void start() throws LifecycleException {
        // Validate and update our current component state
        if (started) {
            log.info(sm.getString("userdatabaseRealm.alreadyStarted"));
            return;
        }
        lifecycle.fireLifecycleEvent(START_EVENT, null);
        started = true;


        Throwable throwable = null;

       
        SpiUserDatabase registeredUserDatabase = DatabaseRegistry.getUserDatabase("org.cylenor.workflow.jdbc");
        if (registeredUserDatabase != null) {
            try {
                userDatabase = (SpiUserDatabase) registeredUserDatabase.clone();
                SchemaContext schemaContext = new SchemaContext(WorkflowProperties.getSchemaContextFile());
                userDatabase.setSchemaContext(schemaContext);
                
                Store dbStore = this.store == null? WorkflowProperties.getUserStore():this.store;
                userDatabase.setStore(dbStore);
                
                userDatabase.start();
            } catch (Throwable ex) {
                throwable = ex;
                userDatabase = null;
            }
        }

        if (userDatabase == null) {
            started = false;
            if (throwable != null) {
                log.error(sm.getString("userDatabaseRealm.noDatabase"), throwable);
                throw new LifecycleException(sm.getString("userDatabaseRealm.noDatabase"), throwable);
            } else {
                throw new LifecycleException(sm.getString("userDatabaseRealm.noDatabase"));
            }
        }
    }


    /**
     * Gracefully terminate the active use of the public methods of this
     * Component.
     *
     * @exception LifecycleException if this component detects a fatal error
     *  that needs to be reported
     */
    public void stop() throws LifecycleException {
        // Validate and update our current component state
        if (!started) {
            log.info(sm.getString("userdatabaseRealm.notStarted"));
            return;
        }
        lifecycle.fireLifecycleEvent(STOP_EVENT, null);
        started = false;
    }


    // ------------------------------------------------------ Protected Methods

    protected Logger getLogger() {
        return (engine != null) ? engine.getLogger() : null;
    }

    /**
     * Log a message on the Logger associated with our Engine (if any)
     *
     * @param message Message to be logged
     */
    protected void log(String message) {

        Logger logger = getLogger();
        String localName = "UserDatabaseRealm";
        if (logger != null)
            logger.log("" + localName + " " + message);
        else
            System.out.println("" + localName + " " + message);

    }
        
}
