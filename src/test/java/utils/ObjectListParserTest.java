package utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ObjectListParserTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** An AOL object list becomes the list the AOL list-file mode reads; the unknown type is left out. */
    @Test
    public void aolListIsNormalisedForTheListFileMode() throws Exception {
        List<String> list = parse("AOL", "XX_LOOKUP", "lookup type", "XX_WIDGET", "Widget", "XX_PROG", "CONCURRENT PROGRAM");
        assertEquals(Arrays.asList("XX_LOOKUP|Lookup", "XX_PROG|Concurrent Program"), list);
    }

    /** DBO types are normalised to the object types the DBO list-file mode queries. */
    @Test
    public void dboTypesBecomeObjectTypes() throws Exception {
        List<String> list = parse("DBO", "XX_TRG", "trigger", "XX_PKG", "Package");
        assertEquals(Arrays.asList("XX_TRG|TRIGGER", "XX_PKG|PACKAGE"), list);
    }

    @Test
    public void aBlankLineInTheListDropsNoRow() throws Exception {
        assertEquals(Arrays.asList("XX_PKG|PACKAGE", "XX_VIEW|VIEW"), parse("DBO", "XX_PKG", "Package", null, null, "XX_VIEW", "View"));
    }

    @Test
    public void aRowWithoutANameIsLeftOut() throws Exception {
        assertEquals(Arrays.asList("XX_VIEW|VIEW"), parse("DBO", null, "Package", "XX_VIEW", "View"));
    }

    @Test
    public void anUpperCaseExtensionIsWrittenToo() throws Exception {
        output = "OUTPUT.XLSX";
        assertEquals(Arrays.asList("XX_PKG|PACKAGE"), parse("DBO", "XX_PKG", "Package"));
    }

    /**
     * Writes a workbook of name/type rows (a null is a blank cell, two nulls no row), parses it, and
     * reads the result as the list-file modes do.
     */
    private List<String> parse(String category, String... nameTypes) throws Exception {
        File source = dir.newFile("input.xlsx");
        File target = new File(dir.getRoot(), output);
        try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(source)) {
            Sheet sheet = book.createSheet("Objects");
            Row header = sheet.createRow(0);
            header.createCell(0).setCellValue("Name");
            header.createCell(1).setCellValue("Type");
            for (int i = 0; i < nameTypes.length; i += 2) {
                if (nameTypes[i] == null && nameTypes[i + 1] == null) {
                    continue;
                }
                Row row = sheet.createRow(i / 2 + 1);
                row.createCell(0).setCellValue(nameTypes[i]);
                row.createCell(1).setCellValue(nameTypes[i + 1]);
            }
            book.write(out);
        }

        new ObjectListParser(category, source.getPath(), target.getPath()).parseFile();

        // As AOLValidator.extractAOLListFile reads it: first sheet, rows after the header row.
        List<String> list = new ArrayList<>();
        ExcelHandler handler = new ExcelHandler();
        Sheet sheet = handler.openSheet(handler.openBook(target), 0);
        for (Row row : handler.getRows(sheet)) {
            if (row.getRowNum() > 0) {
                list.add(handler.getCellValue(row.getCell(0)) + "|" + handler.getCellValue(row.getCell(1)));
            }
        }
        return list;
    }

    private String output = "output.xlsx";
}
