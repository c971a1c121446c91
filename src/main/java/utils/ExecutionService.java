/*
 * Runs one named public method on a target object by reflection, as a Callable that can be handed
 * to an executor, and returns its result cast to String. The method signature looked up depends on
 * which context the constructor stored: a JDBC Connection, a DBConnectionManager, a JSch Session,
 * or none. That context is the first argument, followed by the Strings in paramValues. The shown
 * constructors set at most one context, so only one branch of call runs.
 */
package utils;

import com.jcraft.jsch.Session;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.concurrent.Callable;

public class ExecutionService implements Callable<String> {

    Object object;
    String methodName;
    String paramValues[];
    Connection conn;
    DBConnectionManager connMgr;
    Session session;

    /**
     * Leaves every field null, so call reaches the no-context branch and throws on
     * paramValues.length.
     */
    public ExecutionService() {
    }

    public ExecutionService(Object object, String methodName, String paramValues[]) {
        this.object = object;
        this.methodName = methodName;
        this.paramValues = paramValues;
    }

    public ExecutionService(Object object, String methodName, DBConnectionManager connMgr) {
        this.object = object;
        this.methodName = methodName;
        this.connMgr = connMgr;
    }

    public ExecutionService(Object object, String methodName, Connection conn, String paramValues[]) {
        this.object = object;
        this.methodName = methodName;
        this.conn = conn;
        this.paramValues = paramValues;
    }

    public ExecutionService(Object object, String methodName, DBConnectionManager connMgr, String paramValues[]) {
        this.object = object;
        this.methodName = methodName;
        this.connMgr = connMgr;
        this.paramValues = paramValues;
    }

    public ExecutionService(Object object, String methodName, Session session, String paramValues[]) {
        this.object = object;
        this.methodName = methodName;
        this.session = session;
        this.paramValues = paramValues;
    }

    /**
     * getMethod finds only public methods, inherited ones included. An exception from the target
     * arrives wrapped in InvocationTargetException. If no branch matches the array length, the
     * result is null. A non-String return value makes the cast throw ClassCastException.
     */
    @Override
    public String call() throws Exception {

        Method method;
        Object obj = null;
        // Needs paramValues with one to three entries. For example, with conn set and {"a","b"},
        // it looks up name(Connection, String, String).
        if (conn != null) {
            int paramCount = paramValues.length;
            if (paramCount == 3) {
                method = object.getClass().getMethod(methodName, java.sql.Connection.class, java.lang.String.class, java.lang.String.class, java.lang.String.class);
                Object[] args = new Object[]{conn, paramValues[0], paramValues[1], paramValues[2]};
                obj = method.invoke(object, args);
            }
            if (paramCount == 2) {
                method = object.getClass().getMethod(methodName, java.sql.Connection.class, java.lang.String.class, java.lang.String.class);
                Object[] args = new Object[]{conn, paramValues[0], paramValues[1]};
                obj = method.invoke(object, args);
            }
            if (paramCount == 1) {
                method = object.getClass().getMethod(methodName, java.sql.Connection.class, java.lang.String.class);
                Object[] args = new Object[]{conn, paramValues[0]};
                obj = method.invoke(object, args);
            }
        }
        if (connMgr != null) {
            // Only this context allows a null array; the method then takes just the
            // DBConnectionManager.
            if (paramValues == null) {
                method = object.getClass().getMethod(methodName, DBConnectionManager.class);
                Object[] args = new Object[]{connMgr};
                obj = method.invoke(object, args);
            } else {
                int paramCount = paramValues.length;
                if (paramCount == 3) {
                    method = object.getClass().getMethod(methodName, DBConnectionManager.class, java.lang.String.class, java.lang.String.class, java.lang.String.class);
                    Object[] args = new Object[]{connMgr, paramValues[0], paramValues[1], paramValues[2]};
                    obj = method.invoke(object, args);
                }
                if (paramCount == 2) {
                    method = object.getClass().getMethod(methodName, DBConnectionManager.class, java.lang.String.class, java.lang.String.class);
                    Object[] args = new Object[]{connMgr, paramValues[0], paramValues[1]};
                    obj = method.invoke(object, args);
                }
                if (paramCount == 1) {
                    method = object.getClass().getMethod(methodName, DBConnectionManager.class, java.lang.String.class);
                    Object[] args = new Object[]{connMgr, paramValues[0]};
                    obj = method.invoke(object, args);
                }
            }
        }
        // Always passes exactly two Strings: a shorter array throws
        // ArrayIndexOutOfBoundsException, and extra entries are ignored.
        if (session != null) {
            method = object.getClass().getMethod(methodName, Session.class, java.lang.String.class, java.lang.String.class);
            Object[] args = new Object[]{session, paramValues[0], paramValues[1]};
            obj = method.invoke(object, args);
        }

        // Without a context only three or four Strings are handled; any other length returns null.
        if(conn==null&&session==null&&connMgr==null){
            int paramCount = paramValues.length;
            if (paramCount == 4) {
                method = object.getClass().getMethod(methodName, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class);
                Object[] args = new Object[]{paramValues[0], paramValues[1], paramValues[2], paramValues[3]};
                obj = method.invoke(object, args);
            }
            if (paramCount == 3) {
                method = object.getClass().getMethod(methodName, java.lang.String.class, java.lang.String.class, java.lang.String.class);
                Object[] args = new Object[]{paramValues[0], paramValues[1], paramValues[2]};
                obj = method.invoke(object, args);
            }
        }
        return (String) obj;
    }
}
