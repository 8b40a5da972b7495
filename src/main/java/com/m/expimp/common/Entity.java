package com.m.expimp.common;

import java.util.ArrayList;
import java.util.List;

/**
 * One item of the TABLE parameter: [owner.]table[:partition]. Names in double quotes keep their
 * case, other names are upper-cased as the dictionary stores them. Without an owner the table
 * belongs to the export user.
 */
public class Entity {
    private String paramSchemaName;
    private String paramTableName;
    private String partitionName;

    /**
     * @param item      the text of one item
     * @param userName  the owner to use when the item names none (USERNAME)
     * @param maxParts  how many dot-separated names the item may have before the partition
     */
    public Entity(String item, String userName, int maxParts) throws Exception {
        String text = item.trim();
        partitionName = "";

        // the partition follows the first ':' outside double quotes
        int colon = indexOutsideQuotes(text, ':');
        if (colon >= 0) {
            partitionName = toDictName(text.substring(colon + 1));
            text = text.substring(0, colon);
        }

        List names = split(text, '.');
        if (names.size() == 0 || names.size() > maxParts || text.length() == 0)
            throw new Exception("Invalid TABLE item: " + item);

        if (names.size() == 1) {
            paramSchemaName = toDictName(userName);
            paramTableName = toDictName((String) names.get(0));
        } else {
            paramSchemaName = toDictName((String) names.get(names.size() - 2));
            paramTableName = toDictName((String) names.get(names.size() - 1));
        }
        if (paramSchemaName.length() == 0 || paramTableName.length() == 0)
            throw new Exception("Invalid TABLE item: " + item);
    }

    /** the owner in quoted form, e.g. "USER1" with its double quotes */
    public String getSchemaName() {
        return "\"" + paramSchemaName + "\"";
    }

    public String getTableName() {
        return "\"" + paramTableName + "\"";
    }

    /** the partition as the dictionary stores it, "" when none is selected */
    public String getPartitionName() {
        return partitionName;
    }

    public String getParamSchemaName() {
        return paramSchemaName;
    }

    public String getParamTableName() {
        return paramTableName;
    }

    /** "Quoted" keeps its case without the quotes, anything else is upper-cased */
    public static String toDictName(String name) {
        if (name == null)
            return "";
        name = name.trim();
        if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\""))
            return name.substring(1, name.length() - 1);
        return name.toUpperCase();
    }

    static int indexOutsideQuotes(String text, char c) {
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '"')
                quoted = !quoted;
            else if (ch == c && !quoted)
                return i;
        }
        return -1;
    }

    /** splits text on c where c is outside double quotes; parts keep their quotes */
    static List split(String text, char c) {
        List list = new ArrayList();
        int idx;
        while ((idx = indexOutsideQuotes(text, c)) >= 0) {
            list.add(text.substring(0, idx));
            text = text.substring(idx + 1);
        }
        list.add(text);
        return list;
    }
}
