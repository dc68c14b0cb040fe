/*
 * Keeps named JDBC connections, one of them selected, and runs parameterized SQL on the selected
 * one, returning every result row as an Object array.
 */
package dss_core.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbRegistry {

    public final Map<String, Connection> databases = new HashMap<>();

    /**
     * query needs this set, and select with an unknown name leaves it null.
     */
    public Connection selected;

    //a name that was not put selects nothing
    public void select(String name) {
        selected = databases.get(name);
    }

    //runs sql on the selected database, values as parameters; the rows that it gives
    public List<Object[]> query(String sql, Object... values) {
        // Closing the statement also closes its result set.
        try (PreparedStatement statement = selected.prepareStatement(sql)) {
            // JDBC parameters are numbered from 1.
            for (int i = 0; i < values.length; i++) statement.setObject(i + 1, values[i]);
            List<Object[]> rows = new ArrayList<>();
            // execute returns false for inserts and updates, which then give an empty list.
            if (statement.execute()) {
                ResultSet result = statement.getResultSet();
                while (result.next()) {
                    Object[] row = new Object[result.getMetaData().getColumnCount()];
                    for (int i = 0; i < row.length; i++) row[i] = result.getObject(i + 1);
                    rows.add(row);
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
