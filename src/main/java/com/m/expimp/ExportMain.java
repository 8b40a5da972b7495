package com.m.expimp;

import com.m.expimp.common.ConnManager;
import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.expimp.common.ParseCommand;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.AbstractModeUser;
import com.m.expimp.exporter.ExportInfo;
import com.m.expimp.exporter.v3.ExportQuery3;
import com.m.expimp.exporter.v3.ModeUser3;
import com.m.expimp.exporter.v4.ExportQuery4;
import com.m.expimp.exporter.v4.ModeUser4;
import com.m.expimp.exporter.v4sp1.ExportQuery4SP1;
import com.m.expimp.exporter.v5.ExportQuery5;
import com.m.expimp.exporter.v5sp1.ExportQuery5SP1;
import com.m.expimp.exporter.v5sp1.ModeUser5SP1;
import com.m.expimp.exporter.v6.ExportQuery6;
import com.m.expimp.exporter.v6.ModeTable6;
import com.m.expimp.exporter.v6.ModeUser6;

import java.sql.DatabaseMetaData;

/**
 * The start of the export program: options, parameters, connections, then table mode (TABLE) or
 * user mode (USER) with the classes of the server's version.
 */
public class ExportMain extends BaseMain {
    static final String PARAMETERS = "Parameters:\n"
        + "  IP                  server address (default 127.0.0.1)\n"
        + "  PORT                server port (default 9092)\n"
        + "  SID                 database name\n"
        + "  USERNAME            export user\n"
        + "  PASSWORD            password of the export user\n"
        + "  FILE                export file (default mexport.dat)\n"
        + "  LOG                 log file of the trace lines\n"
        + "  TABLE               [owner.]table[:partition],... : table mode\n"
        + "  USER                owner,... : user mode\n"
        + "  ROWS                export the rows, Y/N (default Y)\n"
        + "  INDEX               export the indexes, Y/N (default Y)\n"
        + "  CONSTRAINT          export the constraints, Y/N (default Y)\n"
        + "  GRANT               export the object grants, Y/N (default Y)\n"
        + "  STATISTICS          export the statistics, Y/N (default N)\n"
        + "  SCRIPT              write the DDL also to FILE.sql, Y/N (default N)\n"
        + "  COMPRESS            write FILE as an archive, Y/N (default N)\n"
        + "  PACK_TYPE           archive type, ZIP or TAR (gzip'd) (default ZIP)\n"
        + "  THREAD_CNT          number of row writers (default 1)\n"
        + "  INDEX_PARALLEL_CNT  parallel degree of the indexes, -1 for none (default -1)\n"
        + "  INDEX_NOLOGGING     create the indexes with NOLOGGING, Y/N (default N)\n"
        + "  REMAP_TABLE         old:new,... new names of tables\n"
        + "  REMAP_TABLESPACE    old:new,... new names of tablespaces\n"
        + "  EXCLUDE             [owner.]table,... tables left out in user mode\n"
        + "  QUERY               row filter clause, e.g. QUERY=\"WHERE ID > 1\"\n"
        + "  CFGFILE             file of parameter=value lines\n";

    public static void main(String[] args) {
        setProduct("mexport");
        setParameterMsg(PARAMETERS);
        if (!checkOption(args))
            return;

        try {
            export(args);
        } catch (Exception e) {
            // export has traced the failure already
            System.exit(1);
        }
    }

    /**
     * Runs one export for the KEY=value arguments. Returns when it is done; any failure is traced
     * to the console and the log, and thrown.
     */
    public static void export(String[] args) throws Exception {
        ParamManager param = new ParamManager();
        FileManager file = null;
        ConnManager conn = null;
        try {
            new ParseCommand(args, param).makeArgString();
            if (param.getValue("TABLE") == null && param.getValue("USER") == null)
                throw new Exception("TABLE or USER must be given");

            file = new FileManager(param);
            conn = new ConnManager(param);
            conn.connect();

            DatabaseMetaData md = conn.getMainConn().getMetaData();
            param.setServerVer(toServerVer(md.getDatabaseMajorVersion(), md.getDatabaseMinorVersion()));

            AbstractExportInfo info = new ExportInfo(file, param);

            // ModeTable6 is the one table-mode class and reads the columns of ExportQuery6's
            // statements, so it gets that query set on every version; AbstractModeTable still
            // picks the rows class by the version code. User mode runs the classes of the version.
            ModeTable6 modeTable = new ModeTable6(info, conn, new ExportQuery6());
            if (param.getValue("TABLE") != null) {
                modeTable.start();
            } else {
                AbstractModeUser modeUser = makeModeUser(param.getServerVer(), info, conn, makeQuery(param.getServerVer()));
                modeUser.setModeTable(modeTable);
                modeUser.start();
            }

            if (file.getRowErrors() > 0)
                throw new Exception("Rows of " + file.getRowErrors() + " tables or partitions failed");
            file.trace("Export completed", true);
        } catch (Exception e) {
            String msg = "Export failed: " + e.getMessage();
            if (file != null)
                file.trace(msg, true);
            else
                System.out.println(msg);
            throw e;
        } finally {
            if (conn != null)
                conn.close();
            if (file != null)
                file.close();
        }
    }

    /** the server version code of major.minor: 3.x 3, 4.0 4, 4.1 5, 5.0 6, 5.1 7, 6 and later 8 */
    public static int toServerVer(int major, int minor) {
        if (major <= 3)
            return 3;
        if (major == 4)
            return minor == 0 ? 4 : 5;
        if (major == 5)
            return minor == 0 ? 6 : 7;
        return 8;
    }

    static AbstractExportQuery makeQuery(int serverVer) {
        switch (serverVer) {
        case 3:
            return new ExportQuery3();
        case 4:
            return new ExportQuery4();
        case 5:
            return new ExportQuery4SP1();
        case 6:
            return new ExportQuery5();
        case 7:
            return new ExportQuery5SP1();
        default:
            return new ExportQuery6();
        }
    }

    static AbstractModeUser makeModeUser(int serverVer, AbstractExportInfo info, ConnManager conn, AbstractExportQuery query) {
        switch (serverVer) {
        case 3:
            return new ModeUser3(info, conn, query);
        case 4:
            return new ModeUser4(info, conn, query);
        // ModeUser5SP1 reads ExportQuery5's statements (6), which ExportQuery5SP1 (7) repeats; on
        // ExportQuery4SP1 (5) it runs ModeUser4's constraint and index-column statements, which
        // fit that set, and exports the materialized views that ModeUser4 leaves out.
        case 5:
        case 6:
        case 7:
            return new ModeUser5SP1(info, conn, query);
        default:
            return new ModeUser6(info, conn, query);
        }
    }
}
