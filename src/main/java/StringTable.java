/*
 * Reads a fixed number of strings, one per line. With textStream they are read as plain text; when
 * textStream is null they come from csvStream, where each line is a list of byte values decoded as
 * UTF-8. load must run before get, and each call replaces the whole table.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public final class StringTable {

    private String[] strings;

    /**
     * Each line must fit in bufferSize characters, and each decoded csv string in bufferSize/2
     * bytes. Blank or missing lines are stored as null. Returns false only when an IOException
     * reaches one of the catch blocks.
     */
    public final boolean load(InputStream textStream, InputStream csvStream, int bufferSize, int count) {
        boolean success = true;
        if (textStream != null) {
            // An InputStreamReader without a charset uses the platform default encoding for the
            // plain text lines.
            Reader reader = new InputStreamReader(textStream);
            char[] charBuffer = new char[bufferSize];
            strings = new String[count];
            try {
                for (int idx = 0; idx < count; idx++) {
                    strings[idx] = readLine(reader, charBuffer);
                }
            } catch (IOException err) {
                return false;
            } finally {
                try {
                    reader.close();
                } catch (Exception err) {
                }
            }
        } else {
            String currentByte;
            Reader reader = new InputStreamReader(csvStream);
            char[] charBuffer = new char[bufferSize];
            byte[] byteBuffer = new byte[bufferSize / 2];
            strings = new String[count];
            try {
                for (int idx = 0; idx < count; idx++) {
                    String line = readLine(reader, charBuffer);
                    if (line != null) {
                        // Each line holds comma-separated byte values of a UTF-8 string.
                        int slice;
                        int lineLength;
                        int commaIndex2;
                        int offset = -1;
                        boolean done = false;
                        // lineLength counts the items read so far, and slice counts the bytes
                        // stored. Tracing "72,105": the first pass takes "72", ending at the comma
                        // at index 2. The second pass moves offset to 2, finds no further comma
                        // and takes "105", giving the bytes of "Hi".
                        for (lineLength = slice = 0; !done; lineLength++) {
                            if (lineLength > 0) {
                                offset = line.indexOf(',', offset + 1);
                            }
                            if ((commaIndex2 = line.indexOf(',', offset + 1)) == -1) {
                                done = true;
                                currentByte = line.substring(offset + 1, line.length());
                            } else {
                                currentByte = line.substring(offset + 1, commaIndex2);
                            }
                            System.out.println(new StringBuffer().append(idx).append(", ").append(lineLength).append("->").append(currentByte).append("|").toString());
                            // Byte.parseByte accepts -128 to 127. Any other text throws
                            // NumberFormatException, which is not caught here and leaves load
                            // after the reader is closed.
                            int n = Byte.parseByte(currentByte);
                            byteBuffer[slice++] = (byte) n;
                        }
                        // The buffer is trimmed to the bytes actually used, so the decoded string
                        // has no trailing zero characters.
                        byte[] byteBufferTrim = new byte[slice];
                        System.arraycopy(byteBuffer, 0, byteBufferTrim, 0, slice);
                        this.strings[idx] = new String(byteBufferTrim, "UTF-8");
                        continue;
                    }
                    this.strings[idx] = null;
                }
            } catch (IOException err) {
                return false;
            } finally {
                try {
                    reader.close();
                } catch (Exception err) {
                }
            }
        }
        return success;
    }

    private static String readLine(Reader reader, char[] charBuffer) throws IOException {
        String result = null;
        try {
            boolean readingLine = true;
            int idx = 0;
            while (readingLine) {
                int c;
                // A line ends at LF (10) or at the end of the stream. CR (13) is dropped, so CRLF
                // files read the same as LF files.
                if ((c = reader.read()) == 10 || c == -1) {
                    readingLine = false;
                    continue;
                }
                if (c == 13) {
                    continue;
                }
                charBuffer[idx++] = (char) c;
            }
            // An empty line and the end of the stream both give null. Any exception while reading
            // is swallowed and also gives null.
            if (idx == 0) {
                result = null;
            } else {
                result = new String(charBuffer, 0, idx);
            }
        } catch (Exception err) {
        }
        return result;
    }

    public final String get(int index) {
        String result = null;
        // Out-of-range indices return null. load must have been called first, or strings is still
        // null.
        if (index > -1 && index < this.strings.length) {
            result = this.strings[index];
        }
        return result;
    }
}
