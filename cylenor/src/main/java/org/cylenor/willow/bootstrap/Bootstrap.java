package org.cylenor.willow.bootstrap;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

import org.cylenor.willow.Context;
import org.cylenor.willow.Engine;
import org.cylenor.willow.LifecycleException;
import org.cylenor.willow.ServerFactory;
import org.cylenor.willow.core.StandardContext;
import org.cylenor.willow.core.StandardEngine;
import org.cylenor.willow.core.StandardNamingServer;
import org.cylenor.willow.core.StandardServer;
import org.cylenor.willow.core.StandardService;
import org.cylenor.willow.core.SystemOutLogger;
import org.cylenor.willow.session.SessionManager;
import org.cylenor.willow.store.DatabaseLoader;
import org.cylenor.workflow.store.RealmDatabase;

/**
 * Builds the server from the settings and the folders of
 * <code>&lt;willow.home&gt;/apps</code>, starts it and runs until it is
 * stopped.
 */
public final class Bootstrap {

    /**
     * Build a server, not yet started: the settings through
     * WillowProperties, the databases of the database configuration file,
     * one StandardService with a StandardEngine and a StandardNamingServer,
     * and one StandardContext per folder of <code>&lt;willow.home&gt;/apps</code>.
     * ServerFactory answers the new server.
     *
     * @exception Exception if the realm cannot be created
     */
    public static StandardServer createServer() throws Exception {
        // Loading WillowProperties publishes the settings as system properties
        WillowProperties.getProperty("willow.engine.name");
        String home = System.getProperty("willow.home", System.getProperty("user.dir"));
        DatabaseLoader.loadOnStartup(System.getProperty("willow.database", "conf/willow-database.xml"));

        StandardEngine engine = new StandardEngine();
        engine.setName(System.getProperty("willow.engine.name", "Willow"));
        engine.setLogger(new SystemOutLogger());
        engine.setSessionManager(new SessionManager());
        String realmClass = System.getProperty("willow.realm", "org.cylenor.willow.store.UserDatabaseRealm");
        RealmDatabase realm = (RealmDatabase) Class.forName(realmClass).newInstance();
        realm.getClass().getMethod("setEngine", new Class[] { Engine.class })
                .invoke(realm, new Object[] { engine });
        engine.setRealmDatabase(realm);

        StandardNamingServer namingServer = new StandardNamingServer();
        namingServer.setAddress(System.getProperty("willow.naming.address", "localhost"));
        namingServer.setPort(Integer.parseInt(System.getProperty("willow.naming.port", "2126")));
        namingServer.setEngine(engine);

        File apps[] = new File(home, "apps").listFiles(new FileFilter() {
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        if (apps != null) {
            Arrays.sort(apps);
            for (int i = 0; i < apps.length; i++) {
                StandardContext context = new StandardContext();
                context.setName(apps[i].getName());
                context.setDocBase(apps[i].getAbsolutePath());
                engine.addChild(context);
                namingServer.addWorkflowService(context);
            }
        }

        StandardService service = new StandardService();
        service.setEngine(engine);
        service.setNamingServer(namingServer);
        namingServer.setService(service);
        StandardServer server = new StandardServer();
        server.addService(service);
        ServerFactory.setServer(server);
        return (server);
    }

    /**
     * Create and start the server, log the deployed applications and the
     * naming port, and wait until the server is stopped.
     *
     * @param args Not used
     */
    public static void main(String args[]) throws Exception {
        final StandardServer server = createServer();
        StandardService service = (StandardService) server.findServices()[0];
        StandardNamingServer namingServer = (StandardNamingServer) service.getNamingServer();
        Engine engine = service.getEngine();
        try {
            server.start();
        } catch (LifecycleException e) {
            engine.getLogger().log("Cannot start the server", e);
            server.stop();
            System.exit(1);
        }
        Context contexts[] = engine.findChildren();
        for (int i = 0; i < contexts.length; i++)
            engine.getLogger().log("Deployed workflow application " + contexts[i].getName());
        engine.getLogger().log("Naming server listening on " + namingServer.getAddress()
                + ":" + namingServer.getPort());
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    server.stop();
                } catch (LifecycleException e) {
                    e.printStackTrace(System.out);
                }
            }
        });
        server.await();
    }
}
