package utils;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document for a text field that refuses any insert which would take its text past the limit.
 */
public class JTextFieldLimit extends PlainDocument {

    public JTextFieldLimit(int limit) {
        this.limit = limit;
    }

    /**
     * insertString
     *
     * @param offset
     * @param str
     * @param attr
     * @throws BadLocationException
     */
    @Override
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
        if (str != null && getLength() + str.length() <= limit) {
            super.insertString(offset, str, attr);
        }
    }

    private final int limit;
}
