/*
 * Reads a whole file into a String and reports any failure to the caller as an IOException.
 */
package com.cynozo.srickers.wastickerapps;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    public static String readFile(String filePath) throws IOException {
        return readFileContents(filePath);
    }

    /**
     * Sizes the buffer from available(), fills it with one read call, then decodes the bytes with
     * the platform default charset. An IOException propagates unchanged; any other Throwable is
     * printed and wrapped in an IOException.
     */
    private static String readFileContents(String filePath) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            inputStream.close();
            String fileContentString = new String(bytes);
            inputStream.close();

            inputStream.close();
            return fileContentString;
        } catch (IOException e) {
            StringBuilder stringBuilder = new StringBuilder("IOException: ");
            stringBuilder.append(e.getMessage());
            throw e;
        } catch (Throwable th) {
            th.printStackTrace();
            throw new IOException(th);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

}
