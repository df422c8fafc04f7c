package com.fenrovik.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the stand-in server on a free loopback port for the tests of a class.
 */
abstract class StandInTestBase
{
    static StandInServer server;

    @BeforeAll
    static void startServer() throws Exception
    {
        server = StandInServer.start(0, "sys", "secret");
    }

    @AfterAll
    static void stopServer()
    {
        server.stop();
    }

    static String url()
    {
        return "jdbc:exa:127.0.0.1:" + server.getPort();
    }

    /**
     * Connects through DriverManager; extra holds property pairs.
     */
    static Connection connect(String... extra) throws SQLException
    {
        Properties props = new Properties();
        props.setProperty("user", "sys");
        props.setProperty("password", "secret");
        for (int i = 0; i < extra.length; i += 2)
            props.setProperty(extra[i], extra[i + 1]);
        return DriverManager.getConnection(url(), props);
    }
}
