/*
 * Opens AES-encrypted H2 database files by name in a given folder, once init has loaded the H2
 * driver.
 */
package dss_core.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DbFactory {

    //true: databases are kept in DSSServer.realPath
    public static boolean useRealPath = false;

    public static void init() {
        try {
            // Loading the class registers the driver with DriverManager.
            Class.forName("org.h2.Driver");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    //H2 reads the password as "file password, space, user password"
    public static Connection open(String name, String user, String password, String[] paths) {
        // Without any path, the database goes in the working directory.
        String folder = paths.length == 0 ? "." : paths[0];
        try {
            // SQL failures are rethrown unchecked, so callers need no throws clause.
            return DriverManager.getConnection("jdbc:h2:" + folder + "/" + name + ";CIPHER=AES", user, password);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
