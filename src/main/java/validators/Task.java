/*
 * Holds the embedded, source and target JDBC connections together with the owner, type and name of
 * one database object. Every field starts null and is read and written through plain getters and
 * setters that check nothing.
 */
package validators;

import java.sql.Connection;

public class Task{

    private static final long serialVersionUID = 1L;
    /**
     * Connections are stored as given; nothing in this class opens or closes them, so whoever
     * calls the setters keeps ownership of their lifetime.
     */
    private Connection embeddedDB;
    private Connection sourceDB;
    private Connection targetDB;
    private String objectOwner;
    private String objectType;
    private String objectName;

    public Connection getEmbeddedDB() {
        return embeddedDB;
    }
    public Connection getSourceDB() {
        return sourceDB;
    }
    public Connection getTargetDB() {
        return targetDB;
    }
    public String getObjectOwner() {
        return objectOwner;
    }
    public String getObjectType() {
        return objectType;
    }
    public String getObjectName(){
        return objectName;
    }
    public void setEmbeddedDB(Connection embeddedDB) {
        this.embeddedDB = embeddedDB;
    }
    public void setSourceDB(Connection sourceDB) {
        this.sourceDB = sourceDB;
    }
    public void setTargetDB(Connection targetDB) {
        this.targetDB = targetDB;
    }
    public void setObjectOwner(String objectOwner) {
        this.objectOwner = objectOwner;
    }
    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public void setObjectName(String objectName){
        this.objectName = objectName;
    }
}
