package com.bellalio.commons.store;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * <p>JDBC资源清理工具. </p>
 */
public class ConnUtils {

    /**
     * 关闭Statement, 忽略异常
     * @param stmt Statement, 可为null
     */
    public static void cleanupNoThrow(Statement stmt) {
        if (stmt == null)
            return;
        try {
            stmt.close();
        } catch (SQLException e) {
            // ignore
        }
    }

    /**
     * 关闭ResultSet, 忽略异常
     * @param rs ResultSet, 可为null
     */
    public static void cleanupNoThrow(ResultSet rs) {
        if (rs == null)
            return;
        try {
            rs.close();
        } catch (SQLException e) {
            // ignore
        }
    }

    /**
     * 关闭Connection, 忽略异常
     * @param conn Connection, 可为null
     */
    public static void cleanupNoThrow(Connection conn) {
        if (conn == null)
            return;
        try {
            conn.close();
        } catch (SQLException e) {
            // ignore
        }
    }
}
