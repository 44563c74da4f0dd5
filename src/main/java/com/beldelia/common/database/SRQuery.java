package com.beldelia.common.database;

/**
 * A write to run later through a query queue: the SQL text and its parameters.
 */
public class SRQuery {
    public String query;
    public Object[] params;

    /**
     * With no params this is an empty array, passed on to db.execute.
     */
    public SRQuery(String query, Object... params) {
        this.query = query;
        this.params = params;
    }
}
