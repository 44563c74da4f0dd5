package com.beldelia.common.database;

import com.beldelia.common.srjson.SRJson;
import com.beldelia.common.srjson.SRJsonNode;
import com.beldelia.common.utils.Debugger;
import com.beldelia.common.utils.SRCloser;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * The outcome of one query: its result set and statement, or the error; time is when it was made.
 */
public class QueryResult {
    public boolean error = false;
    public String errorMessage = "";
    public Exception exception;
    public String query = "";
    public Statement statement;
    public ResultSet rst;
    /**
     * Set when the object is made; Database.tick compares it with DatabaseStatementClearPeriod.
     */
    public long time = System.currentTimeMillis();

    /**
     * The result set closes before its statement. Null fields, as on a failed query, are skipped
     * by SRCloser.
     */
    public void close() {
        SRCloser.close(rst);
        SRCloser.close(statement);
    }

    /**
     * The remaining rows as {"rows":[{"column label":"value as text",...},...]}.
     */
    public SRJson toJSON() {
        SRJson json = new SRJson();
        SRJsonNode rows = json.addArray("rows");
        try {
            ResultSetMetaData md = rst.getMetaData();
            // Reads the rows that are left, so a second call gives {"rows":[]}. A null rst is
            // caught below and also gives empty rows.
            while (rst.next()) {
                SRJsonNode row = new SRJsonNode("row");
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    // JDBC columns start at 1. SQL NULL gives null, written as JSON null.
                    row.add(md.getColumnLabel(i), rst.getString(i));
                }
                rows.addToArray(row);
            }
        } catch (Exception e) {
            Debugger.debug(e);
        }
        return json;
    }
}
