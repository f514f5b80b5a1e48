package jp.co.evrerio.sleep.lib.opencsv;

import java.io.Reader;

/**
 * The app's CSV reader: opencsv 2.3's (readNext, readAll, close).
 */
public class CSVReader extends au.com.bytecode.opencsv.CSVReader {

    public CSVReader(Reader reader) {
        super(reader);
    }
}
