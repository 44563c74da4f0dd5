/*
 * Base application unit with a name and version; every lifecycle hook is a no-op by default, and
 * status returns an empty string.
 */
package com.beldelia.common.app;

public abstract class SRApp {
    public String name = "App";
    public void init(){}

    public void start(){}

    public void tick(){}

    public String status(){
        return "";
    }
    public void stop(){}

    public String version = "0.0.0";
}
