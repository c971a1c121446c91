/*
 * Runs one step of a database-specific extractor picked by the source connection's driver. The
 * constructors gather the config, the embedded connection, both connection managers, the progress
 * bar and the table, either directly or from an ObjectsValidator or DataValidator. execute loads
 * the class named by getExtractorClass, builds it through a six-argument constructor, copies its
 * source and target database names into whichever validator this object came from, and then calls
 * the requested no-argument method.
 */
package utils;

import Config.ConfigData;

import ElroTor.ProbeITProgressBar;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.Hashtable;

import javax.swing.JTable;

import org.apache.log4j.Logger;

import validators.DataValidator;
import validators.ObjectsValidator;

public class DBExtractor {
     static final org.apache.log4j.Logger logger = Logger.getLogger( DBExtractor.class);
    private DBConnectionManager srcConnMgr;
    private DBConnectionManager trgConnMgr;  
     private  Connection embeddedDB;    
      private  ConfigData config;
     
  /**
   * At most one of the two validators is set, by its own constructor; the other stays null and is
   * skipped in execute.
   */
  private ObjectsValidator objectsValidator;
   private  DataValidator dataValidator;
  
  private String sourceDBName ;
  private String targetDBName;  
  private ProbeITProgressBar progressBar;
   private JTable table;
  
  /**
   * srcConnMgr stays null here, so getExtractorClass throws NullPointerException on an instance
   * built this way.
   */
  public DBExtractor() {   }
  
  public  DBExtractor(   ConfigData config,
                            Connection embeddedDB,
                            DBConnectionManager srcConnMgr,
                            DBConnectionManager trgConnMgr,
                            ProbeITProgressBar progressBar,
                            JTable table
                            )
  {

    this.config                            = config  ;
    this.embeddedDB                 = embeddedDB ;
    this.srcConnMgr                 = srcConnMgr  ;
    this.trgConnMgr                 = trgConnMgr ;
    this.progressBar                 = progressBar  ;
    this.table                          = table;
  }  
  
  public  DBExtractor( ObjectsValidator objectsValidator
                            )
  {
    this.objectsValidator           = objectsValidator;
    this.config                            = objectsValidator.getConfiguration()  ;
    this.embeddedDB                 = objectsValidator.getEmbeddedDB() ;
    this.srcConnMgr                 = objectsValidator.getSrcConManager()  ;
    this.trgConnMgr                 = objectsValidator.getTrgConManager() ;
    this.progressBar                = objectsValidator.getProgressBar();
    
    this.table                          = objectsValidator.getTable();
  }  
   public  DBExtractor( DataValidator dataValidator)
  {
    this.dataValidator              = dataValidator;
    this.config                            = dataValidator.getConfiguration()  ;
    this.embeddedDB                 = dataValidator.getEmbeddedDB() ;
    this.srcConnMgr                 = dataValidator.getSrcConManager()  ;
    this.trgConnMgr                 = dataValidator.getTrgConManager() ;
    this.progressBar                = dataValidator.getProgressBar();
    
    this.table                          = dataValidator.getTable();
  }   
  
    /**
     * Prefixes the class name with the package mapped to the source driver, e.g.
     * "com.mysql.jdbc.Driver" with "X" gives "validators.database.mysql.X". An unmapped driver,
     * such as the derby one, gives "null.X", so Class.forName in execute throws
     * ClassNotFoundException.
     */
    public  String  getExtractorClass( String  className)
    {
      Hashtable extractorMap = new Hashtable();
       extractorMap.put("oracle.jdbc.OracleDriver", "validators.database.oracle");
       extractorMap.put("com.mysql.jdbc.Driver", "validators.database.mysql");
       extractorMap.put("com.microsoft.sqlserver.jdbc.SQLServerDriver" , "validators.database.sqlserver");  
       return (String)  extractorMap.get(srcConnMgr.getDriver()) + "."+ className;
    }
  
    public void execute(  String className, String methodName  ) throws ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException
    {
        try
        {
          // The extractor must declare a public constructor with exactly these six parameter types
          // in this order; otherwise NoSuchMethodException is thrown and only logged below.
          Constructor constructor = Class.forName( getExtractorClass(  className) ).getConstructor(ConfigData.class, 
                                                          Connection.class,
                                                          DBConnectionManager.class,
                                                          DBConnectionManager.class,
                                                          ProbeITProgressBar.class,
                                                          JTable.class
                                                          );
          Object extractor = constructor.newInstance(config, embeddedDB, srcConnMgr, trgConnMgr, progressBar,table);          
          Method method = extractor.getClass().getMethod("getSourceDBName");
          // The names are read and passed on before the work method runs, so the validators hold
          // them even if that method fails.
          sourceDBName = (String) method.invoke(extractor);
          if(objectsValidator != null) objectsValidator.setSourceDBName(sourceDBName);
          if(dataValidator != null) dataValidator.setSourceDBName(sourceDBName);
          method = extractor.getClass().getMethod("getTargetDBName");
          targetDBName = (String) method.invoke(extractor);
          if(objectsValidator != null) objectsValidator.setTargetDBName(targetDBName);
          if(dataValidator != null) dataValidator.setTargetDBName(targetDBName);
          // methodName must name a public method with no parameters; its return value is dropped,
          // and anything it throws reaches the caller wrapped in InvocationTargetException.
          method = extractor.getClass().getMethod(  methodName   );
           logger.error("Call Extract Objects");
          method.invoke(extractor); 
        }
        catch (NoSuchMethodException | SecurityException | IllegalArgumentException ex)
        { 
            logger.error( "Call Extract Objects"+ ex);
          ex.printStackTrace();
        }        
        

    }
}
