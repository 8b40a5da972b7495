package com.m.expimp.exporter;

import com.m.expimp.common.FileManager;
import com.m.expimp.common.ParamManager;
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.DBObject;
import com.m.toolcom.dbobject.Directory;

import java.io.IOException;
import java.util.List;

/**
 * The export info the start creates: every statement of an object goes to the export file
 * followed by a "/" line, and to the script with SCRIPT=Y. The modes write many objects without
 * their owner and name the schema in makeObject instead; before such objects the schema is set
 * with ALTER SESSION SET CURRENT_SCHEMA, written whenever it changes.
 */
public class ExportInfo extends AbstractExportInfo {
    // the schema the last ALTER SESSION statement set, quoted
    private String currentSchema = null;

    public ExportInfo(FileManager exportFile, ParamManager exportParam) {
        super(exportFile, exportParam);
    }

    public void makeObject(DBObject obj) throws IOException {
        String[] ddls = obj.getDDLs();
        for (int i = 0; i < ddls.length; i++)
            writeStatement(ddls[i]);
    }

    /** with a null schemaName (types and PSMs of several schemas) each object's own owner counts */
    public void makeObject(List list, String schemaName) throws IOException {
        for (int i = 0; i < list.size(); i++) {
            DBObject obj = (DBObject) list.get(i);
            setSchema(schemaName != null ? schemaName : obj.getSchemaName());
            makeObject(obj);
        }
    }

    public void makeObject(List dirs, Object userInfo) throws IOException {
        for (int i = 0; i < dirs.size(); i++)
            makeObject((Directory) dirs.get(i));
    }

    public void makeObject(Constraint c, String schemaName) throws IOException {
        setSchema(schemaName);
        makeObject((DBObject) c);
    }

    private void setSchema(String schemaName) throws IOException {
        if (!DBObject.hasText(schemaName) || schemaName.equals(currentSchema))
            return;
        currentSchema = schemaName;
        writeStatement("ALTER SESSION SET CURRENT_SCHEMA = " + schemaName);
    }

    public void writeStatement(String sql) throws IOException {
        exportFile.writeDDL(sql);
        if (exportParam.isScript())
            exportFile.printToScript(sql + "\n/", true);
    }
}
