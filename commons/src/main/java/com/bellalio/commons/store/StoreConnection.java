/*
 * Opens one JDBC connection from a Store's settings in the constructor, refusing a null store and
 * any store whose type is not the DriverManager type; get() returns that same connection, and this
 * class never closes it.
 */
package com.bellalio.commons.store;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * <p>存储库连接: 按存储库的设置打开一个JDBC连接. </p>
 * 只支持DriverManager类型的存储库.
 */
public class StoreConnection {

    /** JDBC连接 */
    private Connection conn;

    /**
     * 构造函数: 打开连接
     * @param store 存储库
     * @throws SQLException 存储库类型不受支持或连接失败
     */
    public StoreConnection(Store store) throws SQLException {
        // A null store is refused here too, and its message then reads "Store not supported:
        // null".
        if (store == null || !Store.TYPE_DRIVER_MANAGER.equals(store.getType())) {
            throw new SQLException(new StringBuffer("Store not supported: ")
                    .append(store).toString());
        }
        // Loading the named driver class first lets it register with DriverManager; with no driver
        // class set, a driver DriverManager already knows must accept the URL.
        if (store.getDriverClass() != null) {
            try {
                Class.forName(store.getDriverClass());
            } catch (ClassNotFoundException e) {
                throw new SQLException(new StringBuffer("Driver not found: ")
                        .append(store.getDriverClass()).toString(), e);
            }
        }
        conn = DriverManager.getConnection(store.getURL(), store.getUserName(), store.getPassword());
    }

    /**
     * 获取JDBC连接
     * @return JDBC连接
     */
    public Connection get() {
        return conn;
    }
}
