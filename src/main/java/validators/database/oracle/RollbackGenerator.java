/*
 * Compares Oracle schema objects between a source and a target database and keeps a status and
 * message for each one in the object_comparison_detail table on a separate embedded connection.
 * extractObjects sets the dictionary prefix first. It then inserts NEW rows, found either by a
 * regular-expression search per object type or from a spreadsheet list, and compares every row in
 * a six-thread pool. Each task borrows its own source and target connections, checks that the
 * object exists in the target, dispatches on its type to a comparer and writes the returned CODE
 * and MESG back. Differing stored programs and materialized views are saved as .sql files and
 * summarized with a Myers line diff.
 */
package validators.database.oracle;

import Config.ConfigData;

import difflib.Delta;
import difflib.DiffUtils;
import difflib.Patch;
import difflib.myers.MyersDiff;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import utils.DBConnectionManager;
import utils.ExcelHandler;
import utils.ExecutionService;

public final class RollbackGenerator
{
    /**
     * Connection that holds object_comparison_detail. Rows are inserted during extraction, read by
     * the batch comparison and updated by every pool task, and executePreparedScript commits each
     * write.
     */
    private Connection embeddedDB;
    /**
     * Hands out source connections. Extraction borrows one for the whole search, while each
     * comparison task opens and closes its own.
     */
    private DBConnectionManager srcConnMgr;
    /**
     * Hands out target connections, one pair per comparison task together with the source manager.
     */
    private DBConnectionManager trgConnMgr;
    /**
     * Regular expression matched against object names with REGEXP_LIKE when filterType is PATTERN;
     * extractObjectList upper-cases it before binding.
     */
    private String searchPattern;
    /**
     * Exactly PATTERN selects the regex search over objectTypes; any other value reads
     * objectListFileName instead and matches names exactly.
     */
    private String filterType;
    /**
     * Spreadsheet read when filterType is not PATTERN; each row of its first sheet supplies a name
     * in column 0 and a type in column 1.
     */
    private String objectListFileName;
    /**
     * Comma-separated object types for the pattern search, each applied as a regular expression
     * against OBJECT_TYPE.
     */
    private String objectTypes ;
    /**
     * Age limit in days for the pattern search, spliced into the SQL as SYSDATE minus this value;
     * the list search ignores it.
     */
    private int deploymentDays ;
    /**
     * Name resolved at construction through getDatabaseName; it goes into every inserted row and
     * names the folder that holds this side's saved definitions.
     */
    private String sourceDBName;
    private String targetDBName;
    /**
     * Dictionary view prefix, DBA_ or USER_, spliced into every catalog query. Only extractObjects
     * assigns it, so it must be set before extraction or comparison runs; it is decided from the
     * source database but also used for the target queries.
     */
    private String tblPrefix;
    /**
     * Root of saved definitions, output/ followed by the config name; files go below it by
     * database name, object type and object name.
     */
    private String outputFolder;

    /**
     * Leaves every field at its default: the managers, filter settings and tblPrefix stay null and
     * deploymentDays stays zero.
     */
    public RollbackGenerator()
    {
        
    }
    /**
     * Sets only the three connection sources; filter settings, database names, output folder and
     * tblPrefix stay null.
     */
    public RollbackGenerator(Connection embeddedDB, DBConnectionManager srcConnMgr, DBConnectionManager trgConnMgr)
    {
        this.embeddedDB = embeddedDB;
        this.srcConnMgr = srcConnMgr;
        this.trgConnMgr = trgConnMgr;
    }

    /**
     * Copies the filter settings from the config, resolves both database names with one
     * short-lived connection per side, and creates the output folder.
     */
    public RollbackGenerator(ConfigData config, Connection embeddedDB, DBConnectionManager srcConnMgr, DBConnectionManager trgConnMgr)
    {
        this.embeddedDB = embeddedDB;
        this.srcConnMgr = srcConnMgr;
        this.trgConnMgr = trgConnMgr;
        this.searchPattern = config.getProbeFilter();
        this.filterType = config.getFilterType();
        this.objectListFileName = config.getInputFile();
        this.objectTypes = config.getObjectType();
        this.deploymentDays = config.getDaysLastModified();
        this.sourceDBName = getDatabaseName(srcConnMgr);
        this.targetDBName = getDatabaseName(trgConnMgr);  
        String probeName = config.getConfigName() ;
        this.outputFolder = "output/"+ probeName;
        // mkdir creates only the last path element, so output must already exist for output/<name>
        // to be made here; saveObjectFile later creates any missing parents with mkdirs.
        File directory = new File(outputFolder);
        if (!directory.exists()) {directory.mkdir();}
    }
    public String getSourceDBName() {return this.sourceDBName;}
    public String getTargetDBName() {return this.targetDBName;}

    /**
     * Packs a status pair under the keys CODE and MESG, the shape updateComparisonResult reads
     * back. Each per-type comparer returns through here with CODE set to SUCCESS or FAILED.
     */
    public HashMap setMsg(String statusCode, String statusMessage) throws IOException
    {
        HashMap statusMap = new HashMap();
        try
        {
            statusMap.put("CODE", statusCode);
            statusMap.put("MESG", statusMessage);
        }
        catch (Exception ex){ }
        return statusMap;
    }    
    
    /**
     * Removes a folder tree depth-first, because File.delete only removes empty directories: files
     * go first, subfolders are emptied by recursion, then the folder itself goes.
     */
    public void deleteFolder(String folderName) 
    {
        try
        {
              File path = new File(folderName);
              File[] files = path.listFiles();
              for (File file : files)
              {
                    if (file.isDirectory())
                    {
                            String fileName = file.getCanonicalPath();
                            deleteFolder(fileName);
                            file.delete();
                    }
                    else
                    {
                        file.delete();
                    }              
              }
              path.delete();
        } 
        catch (IOException ex) 
        {
             Logger.getLogger(RollbackGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }

    }    
    
    
    /**
     * Refreshes both names with one connection per side, each returned to its manager right after
     * the query. An IOException from getting a connection is logged and stops here, so a source
     * name already read stays updated.
     */
    public void initializeDBNames()
    {
        try
        {        
            Connection srcConn = srcConnMgr.getConnection(); 
            sourceDBName = getDatabaseName(srcConn); 
            srcConnMgr.closeConnection(srcConn);
            Connection trgConn = trgConnMgr.getConnection();    
            targetDBName = getDatabaseName(trgConn);
            trgConnMgr.closeConnection(trgConn);
        } 
        catch (IOException ex) 
        {
            Logger.getLogger(RollbackGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }
    
    /**
     * Borrows one connection, reads the name and returns the connection to the manager; any
     * failure yields an empty string instead of an exception.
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
        catch (Exception ex){   }
        return databaseName;       
    }
    
    /**
     * Reads the instance's database name. When several rows come back the last one is kept, and
     * when both queries fail the result stays the empty string.
     */
    public static String getDatabaseName(Connection connDB) throws IOException
    {
        Statement stmt = null;
        ResultSet rs = null;
        String dbName="";
        String sql = "";
        try
        {
            sql = "SELECT name FROM v$database ";
            stmt = connDB.createStatement();
            rs = stmt.executeQuery(sql);
            while (rs.next())
            {
                  dbName = rs.getString(1);
            }
        }
        catch(SQLException ex1)
        {
            // v$database not accessible: fall back to the global name
            try
            {
                // SUBSTR up to one before the first dot keeps the leading label, e.g.
                // ORCL.EXAMPLE.COM gives ORCL. With no dot INSTR returns 0, the length becomes -1
                // and Oracle returns NULL, so dbName is null.
                sql = "SELECT SUBSTR(GLOBAL_NAME,1,INSTR(GLOBAL_NAME,'.')-1) from GLOBAL_NAME ";
                stmt = connDB.createStatement();
                rs = stmt.executeQuery(sql);
                while (rs.next())
                {
                      dbName = rs.getString(1);
                }
            }
            catch(SQLException ex)
            {
            }
        }
        return dbName;
    }    
    
    /**
     * Wraps getTblPrefix with a connection borrowed from the manager and returned afterwards; an
     * IOException from getConnection propagates to the caller.
     */
    public String getTblPrefix(DBConnectionManager connMgr) throws IOException
    {
        String tblPrefix = "USER_";
        Connection connDB = connMgr.getConnection(); 
        tblPrefix = getTblPrefix(connDB);
        connMgr.closeConnection(connDB);
        return tblPrefix;
    }
    
    /**
     * Chooses DBA_ when DBA_OBJECTS can be queried and holds rows, and USER_ otherwise. Any
     * exception, such as the view not being accessible to the session, falls back to USER_. ROWNUM
     * <= 5 caps the count at five rows.
     */
    public String getTblPrefix(Connection connDB) throws IOException
    {
        Statement stmt = null;
        String sqlQuery = "";
        ResultSet rs = null; 
        String tblPrefix = "USER_";
        try 
        {
            stmt = connDB.createStatement();             
            sqlQuery = " SELECT COUNT(1)               \n" +
                       "   FROM DBA_OBJECTS             \n" +
                       "  WHERE ROWNUM <= 5             \n" ;  
            rs = stmt.executeQuery(sqlQuery);
            while (rs.next())
            {
                int objCount = rs.getInt(1);
                // Any count from 1 to 5 means DBA_; a count of 0 keeps USER_.
                if (objCount > 0 ) {tblPrefix = "DBA_";} else {tblPrefix = "USER_";}
            }    
        } 
        catch (Exception ex){  tblPrefix = "USER_";} 
        return tblPrefix;
    }
    
    /**
     * Runs the regex search once per listed type on a single borrowed connection, e.g.
     * PACKAGE,VIEW gives two extractObjectList calls with the same name pattern. StringTokenizer
     * skips empty tokens, so PACKAGE,,VIEW also gives two, while spaces around a comma stay part
     * of the type. Any exception ends the loop silently.
     */
    public void extractObjectPattern(DBConnectionManager connMgr, String searchPattern , String objectTypes) throws IOException
    {
        Statement stmt = null;
        String sqlQuery = "";
        ResultSet rs = null; 
        String insertScript = "";
        Connection connDB = null;
        try 
        {
            connDB = connMgr.getConnection();             
            String objectName = searchPattern ;  
            String objectType = "";
            StringTokenizer st = new StringTokenizer(objectTypes,",");
            while(st.hasMoreTokens()) 
            {
                objectType = st.nextToken();
                extractObjectList(connDB, objectType, objectName);
            }
            connMgr.closeConnection(connDB);
        } 
        catch (Exception ex){ }           
    }    
     
    /**
     * Looks up each row of the workbook's first sheet on one source connection, taking the name
     * from column 0 and the type from column 1. Only IOException is caught here.
     */
    public  void extractObjectListFile(DBConnectionManager connMgr, String inputFile) throws IOException
    {
        File fileObj = new File(inputFile);
        Connection connDB = null;
        try
        {
            ExcelHandler excel = new ExcelHandler(inputFile);
            excel.openBook();
            Sheet sheet = excel.openSheet(0);        
            connDB = connMgr.getConnection();  
            List<Row> rows = excel.getRows(sheet);
            for(Row row : rows) 
            {
                String objectName = excel.getCellValue(row.getCell(0));
                String objectType = excel.getCellValue(row.getCell(1));
                extractObjectList(connDB, objectType, objectName);
            }  
            connMgr.closeConnection(connDB); 
        } 
        catch (IOException ex) {}    
    } 
    
    /**
     * Finds matching objects in the source dictionary and inserts one NEW row per match. Name and
     * type are upper-cased first, the case Oracle stores for unquoted identifiers.
     */
    public  void extractObjectList(Connection connDB, String objectType, String objectName) throws IOException
    {
        PreparedStatement stmt = null;
        String sqlQuery = "";
        ResultSet rs = null; 
        String insertScript = "";
        try
        {
            objectType = objectType.toUpperCase();
            objectName = objectName.toUpperCase();
            // Four query shapes. DBA_ views carry an owner column and USER_ views do not, so the
            // USER_ forms report the session's user instead. PATTERN applies the name as a regex
            // and keeps only objects whose last DDL falls within deploymentDays days, e.g. 7 gives
            // SYSDATE - 7; the list form needs an exact name and has no age limit.
            if (tblPrefix.equals("DBA_"))
                if (filterType.equals("PATTERN"))
                    sqlQuery = " SELECT DISTINCT owner                                           \n" +
                               "       , object_type                                              \n" +
                               "       , object_name                                              \n" +
                               "   FROM "+tblPrefix+"objects                                  \n" +
                               "  WHERE REGEXP_LIKE(object_name, ?)             \n" +
                               "    AND last_ddl_time >= SYSDATE - "+deploymentDays+"         \n" +
                               "    AND REGEXP_LIKE(OBJECT_TYPE, ?)             \n";
                else
                  sqlQuery = " SELECT DISTINCT owner                                      \n" +
                             "       , object_type                                              \n" +
                             "       , object_name                                              \n" +
                             "   FROM "+tblPrefix+"objects                                  \n" +
                             "  WHERE object_name = ?                        \n" +
                             "    AND REGEXP_LIKE(OBJECT_TYPE, ?)             \n";
            else
                if (filterType.equals("PATTERN"))
                    sqlQuery = " SELECT DISTINCT user                                            \n" +                           
                           "      , object_type                                              \n" +
                           "      , object_name                                              \n" +
                           "   FROM "+tblPrefix+"objects                                  \n" +
                           "  WHERE REGEXP_LIKE(object_name, ?)             \n" +
                           "    AND last_ddl_time >= SYSDATE - "+deploymentDays+"         \n" +
                           "    AND REGEXP_LIKE(OBJECT_TYPE, ?)             \n";
                           
                else
                  sqlQuery = " SELECT DISTINCT user                                        \n" +
                             "      , object_type                                              \n" +
                             "      , object_name                                              \n" +
                             "   FROM "+tblPrefix+"objects                                  \n" +
                             "  WHERE object_name = ?                        \n" +
                             "    AND REGEXP_LIKE(OBJECT_TYPE, ?)             \n";
            
            // OBJECT_TYPE is matched with unanchored REGEXP_LIKE in all four forms, so a type of
            // TABLE also selects TABLE PARTITION rows and PACKAGE also selects PACKAGE BODY.
            // DISTINCT collapses rows that repeat owner, type and name, such as several partitions
            // of one table.
            stmt = connDB.prepareStatement(sqlQuery);
            stmt.setString(1, objectName);
            stmt.setString(2, objectType);
            rs = stmt.executeQuery();
            while (rs.next())
            {
               try
               {
                String objectOwner = rs.getString(1);
                // The parameters are reused for the row's actual type and name, which under a
                // regex match can differ from what was requested.
                objectType = rs.getString(2);
                objectName = rs.getString(3);
                insertScript = " INSERT INTO object_comparison_detail       \n" +
                               "         ( source_db                             \n" +
                               "         , target_db                             \n" +
                               "         , object_owner                          \n" +
                               "         , object_type                           \n" +
                               "         , object_name                           \n" +
                               "         , comparison_status  )                  \n" +
                               "  VALUES ( ?                \n" +
                               "         , ?                \n" +
                               "         , ?                 \n" +
                               "         , ?                  \n" +
                               "         , ?                  \n" +
                               "         , 'NEW' )                          \n" ;

                // Each insert commits on its own, so rows found before a later failure stay. A
                // failed insert is skipped and the loop goes on.
                executePreparedScript(insertScript, embeddedDB, this.sourceDBName, this.targetDBName, objectOwner, objectType, objectName);
               }
               catch (SQLException | IOException ex){ }
            }
        } 
        catch (SQLException ex) { }              
        finally 
        { 
            try{ stmt.close(); }catch(Exception ex){ }
        }
    }   
    
    /**
     * Writes one comparison outcome into the matching row. A map without CODE or MESG, such as the
     * empty one returned for an object type that no comparer handles, stores nulls. Pool threads
     * call this concurrently over the one embeddedDB connection.
     */
    public void updateComparisonResult(String objectOwner, String objectType, String objectName, HashMap statusMap) throws IOException
    {
        String comparisonStatus = "";
        String comparisonText = "";
        String updateScript = "";
        try
        {
            comparisonStatus = (String)statusMap.get("CODE");
            comparisonText = (String)statusMap.get("MESG");        
            // Auto-commit is turned off here; executePreparedScript commits right after the
            // update.
            embeddedDB.setAutoCommit(false);  
            // Rows are matched on type, name and owner, so each owner's object keeps its own result.
            updateScript =  " UPDATE object_comparison_detail                   \n" + 
                 "    SET comparison_status = ? \n" + 
                 "      , comparison_text   = ?   \n" +
                 "  WHERE object_type = ?             \n" +
                 "    AND object_name = ?             \n" +
                 "    AND object_owner = ?            \n";

            executePreparedScript(updateScript, embeddedDB, comparisonStatus, comparisonText, objectType, objectName, objectOwner);
        } 
        catch (Exception ex){ }
        
    } 
    
    /**
     * Returns Y when the dictionary lists any object of that type and name, and N otherwise or on
     * a query error. The owner is not part of the filter, so under DBA_ an object of the same name
     * in another schema also counts.
     */
    public String isObjectAvailable(Connection conn, String objectType, String objectName) throws IOException    
    {
        PreparedStatement stmt = null;
        String migratedVersion = "NA";
        String migrationStatus = "SUCCESS";
        String StatusMessage = "-";
        String isAvailable = "N";
        String sqlQuery = " SELECT 'Y'                                         \n" +
                          "  FROM "+this.tblPrefix+"objects aob                    \n" +
                          " WHERE aob.object_type = ?          \n" +  
                          "   AND aob.object_name = ?            ";
        try
        {
            stmt = conn.prepareStatement(sqlQuery);
            stmt.setString(1, objectType);
            stmt.setString(2, objectName);
            ResultSet rs = stmt.executeQuery();
            while (rs.next())
            {
               isAvailable = rs.getString(1);
            }
        } 
        catch (SQLException ex) { }
        finally 
        { 
            try{ stmt.close(); }catch(Exception ex){ }
        }
        return isAvailable;
    } 
    /**
     * Fetches an object's DDL with DBMS_METADATA.GET_DDL(type, name, owner) and normalizes its
     * whitespace so that formatting alone does not show up as a change. The result is an empty
     * string only when the query returns no row.
     */
    public  String extractObjectDefinition(Connection conn, String objectOwner, String objectType, String objectName) throws IOException
    {
        PreparedStatement stmt = null;
        String migrationStatus = "";              
        String sqlQry = "";
        String objectDefinition = "";
        Clob clob = null;

        try
        {
            sqlQry = "  SELECT dbms_metadata.get_ddl(?, ?, ?)  \n"  +
                     "    FROM DUAL                                                                          ";
            stmt = conn.prepareStatement(sqlQry);
            stmt.setString(1, objectType);
            stmt.setString(2, objectName);
            stmt.setString(3, objectOwner);
            ResultSet rs = stmt.executeQuery();
            while (rs.next())
            {
               clob = rs.getClob(1);
            }
            objectDefinition = clobToString(clob);
            //following steps are taken to ignore white spaces 
            objectDefinition = objectDefinition.trim();
            // Strips trailing spaces from each line, e.g. END;   \n becomes END;\n.
            objectDefinition = objectDefinition.replaceAll(" *\n", "\n");
            // Collapses runs of newlines to one, e.g. a\n\n\nb becomes a\nb, which drops blank
            // lines.
            objectDefinition = objectDefinition.replaceAll("\n{2,}", "\n");
            objectDefinition = objectDefinition.replaceAll("^[ |\t]*\n$", "");
            // In multiline mode this removes exactly one whitespace character at the start of each
            // line, so four leading spaces become three, not zero.
            objectDefinition = objectDefinition.replaceAll("(?m)^\\s", "");     
        } 
        catch (SQLException ex) 
        {
            // A definition that can't be read is no empty definition: the caller marks it FAILED.
            throw new IOException(ex);
        }
        finally 
        {
            try{ stmt.close();} catch(Exception ex){}
        }              
        return objectDefinition;
    }     
    
    /**
     * Reads the CLOB line by line and appends a newline after each, so CRLF endings become LF and
     * non-empty text always ends with a newline. A null CLOB, which occurs when no row matched,
     * gives an empty string.
     */
    public String clobToString(Clob clob) throws IOException, SQLException
    {
        if (clob == null) {return "";}
        StringBuffer text = new StringBuffer();
        BufferedReader bufferRead = new BufferedReader(clob.getCharacterStream() );
        String line;
        while ((line = bufferRead.readLine()) != null) {text.append(line + "\n");}
        return text.toString();
    }
    
    /**
     * Compares every row currently in object_comparison_detail, whatever its status, in a pool of
     * six threads. It returns only after each submitted comparison has been awaited.
     */
    public void compareDefinition() throws IOException
    {
        HashMap tmpMap = new HashMap();
        String statusCode = "SUCCESS";
        String statusMessage = "-" ;
        String sourceText = "" ;
        String objectOwner = "" ;
        String objectType = "" ;
        String objectName = "" ;
        String comparisonStatus = "";
        String comparisonText = "";
        
        Statement stmt = null;
        ResultSet rs = null;
        int totalRow = 0 ;
        int curRow = 0 ;
        int progress = 20 ;
        int initialProgress = progress ;
        try  
        {
            
            String sqlQuery = " SELECT object_owner                            \n" +  
                              "      , object_type                             \n" + 
                              "      , object_name                             \n" + 
                              "      , comparison_status                       \n" + 
                              "   FROM object_comparison_detail                \n" +
                              " WHERE 1 = 1                                    \n";
            this.embeddedDB.setAutoCommit(false);  
            // A scroll-insensitive result set is needed so that last() and beforeFirst() can count
            // the rows and rewind; a forward-only cursor would not allow the jump back.
            stmt = embeddedDB.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);  
            rs = stmt.executeQuery(sqlQuery);

            // get row count 
            rs.last(); 
            totalRow = rs.getRow();
            rs.beforeFirst();
            
            ExecutorService executor = Executors.newFixedThreadPool(6); 
            
            
            List<Future<String>> list = new ArrayList<Future<String>>();
  

            while (rs.next()) 
            {
                objectOwner = rs.getString(1);
                objectType   = rs.getString(2);
                objectName = rs.getString(3);
                comparisonStatus = rs.getString(4);   
                // Each task is built from this object, the method name and the owner, type and
                // name, the same three strings the compareDefinition overload below takes.
                String methodName = "compareDefinition";
                String[] paramValues = new String[3];
                paramValues[0]=objectOwner;
                paramValues[1]=objectType;
                paramValues[2]=objectName;
                Callable<String> executeMethod = new ExecutionService(this, methodName, paramValues);
                Future<String> future = executor.submit(executeMethod);
                list.add(future);
            }
            //now wait for each submitted comparison to finish
            for(Future<String> ftr : list){
                // Futures are awaited in submission order. get() rethrows a task failure as
                // ExecutionException, which the outer catch swallows, skipping the remaining
                // waits.
                ftr.get();
                curRow = curRow + 1;
                // Progress runs from 20 toward 90 as results arrive, e.g. 2 of 4 done gives 20 +
                // (int)(70 * 0.5) = 55. With no rows the loop never runs, so totalRow is never
                // divided by as zero. The value stays in this local variable.
                double prg = 70 * ((double)curRow/totalRow);
                progress = initialProgress + (int)prg ;                
            }
            executor.shutdown();              
        }
        catch (Exception ex){ }
        finally
        {
            try{rs.close(); stmt.close();}catch(Exception ex1){}
        }                      
    }
    
    /**
     * Runs one comparison on connections it takes from the managers itself, then records the
     * result in the embedded table. Only IOException is caught; any other exception reaches the
     * task's future.
     */
    public void compareDefinition(String objectOwner, String objectType, String objectName) 
    {
        try 
        {
            Connection sourceDB = srcConnMgr.getConnection();
            Connection targetDB = trgConnMgr.getConnection();
            HashMap statusMap = new HashMap();
            statusMap = compareDefinition(sourceDB, targetDB, objectOwner, objectType,objectName);  
            updateComparisonResult(objectOwner, objectType, objectName, statusMap);  
            srcConnMgr.closeConnection(sourceDB);
            srcConnMgr.closeConnection(targetDB);            
        } 
        catch (IOException ex) 
        {
            Logger.getLogger(RollbackGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }

    /**
     * Confirms that the object exists in the target, then dispatches on its type. A missing object
     * fails with a message naming the type, name and target database, e.g. TABLE EMP is not
     * existing in TRG. A type outside the switch, or an exception, returns an empty map.
     */
    public HashMap compareDefinition(Connection sourceDB, Connection targetDB, String objectOwner, String objectType, String objectName) throws IOException
    {
        HashMap statusMap = new HashMap();
        String statusCode = "SUCCESS";
        String statusMessage = "-" ;
        String sourceText = "" ;
        String targetText = "" ;
        try 
        { 
            if (isObjectAvailable(targetDB, objectType, objectName).equals("Y"))
            {
                switch (objectType) 
                {
                    // Program-like types compare their full DDL text; TYPE is handled here and not
                    // by the attribute-level compareType.
                    case "PACKAGE":         
                    case "TYPE":
                    case "PROCEDURE":
                    case "FUNCTION":
                    case "TRIGGER":
                    case "VIEW": 
                        statusMap = CompareStoredProgram(sourceDB, targetDB, objectOwner, objectType, objectName);
                        break;
                    // Body rows are fetched under their spec's type, PACKAGE or TYPE, so a body
                    // and its spec compare the same DDL and a mismatch saves to the same file
                    // path.
                    case "PACKAGE BODY":
                         statusMap = CompareStoredProgram(sourceDB, targetDB, objectOwner, "PACKAGE", objectName);
                         break;
                    case "TYPE BODY": 
                        statusMap = CompareStoredProgram(sourceDB, targetDB, objectOwner, "TYPE", objectName);
                        break;    
                    // Tables, indexes, sequences, synonyms, materialized views and queues use
                    // dictionary-level checks whose source lookups match by object name only,
                    // without the owner.
                    case "TABLE":          
                            statusMap = compareTable(sourceDB, targetDB, objectType, objectName);
                            break;   
                    case "INDEX":          
                            statusMap = compareIndex(sourceDB, targetDB, objectType, objectName);
                            break;     
                    case "SEQUENCE": 
                        statusMap = compareSequence(sourceDB, targetDB, objectType, objectName);
                        break;
                    case "SYNONYM": 
                        statusMap = compareSynonym(sourceDB, targetDB, objectType, objectName);
                        break;                               
                    case "MATERIALIZED VIEW": 
                        statusMap = compareMView(sourceDB, targetDB, objectType, objectName);
                        break; 
                    case "TABLE PARTITION": 
                        // A partition's object name is its table's name, so the table is compared.
                        statusMap = compareTable(sourceDB, targetDB, objectType, objectName);
                        break;    
                    case "QUEUE": 
                        statusMap = compareQueue(sourceDB, targetDB, objectType, objectName);
                        break;                    
                } 

            }
            else
            {
                statusCode = "FAILED" ;
                statusMessage = objectType + " "+objectName+" is not existing in " + this.targetDBName ;
                statusMap = setMsg(statusCode, statusMessage);
            }
        } 
        catch (Exception ex){  }
        return statusMap;        
    }
    
    /**
     * Writes text to a file, first creating any missing parent folders and replacing an existing
     * file. FileWriter uses the platform default charset. Write errors are swallowed.
     */
    public void saveObjectFile(String fileName, String objectText) throws Exception
    {
        try 
        {
            File file =new File(fileName);        
            File parentDir = file.getParentFile();
            if(null!=parentDir){parentDir.mkdirs();}    
            BufferedWriter out; 
            out = new BufferedWriter(new FileWriter(fileName));
            out.write(objectText);
            out.close();
        } 
        catch (Exception ex){ }
    }    
    /**
     * Compares the normalized DDL of both sides. On a difference it saves both texts and returns
     * the line diff as the message.
     */
    public HashMap CompareStoredProgram(Connection sourceDB, Connection targetDB, String objectOwner, String objectType, String objectName) throws IOException
    {
        String StatusCode = "SUCCESS";
        String StatusMessage = "-";
        String sourceFile = "";
        try 
        {
            // extract source and target definitions in parallel
            ExecutorService executor = Executors.newFixedThreadPool(2); 
            String[] paramValues = new String[3];
            paramValues[0]=objectOwner;
            paramValues[1]=objectType;
            paramValues[2]=objectName;         
            String methodName = "extractObjectDefinition";
            Callable<String> executeMethod = new ExecutionService(this, methodName, sourceDB, paramValues);
            Future<String> futureSrc = executor.submit(executeMethod);  
            executeMethod = new ExecutionService(this, methodName, targetDB, paramValues);
            Future<String> futureTrg = executor.submit(executeMethod);            
            // shutdown() only stops new submissions; both submitted extractions still run, and
            // each get() waits for its result.
            executor.shutdown();  
            String sourceText = futureSrc.get();
            String targetText = futureTrg.get();
            // Removing every non-word character and ignoring case leaves only letters, digits and
            // underscores to compare, e.g. x := 1; and X = 1 both reduce to x1 and count as equal.
            String tmpSource = sourceText.replaceAll("\\W","");
            String tmpTarget = targetText.replaceAll("\\W","");
            if (!tmpTarget.equalsIgnoreCase(tmpSource))
            {
                StatusCode = "FAILED" ;
                
                // The path is outputFolder/database/type/name.sql, e.g.
                // output/probe/SRC/PACKAGE/PKG_A.sql, and a later mismatch for the same object
                // overwrites it.
                sourceFile = outputFolder + "/"+ sourceDBName + "/" +objectType+"/"+objectName+".sql";
                try{saveObjectFile(sourceFile, sourceText);} catch (Exception ex) {Logger.getLogger(RollbackGenerator.class.getName()).log(Level.SEVERE, null, ex);}
                String targetFile = outputFolder + "/"+ targetDBName + "/" +objectType+"/"+objectName+".sql";
                try{saveObjectFile(targetFile, targetText);} catch (Exception ex) {Logger.getLogger(RollbackGenerator.class.getName()).log(Level.SEVERE, null, ex);}
                StatusMessage = compareFile(sourceFile, targetFile);
            }
        } 
        catch (InterruptedException ex) 
        {
            Logger.getLogger(RollbackGenerator.class.getName()).log(Level.SEVERE, null, ex);
        } 
        catch (ExecutionException ex) 
        {
            Logger.getLogger(RollbackGenerator.class.getName()).log(Level.SEVERE, null, ex);
            StatusCode = "FAILED" ;
            StatusMessage = "Definition of " + objectType + " " + objectName + " could not be read.";
        }
       return setMsg(StatusCode, StatusMessage);
    }
    /**
     * Checks that each source column of the named table exists in the target with the same data
     * type and data length. Every column is checked and the message keeps the last mismatch found,
     * e.g. VARCHAR2 with length 50 against 100 reports a different data length. A table with no
     * visible columns stays SUCCESS.
     */
    public HashMap compareTable(Connection sourceDB, Connection targetDB, String objectType, String objectName) throws IOException
    {
        String sqlQry  = "" ;
        String StatusCode = "SUCCESS";
        String StatusMessage = "-" ;
        ResultSet srcResult ;
        PreparedStatement srcStmt = null;
        PreparedStatement trgStmt = null;
        try
        {
            String srcQry = " SELECT column_name                     \n" +
                            "\t   , data_type                   \n" +
                            "\t   , data_length                 \n" +
                            "   FROM "+this.tblPrefix+"tab_columns        \n" +
                            "  WHERE table_name  = ?  ";
            srcStmt = sourceDB.prepareStatement(srcQry);
            srcStmt.setString(1, objectName);
            srcResult = srcStmt.executeQuery();
            while (srcResult.next()) 
            {
                String srcColumnName = srcResult.getString(1);  
                String srcDataType   = srcResult.getString(2); 
                // Lengths are read and compared as strings.
                String srcDataLength = srcResult.getString(3); 
                String trgColumnName = "";
                String trgDataType = "";
                String trgDataLength = "";
                try
                {
                    String trgQry = " SELECT column_name                       \n" +
                                    "      , data_type                         \n" +
                                    "\t   , data_length                       \n" +
                                    "   FROM "+this.tblPrefix+"tab_columns                   \n" +
                                    "  WHERE table_name  = ?    \n" +
                                    "    AND column_name = ? ";
                    // The target lookup is prepared once per source column, so a table of n
                    // columns costs n target queries.
                    trgStmt = targetDB.prepareStatement(trgQry);
                    trgStmt.setString(1, objectName);
                    trgStmt.setString(2, srcColumnName);
                    ResultSet trgResult = trgStmt.executeQuery();
                    trgColumnName = "";
                    trgDataType = "";
                    trgDataLength = "";
                    while (trgResult.next()) 
                    {
                        trgColumnName = trgResult.getString(1);   
                        trgDataType   = trgResult.getString(2);  
                        trgDataLength = trgResult.getString(3); 
                    }
                    // Compares by reference against the empty literal set above, which holds only
                    // while no target row was read; that case marks the column as missing.
                    if (trgColumnName == "")
                    {
                        StatusCode = "FAILED" ;
                        StatusMessage = "Column " + srcColumnName + " is missing in target environment.";
                    }
                    else if(!trgDataType.equals(srcDataType)) 
                    {
                        StatusCode = "FAILED" ;
                        StatusMessage = "Column " + srcColumnName + " has different data type in target environment.";
                    }
                    else if(!trgDataLength.equals(srcDataLength)) 
                    {
                        StatusCode = "FAILED" ;
                        StatusMessage = "Column " + srcColumnName + " has different data length in target environment.";
                    }
                } 
                catch (SQLException ex){}
                finally
                {
                    try{ trgStmt.close(); }catch(Exception ex){ }
                }
            }
        }
        catch (SQLException ex){}
        finally
        {
            try{ srcStmt.close(); }catch(Exception ex){ }
        }        
       return setMsg(StatusCode, StatusMessage);
    }    
    
    /**
     * Checks only that each column of the source index also appears under the same index name in
     * the target; column order and table name are not compared. The target side always queries
     * all_ind_columns, whatever tblPrefix is.
     */
    public HashMap compareIndex(Connection sourceDB, Connection targetDB, String objectType, String objectName) throws IOException
    {
        String sqlQry  = "" ;
        String StatusCode = "SUCCESS";
        String StatusMessage = "-" ;
        ResultSet srcResult ;
        PreparedStatement srcStmt = null;
        PreparedStatement trgStmt = null;
        try
        {
            String srcQry = " SELECT column_name                      \n" +
                            "\t   , table_name                       \n" +
                            "   FROM "+this.tblPrefix+"ind_columns                  \n" +
                            "  WHERE index_name  = ?     ";
            srcStmt = sourceDB.prepareStatement(srcQry);
            srcStmt.setString(1, objectName);
            srcResult = srcStmt.executeQuery();
            while (srcResult.next()) 
            {
                String srcColumnName = srcResult.getString(1);  
                String srcTableName   = srcResult.getString(2); 
                String trgColumnName = "";
                String trgTableName = "";
                try
                {
                    String trgQry = " SELECT column_name                        \n" +
                                    "      , table_name                         \n" +
                                    "   FROM all_ind_columns                    \n" +
                                    "  WHERE index_name  = ?     \n" +
                                    "    AND column_name = ?    ";
                    trgStmt = targetDB.prepareStatement(trgQry);
                    trgStmt.setString(1, objectName);
                    trgStmt.setString(2, srcColumnName);
                    ResultSet trgResult = trgStmt.executeQuery();
                    trgColumnName = "";
                    trgTableName = "";
                    while (trgResult.next()) 
                    {
                        trgColumnName = trgResult.getString(1);   
                        trgTableName   = trgResult.getString(2);  
                    }
                    if (trgColumnName == "")
                    {
                        StatusCode = "FAILED" ;
                        StatusMessage = "Index Column " + srcColumnName + " is missing in target environment.";
                    }
                } 
                catch (SQLException ex){}
                finally
                {
                    try{ trgStmt.close(); }catch(Exception ex){ }
                }
            }
        }
        catch (SQLException ex){}
        finally
        {
            try{ srcStmt.close(); }catch(Exception ex){ }
        }        
       return setMsg(StatusCode, StatusMessage);
    }        
    
    /**
     * Compares the owner of each source sequence with the owner on the last target row for that
     * name; other sequence settings are not compared. Under DBA_ several schemas can hold the
     * name, so e.g. target rows APP then HR leave HR, and a source owner APP fails. Under USER_
     * both sides report their session user.
     */
    public HashMap compareSequence(Connection sourceDB, Connection targetDB, String objectType, String objectName) throws IOException
    {
        String sqlQry  = "" ;
        String StatusCode = "SUCCESS";
        String StatusMessage = "-" ;
        ResultSet srcResult ;
        PreparedStatement srcStmt = null;
        PreparedStatement trgStmt = null;
        String srcQry = "";
        String trgQry = "";
        try
        {
            if (this.tblPrefix.equals("DBA_"))
                srcQry = " SELECT sequence_owner                   \n" +
                            "   FROM "+this.tblPrefix+"sequences           \n" +
                            "  WHERE sequence_name  = ?  ";
            else
                srcQry = " SELECT user                              \n" +
                         "   FROM "+this.tblPrefix+"sequences            \n" +
                         "  WHERE sequence_name  = ?  ";
            
            srcStmt = sourceDB.prepareStatement(srcQry);
            srcStmt.setString(1, objectName);
            srcResult = srcStmt.executeQuery();
            while (srcResult.next()) 
            {
                String srcSequenceOwner = srcResult.getString(1);
                String trgSequenceOwner  = "";  
                try
                {
                    if (this.tblPrefix.equals("DBA_"))
                        trgQry = " SELECT sequence_owner                     \n" +
                                 "   FROM "+this.tblPrefix+"sequences             \n" +
                                 "  WHERE sequence_name  = ?  \n";
                    else
                        trgQry = " SELECT user                              \n" +
                                 "   FROM "+this.tblPrefix+"sequences            \n" +
                                 "  WHERE sequence_name  = ?  \n";
                    trgStmt = targetDB.prepareStatement(trgQry);
                    trgStmt.setString(1, objectName);
                    ResultSet trgResult = trgStmt.executeQuery();
                    while (trgResult.next()) 
                    {
                        trgSequenceOwner = trgResult.getString(1);  
                    }
                    // An empty trgSequenceOwner, when the target has no such sequence, also fails
                    // here.
                    if (!trgSequenceOwner.equals(srcSequenceOwner)) 
                    {
                        StatusCode = "FAILED" ;
                        StatusMessage = "Sequence " + objectName + " is not matching with source environment.";
                    }
                } 
                catch (SQLException ex){}
                finally
                {
                    try{ trgStmt.close(); }catch(Exception ex){ }
                }
            }
        }
        catch (SQLException ex){}
        finally
        {
            try{ srcStmt.close(); }catch(Exception ex){ }
        }        
       return setMsg(StatusCode, StatusMessage);
    }    

    /**
     * Checks each source synonym by looking for a target synonym with the same name that points at
     * the same table owner and table name, and under DBA_ also has the same owner.
     */
    public HashMap compareSynonym(Connection sourceDB, Connection targetDB, String objectType, String objectName) throws IOException
    {
        String sqlQry  = "" ;
        String StatusCode = "SUCCESS";
        String StatusMessage = "-" ;
        ResultSet srcResult ;
        PreparedStatement srcStmt = null;
        PreparedStatement trgStmt = null;
        String srcQry = "";
        String trgQry = "";
        try
        {
            if (this.tblPrefix.equals("DBA_"))
                srcQry = " SELECT owner                            \n" +
                            "      , table_owner                      \n" +
                            "      , table_name                       \n" +
                            "   FROM "+this.tblPrefix+"synonyms            \n" +
                            "  WHERE synonym_name  = ?  ";
            else
                srcQry = " SELECT user                         \n" +
                         "      , table_owner                      \n" +
                         "      , table_name                       \n" +
                         "   FROM "+this.tblPrefix+"synonyms            \n" +
                         "  WHERE synonym_name  = ?  ";
            
            srcStmt = sourceDB.prepareStatement(srcQry);
            srcStmt.setString(1, objectName);
            srcResult = srcStmt.executeQuery();
            while (srcResult.next()) 
            {
                String srcOwner = srcResult.getString(1);
                String srcTableOwner = srcResult.getString(2);
                String srcTableName = srcResult.getString(3);
                
                String trgTableName  = "";  
                try
                {
                    if (this.tblPrefix.equals("DBA_"))
                        trgQry = " SELECT table_name                            \n" +
                                 "   FROM "+this.tblPrefix+"synonyms                 \n" +
                                 "  WHERE synonym_name   = ?     \n" +
                                 "    AND owner          = ?       \n" +
                                 "    AND table_owner    = ?  \n" + 
                                 "    AND table_name     = ?   \n";
                    else
                        trgQry = " SELECT table_name                            \n" +
                                 "   FROM "+this.tblPrefix+"synonyms                 \n" +
                                 "  WHERE synonym_name   = ?     \n" +
                                 "    AND table_owner    = ?  \n" + 
                                 "    AND table_name     = ?   \n" ;
                    trgStmt = targetDB.prepareStatement(trgQry);
                    // Placeholders are numbered by a running index because the USER_ query has no
                    // owner filter: DBA_ binds name, owner, table owner and table name as 1 to 4,
                    // and USER_ binds name, table owner and table name as 1 to 3.
                    int paramIndex = 1;
                    trgStmt.setString(paramIndex++, objectName);
                    if (this.tblPrefix.equals("DBA_")) {trgStmt.setString(paramIndex++, srcOwner);}
                    trgStmt.setString(paramIndex++, srcTableOwner);
                    trgStmt.setString(paramIndex++, srcTableName);
                    ResultSet trgResult = trgStmt.executeQuery();
                    while (trgResult.next()) 
                    {
                        trgTableName = trgResult.getString(1);  
                    }
                    // The target table_name can only equal the source one or stay empty, so this
                    // is an existence test; no match leaves the empty string and fails.
                    if (!trgTableName.equals(srcTableName)) 
                    {
                        StatusCode = "FAILED" ;
                        StatusMessage = "Synonym " + objectName + " is not matching with source environment.";
                    }
                } 
                catch (SQLException ex){}
                finally
                {
                    try{ trgStmt.close(); }catch(Exception ex){ }
                }
            }
        }
        catch (SQLException ex){}
        finally
        {
            try{ srcStmt.close(); }catch(Exception ex){ }
        }        
       return setMsg(StatusCode, StatusMessage);
    }     
    
    /**
     * Compares an object type's attributes the way compareTable compares columns: each source
     * attribute must exist in the target with the same type name and length, and the last mismatch
     * sets the message.
     */
    public HashMap compareType(Connection sourceDB, Connection targetDB, String objectType, String objectName) throws IOException
    {
        String sqlQry  = "" ;
        String StatusCode = "SUCCESS";
        String StatusMessage = "-" ;
        ResultSet srcResult ;
        PreparedStatement srcStmt = null;
        PreparedStatement trgStmt = null;
        try
        {
            String srcQry = " SELECT attr_name                       \n" +
                            "\t   , attr_type_name                  \n" +
                            "\t   , length                          \n" +
                            "   FROM "+this.tblPrefix+"type_attrs                 \n" +
                            "  WHERE type_name  = ?     ";
            srcStmt = sourceDB.prepareStatement(srcQry);
            srcStmt.setString(1, objectName);
            srcResult = srcStmt.executeQuery();
            while (srcResult.next()) 
            {
                String srcColumnName = srcResult.getString(1);  
                String srcDataType   = srcResult.getString(2); 
                String srcDataLength = srcResult.getString(3); 
                String trgColumnName = "";
                String trgDataType = "";
                String trgDataLength = "";
                try
                {
                    String trgQry = " SELECT attr_name                         \n" +
                                    "      , attr_type_name                    \n" +
                                    "      , length                            \n" +
                                    "   FROM "+this.tblPrefix+"type_attrs           \n" +
                                    "  WHERE type_name  = ?     \n" +
                                    "    AND attr_name = ?     ";
                    trgStmt = targetDB.prepareStatement(trgQry);
                    trgStmt.setString(1, objectName);
                    trgStmt.setString(2, srcColumnName);
                    ResultSet trgResult = trgStmt.executeQuery();
                    trgColumnName = "";
                    trgDataType = "";
                    trgDataLength = "";
                    while (trgResult.next()) 
                    {
                        trgColumnName = trgResult.getString(1);   
                        trgDataType   = trgResult.getString(2);  
                        trgDataLength = trgResult.getString(3); 
                    }
                    if (trgColumnName == "")
                    {
                        StatusCode = "FAILED" ;
                        StatusMessage = "Column " + srcColumnName + " is missing in target environment.";
                    }
                    else if(!trgDataType.equals(srcDataType)) 
                    {
                        StatusCode = "FAILED" ;
                        StatusMessage = "Column " + srcColumnName + " has different data type in target environment.";
                    }
                    else if(!trgDataLength.equals(srcDataLength)) 
                    {
                        StatusCode = "FAILED" ;
                        StatusMessage = "Column " + srcColumnName + " has different data length in target environment.";
                    }
                } 
                catch (SQLException ex){}
                finally
                {
                    try{ trgStmt.close(); }catch(Exception ex){ }
                }
            }
        }
        catch (SQLException ex){}
        finally
        {
            try{ srcStmt.close(); }catch(Exception ex){ }
        }        
       return setMsg(StatusCode, StatusMessage);
    }     

    /**
     * Checks each source queue by name and queue table, and under DBA_ also by owner; a missing
     * target queue or a different queue_type fails.
     */
    public HashMap compareQueue(Connection sourceDB, Connection targetDB, String objectType, String objectName) throws IOException
    {
        String sqlQry  = "" ;
        String StatusCode = "SUCCESS";
        String StatusMessage = "-" ;
        ResultSet srcResult ;
        PreparedStatement srcStmt = null;
        PreparedStatement trgStmt = null;
        String srcQry = "";
        String trgQry = "";
        try
        {
            if (this.tblPrefix.equals("DBA_"))
                srcQry = " SELECT owner                       \n" +
                            "\t   , queue_table                 \n" +
                            "\t   , queue_type                  \n" +
                            "   FROM "+this.tblPrefix+"queues         \n" +
                            "  WHERE name  = ?      ";
            else
                srcQry = " SELECT user                        \n" +
                         "\t   , queue_table                 \n" +
                         "\t   , queue_type                  \n" +
                         "   FROM "+this.tblPrefix+"queues         \n" +
                         "  WHERE name  = ?      ";
            srcStmt = sourceDB.prepareStatement(srcQry);
            srcStmt.setString(1, objectName);
            srcResult = srcStmt.executeQuery();
            while (srcResult.next()) 
            {
                String srcOwner = srcResult.getString(1);  
                String srcQueueTable   = srcResult.getString(2); 
                String srcQueueType = srcResult.getString(3); 
                String trgOwner = "";
                String trgQueueTable = "";
                String trgQueueType = "";
                try
                {
                    if (this.tblPrefix.equals("DBA_"))
                        trgQry = " SELECT queue_type                        \n" +
                                 "   FROM "+this.tblPrefix+"queues               \n" +
                                 "  WHERE name        = ?    \n" +
                                 "    AND owner       = ?      \n" +
                                 "    AND queue_table = ?   ";
                    else
                        trgQry = " SELECT queue_type                     \n" +
                                 "   FROM "+this.tblPrefix+"queues               \n" +
                                 "  WHERE name        = ?    \n" +                                 
                                 "    AND queue_table = ?   ";                        
                    trgStmt = targetDB.prepareStatement(trgQry);
                    // DBA_ binds name, owner and queue table as 1 to 3; USER_ skips the owner and
                    // binds 1 to 2.
                    int paramIndex = 1;
                    trgStmt.setString(paramIndex++, objectName);
                    if (this.tblPrefix.equals("DBA_")) {trgStmt.setString(paramIndex++, srcOwner);}
                    trgStmt.setString(paramIndex++, srcQueueTable);
                    ResultSet trgResult = trgStmt.executeQuery();
                    while (trgResult.next()) 
                    {
                       trgQueueType   = trgResult.getString(1);  
                    }
                    // Compares by reference against the empty literal set above, true only when no
                    // target row was read. For a missing queue the message names the queue table,
                    // not the queue.
                    if (trgQueueType == "")
                    {
                        StatusCode = "FAILED" ;
                        StatusMessage = "Queue " + srcQueueTable + " is missing in target environment.";
                    }
                    else if(!trgQueueType.equals(srcQueueType)) 
                    {
                        StatusCode = "FAILED" ;
                        StatusMessage = "Queue " + srcQueueTable + " is not matching with target environment.";
                    }

                } 
                catch (SQLException ex){}
                finally
                {
                    try{ trgStmt.close(); }catch(Exception ex){ }
                }
            }
        }
        catch (SQLException ex){}
        finally
        {
            try{ srcStmt.close(); }catch(Exception ex){ }
        }        
       return setMsg(StatusCode, StatusMessage);
    }    
    
    /**
     * Compares stored source line by line after UPPER(TRIM), so case and surrounding spaces are
     * ignored, and skips source lines containing $HEADER. Each remaining source line is looked up
     * by its line number in the target.
     */
    public HashMap comparePackage(Connection sourceDB, Connection targetDB, String objectType, String objectName) throws IOException
    {
        String sqlQry  = "" ;
        String StatusCode = "SUCCESS";
        String StatusMessage = "-" ;
        ResultSet srcResult ;
        PreparedStatement srcStmt = null;
        PreparedStatement trgStmt = null;
        try
        {
            String srcQry = " SELECT line                                     \n" +
                            "       , UPPER(TRIM(text))                       \n" +
                            "   FROM "+this.tblPrefix+"source                      \n" +
                            "  WHERE name = ?                  \n" +
                            "    AND type = ?                  \n" + 
                            "    AND UPPER(TRIM(text))  NOT  like '%$HEADER%'   ";
            srcStmt = sourceDB.prepareStatement(srcQry);
            srcStmt.setString(1, objectName);
            srcStmt.setString(2, objectType);
            srcResult = srcStmt.executeQuery();
            while (srcResult.next()) 
            {
                int srcLine = srcResult.getInt(1); 
                String srcText   = srcResult.getString(2); 
                int trgLine = 0;
                String trgText = "" ;
                try
                {
                    String trgQry = " SELECT line                        \n" +
                                    "      , UPPER(TRIM(text))           \n" +
                                    "   FROM "+this.tblPrefix+"source         \n" +
                                    "  WHERE name = ?     \n" +  
                                    "    AND type = ?     \n" +
                                    "    AND line =  "+srcLine+"           ";
                    trgStmt = targetDB.prepareStatement(trgQry);
                    trgStmt.setString(1, objectName);
                    trgStmt.setString(2, objectType);
                    ResultSet trgResult = trgStmt.executeQuery();
                    while (trgResult.next()) 
                    {
                        trgLine = trgResult.getInt(1);   
                        trgText   = trgResult.getString(2);  
                    }
                    // stop at the first mismatching line
                    if (!trgText.equals(srcText)) 
                    {
                        StatusCode = "FAILED" ;
                        // E.g. Mismatch at line# 12 Source:X := 1; but Target:X := 2;. A target
                        // without that line leaves trgText empty and also fails here.
                        StatusMessage = "Mismatch at line# "+srcLine+" Source:" + srcText+" but Target:" + trgText ;
                        // break still runs the finally block below, so the target statement is
                        // closed before the loop ends.
                        break;                        
                    }
                } 
                catch (SQLException ex){}
                finally
                {
                    try{ trgStmt.close(); }catch(Exception ex){ }
                }
            }
        }
        catch (SQLException ex){}
        finally
        {
            try{ srcStmt.close(); }catch(Exception ex){ }
        }        
       return setMsg(StatusCode, StatusMessage);
    }     
    

    
    /**
     * Compares each materialized view's defining query text case-insensitively. On a difference
     * both queries are saved and diffed, and the diff becomes the message.
     */
    public HashMap compareMView(Connection sourceDB, Connection targetDB, String objectType, String objectName) throws IOException
    {
        String sqlQry  = "" ;
        String StatusCode = "SUCCESS";
        String StatusMessage = "-" ;
        ResultSet srcResult ;
        PreparedStatement srcStmt = null;
        PreparedStatement trgStmt = null;
        try
        {
            String srcQry = " SELECT query mv_query                  \n" +
                            "   FROM "+this.tblPrefix+"mviews             \n" +
                            "  WHERE mview_name  = ?    ";
            srcStmt = sourceDB.prepareStatement(srcQry);
            srcStmt.setString(1, objectName);
            srcResult = srcStmt.executeQuery();
            while (srcResult.next()) 
            {
                String srcMVQuery = srcResult.getString(1);  
                String trgMVQuery = "";
                try
                {
                    String trgQry = " SELECT query mv_query                    \n" +
                                    "   FROM "+this.tblPrefix+"mviews               \n" +
                                    "  WHERE mview_name  = ?      ";
                    trgStmt = targetDB.prepareStatement(trgQry);
                    trgStmt.setString(1, objectName);
                    ResultSet trgResult = trgStmt.executeQuery();
                    while (trgResult.next()) 
                    {
                        trgMVQuery = trgResult.getString(1);  
                    }
                    if (!trgMVQuery.equalsIgnoreCase(srcMVQuery)) 
                    {
                        // Saved under outputFolder/databaseName/type/name.sql, as stored programs are.
                        String sourceFile = outputFolder + "/"+ sourceDBName + "/" +objectType+"/"+objectName+".sql";
                        saveObjectFile(sourceFile, srcMVQuery);
                        String targetFile = outputFolder + "/"+ targetDBName + "/" +objectType+"/"+objectName+".sql";
                        saveObjectFile(targetFile, trgMVQuery);  
                        StatusMessage = compareFile(sourceFile, targetFile);
                        StatusCode = "FAILED" ;
                    }
                } 
                catch (Exception ex){ }
                finally
                {
                    try{ trgStmt.close(); }catch(Exception ex){ }
                }
            }
        }
        catch (SQLException ex){}
        finally
        {
            try{ srcStmt.close(); }catch(Exception ex){ }
        }        
       return setMsg(StatusCode, StatusMessage);
    }         
    
    /**
     * Binds each value as a string to the placeholders in order, e.g. five values fill
     * placeholders 1 to 5, then runs the statement and commits on the same connection. An SQL
     * error is swallowed, so the caller sees no failure and this call commits nothing.
     */
    private void executePreparedScript(String sqlScript, Connection conn, String... params) throws IOException
    {
        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(sqlScript);
            for (int i = 0; i < params.length; i++) {stmt.setString(i + 1, params[i]);}
            stmt.execute();
            conn.commit();
        }
        catch (SQLException ex)
        {
        }
        finally
        {
            try{ stmt.close(); }catch(Exception ex){ }
        }
    }

    /**
     * Runs one unparameterized statement and commits; SQL errors are swallowed.
     */
    public void executeSQLScript(String sqlScript, Connection conn) throws IOException
    {
        Statement stmt= null;
        try 
        {
            stmt = conn.createStatement(); 
            stmt.execute(sqlScript);
            conn.commit();
            stmt.close();
        }
        catch (SQLException ex) 
        {

        } 
        finally 
        {
            try{ stmt.close(); }catch(Exception ex){ }
        }
    }    
    
    /**
     * Reads a file into a list of lines without line terminators. A missing or unreadable file
     * prints its stack trace and returns the lines read so far.
     */
    private static List<String> fileToLines(String filename) 
    {
        List<String> lines = new LinkedList<String>();
        String line = "";
        try 
        {
            BufferedReader in = new BufferedReader(new FileReader(filename));
            while ((line = in.readLine()) != null) 
            {
                lines.add(line);
            }
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
        return lines;
    }    
    
    /**
     * Diffs the two saved files line by line with the Myers algorithm and joins the text form of
     * each delta into the message; any failure returns what was collected so far.
     */
    public String compareFile(String sourceFile, String targetFile) throws IOException
    {
        List<String> sourceText;
        List<String> targetText;
        String diffText = "";
        try
        {
            sourceText = fileToLines(sourceFile);
            targetText = fileToLines(targetFile);  
            Patch patch = DiffUtils.diff(sourceText, targetText, new MyersDiff());
            // keep the collected diff below 4000 characters
            for (Delta delta : patch.getDeltas()) 
            {
                String tempText = diffText + delta;
                // A delta that would reach 4000 characters is skipped, yet later shorter ones can
                // still fit. E.g. with 3900 collected, a 200-character delta is dropped and a
                // following 50-character one is kept, giving 3950.
                if (tempText.length() < 4000) {diffText = diffText + delta;}
            }     
        }
        catch (Exception ex){  }  
        return diffText;
    } 


    
    /**
     * Runs the whole job in a fixed order. tblPrefix comes from the source first, since every
     * catalog query uses it; then extraction fills the table; then compareDefinition compares
     * every row and returns only after all tasks have been awaited. An IOException from getting
     * the first connection is logged and skips the rest.
     */
    public void extractObjects()
    {
        try 
        {
            tblPrefix = getTblPrefix(srcConnMgr);
            if (this.filterType.equals("PATTERN"))
                extractObjectPattern(srcConnMgr, this.searchPattern, this.objectTypes);
            else
                extractObjectListFile(srcConnMgr, this.objectListFileName) ;
            compareDefinition() ;            
        } 
        catch (IOException ex) 
        {
            Logger.getLogger(RollbackGenerator.class.getName()).log(Level.SEVERE, null, ex);
        }
        
    }    
    
     public static void main(String args[]) throws IOException
     {
        Date date = new Date(); 
        RollbackGenerator extractor = new RollbackGenerator();    
        extractor.extractObjects();
        date = new Date();     
     }
}
