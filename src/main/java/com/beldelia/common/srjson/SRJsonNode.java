/*
 * Builds and writes a small JSON tree. A node is either an object whose string or nested-node
 * fields keep their insertion order, or, once asArray is called, an array of nodes. write recurses
 * through nested nodes, and quote escapes the text.
 */
package com.beldelia.common.srjson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named JSON object, or a JSON array after asArray(). The name is the key under which an
 * SRJson writes the node; an element of an array is written without it.
 */
public class SRJsonNode {
    public final String name;
    final Map<String, Object> fields = new LinkedHashMap<>();
    /**
     * This stays null until asArray is called, so addToArray before that throws
     * NullPointerException.
     */
    private List<SRJsonNode> array;

    public SRJsonNode(String name) {
        this.name = name;
    }

    public SRJsonNode add(String key, String value) {
        fields.put(key, value);
        return this;
    }

    public SRJsonNode asArray() {
        array = new ArrayList<>();
        return this;
    }

    public void addToArray(SRJsonNode node) {
        array.add(node);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        write(sb);
        return sb.toString();
    }

    private void write(StringBuilder sb) {
        // An array node writes only its elements, and any fields it also holds are dropped.
        if (array != null) {
            sb.append('[');
            for (int i = 0; i < array.size(); i++) {
                if (i > 0) sb.append(',');
                array.get(i).write(sb);
            }
            sb.append(']');
            return;
        }
        sb.append('{');
        boolean first = true;
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            if (!first) sb.append(',');
            first = false;
            quote(sb, e.getKey());
            sb.append(':');
            Object v = e.getValue();
            if (v instanceof SRJsonNode) {
                ((SRJsonNode) v).write(sb);
            } else if (v == null) {
                sb.append("null");
            } else {
                // Values that are not nodes are always written quoted, so numbers come out as
                // strings.
                quote(sb, v.toString());
            }
        }
        sb.append('}');
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }
}
