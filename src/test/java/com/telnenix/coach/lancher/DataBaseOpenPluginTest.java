/*
 * Tests DataBaseOpenPlugin through Launch, sending each action with the table name and the SQL as
 * the page would, then reading rows back through dataBaseFind. Each test gets a fresh activity
 * from setUp, and the tests expect outAQI_table to start empty, with id, date, time and value
 * columns.
 */
package com.telnenix.coach.lancher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataBaseOpenPluginTest
{
    private static final String TABLE = "outAQI_table";
    private TelneNix app;

    @Before
    public void setUp()
    {
        app = Launch.start(null);
    }

    private Launch.Result exec(String action, Object sql) throws Exception
    {
        return Launch.exec(app, "DataBaseOpenPlugin", action, TABLE, sql);
    }

    private JSONArray rows() throws Exception
    {
        // Ordering by id makes index 0 the first inserted row.
        return (JSONArray) exec("dataBaseFind", "SELECT * FROM outAQI_table ORDER BY id").ok();
    }

    @Test
    public void insertedRowIsFoundWithNullAsEmpty() throws Exception
    {
        exec("dataBaseInsertUpdateDelete", "INSERT INTO outAQI_table (date, value) VALUES ('2026-12-16', 42)").ok();

        JSONObject row = rows().getJSONObject(0);
        // Values come back as strings, so the integer id and value are compared as text.
        assertEquals("1", row.getString("id"));
        assertEquals("2026-12-16", row.getString("date"));
        // The insert never set time, so the plugin reports the NULL column as an empty string.
        assertEquals("", row.getString("time"));
        assertEquals("42", row.getString("value"));
    }

    @Test
    public void batchAppliesEveryStatement() throws Exception
    {
        exec("dataBaseBatchProcess", new JSONArray()
                .put("INSERT INTO outAQI_table (value) VALUES (1)")
                .put("INSERT INTO outAQI_table (value) VALUES (2)")
                .put("UPDATE outAQI_table SET value = 3 WHERE value = 1")).ok();

        JSONArray rows = rows();
        // The two inserts give two rows, and the update turns the row with value 1 into 3, so the
        // first row by id reads 3.
        assertEquals(2, rows.length());
        assertEquals("3", rows.getJSONObject(0).getString("value"));
    }

    @Test
    public void rejectedSqlSendsSqliteMessage() throws Exception
    {
        String message = (String) exec("dataBaseInsertUpdateDelete", "INSERT INTO no_table VALUES (1)").error();
        assertTrue(message, message.contains("no such table: no_table"));

        message = (String) exec("dataBaseFind", "SELECT * FROM no_table").error();
        assertTrue(message, message.contains("no such table: no_table"));
    }

    @Test
    public void failedBatchKeepsNothingAndNextCallAnswers() throws Exception
    {
        // The first statement is valid and the second fails, so the batch answers with SQLite's
        // error message.
        String message = (String) exec("dataBaseBatchProcess", new JSONArray()
                .put("INSERT INTO outAQI_table (value) VALUES (1)")
                .put("INSERT INTO no_table VALUES (1)")).error();
        assertTrue(message, message.contains("no such table: no_table"));

        // An empty table shows the first insert was rolled back, and getting any answer here shows
        // the plugin still serves calls after the failure.
        assertEquals(0, rows().length());
    }
}
