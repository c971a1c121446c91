/*
 * Pulls rows from a source and a target database and copies them into an embedded database as
 * key/value text pairs, so the two sides can be compared later. Both side queries and the
 * key-column list come from the configuration at construction, and the source and target database
 * names are looked up then. extractData() runs the source and target extractions on two threads
 * and waits for both to finish. The per-side overload turns each row into a "~"-joined key and
 * data string and stores it through saveDataValues, which builds an INSERT and runs it through
 * executeSQLScript. The source and target names are shared state: the per-side extraction compares
 * them to decide how to tag its rows, so they must be filled before it runs.
 */
package validators.database.oracle;

import Config.ConfigData;

import ElroTor.ProbeITProgressBar;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;

import javax.swing.JTable;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

import utils.DBConnectionManager;
import utils.ExcelHandler;
import utils.ExecutionService;

public final class DataExtractor 
{
    /**
     * Every diagnostic in this class, including plain progress tracing, is written at error level
     * through this log4j logger.
     */
    final static Logger logger = Logger.getLogger(DataExtractor.class);

    private ConfigData config;
    /**
     * keyColumns is a comma-separated list of column names, matched exactly against result-set
     * column names. sourceDBName and targetDBName hold the values returned by getDatabaseName for
     * each side.
     */
    private String sourceDBName,sourceQuery,targetDBName,targetQuery,keyColumns,exceptionOnly;
    private Connection embeddedDB;
    private DBConnectionManager srcConnMgr,trgConnMgr;
    private ProbeITProgressBar progressBar;
    private JTable table;
    private ExcelHandler excel;
    
    public DataExtractor()
    {
    }    

    /**
     * Leaves the queries, key columns and database names unset, so they must be supplied before
     * any extraction runs.
     */
    public DataExtractor(Connection embeddedDB,DBConnectionManager srcConnMgr,DBConnectionManager trgConnMgr) 
    {
        this.embeddedDB = embeddedDB;
        this.srcConnMgr = srcConnMgr;
        this.trgConnMgr = trgConnMgr;
    }

    public DataExtractor(ConfigData config,Connection embeddedDB,DBConnectionManager srcConnMgr,DBConnectionManager trgConnMgr) 
    {
        this.embeddedDB = embeddedDB;
        this.srcConnMgr = srcConnMgr;
        this.trgConnMgr = trgConnMgr;
        this.sourceQuery = config.getSourceDataQuery();
        this.targetQuery = config.getTargetDataQuery();
        this.keyColumns = config.getDataKeyColumns();
        // Each lookup opens a connection from the given manager and runs the DB_NAME query, so
        // building this object already needs both databases to be reachable.
        this.sourceDBName = getDatabaseName(srcConnMgr);
        this.targetDBName = getDatabaseName(trgConnMgr);
    }

    /**
     * Same setup as the four-argument constructor, and it also keeps the progress bar and table
     * passed by the caller.
     */
    public DataExtractor(ConfigData config,Connection embeddedDB,DBConnectionManager srcConnMgr,DBConnectionManager trgConnMgr,ProbeITProgressBar progressBar,JTable table) 
    {
        this.embeddedDB = embeddedDB;
        this.srcConnMgr = srcConnMgr;
        this.trgConnMgr = trgConnMgr;
        this.progressBar = progressBar;
        this.table = table;
        this.sourceQuery = config.getSourceDataQuery();
        this.targetQuery = config.getTargetDataQuery();
        this.keyColumns = config.getDataKeyColumns();
        this.sourceDBName = getDatabaseName(srcConnMgr);
        this.targetDBName = getDatabaseName(trgConnMgr);
    }

    public String getSourceDBName()
    {
        return sourceDBName;
    }

    public String getTargetDBName()
    {
        return targetDBName;
    }

    /**
     * Builds a two-entry map with the status code under "CODE" and the message under "MESG".
     */
    public HashMap setMsg(String statusCode,String statusMessage) throws IOException
    {
        HashMap statusMap = new HashMap();
        try
        {
            statusMap.put("CODE", statusCode);
            statusMap.put("MESG", statusMessage) ;
        }
        catch (Exception e)
        {
            logger.error("setMsg Error: "+e);
        } 
        return statusMap;
    }
    //Resultset get col count and name
    public String getColumnList(String sqlQuery) throws Exception
    {
        String columnList = "";
        String headerTokens[] = null;
        Connection srcConn = null;
        try
        {
            srcConn = srcConnMgr.getConnection();
            ResultSet rs = srcConn.createStatement().executeQuery(sqlQuery);
            ResultSetMetaData rsmd = rs.getMetaData();
            int cols = rsmd.getColumnCount();

            System.out.printf("The query fetched %d columns\n",cols);
            logger.error("These columns are: ");
          
            for(int i=1; i<=cols; i++) {
                String colName = rsmd.getColumnName(i);
                String colType = rsmd.getColumnTypeName(i);
                if (columnList.equals(""))
                    columnList = colName;
                else
                    columnList = columnList + ","+colName;
                logger.error(colName + " of type " + colType);
            }
            logger.error("columnList : "+columnList);
            srcConnMgr.closeConnection(srcConn);
        } catch (SQLException ex) 
        {
            logger.error("SQLException="+ex);
            // The SQLException is logged a second time through java.util.logging and then rethrown
            // to the caller.
            java.util.logging.Logger.getLogger(DBConnectionManager.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
        finally
        {
            srcConnMgr.closeConnection(srcConn);
        }

        return columnList;
    }

    /**
     * Orders the query's columns with key columns first, then data columns, each group keeping its
     * query order.
     */
    public String getColumnList(String sqlQuery,String keyColumns) throws Exception
    {
        String columnList = "";
        String headerTokens[] = null;
        Connection srcConn = null;
        try
        {
            srcConn = srcConnMgr.getConnection();
            ResultSet rs = srcConn.createStatement().executeQuery(sqlQuery);
            ResultSetMetaData rsmd = rs.getMetaData();
            int cols = rsmd.getColumnCount();

            System.out.printf("The query fetched %d columns\n",cols);
            logger.error("These columns are: ");
            String keyColumnList = "";
            String dataColumnList = "";
            for(int i=1; i<=cols; i++) 
            {
                String colName = rsmd.getColumnName(i);
                logger.error("colName: "+colName);
                String colType = rsmd.getColumnTypeName(i);
                // The key list is trimmed and split on commas with any surrounding spaces, and the
                // match is case-sensitive. Example: keys "ID, CODE" and columns NAME, ID, CODE
                // give the key list "ID,CODE" and the data list "NAME".
                if (Arrays.asList(keyColumns.trim().split("\\s*,\\s*")).contains(colName))
                {
                    if (keyColumnList.equals(""))
                        keyColumnList = colName;
                    else
                        keyColumnList = keyColumnList + ","+colName;
                }
                else
                {
                    if (dataColumnList.equals(""))
                        dataColumnList = colName;
                    else
                        dataColumnList = dataColumnList + ","+colName; 
                }
            }
            // The two groups are always joined by a comma, so with no matching key columns the
            // result starts with one, e.g. ",NAME".
            columnList = keyColumnList+","+dataColumnList;
            logger.error("columnList : "+columnList);
            srcConnMgr.closeConnection(srcConn);
        } 
        catch (Exception e) 
        {
            logger.error("getColumnList Error(2): "+e);
            throw e;
        }
        finally
        {
            srcConnMgr.closeConnection(srcConn);
        }
        return columnList;
    }

    /**
     * Submits two tasks to a two-thread pool: one for the source query tagged "-SRC", one for the
     * target query tagged "-TRG". Each task receives this extractor, the name "extractData", the
     * side's connection manager and an array holding the tag and the query, which match the last
     * two parameters of the per-side overload.
     */
    public void extractData() throws InterruptedException, ExecutionException
    {
        String methodName = "extractData";
        try 
        {
            ExecutorService executor = Executors.newFixedThreadPool(2);

            String[] srcParamValues = new String[2];
            srcParamValues[0] = "-SRC";
            srcParamValues[1] = sourceQuery;
            Callable<String> execMethodSrc = new ExecutionService(this, methodName, srcConnMgr, srcParamValues);
            Future<String> futureSrc = executor.submit(execMethodSrc);
            
            String[] trgParamValues = new String[2];
            trgParamValues[0] = "-TRG";
            trgParamValues[1] = targetQuery;
            Callable<String> execMethodTrg = new ExecutionService(this, methodName, trgConnMgr, trgParamValues);
            Future<String> futureTrg = executor.submit(execMethodTrg);
            // shutdown() accepts no new tasks but lets both submitted ones run to completion.
            executor.shutdown();

            // wait for both extractions to finish
            futureSrc.get();
            // get() blocks until each task ends; a failure inside a task reaches this method as an
            // ExecutionException, which is logged and rethrown.
            futureTrg.get();
        } catch (InterruptedException ex) 
        {
            java.util.logging.Logger.getLogger(DataExtractor.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        } catch (ExecutionException ex) 
        {
            java.util.logging.Logger.getLogger(DataExtractor.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

    /**
     * Reads every row of sqlQuery and stores one EXTRACTED_DATA_VALUES row per result row, tagged
     * with this connection's database name. sourceDBName must already be set, by the config-based
     * constructors or initializeDBNames, because it is compared below.
     */
    public void extractData(DBConnectionManager connMgr, String environment,String sqlQuery) throws IOException, SQLException
    {
        String keyValue = "",dataValue = "";
        String dbName = "";
        Connection conn = null;
        Statement stmt = null;
        try
        {
            logger.error("Before Getting Connection  : "+ "");
            conn = connMgr.getConnection();
            logger.error(" Connection  : "+conn);
            dbName = getDatabaseName(conn);
            logger.error("dbName : "+dbName);
            logger.error("sourceDBName : "+sourceDBName);
            logger.error("targetDBName : "+targetDBName);
            // When source and target report the same database name, the environment tag is added
            // so the two sides' rows stay apart, e.g. "ORCL" becomes "ORCL-SRC" or "ORCL-TRG".
            // With different names the plain name is used.
            if (sourceDBName.equals(targetDBName))
                dbName = dbName + environment;
            logger.error("dbName : "+dbName);
            
            logger.error("sqlQuery : "+sqlQuery);

            // A scroll-insensitive cursor is needed for last() and beforeFirst(), which count the
            // rows and then rewind so the loop below starts at the first row.
            stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ResultSet rs = stmt.executeQuery(sqlQuery);
            ResultSetMetaData rsmd = rs.getMetaData();
            logger.error("Metadata ");
            int cols = rsmd.getColumnCount();
            rs.last();
            int size = rs.getRow();
            logger.error("Row COunt : "+size);
            rs.beforeFirst();
            int rownum = 0;
            logger.error("Column Count "+cols);
            // Split once per call with the same rule as getColumnList, then reused for every row.
            List<String> keyColumnNames = Arrays.asList(keyColumns.trim().split("\\s*,\\s*"));
            while (rs.next()) 
            {
                rownum++;
                logger.error("Current rownum="+rownum);
                keyValue = "";
                dataValue = "";
                logger.error("keyValue "+keyValue);
                for(int i=1; i<=cols; i++) 
                {
                    String colName = rsmd.getColumnName(i);
                    String colValue = rs.getString(i);
                    // A key column is one named in the comma-separated keyColumns list. A null first
                    // key value stays in the key as the text "null".
                    if (keyColumnNames.contains(colName))
                    {
                        if ("".equals(keyValue))
                            keyValue = colValue;
                        else
                            keyValue = keyValue + "~"+colValue;
                        logger.error("keyValue="+keyValue);
                    }
                    else
                    {
                        if (dataValue.equals("") && dataValue==null)
                            dataValue = colValue;
                        else
                            dataValue = dataValue + "~"+colValue;
                        logger.error("dataValue="+dataValue);
                    }

                    logger.error(colName + " Value:" + colValue);
                }
                logger.error("KeyValue="+keyValue);
                logger.error("dataValue="+dataValue);
                // Removes the leading separators, turning "~Smith~London" into "Smith~London".
                // Because every leading "~" is stripped, empty values at the front disappear as
                // well, e.g. "~~B" becomes "B".
                dataValue = StringUtils.stripStart(dataValue,"~");
                // One INSERT per row; each insert is committed separately inside executeSQLScript.
                saveDataValues(embeddedDB,dbName,keyValue,dataValue);
                
            }
        } catch (IOException|SQLException e) 
        {
            logger.error("extractData Error: "+e);
            e.printStackTrace();
            throw e;
        }
        finally
        {
            // Closing the statement closes its result set too.
            try {
                // Closing the statement also closes the result set it produced. The connection is
                // then handed back to its manager whether or not extraction succeeded.
                stmt.close();
            } catch (Exception e) {
            }
            connMgr.closeConnection(conn);
        }
    }

    /**
     * Logs every column's name, type and value for every row of the query. Any exception is only
     * logged, and the method returns 0 in every case.
     */
    public int getData(Connection conn, String sqlQuery)
    {
        int retVal = 0;
        try
        {
            ResultSet rs = conn.createStatement().executeQuery(sqlQuery);
            ResultSetMetaData rsmd = rs.getMetaData();
            int cols = rsmd.getColumnCount();

            while (rs.next()) 
            {  
                for(int i=1; i<=cols; i++) 
                {
                    String colName = rsmd.getColumnName(i);
                    String colType = rsmd.getColumnTypeName(i);
                    String colValue = rs.getString(i);
                    logger.error(colName + " of type " + colType + " Value:" + colValue);
                }
            }
        } 
        catch (Exception e) 
        {
            logger.error("getData Error: "+e);
        }
        return retVal;
    }

    /**
     * Opens a connection from the manager just for the lookup. Any exception is swallowed, and the
     * result is then an empty string.
     */
    public String getDatabaseName(DBConnectionManager connMgr) 
    {
        String databaseName = "";
        try
        {
            Connection conn = connMgr.getConnection();
            databaseName = getDatabaseName(conn);
            connMgr.closeConnection(conn);
        } 
        catch (Exception e) 
        {
        }
        return databaseName;
    }

    public String getDatabaseName(Connection connDB) throws IOException 
    {
        Statement stmt = null;
        ResultSet rs = null;
        String dbName = "",sql="";
        try 
        {
            // Oracle's USERENV context gives the instance's database name, and DUAL returns it as
            // a single row.
            sql = "SELECT sys_context('USERENV','DB_NAME') FROM DUAL ";

            stmt = connDB.createStatement();
            rs = stmt.executeQuery(sql);
            while (rs.next()) 
            {
                // If several rows came back, the last one would win; with no rows, or on an
                // SQLException, the empty string is returned.
                dbName = rs.getString(1);
            }        
        } catch (SQLException ex) 
        {
            logger.error("Error getDatabaseName:"+ex);
        }

        return dbName;
    }    

    /**
     * Fills sourceDBName and targetDBName for objects built without a configuration, so
     * extractData's name comparison has values to use. The source lookup runs first; a failure
     * there skips the target lookup and is only logged.
     */
    public void initializeDBNames() throws IOException
    {
        try
        {
            Connection srcConn = srcConnMgr.getConnection();
            sourceDBName = getDatabaseName(srcConn);
            srcConnMgr.closeConnection(srcConn);

            Connection trgConn = trgConnMgr.getConnection();
            targetDBName = getDatabaseName(trgConn);
            trgConnMgr.closeConnection(trgConn);
        } catch (Exception ex) 
        {
            logger.error("Error initializeDBNames:"+ex);
        }
    }
 
    /**
     * Runs one statement and commits on the given connection, so the caller's connection must
     * allow an explicit commit. SQL errors are logged with the script and are not rethrown, so
     * callers cannot tell whether the statement succeeded.
     */
    public void executeSQLScript(String sqlScript,Connection conn) throws IOException
    {
        Statement stmt = null;
        try
        {
            stmt = conn.createStatement();
            stmt.execute(sqlScript);
            conn.commit();
        }
        catch (SQLException e) 
        {
            logger.error("Error: executeSQLScript \n"+e+sqlScript);
        }
        finally
        {
            try {
                stmt.close();
            } catch (Exception xe) {
                logger.error("Error executeSQLScript: \n"+sqlScript);
            }
        }
    }
    
    /**
     * Sends all scripts as one batch on a single statement and commits once after the whole batch.
     * Errors are logged and not rethrown.
     */
    public void executeSQLScript(String sqlScripts[],Connection conn) throws IOException 
    {
        Statement stmt = null;
        try 
        {
            stmt = conn.createStatement();
            for (String sqlScript : sqlScripts)
                stmt.addBatch(sqlScript);
            stmt.executeBatch();
            conn.commit();
            stmt.close();
        } catch (SQLException e) 
        {
            logger.error("Error: \n"+e);
        }
        finally
        {
            try {
                stmt.close();
            } catch (Exception e) {
                logger.error("Error: \n"+e);
            }
        }
    }    
    
    /**
     * The INSERT text is built by concatenation, with each value passed through escapeLiteral so
     * that embedded quotes stay inside the string literal.
     */
    public void saveDataValues(Connection embeddedDB,String dbName,String dataKey,String dataValue) throws IOException
    {
        String insertScript = "";
        try
        {
            insertScript = " INSERT INTO EXTRACTED_DATA_VALUES        \n           "
                        + "( environment                       \n           "
                        + ", data_key                          \n           "
                        + ", data_value )                      \n    "
                        + "VALUES ('"+escapeLiteral(dbName)+"'                   \n"+
                          "           ,'"+escapeLiteral(dataKey)+"'                  \n"+
                          "           ,'"+escapeLiteral(dataValue)+"')                ";
            logger.error("Insert Script="+insertScript);
            executeSQLScript(insertScript, embeddedDB);
        }
        catch (Exception e)
        {
            logger.error("saveSetupData Error: \n"+e);
        }
    }

    // Doubles single quotes so the value can be embedded in an SQL string literal
    private static String escapeLiteral(String value)
    {
        // String.valueOf turns null into the text "null" before quoting; "O'Neil" becomes
        // "O''Neil".
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Only logs two timestamps taken one after the other; no extraction runs.
     */
    public static void main(String[] args) throws IOException  
    {
        java.util.Date date = new java.util.Date();
        logger.error("Start Time:"+new Timestamp(date.getTime()));

        date = new java.util.Date();
        logger.error("End Time:"+new Timestamp(date.getTime()));
    }
   
}
