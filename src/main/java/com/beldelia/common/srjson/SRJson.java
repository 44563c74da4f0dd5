/*
 * Holds one unnamed root object whose fields are the added nodes, keyed by name. A second node
 * with the same name replaces the first.
 */
package com.beldelia.common.srjson;

/**
 * A JSON document whose root object holds named nodes.
 */
public class SRJson {
    private final SRJsonNode root = new SRJsonNode(null);

    public void add(SRJsonNode node) {
        root.fields.put(node.name, node);
    }

    public SRJsonNode addArray(String name) {
        SRJsonNode array = new SRJsonNode(name).asArray();
        add(array);
        return array;
    }

    @Override
    public String toString() {
        return root.toString();
    }
}
