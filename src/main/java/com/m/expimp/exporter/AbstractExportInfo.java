package com.m.expimp.exporter;

import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.DBObject;

import java.io.IOException;
import java.util.List;

/**
 * Writes the objects the modes make to the export file (and with SCRIPT=Y to the script).
 */
public abstract class AbstractExportInfo {
    protected FileManager exportFile;

    protected ParamManager exportParam;

    public AbstractExportInfo(FileManager exportFile, ParamManager exportParam) {
        this.exportFile = exportFile;
        this.exportParam = exportParam;
    }

    public FileManager getExportFile() {
        return exportFile;
    }

    public ParamManager getExportParam() {
        return exportParam;
    }

    /** one object */
    public abstract void makeObject(DBObject obj) throws IOException;

    /** a list of objects of one schema; schemaName is null for types and PSMs of several schemas */
    public abstract void makeObject(List list, String schemaName) throws IOException;

    /**
     * Directories (a List of Directory) with the Schema of the user that owns them. Declared with a
     * raw List and an Object so that makeObject(list, null) selects the more specific list form
     * above instead of being ambiguous.
     */
    public abstract void makeObject(List dirs, Object userInfo) throws IOException;

    /** one constraint of a schema */
    public abstract void makeObject(Constraint c, String schemaName) throws IOException;

    /** one statement that is no object, e.g. the statistics of a table */
    public abstract void writeStatement(String sql) throws IOException;
}
