package oracle.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Pattern;

/**
 * StandInConnection
 *
 * Part of the stand-in for an Oracle server (see OracleDriver): Oracle ignores the ORDER BY of a
 * query that aggregates all its rows into one (no GROUP BY), while H2 refuses it when the ordering
 * column differs between the rows. A query of a plain Statement that H2 refuses so is run again
 * without those ORDER BY clauses (not the ones inside WITHIN GROUP (...) or OVER (...)). Every other
 * call goes to H2's connection and statements as it is.
 */
final class StandInConnection implements InvocationHandler {

    /**
     * wrap
     *
     * @param conn H2's connection
     * @return the connection the driver hands out
     */
    static Connection wrap(Connection conn) {
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{Connection.class},
                new StandInConnection(conn));
    }

    private StandInConnection(Object target) {
        this.target = target;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            Object result = method.invoke(target, args);
            if (method.getName().equals("createStatement")) {
                return Proxy.newProxyInstance(Statement.class.getClassLoader(), new Class<?>[]{Statement.class},
                        new StandInConnection(result));
            }
            return result;
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (target instanceof Statement && cause instanceof SQLException && ((SQLException) cause).getErrorCode() == MUST_GROUP_BY
                    && args != null && args[0] instanceof String && !GROUP_BY.matcher((String) args[0]).find()) {
                Object[] again = args.clone();
                again[0] = ORDER_BY.matcher((String) args[0]).replaceAll("");
                try {
                    return method.invoke(target, again);
                } catch (InvocationTargetException ex2) {
                    throw ex2.getCause();
                }
            }
            throw cause;
        }
    }

    private final Object target;
    private static final int MUST_GROUP_BY = 90016;
    private static final Pattern GROUP_BY = Pattern.compile("(?i)\\bGROUP\\s+BY\\b");
    private static final Pattern ORDER_BY = Pattern.compile("(?i)(?<!\\(\\s{0,100})\\bORDER\\s+BY\\s[^()]*");
}
