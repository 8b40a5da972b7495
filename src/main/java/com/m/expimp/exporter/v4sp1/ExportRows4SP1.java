/*
 * Lets this server version reuse AbstractExportRows unchanged. Both constructors pass every
 * argument straight to the parent and add no state or behaviour of their own.
 */
package com.m.expimp.exporter.v4sp1;

import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.exporter.AbstractExportRows;
import com.m.toolcom.Partition;
import com.m.toolcom.dbobject.Table;

import java.sql.Connection;

/**
 * Row writer for server versions 4.1 and 5.0.
 */
public class ExportRows4SP1 extends AbstractExportRows {

    public ExportRows4SP1(Connection conn, Table table, boolean[] threadActive, int t, String log, FileManager exportFile, ParamManager exportParam) {
        super(conn, table, threadActive, t, log, exportFile, exportParam);
    }

    /**
     * This overload also hands a Partition to the parent. Its other arguments match the first
     * constructor, in the same order.
     */
    public ExportRows4SP1(Connection conn, Table table, boolean[] threadActive, int t, String log, FileManager exportFile, ParamManager exportParam, Partition partition) {
        super(conn, table, threadActive, t, log, exportFile, exportParam, partition);
    }
}
