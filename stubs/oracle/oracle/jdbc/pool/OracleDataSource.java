package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.OracleDriver;

/**
 * OracleDataSource
 *
 * Stand-in for an Oracle server's data source (ojdbc8): hands out connections of the stand-in
 * OracleDriver for the URL set.
 */
public class OracleDataSource {

    /**
     * OracleDataSource
     */
    public OracleDataSource() throws SQLException {
    }

    /**
     * setUser
     *
     * @param user
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * setPassword
     *
     * @param password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * setURL
     *
     * @param url
     */
    public void setURL(String url) {
        this.url = url;
    }

    /**
     * getConnection
     *
     * @return a connection to the database the URL names
     */
    public Connection getConnection() throws SQLException {
        Properties info = new Properties();
        info.setProperty("user", String.valueOf(user));
        info.setProperty("password", String.valueOf(password));
        Connection conn = new OracleDriver().connect(url, info);
        if (conn == null) {
            throw new SQLException("Invalid Oracle URL specified");
        }
        return conn;
    }

    private String user;
    private String password;
    private String url;
}
