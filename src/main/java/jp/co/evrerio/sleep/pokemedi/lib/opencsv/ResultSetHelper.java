/*
 * Declares how a JDBC ResultSet becomes string arrays: one array of its column names and one of
 * its column values.
 */
package jp.co.evrerio.sleep.pokemedi.lib.opencsv;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetHelper {

	public String[] getColumnNames(ResultSet rs) throws SQLException;

	public String[] getColumnValues(ResultSet rs) throws SQLException,
			IOException;
}
