package com.m.expimp.exporter.v4;

import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.exporter.AbstractExportRows;
import com.m.toolcom.Partition;
import com.m.toolcom.dbobject.Table;

import java.sql.Connection;

/**
 * Row writer for server version 4.0, which reads rows without a flashback time.
 */
public class ExportRows4 extends AbstractExportRows {

    public ExportRows4(Connection conn, Table table, boolean[] threadActive, int t, String log, FileManager exportFile, ParamManager exportParam) {
        super(conn, table, threadActive, t, log, exportFile, exportParam);
    }

    public ExportRows4(Connection conn, Table table, boolean[] threadActive, int t, String log, FileManager exportFile, ParamManager exportParam, Partition partition) {
        super(conn, table, threadActive, t, log, exportFile, exportParam, partition);
    }

    /** this server version has no flashback query */
    protected boolean isFlashbackQuery() {
        return false;
    }
}
