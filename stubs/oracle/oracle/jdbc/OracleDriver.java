package oracle.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * OracleDriver
 *
 * Stand-in for an Oracle server and its JDBC driver (ojdbc8). A URL jdbc:oracle:thin:@address
 * opens the H2 database named by the address's SERVICE_NAME (or SID, or the last part of
 * //host:port/service) in MODE=Oracle, in the folder the system property oracle.standin.dir names
 * (target/oracle when unset). A new database first runs schema.sql beside this class, whose
 * SYS_CONTEXT and DBMS_METADATA.GET_DDL are the functions below. User names and passwords are not
 * checked. KEY and VALUE are plain words, as in Oracle (the AOL queries use them as aliases).
 * Its connections run the queries H2 answers otherwise than Oracle as StandInConnection says.
 */
public class OracleDriver implements Driver {

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    /**
     * OracleDriver
     */
    public OracleDriver() {
    }

    /**
     * connect
     *
     * @param url
     * @param info
     * @return the stand-in database's connection, or null for a URL of another driver
     */
    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String address = url.substring(PREFIX.length());
        Matcher service = SERVICE.matcher(address);
        String name = service.find() ? service.group(1) : address.replaceAll(".*[/:]", "");
        File folder = new File(System.getProperty("oracle.standin.dir", "target/oracle"));
        Properties h2 = new Properties();
        h2.setProperty("user", "SA");
        h2.setProperty("password", "");
        // One open at a time: H2 opening a closed database for two connections at once can read
        // its tables before MODE=Oracle holds (Column "SYSDATE" not found)
        synchronized (OracleDriver.class) {
            Connection conn = org.h2.Driver.load().connect("jdbc:h2:" + new File(folder, name.toUpperCase()).getAbsolutePath()
                    + ";MODE=Oracle;NON_KEYWORDS=KEY,VALUE", h2);
            try (ResultSet tables = conn.getMetaData().getTables(null, "PUBLIC", "V$DATABASE", null);
                    Statement stmt = conn.createStatement()) {
                if (!tables.next()) {
                    stmt.execute("RUNSCRIPT FROM 'classpath:/oracle/jdbc/schema.sql'");
                }
            }
            return StandInConnection.wrap(conn);
        }
    }

    /**
     * acceptsURL
     *
     * @param url
     */
    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 19;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * sysContext: SYS_CONTEXT('USERENV', 'DB_NAME'), the name in V$DATABASE.
     *
     * @param conn
     * @param namespace
     * @param parameter
     */
    public static String sysContext(Connection conn, String namespace, String parameter) throws SQLException {
        if (!"USERENV".equalsIgnoreCase(namespace) || !"DB_NAME".equalsIgnoreCase(parameter)) {
            throw new SQLException("ORA-02003: invalid " + namespace + " parameter");
        }
        try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("SELECT NAME FROM V$DATABASE")) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * getDdl: DBMS_METADATA.GET_DDL(type, name, schema) built from the database's DBA_TAB_COLUMNS
     * rows for a TABLE and from its DBA_SOURCE rows otherwise (PACKAGE and TYPE with their
     * bodies).
     *
     * @param conn
     * @param objectType
     * @param objectName
     * @param schema
     */
    public static String getDdl(Connection conn, String objectType, String objectName, String schema) throws SQLException {
        StringBuilder ddl = new StringBuilder();
        String type = objectType.replace('_', ' ').replace(" SPEC", "");
        if (type.equals("TABLE")) {
            String columns = "";
            for (String[] column : query(conn, "SELECT COLUMN_NAME, DATA_TYPE, DATA_LENGTH FROM DBA_TAB_COLUMNS"
                    + " WHERE OWNER = ? AND TABLE_NAME = ? ORDER BY COLUMN_ID", schema, objectName)) {
                columns += (columns.isEmpty() ? "" : ",\n") + "\t\"" + column[0] + "\" " + column[1] + "(" + column[2] + ")";
            }
            if (!columns.isEmpty()) {
                ddl.append("CREATE TABLE \"").append(schema).append("\".\"").append(objectName).append("\"\n   (")
                        .append(columns).append("\n   )\n");
            }
        } else {
            String[] parts = type.equals("PACKAGE") || type.equals("TYPE") ? new String[]{type, type + " BODY"} : new String[]{type};
            for (String part : parts) {
                String text = "";
                for (String[] line : query(conn, "SELECT TEXT FROM DBA_SOURCE WHERE OWNER = ? AND NAME = ? AND TYPE = ?"
                        + " ORDER BY LINE", schema, objectName, part)) {
                    text += line[0].endsWith("\n") ? line[0] : line[0] + "\n";
                }
                if (!text.isEmpty()) {
                    ddl.append("CREATE OR REPLACE ").append(text).append("/\n");
                }
            }
        }
        if (ddl.length() == 0) {
            throw new SQLException("ORA-31603: object \"" + objectName + "\" of type " + objectType + " not found in schema \"" + schema + "\"");
        }
        return ddl.toString();
    }

    /**
     * query
     *
     * @param conn
     * @param sql
     * @param params bound in order
     * @return the rows, each as its columns' text
     */
    private static List<String[]> query(Connection conn, String sql, String... params) throws SQLException {
        List<String[]> rows = new ArrayList<>();
        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                stmt.setString(i + 1, params[i]);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    String[] row = new String[rs.getMetaData().getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = rs.getString(i + 1);
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static final String PREFIX = "jdbc:oracle:thin:@";
    private static final Pattern SERVICE = Pattern.compile("(?i)(?:SERVICE_NAME|SID)\\s*=\\s*([\\w.$#]+)");
}
