package jp.co.evrerio.sleep.lib.opencsv;

import java.io.Writer;

/**
 * The app's CSV writer: opencsv 2.3's (writeNext, writeAll, flush, close).
 */
public class CSVWriter extends au.com.bytecode.opencsv.CSVWriter {

    public CSVWriter(Writer writer) {
        super(writer);
    }
}
