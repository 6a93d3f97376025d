/*
 * Declares what a server factory supplies: a provider class name, and one list each for the
 * common, server and shared repositories named by the three constants.
 */
package org.cylenor.willow.bootstrap;

import java.util.ArrayList;

public interface J2EEServerFactory
{

    public static final String REPOSITORY_SERVER = "server";

    public static final String REPOSITORY_SHARED = "shared";

    public static final String REPOSITORY_COMMON = "common";

    public String getProviderClass() throws Exception;

    public ArrayList createCommonRepository() throws Exception;

    public ArrayList createServerRepository() throws Exception;

    public ArrayList createSharedRepository() throws Exception;
}
