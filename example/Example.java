/*
 * Runs one SQL statement given on the command line and prints what it returns. The four arguments
 * are the JDBC URL, user, password and SQL, in that order. A query prints a header of column
 * labels and then one line per row, with fields joined by " | ". Any other statement prints its
 * update count. An SQLException is printed as its class, SQLState and message instead of
 * propagating.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Runs one SQL statement: java -cp target/classes example/Example.java URL USER PASSWORD SQL
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        Properties props = new Properties();
        props.setProperty("user", args[1]);
        props.setProperty("password", args[2]);
        try (Connection conn = DriverManager.getConnection(args[0], props); Statement stmt = conn.createStatement())
        {
            if (stmt.execute(args[3]))
            {
                ResultSet rs = stmt.getResultSet();
                ResultSetMetaData meta = rs.getMetaData();
                StringBuilder line = new StringBuilder();
                // JDBC columns count from 1, and the separator goes before every field but the
                // first, so the labels ID and NAME print as "ID | NAME".
                for (int i = 1; i <= meta.getColumnCount(); i++)
                    line.append(i > 1 ? " | " : "").append(meta.getColumnLabel(i));
                System.out.println(line);
                while (rs.next())
                {
                    // The builder is reused for each row; getString gives null for SQL NULL, and
                    // that prints as "null".
                    line.setLength(0);
                    for (int i = 1; i <= meta.getColumnCount(); i++)
                        line.append(i > 1 ? " | " : "").append(rs.getString(i));
                    System.out.println(line);
                }
            }
            else
            {
                System.out.println("Update count: " + stmt.getUpdateCount());
            }
        }
        catch (SQLException e)
        {
            System.out.println(e.getClass().getSimpleName() + " " + e.getSQLState() + ": " + e.getMessage());
        }
    }
}
