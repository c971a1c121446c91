/*
 * Copies object names and types from the first sheet of a source spreadsheet into a new "Object
 * List" workbook, keeping only rows whose type matches a known category list. The three-argument
 * constructor picks that list. parseFile then reads rows in order, normalises each type through
 * parseObjectType and writes matches to consecutive output rows under a header. ExcelHandler does
 * all workbook reading and writing.
 */
package utils;

import java.io.IOException;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Row;

public class ObjectListParser {
    
    static final Logger logger = Logger.getLogger(ObjectListParser.class);
    String sourceFileName;
    String targetFileName;
    String objectCategory;
    String[] objectList;
    /**
     * Known types for the "AOL" category. List order matters, because parseObjectType returns the
     * first match.
     */
    String[] aolList = new String[]{"Lookup", "Profile", "Value Set", "Concurrent Program", "Request Group", "DFF", "Menu", "Message",
        "Request Set", "Responsibility", "Form Function", "Form Personalization", "Menu Entry", "Business Event", "Conc. Program Parameters"};
    
    String[] dboList = new String[]{"PACKAGE", "TYPE", "PROCEDURE", "FUNCTION", "TRIGGER", "VIEW", "PACKAGE BODY", "TYPE BODY", "TABLE", "INDEX", "SEQUENCE", "SYNONYM", "MATERIALIZED VIEW", "TABLE PARTITION", "QUEUE"};
    
    public ObjectListParser() {
        
    }
    
    /**
     * Leaves objectList null, so parseFile throws NullPointerException at the first non-empty
     * name.
     */
    public ObjectListParser(String sourceFileName, String targetFileName) {
        
        this.sourceFileName = sourceFileName;
        this.targetFileName = targetFileName;
        
    }
    
    public ObjectListParser(String objectCategory, String sourceFileName, String targetFileName) {
        
        this.sourceFileName = sourceFileName;
        this.targetFileName = targetFileName;
        this.objectCategory = objectCategory;
        
        // Any category other than exactly "AOL", including "aol", selects dboList. A null category
        // throws NullPointerException.
        if (objectCategory.equals("AOL")) {
            objectList = aolList;
            
        } else {
            objectList = dboList;
            
        }
        
    }
    
    /**
     * Returns true whenever it returns normally; I/O problems propagate as IOException. A source
     * sheet with no rows makes the first rows.next() throw NoSuchElementException.
     */
    public boolean parseFile() throws IOException {
        
        boolean retVal = true;
        String wrongObjectType = "";
        
        logger.debug("targetFileName=" + targetFileName);
        logger.debug("sourceFileName=" + sourceFileName);
        
        ExcelHandler readingBook = new ExcelHandler(sourceFileName);
        readingBook.openBook();
        readingBook.openSheet(0);
        
        logger.debug("Before opening writting Book=");
        
        ExcelHandler writingBook = new ExcelHandler(targetFileName);
        writingBook.createBook();
        writingBook.createSheet("Object List");
        
        // Get all Rows from Reading Object List
        Iterator rows = readingBook.getRows();
        logger.debug("rows=" + rows);
        
        // Header Section
        int r = 0;
        writingBook.createRow(r);
        writingBook.addHeaderText(r, 0, "Object Name");
        writingBook.addHeaderText(r, 1, "Object Type");
        // Skips the source header. From here r is the number of the source row being read, which
        // the iterator gives, rows the sheet lacks passed over; w is the next output row.
        rows.next();
        int w = 1;
        // Populate the data from row 1 
        
        while (rows.hasNext()) {
            r = ((Row) rows.next()).getRowNum();
            
            String objectName = readingBook.getCellValue(r, 0);
            String objectType = readingBook.getCellValue(r, 1);
            
            // Rows with an empty name or an unmatched type are not written and leave no gap.
            if (objectName != null && !objectName.equals("")) {
                
                String parsedObjectType = parseObjectType(objectType);
                logger.debug("Parsing objectType=" + objectType);
                
                if (!parsedObjectType.equals("")) {
                    
                    writingBook.createRow(w);
                    writingBook.addRegularText(w, 0, objectName);
                    writingBook.addRegularText(w++, 1, parsedObjectType);
                    logger.debug("objectName=" + objectName);
                    logger.debug("parsedObjectType=" + parsedObjectType);
                } else {
                    
                    // Collects unmatched types with a leading comma, so types "X" then "Y" give
                    // ",X,Y".
                    wrongObjectType = wrongObjectType + "," + objectType;
                    
                }
                
            }
        }
        
        // Close the writing Book
        writingBook.closeWorkBook();
        return retVal;
    }
    
    /**
     * Matches case-insensitively by substring in either direction, and the first listed type wins.
     * With dboList, "package body" matches "PACKAGE", because "PACKAGE BODY" contains it and
     * PACKAGE comes first; "materialized view" likewise yields "VIEW". An empty input matches the
     * first entry, since every string contains "". A null input throws NullPointerException, and
     * no match gives "".
     */
    String parseObjectType(String inputObjectType) throws IOException {
        
        String outputObjectType = "";
        
        for (String listedType : objectList) {
            
            if (listedType.toUpperCase().contains(inputObjectType.toUpperCase()) || inputObjectType.toUpperCase().contains(listedType.toUpperCase())) {
                
                outputObjectType = listedType;
                return outputObjectType;
                
            }
            
        }
        
        return outputObjectType;
        
    }
    
    /**
     * Runs the DBO category against fixed local input and output paths, logging any IOException.
     */
    public static void main(String[] args) {
        
        try {
            
            String sourceFile = "C:\\Work\\Official\\Tools\\ProbeIT\\resource\\DBO_INPUT.xlsx";
            String targetFile = "C:\\Work\\Official\\Tools\\ProbeIT\\resource\\DBO_OUTPUT.xlsx";
            ObjectListParser parser = new ObjectListParser("DBO", sourceFile, targetFile);
            
            parser.parseFile();
            
        } catch (IOException ex) {
            logger.error("This is error : " + ex);
        }
        
    }
    
}
