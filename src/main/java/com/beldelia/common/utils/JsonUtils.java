package com.beldelia.common.utils;

import com.beldelia.common.srjson.SRJsonNode;

public class JsonUtils {
    /**
     * The message as a JSON object: {"error":"..."}.
     */
    public static String error(String message) {
        // The message is escaped, e.g. say "a" gives {"error":"say \"a\""}; the node name is not
        // written.
        return new SRJsonNode("error").add("error", message).toString();
    }
}
