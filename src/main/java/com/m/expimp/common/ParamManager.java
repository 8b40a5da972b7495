package com.m.expimp.common;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The export parameters: KEY=value pairs from the command line and the CFGFILE file, with the
 * defaults the exporter reads, and the lists and clauses made from them.
 */
public class ParamManager {
    private Map values = new HashMap();

    // EXCLUDE items: plain table names, and plain "OWNER.TABLE" names
    private List excludeTables = new ArrayList();
    private List excludeSchemaTables = new ArrayList();

    // plain old name -> quoted new name
    private Map remapTable = new HashMap();
    private Map remapTablespace = new HashMap();

    private int serverVer = 8;
    private String flashbackTime = null;

    public ParamManager() {
        values.put("IP", "127.0.0.1");
        values.put("PORT", "9092");
        values.put("FILE", "mexport.dat");
        values.put("ROWS", "Y");
        values.put("INDEX", "Y");
        values.put("CONSTRAINT", "Y");
        values.put("GRANT", "Y");
        values.put("STATISTICS", "N");
        values.put("SCRIPT", "N");
        values.put("COMPRESS", "N");
        values.put("PACK_TYPE", "ZIP");
        values.put("THREAD_CNT", "1");
        values.put("INDEX_PARALLEL_CNT", "-1");
        values.put("INDEX_NOLOGGING", "N");
    }

    public void setValue(String key, String value) {
        values.put(key.trim().toUpperCase(), value);
    }

    /** the value, or the default, or null when the key was never given */
    public String getValue(String key) {
        return (String) values.get(key.trim().toUpperCase());
    }

    /**
     * Reads the KEY=value lines of a parameter file with the same parser as the command line.
     * Lines starting with '#' are comments. CFGFILE is cleared while the file is read, so that the
     * parser does not read the same file again when it ends.
     */
    public void loadParameter(String file, ParseCommand parser) throws Exception {
        StringBuffer sb = new StringBuffer();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().startsWith("#"))
                    continue;
                sb.append(line).append('\n');
            }
        } finally {
            in.close();
        }
        values.remove("CFGFILE");
        parser.parseArg(sb.toString());
        values.put("CFGFILE", file);
    }

    /**
     * EXCLUDE=[owner.]table[,...]; given more than once, the lists add up. A name in single quotes
     * is taken as written, others are upper-cased.
     */
    public void setExcludeValue(String key, String value) {
        String[] items = value.split(",");
        for (int i = 0; i < items.length; i++) {
            String item = items[i].trim();
            if (item.length() == 0)
                continue;
            int dot = item.indexOf('.');
            if (dot > 0)
                excludeSchemaTables.add(excludeName(item.substring(0, dot)) + "." + excludeName(item.substring(dot + 1)));
            else
                excludeTables.add(excludeName(item));
        }
    }

    private static String excludeName(String name) {
        name = name.trim();
        if (name.length() >= 2 && name.startsWith("'") && name.endsWith("'"))
            return name.substring(1, name.length() - 1);
        return name.toUpperCase();
    }

    /** REMAP_TABLE=old:new[,old:new...]; an owner given with the old name is ignored */
    public void setRemapTable(String key, String value) throws Exception {
        addRemap(remapTable, key, value);
    }

    /** REMAP_TABLESPACE=old:new[,old:new...] */
    public void setRemapTablespace(String key, String value) throws Exception {
        addRemap(remapTablespace, key, value);
    }

    private static void addRemap(Map map, String key, String value) throws Exception {
        List rules = Entity.split(value, ',');
        for (int i = 0; i < rules.size(); i++) {
            String rule = ((String) rules.get(i)).trim();
            if (rule.length() == 0)
                continue;
            List pair = Entity.split(rule, ':');
            if (pair.size() != 2)
                throw new Exception("Invalid " + key + " value: " + rule);
            List oldName = Entity.split((String) pair.get(0), '.');
            String from = Entity.toDictName((String) oldName.get(oldName.size() - 1));
            map.put(from, "\"" + Entity.toDictName((String) pair.get(1)) + "\"");
        }
    }

    /** the TABLE items; maxParts is how many dot-separated names an item may have */
    public Entity[] getTables(int maxParts) throws Exception {
        List items = splitList(getValue("TABLE"));
        Entity[] tables = new Entity[items.size()];
        for (int i = 0; i < tables.length; i++)
            tables[i] = new Entity((String) items.get(i), getValue("USERNAME"), maxParts);
        return tables;
    }

    /** the USER items as the dictionary stores them */
    public String[] getUsers() {
        List items = splitList(getValue("USER"));
        String[] users = new String[items.size()];
        for (int i = 0; i < users.length; i++)
            users[i] = Entity.toDictName((String) items.get(i));
        return users;
    }

    /** items separated by commas or blanks outside double quotes */
    private static List splitList(String text) {
        List list = new ArrayList();
        if (text == null)
            return list;
        StringBuffer cur = new StringBuffer();
        boolean quoted = false;
        for (int i = 0; i <= text.length(); i++) {
            char ch = (i < text.length()) ? text.charAt(i) : ',';
            if (ch == '"')
                quoted = !quoted;
            if (!quoted && (ch == ',' || Character.isWhitespace(ch))) {
                if (cur.length() > 0)
                    list.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(ch);
            }
        }
        return list;
    }

    public String getFile() {
        return getValue("FILE");
    }

    /** the log file, null when there is none */
    public String getLog() {
        String log = getValue("LOG");
        return (log == null || log.length() == 0) ? null : log;
    }

    public String getPackType() {
        return getValue("PACK_TYPE");
    }

    public int getThreadCnt() {
        int cnt = Integer.parseInt(getValue("THREAD_CNT").trim());
        return cnt < 1 ? 1 : cnt;
    }

    /** bytes per character for column lengths; the export keeps lengths as they are */
    public int getSizeRatio() {
        return 1;
    }

    public int getServerVer() {
        return serverVer;
    }

    public void setServerVer(int serverVer) {
        this.serverVer = serverVer;
    }

    public Map getRemapTable() {
        return remapTable;
    }

    public Map getRemapTablespace() {
        return remapTablespace;
    }

    /** " and <tableCol> not in ('T1', ...)" for the EXCLUDE items without owner, or "" */
    public String getExcludeTableClause(String tableCol) {
        if (excludeTables.size() == 0)
            return "";
        return " and " + tableCol + " not in (" + literals(excludeTables) + ")";
    }

    /** " and <ownerCol> || '.' || <tableCol> not in ('U1.T1', ...)" for the items with owner, or "" */
    public String getExcludeTableWithSchemaClause(String ownerCol, String tableCol) {
        if (excludeSchemaTables.size() == 0)
            return "";
        return " and " + ownerCol + " || '.' || " + tableCol + " not in (" + literals(excludeSchemaTables) + ")";
    }

    private static String literals(List names) {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = names.iterator(); it.hasNext();) {
            sb.append('\'').append(((String) it.next()).replaceAll("'", "''")).append('\'');
            if (it.hasNext())
                sb.append(", ");
        }
        return sb.toString();
    }

    private boolean isYes(String key) {
        String v = getValue(key);
        return v != null && v.trim().equalsIgnoreCase("Y");
    }

    public boolean isRows() {
        return isYes("ROWS");
    }

    public boolean isIndex() {
        return isYes("INDEX");
    }

    public boolean isConstraint() {
        return isYes("CONSTRAINT");
    }

    public boolean isGrant() {
        return isYes("GRANT");
    }

    public boolean isStatistics() {
        return isYes("STATISTICS");
    }

    public boolean isCompress() {
        return isYes("COMPRESS");
    }

    public boolean isScript() {
        return isYes("SCRIPT");
    }

    /** NOT NULL is written inline with its column, not as a separate constraint */
    public boolean isUseInlineConstraint() {
        return true;
    }

    /** 'YYYY-MM-DD HH24:MI:SS' text of the flashback time, null for none */
    public String getFlashbackTime() {
        return flashbackTime;
    }

    public void setFlashbackTime(String flashbackTime) {
        this.flashbackTime = flashbackTime;
    }
}
