/*
 * Dumps one table's or partition's rows: run calls exportRows, which builds the SELECT from
 * getRowQuery and turns every row into one INSERT line through getColumnList and getValue. It
 * writes the lines to a temporary file and passes that file to the file manager under
 * getEntryName. The protected methods are the parts a version subclass can change. conn, t and
 * threadActive come from the mode that started the thread.
 */
package com.m.expimp.exporter;

import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Partition;
import com.m.toolcom.dbobject.Column;
import com.m.toolcom.dbobject.Table;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;

/**
 * Writes the rows of one table, or of one partition of it, as INSERT lines. The mode runs it in a
 * thread of its own with a free slot of threadActive; the slot is given back in every case.
 */
public abstract class AbstractExportRows implements Runnable {
    protected Connection conn;

    protected Table table;

    protected Partition partition;

    /**
     * Shared with the mode and every other worker; the array is both the slot flags and the lock
     * that guards them.
     */
    protected boolean[] threadActive;

    /**
     * This worker's slot in threadActive, which is also the index of the table connection the mode
     * passed as conn.
     */
    protected int t;

    protected String log;

    protected FileManager exportFile;

    protected ParamManager exportParam;

    public AbstractExportRows(Connection conn, Table table, boolean[] threadActive, int t, String log, FileManager exportFile, ParamManager exportParam) {
        this(conn, table, threadActive, t, log, exportFile, exportParam, null);
    }

    /**
     * A null partition dumps the whole table; otherwise the query, the entry name and the trace
     * all carry the partition name.
     */
    public AbstractExportRows(Connection conn, Table table, boolean[] threadActive, int t, String log, FileManager exportFile, ParamManager exportParam, Partition partition) {
        this.conn = conn;
        this.table = table;
        this.threadActive = threadActive;
        this.t = t;
        this.log = log;
        this.exportFile = exportFile;
        this.exportParam = exportParam;
        this.partition = partition;
    }

    public void run() {
        try {
            int cnt = exportRows();
            exportFile.trace(Messages.get("AbstractExportRows.0") + getObjectName() + " : " + cnt, true);
        } catch (Throwable e) {
            // Throwable is caught, errors included, so that a failing table is logged and counted
            // by rowsFailed instead of ending the thread before its slot is released.
            MLogger.ERROR(e);
            exportFile.rowsFailed();
            exportFile.trace(Messages.get("AbstractExportRows.1") + getObjectName() + " : " + e.getMessage(), true);
        } finally {
            // the mode waits on this array for a free slot
            synchronized (threadActive) {
                threadActive[t] = false;
                threadActive.notifyAll();
            }
        }
    }

    /** owner.table[:partition] for the trace */
    protected String getObjectName() {
        String name = table.getSchemaName() + "." + table.getName();
        if (partition != null)
            name += ":" + partition.getPatitionName();
        return name;
    }

    /** reads the rows into a temporary file and hands it to the file manager; returns the count */
    protected int exportRows() throws SQLException, IOException {
        // Rows are staged in a temporary file so that the file manager gets the whole table at
        // once; the outer finally deletes the file in every case.
        File tmp = File.createTempFile("mexport", ".rows");
        int cnt = 0;
        try {
            Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8"));
            Statement stmt = null;
            try {
                String sql = getRowQuery();
                MLogger.DEBUG("Row query : " + sql);
                stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery(sql);
                ResultSetMetaData md = rs.getMetaData();
                // The INSERT head is built once from the result set's column names and reused for
                // every row.
                String head = "INSERT INTO " + getInsertName() + " (" + getColumnList(md) + ") VALUES (";
                StringBuffer sb = new StringBuffer();
                while (rs.next()) {
                    sb.setLength(0);
                    sb.append(head);
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        if (i > 1)
                            sb.append(", ");
                        sb.append(getValue(rs, md, i));
                    }
                    sb.append(");\n");
                    out.write(sb.toString());
                    cnt++;
                }
            } finally {
                if (stmt != null)
                    stmt.close();
                // Closing the writer in finally flushes it; if the query fails, the exception
                // skips writeRows, so a failed table leaves no entry.
                out.close();
            }
            exportFile.writeRows(getEntryName(), tmp);
        } finally {
            tmp.delete();
        }
        return cnt;
    }

    /**
     * SELECT * FROM "OWNER"."T" [PARTITION ("P")] [AS OF TIMESTAMP ...] [QUERY], QUERY being a
     * whole clause such as WHERE ID > 1.
     */
    protected String getRowQuery() {
        StringBuffer sb = new StringBuffer("SELECT * FROM ");
        sb.append(table.getSchemaName()).append('.').append(table.getName());
        if (partition != null)
            sb.append(" PARTITION (").append(partition.getPatitionName()).append(')');
        // The AS OF clause needs both the hook and a flashback time, and the time must be text in
        // the YYYY-MM-DD HH24:MI:SS form.
        if (isFlashbackQuery() && exportParam.getFlashbackTime() != null)
            sb.append(" AS OF TIMESTAMP TO_TIMESTAMP('").append(exportParam.getFlashbackTime()).append("', 'YYYY-MM-DD HH24:MI:SS')");
        String query = exportParam.getValue("QUERY");
        // QUERY is appended trimmed and unchecked, so it must be a complete clause that fits after
        // the table name; a blank value is ignored.
        if (query != null && query.trim().length() > 0)
            sb.append(' ').append(query.trim());
        return sb.toString();
    }

    /** true when the server reads rows as of a past time */
    protected boolean isFlashbackQuery() {
        return true;
    }

    /** the table the rows go to on import: the new name when REMAP_TABLE names the table */
    protected String getInsertName() {
        // The remap key is the table name with double quotes removed, and the new name is used as
        // written, e.g. a rule EMP to EMP2 turns "SCOTT"."EMP" into "SCOTT".EMP2.
        String name = (String) exportParam.getRemapTable().get(table.getName().replaceAll("\"", ""));
        return table.getSchemaName() + "." + (name != null ? name : table.getName());
    }

    /** the archive entry: OWNER.TABLE[.PARTITION].sql */
    protected String getEntryName() {
        String name = table.getSchemaName() + "." + table.getName();
        if (partition != null)
            name += "." + partition.getPatitionName();
        // Quotes are stripped after the parts are joined, e.g. "SCOTT"."EMP" with partition "P1"
        // gives SCOTT.EMP.P1.sql.
        return name.replaceAll("\"", "") + ".sql";
    }

    protected String getColumnList(ResultSetMetaData md) throws SQLException {
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            if (i > 1)
                sb.append(", ");
            sb.append('"').append(md.getColumnName(i)).append('"');
        }
        return sb.toString();
    }

    /** one value as a SQL literal */
    protected String getValue(ResultSet rs, ResultSetMetaData md, int i) throws SQLException {
        int type = md.getColumnType(i);
        switch (type) {
        case Types.NUMERIC:
        case Types.DECIMAL: {
            BigDecimal d = rs.getBigDecimal(i);
            // toPlainString avoids exponent notation, e.g. 1E+3 is written as 1000.
            return d == null ? "NULL" : d.toPlainString();
        }
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE: {
            String s = rs.getString(i);
            return s == null ? "NULL" : s;
        }
        case Types.DATE:
        case Types.TIMESTAMP: {
            Timestamp ts = rs.getTimestamp(i);
            if (ts == null)
                return "NULL";
            // the server's DATE holds seconds; TIMESTAMP keeps its fraction
            if (type == Types.DATE || isDateColumn(md.getColumnName(i)))
                return "TO_DATE('" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ts) + "', 'YYYY-MM-DD HH24:MI:SS')";
            // Timestamp.toString gives up to nine fractional digits, which the FF format reads.
            return "TO_TIMESTAMP('" + ts.toString() + "', 'YYYY-MM-DD HH24:MI:SS.FF')";
        }
        case Types.BLOB:
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY: {
            byte[] b = rs.getBytes(i);
            return b == null ? "NULL" : "HEXTORAW('" + toHex(b) + "')";
        }
        default: {
            String s = rs.getString(i);
            // Everything else is a quoted string with each single quote doubled, e.g. O'Brien
            // gives 'O''Brien'.
            return s == null ? "NULL" : "'" + s.replaceAll("'", "''") + "'";
        }
        }
    }

    /** true when the dictionary gave the column the type DATE (the columns are set before the rows) */
    protected boolean isDateColumn(String name) {
        // The metadata name is compared with the dictionary name after its quotes are removed, in
        // exact case. The first match decides, and no match or no columns gives false, so the
        // value is written with TO_TIMESTAMP.
        Column[] cols = table.getColumns();
        for (int i = 0; cols != null && i < cols.length; i++)
            if (cols[i].getName().replaceAll("\"", "").equals(name))
                return "DATE".equalsIgnoreCase(cols[i].getType());
        return false;
    }

    private static String toHex(byte[] b) {
        StringBuffer sb = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // The high nibble is masked after the shift because bytes are signed: 0xFF is -1, and
            // -1 >> 4 & 0xF is 15, giving ff, which is upper-cased to FF.
            sb.append(Character.forDigit((b[i] >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b[i] & 0xF, 16));
        }
        return sb.toString().toUpperCase();
    }
}
