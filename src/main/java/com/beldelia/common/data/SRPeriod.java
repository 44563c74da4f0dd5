/*
 * Holds a key paired with a period value. Both are volatile so other threads see updates, and
 * toString prints only the period.
 */
package com.beldelia.common.data;

public class SRPeriod {
    public volatile long time = 0;
    public volatile String key = "";

    @Override
    public String toString() {
        return time+"";
    }

    public SRPeriod(String key, long period) {
        this.key = key;
        this.time = period;
    }
}
