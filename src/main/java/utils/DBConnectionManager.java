/*
 * Keeps one BoneCP pool of JDBC connections for a single database. The driver class is either
 * given or guessed by discoverDriver from the user name, a tnsping lookup and port probes;
 * createPool then loads it, builds the JDBC URL through getDBUrl and creates the pool.
 * getConnection, testConnection and destroyPool work on that pool, so createPool must run first,
 * as connectionPool is null until then. The close helpers log or print failures instead of
 * throwing.
 */
package utils;

import com.jolbox.bonecp.BoneCP;
import com.jolbox.bonecp.BoneCPConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class DBConnectionManager 
{
  static final org.apache.log4j.Logger logger = Logger.getLogger(DBConnectionManager.class);
  
   private  String driver;
   private  String dbName;
   private  String userName;
   private  String password;
  
   private  BoneCP  connectionPool; 
   /**
    * Port-to-driver table filled by discoverDriver; it stays null when the driver is passed in
    * directly.
    */
   private  Hashtable portDrivers;
   
   /**
    * Leaves every field null; the setters must supply at least the driver and the name before
    * createPool.
    */
   public DBConnectionManager() 
   {
     
   }
   
   /**
    * userName is still null when discoverDriver runs, so this constructor always picks the
    * embedded derby driver, and a name "sampledb" later becomes "jdbc:derby:sampledb;create=true".
    */
   public  DBConnectionManager(String dbName) 
   {
    this.dbName =dbName;
    this.driver  = discoverDriver(dbName, this.userName, this.userName);
   }

   public  DBConnectionManager(String dbName, String userName, String password ) 
   {
    this.dbName  =dbName;
    this.userName  =userName;
    this.password  =password;
    this.driver  = discoverDriver(dbName, userName, password);
   }  
   
   public  DBConnectionManager(String driver, String dbName, String userName, String password ) 
   {
    this.driver =driver;
    this.dbName  =dbName;
    this.userName  =userName;
    this.password  =password;
   }
   
   public void setDriver(String driver) 
   {
    this.driver =driver;
   }
   
   public void setDBName(String dbName) 
   {
    this.dbName  =dbName;
   }   
   
   public void setUserName(String userName) 
   {
    this.userName   =userName;
   }         
   
   public void setPassword(String password) 
   {
    this.password   =password;
   }    
   
   public String getDriver() 
   {
    return driver;
   }
   
   public String getDBName() 
   {
    return dbName;
   }   
   
   public String getUserName() 
   {
    return userName;
   }         
   
   public String getPassword() 
   {
    return password;
   }         
   
   /**
    * Any pool type other than "Test" gets the larger sizing, so "Real" gives the normal pool.
    */
   public String createPool() throws Exception
   {
    String poolType = "Real" ;
    return createPool(poolType);
   }
   
   /**
    * Picks a driver class name in three steps: no user name gives the embedded derby driver; a
    * name that tnsping resolves gives the oracle driver; otherwise each known port on the host is
    * probed and the first that accepts a connection decides. Returns "" when no port answers.
    */
   private String discoverDriver(String dbName, String userName, String password )
   {
    String driver = "";
    portDrivers = new Hashtable();
    
    portDrivers.put(1521, "oracle.jdbc.OracleDriver");
    portDrivers.put(3306, "com.mysql.jdbc.Driver");
    portDrivers.put(1433, "com.microsoft.sqlserver.jdbc.SQLServerDriver"); 
    
    if( userName == null)
    {
      driver=  "org.apache.derby.jdbc.EmbeddedDriver";
      return driver;
    }
      
    String dbURL = getOracledbURL( dbName );
    
    if ( !dbURL.equals("") ) 
    {
      driver= (String) portDrivers.get(1521);
      return driver;
    }
    
    logger.debug("dbName="+dbName);
    
    // e.g. "//db-host.example/sample_db" becomes "db-host.example/sample_db" here and
    // "db-host.example" after the cut below.
    String hostName = dbName.replaceAll("//", "");
    logger.debug("hostName="+hostName);
    
    // A name without a database part is probed as it stands
    if( hostName.contains("/") )
    {
      hostName = hostName.substring(0,hostName.indexOf("/"));
    }
    logger.debug("hostName="+hostName);
    
    // Hashtable keys come back in no defined order, so when several ports answer, the chosen
    // driver does not follow the order of the puts above.
    Enumeration e = portDrivers.keys();
    
    while (e.hasMoreElements()) 
    {
      // The keys were put as autoboxed Integers, so the cast unboxes them.
      int portNumber = (int)e.nextElement(); 
      if ( isListening( hostName, portNumber) ) 
      {
        driver = (String) portDrivers.get(portNumber);
        break;
      }
    }
    
    return driver;
   }
   
   /**
    * True only when a TCP connection to the port opens; any IOException, an unknown host included,
    * gives false. The socket is closed at once.
    */
   private boolean isListening(String hostName, int portNumber)
   {
    boolean listening = true;
    
    try 
    {
        Socket s = new Socket( hostName, portNumber);
        logger.debug("Server is listening on port " + portNumber + " of "+ hostName);
        listening = true;
        s.close();
    }
    catch(IOException ex) 
    {
        listening = false;    
    }  
    return listening;
   }
   
   /**
    * Returns "S:Success" once the pool exists; SQL, class-loading and I/O failures are logged and
    * rethrown, so on failure the caller gets the exception, not a status.
    */
   public String createPool(String poolType ) throws Exception
   {
        String dbURL ="";
        String connectionStatus = "S:Success" ;  
        try
        {
          logger.debug("Call  Class.forName");
          Class.forName(this.driver);
          
          logger.debug("Call  BoneCPConfig");
          BoneCPConfig config = new BoneCPConfig();
          
          logger.debug("dbName="+dbName);
          
          dbURL = getDBUrl(driver, dbName);
          
          logger.debug("dbURL="+dbURL);
          config.setJdbcUrl(dbURL);
          
          // A null user name or password is not passed to BoneCP at all.
          if( userName != null)
          {
            logger.debug("userName="+userName);
            config.setUsername( userName );
          }         
          
          if( password != null)
          {
            logger.debug("password is set");
            config.setPassword(  password );
          }           
          
          // Any type but "Test" gives 2 partitions of 1 to 3 connections each, so 2 to 6 in all;
          // "Test" gives exactly one connection.
          if( !poolType.equals("Test"))
          {
            config.setMinConnectionsPerPartition(1);
            config.setMaxConnectionsPerPartition(3);
            config.setPartitionCount(2);
          }
          else
          {
            config.setMinConnectionsPerPartition(1);
            config.setMaxConnectionsPerPartition(1);
            config.setPartitionCount(1);
          }
          
          logger.debug("Call  BoneCP");
          this.connectionPool = new  BoneCP(config);
          
          logger.debug("contextInitialized.....Connection Pooling is configured");
          logger.debug("Total connections = " + this.connectionPool.getTotalCreatedConnections()); 
        } 
        catch (SQLException ex) 
        {
            logger.error("SQLException=" +ex);
            connectionStatus = "E:"+ex;   
            throw ex;
        }
        catch (ClassNotFoundException ex) 
        {
            connectionStatus = "E:"+ex;   
            logger.error("ClassNotFoundException=" +ex);
            throw ex;
        }    
        catch (IOException ex)
        {
            connectionStatus = "E:"+ex;   
            logger.error("IOException=" +ex);
            throw ex;            
        }
        return connectionStatus;
   }  

  public void setConnectionPool(BoneCP connectionPool) 
  {
    this.connectionPool = connectionPool;
  } 
  
  public BoneCP getConnectionPool() 
  {
    return connectionPool ;
  }

  public void closeStatement(Statement stmt) 
  {
    try 
    {
      if (stmt != null) 
      {
        stmt.close();
       }
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
    }      
  }
  
  public void closeResultSet(ResultSet rSet) 
  {
    try 
    {
      if (rSet != null) 
      {
       rSet.close();
      }
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
    }    
  }   

  /**
   * Borrows a pooled connection; returns null when the pool throws SQLException, so callers must
   * check for null. Give it back through closeConnection.
   */
  public Connection getConnection() 
  {
    Connection connection = null ;
    try 
    {  
      connection = this.connectionPool.getConnection();   
    } 
    catch (SQLException ex ) 
    {
      logger.error("Error connecting -->" + ex);    
    } 
    return connection;
  }
   
  /**
   * Borrows one connection to prove the pool works and then closes the whole pool in finally, on
   * success and on failure alike, so createPool must run again before getConnection. A failure
   * returns "E:Error" followed by the exception.
   */
  public String testConnection() 
  {
    String connectionStatus = "S:Success" ;   
    try 
    {  
       connectionPool.getConnection();  
    } 
    catch (SQLException ex ) 
    {
      connectionStatus = "E:Error\n"+ex;    
      logger.error("Error connecting -->" + ex);   
      return connectionStatus;
    } 
    finally
    {
      this.connectionPool.close();
    }
    return connectionStatus;     
  }

  /**
   * Closing a pooled connection hands it back to the BoneCP pool.
   */
  public void closeConnection(Connection conn) 
  {
    try 
    {
      if (conn != null)
        conn.close();
    
    } 
    catch (SQLException e) 
    {
      logger.error( "Error connecting -->" + e);   
    }
  }    
  
  /**
   * Shuts the pool down and does nothing when no pool was created; any exception is logged at
   * debug level only.
   */
  public void destroyPool( )
  {
    try
    {
      BoneCP connectionPool = getConnectionPool();
    // Shutdown Connection Pool
      logger.debug("contextDestroyed....");
      if( connectionPool != null )
      {
        connectionPool.shutdown();
        logger.debug("contextDestroyed.....Connection Pooling shut downed!");
      }      
    }
    catch( Exception e)
    {
         logger.debug("Error destroyPool -->" + e );       
    }
  }     
  
  private  String getOracledbURL( String dbName )
  {
    String dbUrl = "";
    try
    {     
      Runtime runtime = Runtime.getRuntime();
      String execCommand = "tnsping.exe "+ dbName;
      logger.debug("execCommand: "+ execCommand);
      Process process = runtime.exec(execCommand);
      InputStream is = process.getInputStream();    
      InputStreamReader isr = new InputStreamReader(is);
      BufferedReader br = new BufferedReader(isr);
      String line;
      while ((line = br.readLine()) != null) 
      {
        logger.debug("line: "+ line);
        if( line.contains("Attempting to contact "))
        {
          dbUrl = "jdbc:oracle:thin:@"+line.replaceAll("Attempting to contact ", "");  
        }
      }
    } 
    catch (IOException ex) 
    {
     logger.error( "Error getOracledbURL--->"+ ex);
    }  
    
    return dbUrl;
  }  
  public String getDBUrl( String driver, String dbName ) throws IOException 
  {
    String dbUrl = "";
    switch (driver)
    {
        case "oracle.jdbc.OracleDriver" :
          dbUrl = getOracledbURL(dbName);
          break; 
        case "org.apache.derby.jdbc.EmbeddedDriver" :
          dbUrl = "jdbc:derby:"+dbName+";create=true";
          break; 
        case "com.mysql.jdbc.Driver":
          dbUrl = "jdbc:mysql:"+dbName;
          break;
        default: // neither of above
     
    }   
    
    return dbUrl;
    
  }
   
  /**
   * Builds a manager for a sample host, lets it guess the driver, and creates a pool; any failure
   * is only logged.
   */
  public static void main( String args[] ) throws IOException
  {
    try
    {
      String sourceDBName      = "//db-host.example/sample_db";
      String sourceDBUsr       = "sample_user";
      String sourceDBPwd       = "YOUR_PASSWORD";  
 
      logger.debug("before cretaing srcConnMgr");
      DBConnectionManager srcConnMgr = new DBConnectionManager(sourceDBName,sourceDBUsr, sourceDBPwd);
      logger.debug("before cretaing srcConnMgr pool");
      srcConnMgr.createPool();
    }
    catch (Exception ex)
    {
      logger.error("before cretaing srcConnMgr pool " + ex);
    }
    
  }
}
