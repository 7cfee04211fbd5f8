/*
 * Decodes the whole stream up front into a Vector of lines, which getLine and getLineCount then
 * serve.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Reads a text stream in the named encoding and keeps it as lines.
 */
public final class TextReader {

    Vector lines;

    public TextReader(InputStream stream, String encoding) throws IOException {
        lines = new Vector();
        InputStreamReader reader = new InputStreamReader(stream, encoding);
        StringBuffer line = new StringBuffer();
        int c;
        while ((c = reader.read()) != -1) {
            // '\n' ends a line and '\r' is dropped, so "a\r\nb" gives "a" and "b".
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
            } else if (c != '\r') {
                line.append((char) c);
            }
        }
        // A last line without '\n' is kept, but a trailing '\n' adds no empty line: "a\n\n" gives
        // "a" and "".
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        reader.close();
    }

    // Lines past the end are empty
    public final String getLine(int n) {
        if (n < lines.size()) {
            return (String) lines.elementAt(n);
        }
        return "";
    }

    public final int getLineCount() {
        return lines.size();
    }
}
