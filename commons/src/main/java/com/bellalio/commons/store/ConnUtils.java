package com.bellalio.commons.store;

/**
 * <p>JDBC资源清理工具. </p>
 */
public class ConnUtils {

    /**
     * 关闭Connection, Statement或ResultSet, 忽略异常
     * @param resource JDBC资源, 可为null
     */
    public static void cleanupNoThrow(AutoCloseable resource) {
        if (resource == null)
            return;
        try {
            resource.close();
        } catch (Exception e) {
            // ignore
        }
    }
}
