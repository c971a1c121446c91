/*
 * Holds server, user and password settings and a BoneCP pool supplied through setConnectionPool,
 * and lends connections from that pool. createPool builds nothing: both overloads return
 * "S:Success", so connectionPool stays null until setConnectionPool is called, and getConnection
 * or testConnection then throw NullPointerException. Status strings start with "S:" for success or
 * "E:" for an error.
 */
package utils;

import com.jolbox.bonecp.BoneCP;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class FSConnectionManager {

    static final Logger logger = Logger.getLogger(FSConnectionManager.class);
    private String driver;
    private String serverName;
    private String userName;
    private String password;
    private BoneCP connectionPool;
    private Hashtable portDrivers;

    public FSConnectionManager() {
    }

    public FSConnectionManager(String serverName, String userName, String password) {
        this.serverName = serverName;
        this.userName = userName;
        this.password = password;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDriver() {
        return driver;
    }

    public String getServerName() {
        return serverName;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String createPool() throws Exception {
        String poolType = "Real";
        return createPool(poolType);
    }

    /**
     * Ignores poolType and leaves connectionPool unchanged.
     */
    public String createPool(String poolType) throws Exception {
        return "S:Success";
    }

    public void setConnectionPool(BoneCP connectionPool) {
        this.connectionPool = connectionPool;
    }

    public BoneCP getConnectionPool() {
        return this.connectionPool;
    }

    /**
     * On SQLException the error is logged and null is returned, so callers must check for null.
     * Connections are given back through closeConnection.
     */
    public Connection getConnection() {
        Connection connection = null;
        try {
            connection = this.connectionPool.getConnection();
        } catch (SQLException ex
                ) {
            logger.error("Error connecting -->" + ex);
        }

        return connection;
    }

    /**
     * Borrows one connection to prove the pool works, then closes the whole pool in finally,
     * whether or not the borrow succeeded. The return in the catch still runs finally, so
     * afterwards the pool lends nothing more. On failure it returns "E:Error", a newline and the
     * exception text.
     */
    public String testConnection() {
        String connectionStatus = "S:Success";

        try {
            this.connectionPool.getConnection();
        } catch (SQLException ex) {
            connectionStatus = "E:Error\n" + ex;
            logger.error("Error connecting -->" + ex);

            return connectionStatus;
        } finally {
            this.connectionPool.close();
        }

        return connectionStatus;
    }

    /**
     * Closing a pooled connection returns it to BoneCP. A null connection is ignored, and errors
     * are only logged.
     */
    public void closeConnection(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
            }
        } catch (SQLException e) {
            logger.error("Error connecting -->" + e);
        }
    }

    /**
     * A null pool does nothing. Errors are logged at debug level only, and the field keeps its
     * reference to the shut-down pool.
     */
    public void destroyPool() {
        try {
            BoneCP connectionPool = getConnectionPool();
            logger.debug("contextDestroyed....");

            if (connectionPool != null) {
                connectionPool.shutdown();
                logger.debug("contextDestroyed.....Connection Pooling shut downed!");
            }
        } catch (Exception e) {
            logger.debug("Error destroyPool -->" + e);
        }
    }

    /**
     * Builds a manager with sample settings and calls createPool, which only returns its status
     * string, so no connection is made.
     */
    public static void main(String[] args) throws IOException {
        try {
            String sourceDBName = "//db.example/sample_db";
            String sourceDBUsr = "DB_USER";
            String sourceDBPwd = "DB_PASSWORD";

            logger.debug("before cretaing srcConnMgr");
            FSConnectionManager srcConnMgr = new FSConnectionManager(sourceDBName, sourceDBUsr, sourceDBPwd);

            logger.debug("before cretaing srcConnMgr pool");
            srcConnMgr.createPool();
        } catch (Exception ex) {
            logger.error("before cretaing srcConnMgr pool " + ex);
        }

    }

}
