/*
 * Wraps Apache POI to read workbooks from a path, file or stream, and to build new ones that are
 * written to a file. The current workbook, sheet, output stream and five cell styles are kept as
 * instance state. Opening or creating a book sets workBook, and openSheet or createSheet then sets
 * workSheet, which every method without a sheet argument uses. For output, createBook must run
 * first because it opens fileOut and builds the styles; the add methods use those styles, and
 * closeWorkBook writes the book to fileOut. Open failures are logged and give null instead of
 * throwing.
 */
package utils;

import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ExcelHandler {

    /**
     * Used by openBook() and createBook(), which take no name and rely on the constructor that
     * sets it.
     */
    private String excelFileName;
    private String sheetName;
    private int sheetNumber;
    private Workbook workBook;
    private Sheet workSheet;
    /**
     * Set only by createBook; writeWorkBook and closeWorkBook write to it, so without createBook
     * they have no stream to write to.
     */
    private FileOutputStream fileOut;
    /**
     * Null until createStyles runs, which createBook does itself; they belong to the workbook that
     * made them and are replaced on each createStyles call.
     */
    private CellStyle successText, errorText, regularText, headerText, regularNumber;

    public ExcelHandler() {
    }

    public ExcelHandler(String excelFileName) {
        this.excelFileName = excelFileName;
    }

    /**
     * Opens the name given to the constructor; a null name fails in File with a
     * NullPointerException, which is not among the caught exceptions.
     */
    public Workbook openBook() {
        workBook = openBook(this.excelFileName);
        return workBook;
    }

    /**
     * WorkbookFactory picks the HSSF or XSSF reader from the stream's contents. On a format,
     * encryption or I/O failure the error is logged, null is returned and workBook keeps its
     * earlier value.
     */
    public Workbook openBook(InputStream inputStream) {
        Workbook wb = null;
        try {
            wb = WorkbookFactory.create(inputStream);
            workBook = wb;
        } catch (InvalidFormatException | EncryptedDocumentException | IOException ex) {
            Logger.getLogger(ExcelHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
        return wb;
    }

    public Workbook openBook(String excelFileName) {
        Workbook wb = null;
        try {
            wb = WorkbookFactory.create(new File(excelFileName));
            workBook = wb;
        } catch (InvalidFormatException | EncryptedDocumentException | IOException ex) {
            Logger.getLogger(ExcelHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
        return wb;
    }

    /**
     * Same as the path overload, but the caller supplies the File.
     */
    public Workbook openBook(File file) {
        Workbook wb = null;
        try {
            wb = WorkbookFactory.create(file);
            workBook = wb;
        } catch (InvalidFormatException | EncryptedDocumentException | IOException ex) {
            Logger.getLogger(ExcelHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
        return wb;
    }

    public Workbook createBook() {
        return createBook(excelFileName);
    }

    public void setWorkBook(Workbook workBook) {
        this.workBook = workBook;
    }

    public Workbook getWorkBook() {
        return workBook;
    }

    /**
     * The output stream is opened before the workbook is built, so the file is created or
     * truncated at once. The stream is kept in fileOut for writeWorkBook and closeWorkBook.
     * A name ending in .xls, in any case, gets an HSSFWorkbook; any other name an
     * SXSSFWorkbook(100), which keeps only the newest 100 rows in memory. Older rows are flushed
     * to temporary storage, and getRow returns null for them. For example, after writing rows 0
     * to 149, rows 0 to 49 can no longer be reached.
     */
    public Workbook createBook(String excelFileName) {
        Workbook workbook = null;

        try {
            this.fileOut = new FileOutputStream(excelFileName);
            // POI makes its temporary folder after an unsynchronised check, so books created at
            // once could fail on it; made here first, it already stands when they ask for it.
            new File(System.getProperty("java.io.tmpdir"), "poifiles").mkdirs();
            if (excelFileName.toLowerCase().endsWith(".xls")) {
                workbook = new HSSFWorkbook();
            } else {
                workbook = new SXSSFWorkbook(100);
            }
            workBook = workbook;
            // Styles are tied to the workbook that created them, so they are rebuilt for each new
            // book.
            createStyles(workbook);
        } catch (EncryptedDocumentException | IOException ex) {
            Logger.getLogger(ExcelHandler.class.getName()).log(Level.SEVERE, null, ex);
        }

        return workbook;
    }

    /**
     * Only workSheet changes, not workBook, so later formula evaluation still uses the current
     * workBook; the index is zero-based.
     */
    public Sheet openSheet(Workbook workBook, int sheetNumber) {
        workSheet = workBook.getSheetAt(sheetNumber);
        return workSheet;
    }

    public Sheet openSheet(int sheetNumber) {
        workSheet = workBook.getSheetAt(sheetNumber);
        return workSheet;
    }

    /**
     * A name the book already has makes POI throw.
     */
    public Sheet createSheet(String sheetName) {
        workSheet = workBook.createSheet(sheetName);
        return workSheet;
    }

    public void setWorksheet(Sheet workSheet) {
        this.workSheet = workSheet;
    }

    public Sheet getWorksheet() {
        return workSheet;
    }

    public void closeWorkBook() {
        closeWorkBook(workBook);
    }

    /**
     * Writing must come before closing either the stream or the book. If the write throws, the
     * error is logged and the later steps are skipped, so the stream and the book stay open.
     */
    public void closeWorkBook(Workbook workBook) {
        try {
            workBook.write(fileOut);
            fileOut.flush();
            fileOut.close();
            workBook.close();
        } catch (IOException ex) {
            Logger.getLogger(ExcelHandler.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Writes the book to fileOut and leaves both the stream and the book open.
     */
    public void writeWorkBook() {
        try {
            workBook.write(fileOut);
        } catch (IOException ex) {
            Logger.getLogger(ExcelHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void createStyles() {
        createStyles(workBook);

    }

    /**
     * All five styles must exist before setCellStyle runs, because it picks a fill colour by
     * comparing its argument with these fields.
     */
    public void createStyles(Workbook workBook) {
        successText = workBook.createCellStyle();
        errorText = workBook.createCellStyle();
        regularText = workBook.createCellStyle();
        regularNumber = workBook.createCellStyle();
        headerText = workBook.createCellStyle();
        setCellStyle(successText);
        setCellStyle(errorText);
        setCellStyle(regularText);
        setCellStyle(regularNumber);
        setCellStyle(headerText);
    }

    /**
     * Every style gets a thin black border on all four sides and a solid fill. The fill colour
     * depends on which field the style equals: green for success, red for error, white for regular
     * text and numbers, and 25 percent grey for the header. A style that equals none of the fields
     * keeps its default colour.
     */
    public void setCellStyle(CellStyle cellStyle) {
        cellStyle.setBorderBottom(CellStyle.BORDER_THIN);
        cellStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        cellStyle.setBorderLeft(CellStyle.BORDER_THIN);
        cellStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        cellStyle.setBorderRight(CellStyle.BORDER_THIN);
        cellStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
        cellStyle.setBorderTop(CellStyle.BORDER_THIN);
        cellStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
        cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
        if (cellStyle.equals(successText)) {
            successText.setFillForegroundColor(IndexedColors.GREEN.getIndex());
        }
        if (cellStyle.equals(errorText)) {
            errorText.setFillForegroundColor(IndexedColors.RED.getIndex());
        }
        if (cellStyle.equals(regularText)) {
            regularText.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        }
        if (cellStyle.equals(regularNumber)) {
            regularNumber.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        }
        if (cellStyle.equals(headerText)) {
            headerText.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        }
    }

    /**
     * Yields only rows that exist, so indices can be skipped.
     */
    public Iterator getRows() {
        return workSheet.rowIterator();
    }

    /**
     * Returns null when the row does not exist or no sheet is set, because the exception is
     * swallowed.
     */
    public Iterator getCells(int rowNum) {
        Iterator cells = null;
        try {
            cells = workSheet.getRow(rowNum).cellIterator();
        } catch (Exception e) {
        }
        return cells;
    }

    /**
     * Returns null for a missing row or cell, for blank and error cells, and for any exception,
     * including a failed formula evaluation.
     */
    public String getCellValue(int rowNum, int colNum) {
        String cellValue = null;
        try {
            Cell cell = workSheet.getRow(rowNum).getCell(colNum);
            FormulaEvaluator evaluator = workBook.getCreationHelper().createFormulaEvaluator();
            cellValue = getCellValue(evaluator, cell);
        } catch (Exception e) {
        }
        return cellValue;
    }

    public void createRow(int rowNumber) {
        createRow(workSheet, rowNumber);
    }

    /**
     * For a streaming SXSSF book, an index in a range already flushed to disk makes POI throw.
     */
    public void createRow(Sheet workSheet, int rowNumber) {
        workSheet.createRow(rowNumber);
    }

    /**
     * The row must already exist, otherwise getRow returns null and createCell throws.
     */
    public void createCell(int rowNumber, int cellNumber) {
        Row row = workSheet.getRow(rowNumber);
        row.createCell(cellNumber);
    }

    public void setCellValue(int rowNum, int colNum, String value) {
        setCellValue(workSheet, rowNum, colNum, value);
    }

    /**
     * Creates the row if it is missing. CREATE_NULL_AS_BLANK returns the existing cell or a new
     * blank one, so an existing cell keeps its style and only the value changes.
     */
    public void setCellValue(Sheet workSheet, int rowNum, int colNum, String value) {

        Row row = workSheet.getRow(rowNum);
        if (row == null) {
            row = workSheet.createRow(rowNum);
        }
        Cell cell = row.getCell(colNum, Row.MissingCellPolicy.CREATE_NULL_AS_BLANK);
        cell.setCellValue(value);
    }

    /**
     * No null check here, so the row must exist. createCell replaces any cell at that column,
     * dropping its old style.
     */
    public void addText(int rowNum, int colNum, String value) {
        Row row = workSheet.getRow(rowNum);
        Cell cell = row.createCell(colNum);
        cell.setCellValue(value);
        cell.setCellStyle(this.regularText);

    }

    /**
     * Unlike the three-argument form, this one creates a missing row.
     */
    public void addText(int rowNum, int colNum, String value, CellStyle style) {
        Row row = workSheet.getRow(rowNum);
        if (row == null) {
            row = workSheet.createRow(rowNum);
        }
        Cell cell = row.createCell(colNum);
        cell.setCellValue(value);
        cell.setCellStyle(style);
    }

    /**
     * The row must exist, as nothing here creates it.
     */
    public void addNumber(int rowNum, int colNum, double value, CellStyle style) {
        Row row = workSheet.getRow(rowNum);
        Cell cell = row.createCell(colNum);
        cell.setCellType(Cell.CELL_TYPE_NUMERIC);
        cell.setCellValue(value);
        cell.setCellStyle(style);

    }

    public void addSuccessText(int rowNum, int colNum, String value) {
        addText(rowNum, colNum, value, successText);
    }

    public void addErrorText(int rowNum, int colNum, String value) {
        addText(rowNum, colNum, value, errorText);
    }

    public void addHeaderText(int rowNum, int colNum, String value) {
        addText(rowNum, colNum, value, headerText);
    }

    public void addRegularText(int rowNum, int colNum, String value) {
        addText(rowNum, colNum, value, regularText);
    }

    /**
     * Goes through addNumber, so the row must already exist, unlike the text helpers.
     */
    public void addRegularNumber(int rowNum, int colNum, double value) {
        addNumber(rowNum, colNum, value, regularNumber);
    }

    /**
     * Point x is the column and y is the row. r and c count rows and cells as the iterators return
     * them, so they equal real indices only when no rows or cells are skipped. A blank cell gives
     * getCellValue's null and is passed over. When nothing matches the result is (0,0), the same
     * as a match at A1.
     */
    public Point getStartPos(String keyWord) {
        Point point = new Point();
        try {

            Iterator rows = getRows();
            Iterator cells;
            String cellValue;
            for (int r = 0; rows.hasNext(); r++) {
                // The returned row is not used; r is used to fetch the row again by position.
                rows.next();
                cells = getCells(r);
                if (cells != null) {
                    for (int c = 0; cells.hasNext(); c++) {
                        cells.next();
                        cellValue = getCellValue(r, c);
                        // The whole string must match, case included. Numeric cells compare in
                        // Double.toString form, so a cell holding 5 matches only "5.0". A null
                        // keyWord throws, which is swallowed, and the result is (0,0).
                        if (keyWord.equals(cellValue)) {
                            point.setLocation(c, r);
                            return point;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return point;
    }

    public Point getLocation(String keyWord) {
        return getLocation(workBook, workSheet, keyWord);
    }

    /**
     * Scans every row and cell by real index and matches on a substring. The point is overwritten
     * on each hit, so the last match in row order wins. For example, with "Total" in B2 and "Grand
     * Total" in C5, searching "Total" gives (2,4). With no match the result is (0,0).
     */
    public Point getLocation(Workbook workBook, Sheet sheet, String keyWord) {
        Point point = new Point();
        FormulaEvaluator evaluator = workBook.getCreationHelper().createFormulaEvaluator();
        try {
            // getLastRowNum is the last index itself, hence the <=. A missing row throws in the
            // inner try and is skipped.
            for (int j = 0; j <= sheet.getLastRowNum(); j++) {
                Row row = sheet.getRow(j);
                try {
                    // getLastCellNum is one past the last cell, hence the <. A null cell gives a
                    // null value, whose contains call throws and is skipped.
                    for (int i = 0; i < row.getLastCellNum(); i++) {
                        try {
                            Cell cell = row.getCell(i);
                            String cellValue = getCellValue(evaluator, cell);
                            if (cellValue.contains(keyWord)) {
                                //Location located in Row=j,Column=i
                                point.setLocation(i, j);
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return point;
    }

    /**
     * The list is indexed by row number, with null where a row does not exist.
     */
    public List<Row> getRows(Sheet workSheet) {
        List<Row> rows = new ArrayList<Row>();
        Row row;
        for (int j = 0; j <= workSheet.getLastRowNum(); j++) {
            row = workSheet.getRow(j);
            rows.add(row);
        }
        return rows;
    }

    /**
     * A null row gives an empty list; positions with no cell hold null.
     */
    public List<Cell> getCells(Row row) {
        List<Cell> cells = new ArrayList<Cell>();
        Cell cell;
        if (row != null) {
            for (int j = 0; j <= row.getLastCellNum(); j++) {
                cell = row.getCell(j);
                cells.add(cell);
            }
        }
        return cells;
    }

    /**
     * Evaluates with the current workBook, so the cell should come from that book.
     */
    public String getCellValue(Cell cell) {
        FormulaEvaluator evaluator = workBook.getCreationHelper().createFormulaEvaluator();
        return getCellValue(evaluator, cell);
    }

    /**
     * Booleans become "true" or "false", and numbers use Double.toString, so 42 gives "42.0" and
     * 10000000 gives "1.0E7". Date-formatted numbers use Date.toString. Formulas are evaluated,
     * and CellValue.formatAsString wraps a text result in double quotes. Blank, error and null
     * cells give null.
     */
    public String getCellValue(FormulaEvaluator evaluator, Cell cell) {
        String cellValue = null;

        if (cell != null) {
            switch (cell.getCellType()) {
                case Cell.CELL_TYPE_BOOLEAN:
                    cellValue = Boolean.toString(cell.getBooleanCellValue());
                    break;
                case Cell.CELL_TYPE_NUMERIC:
                    if (DateUtil.isCellDateFormatted(cell)) {
                        cellValue = cell.getDateCellValue().toString();
                    } else {
                        cellValue = Double.toString(cell.getNumericCellValue());
                    }
                    break;
                case Cell.CELL_TYPE_STRING:
                    cellValue = cell.getRichStringCellValue().getString();
                    break;
                case Cell.CELL_TYPE_FORMULA:
                    cellValue = evaluator.evaluate(cell).formatAsString();
                    break;
                default:
                    break;
            }
        }
        return cellValue;
    }

    /**
     * Throws FileNotFoundException, an IOException, when the file at the fixed path is missing.
     */
    public static void main(String[] args) throws IOException {

        String excelFileName = "C:/User/Official/Tools/ExcelMe/input/ConfirmedReport.xls";

        new FileInputStream(excelFileName);
        new ExcelHandler();

    }
}
