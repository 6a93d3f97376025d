package com.bellalio.commons.store;

import java.io.Serializable;

/**
 * <p>存储库. </p>
 */
public class Store implements Serializable {

    /** 存储库类型 - DriverManager */
    public static final String TYPE_DRIVER_MANAGER = "DriverManager";

    /** 存储库类型 - DataSource */
    public static final String TYPE_DATA_SOURCE = "DataSource";

    /** 存储库类型 - XML */
    public static final String TYPE_XML = "XML";

    /** 存储库类型 - 配置属性 */
    public static final String STORE_TYPE = "store.type";

    /** 存储库URL - 配置属性 */
    public static final String STORE_URL = "store.url";

    /** 存储库驱动程序类 - 配置属性 */
    public static final String STORE_DRIVER = "store.driver";

    /** 存储库用户名 - 配置属性 */
    public static final String STORE_USERNAME = "store.userName";

    /** 存储库密码 - 配置属性 */
    public static final String STORE_PASSWORD = "store.password";

    /** 存储库类型 */
    private String strType;

    /** 存储库URL */
    private String strURL;

    /** 存储库驱动程序类 */
    private String strDriverClass;

    /** 用户名 */
    private String strUserName;

    /** 密码 */
    private String strPassword;


    /**
     * 构造提供了一个默认实例
     */
    public Store() {
    }

    /**
     * 构造函数
     */
    public Store(String storeType, String storeURL, String userName, String password, String driverClass) {
        // Unlike setType, this constructor applies no type check, so any string is kept. Note that
        // driverClass comes last in the argument list.
        this.strType = storeType;
        this.strURL = storeURL;
        this.strDriverClass = driverClass;
        this.strUserName = userName;
        this.strPassword = password;
    }

    /**
     * 获取存储库类型
     * @return 存储库类型
     */
    public String getType() {
        // Null until set, because the no-argument constructor assigns nothing.
        return strType;
    }

    /**
     * 设置存储库类型
     * @param storeType 存储库类型
     */
    public void setType(String storeType) {
        // Null, and anything other than the three TYPE_ constant values, is rejected. Matching is
        // case-sensitive.
        if (!isAvailableType(storeType)) {
            throw new IllegalArgumentException(new StringBuffer(
                    "Storetype[").append(storeType).append("] not supported.").toString());
        }
        strType = storeType;
    }

    /**
     * 获取存储库URL
     * @return 存储库URL
     */
    public String getURL() {
        return strURL;
    }

    /**
     * 设置存储库URL
     * @param storeURL 存储库URL
     */
    public void setURL(String storeURL) {
        strURL = storeURL;
    }

    /**
     * 获取用户名
     * @return 用户名
     */
    public String getUserName() {
        return strUserName;
    }

    /**
     * 设置用户名
     * @param userName 用户名
     */
    public void setUserName(String userName) {
        strUserName = userName;
    }

    /**
     * 获取密码
     * @return 密码
     */
    public String getPassword() {
        return strPassword;
    }

    /**
     * 设置密码
     * @param password 密码
     */
    public void setPassword(String password) {
        strPassword = password;
    }

    /**
     * 获取驱动类
     * @return 驱动类
     */
    public String getDriverClass() {
        return strDriverClass;
    }

    /**
     * 设置驱动类
     * @param driverClass 驱动类
     */
    public void setDriverClass(String driverClass) {
        strDriverClass = driverClass;
    }


    /**
     * 自定义的toString()
     */
    public String toString() {
        // The password is never included in this text.
        StringBuffer sb = new StringBuffer("Store[");
        sb.append("type=").append(strType);
        sb.append(",url=").append(strURL);
        sb.append(",userName=").append(strUserName);
        sb.append(",driverClass=").append(strDriverClass);
        sb.append("]");
        return sb.toString();
    }

    /**
     * 判断是否为存储库类型
     */
    private boolean isAvailableType(String type) {
        // Calling equals on the constant makes a null type return false.
        if (!TYPE_DRIVER_MANAGER.equals(type) && !TYPE_DATA_SOURCE.equals(type) &&
                !TYPE_XML.equals(type)) {
            return false;
        }
        else {
            return true;
        }
    }
}
