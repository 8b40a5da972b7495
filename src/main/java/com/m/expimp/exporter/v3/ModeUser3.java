/*
 * Exports one schema's tables, views and constraints, plus the referential constraints of a set of
 * schemas. Each export method queries the catalog over `conn`, builds `Table`, `View` or
 * `Constraint` objects from the rows, and fills in details such as columns, partitions and
 * referenced constraints. It then hands the list to `exportInfo.makeObject`. Details are attached
 * by a merge walk: a scrollable result set, sorted the same way as the object list, is read
 * forward alongside the list. When a row belongs to a later object, `rs.previous()` steps the
 * cursor back one row and the next object resumes from there. That walk only works when the
 * query's sort order agrees with `String.compareTo` on the same keys.
 */
package com.m.expimp.exporter.v3;

import com.m.expimp.common.ConnManager;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.AbstractModeTable;
import com.m.expimp.exporter.AbstractModeUser;
import com.m.msl.logger.MLogger;
import com.m.toolcom.Partition;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.SubPartition;
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.MaterializedView;
import com.m.toolcom.dbobject.Schema;
import com.m.toolcom.dbobject.Table;
import com.m.toolcom.dbobject.View;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 사용자 단위로 데이터를 Export 하는 클래스
 */
public class ModeUser3 extends AbstractModeUser {

    public ModeUser3(AbstractExportInfo exportInfo, ConnManager exportConn, AbstractExportQuery exportQuery) {
        super(exportInfo, exportConn, exportQuery);
    }

    /**
     * Builds the table list for one schema, then enriches it in a fixed order: directories,
     * columns, partitions, external-table info, LOB properties and optionally rows. Finally it
     * emits it. The detail steps mutate the same `Table` objects held in `list`, so
     * `makeObject(list, ...)` sees everything they set.
     */
    protected void exportTables(Schema schema) throws SQLException, IOException {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        StringBuffer sb = null;
        String sql = null;
        // When a separate non-materialized-view query exists, that query is used and expects two
        // bind markers for the owner. Otherwise the combined table query is used, which expects
        // one.
        if(exportQuery.getSqlTablesExceptMV() != null) {
            //MV와 일반테이블 export query가 별개일 때
            sb = new StringBuffer(exportQuery.getSqlTablesExceptMV());
            sb.append(" order by table_name ");
            // Single quotes are doubled before `MessageFormat.format`, because `MessageFormat`
            // treats a lone quote as an escape and would strip the SQL string literals. Doubled
            // quotes come back out as single quotes, while `{0}` and `{1}` are replaced with the
            // exclusion clauses.
            sql = sb.toString().replaceAll("'", "''");
            sql = MessageFormat.format(sql, new String[] {
                    exportParam.getExcludeTableWithSchemaClause("a.owner", "a.table_name"),
                    exportParam.getExcludeTableClause("a.table_name")
            });
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, schema.getParamName());
            pstmt.setString(2, schema.getParamName());
        } else {
            //MV와 일반테이블 export query가 별개가 아닐 때 ORDER BY a.table_name을 붙인다.
            sb = new StringBuffer(exportQuery.getSqlTables());
            sb.append(" order by a.table_name ");
            sql = sb.toString().replaceAll("'", "''");
            sql = MessageFormat.format(sql, new String[] {
                    exportParam.getExcludeTableWithSchemaClause("a.owner", "a.table_name"),
                    exportParam.getExcludeTableClause("a.table_name")
            });
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, schema.getParamName());
        }
        
        // If executing the chosen query throws, the statement is closed and the combined table
        // query with a single owner bind is prepared and run instead. A failure of that retry
        // propagates to the caller.
        try {
            rs = pstmt.executeQuery();
        } catch(SQLException se) {
            pstmt.close();
            sb = new StringBuffer(exportQuery.getSqlTables());
            sb.append(" order by a.table_name ");
            sql = sb.toString().replaceAll("'", "''");
            sql = MessageFormat.format(sql, new String[] {
                    exportParam.getExcludeTableWithSchemaClause("a.owner", "a.table_name"),
                    exportParam.getExcludeTableClause("a.table_name")
            });
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, schema.getParamName());
            
            rs = pstmt.executeQuery();
        }
        List list = new ArrayList();
        
        String name = null;
        String tsName = null;
        String schemaName = schema.getName();
        String comment = null;
        PhysAttr physAttr = null;
        int property = -1;
        boolean isLogging = false;
        Table table = null;
        // Row layout: 1 name, 2 tablespace, 3 initrans, 4 pctfree, 5 logging flag, 6 property, 7
        // comment. The rows arrive sorted by table name, which `setTablePartition` relies on
        // later.
        while(rs.next()) {
            name = rs.getString(1);
            table = new Table(schemaName, name, 1);
            table.setIvdOwner(false);
            
            tsName = rs.getString(2);
            // The tablespace passes through the remap rule before being stored, so the exported
            // table points at the target tablespace, not the source one.
            table.setTsName(applyRemapTablespace(tsName));
            table.setIvdTsName(true);
            property = rs.getInt(6);
            table.setProperty(property);
            table.setIvdProperty(true);
            
            physAttr = new PhysAttr(1);
            physAttr.setIniTrans(rs.getInt(3));
            physAttr.setIvdIniTrans(true);
            physAttr.setPctFree(rs.getInt(4));
            physAttr.setIvdPctFree(true);
            // Only the exact string "YES" means logging; any other value gives false. A null in
            // column 5 would throw `NullPointerException` from `equals`.
            isLogging = rs.getString(5).equals("YES") ? true : false;
            physAttr.setLogging(isLogging);
            physAttr.setIvdLogging(true);
            
            
            table.setPhysAttr(physAttr);
            table.setIvdPhysAttr(true);

            comment = rs.getString(7);
            // A comment and its `Ivd` flag are set only when column 7 is non-null, so tables
            // without comments carry no comment marker.
            if(comment != null) {
                table.setComment(comment);
                table.setIvdComment(true);
                comment = null;
            }
            list.add(table);
        }
        pstmt.close();

        Table[] tables = (Table[]) list.toArray(new Table[0]);
        // With zero tables, no detail queries run and nothing is emitted for this schema.
        if(tables.length > 0) {
            // 디렉터리 생성
            exportDirectories(tables, schema);

            // 컬럼정보 추출
            exportFile.trace(Messages.getString("ModeUser3.0"), true);  //$NON-NLS-1$
            // The column, partition and LOB steps receive the array in query order. Their merge
            // walks over name-sorted detail queries depend on that order.
            setTableColumn(tables, schema);

            // 파티션 정보 추출
            setTablePartition(tables, schema);
            
            // 외부 테이블 정보 추출
            setExternalTableInfo(tables, schema);
            
            // lob column property information.
            setTableLobColProp(tables, schema);

            // 로우 때려박기
            if(exportParam.isRows()) exportTableRows(tables);
            
           // Tables are emitted under the source schema name, not the bind parameter name.
           exportInfo.makeObject(list, schema.getName());
        }
    }
    /**
     * 뷰 추출
     * 
     * @param schema Schema
     * @throws SQLException
     * @throws IOException
     */
    protected void exportViews(Schema schema) throws SQLException, IOException {
        // 뷰 정보가져와서 객체 생성
        String sql = exportQuery.getSqlViews();
        
        // Logs the view query together with both the bind value (`getParamName`) and the display
        // name (`getName`), which may differ.
        MLogger.DEBUG("Export query for views : "+sql+"\t (owner : "+schema.getParamName()+", schema name : "+schema.getName()+")");  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$  //$NON-NLS-6$
       
        // The view query takes one bind marker, the owner; columns are 1 name, 2 view text, 3
        // flag, 4 comment.
        PreparedStatement pstmt = conn.prepareStatement(sql);
        pstmt.setString(1, schema.getParamName());
        
        ResultSet rs = pstmt.executeQuery();
        
        String name = null;
        String text = null;
        String comment = null;
        int flag = -1;
        String schemaName = schema.getName();
        List list = new ArrayList();
        View view = null;
        while(rs.next()) {
            name = rs.getString(1);
            text = rs.getString(2);
            
            view = new View(schemaName, name, text, 1);
            view.setIvdOwner(false);
            flag = rs.getInt(3);
            view.setFlag(flag);

            comment = rs.getString(4);
            // The comment is stored only when non-null, as for tables.
            if(comment != null) {
                view.setComment(comment);
                view.setIvdComment(true);
            }
            list.add(view);
        }
        pstmt.close();

        View[] views = (View[]) list.toArray(new View[0]);
        // Views get their columns only when at least one view was found; an empty result emits
        // nothing.
        if(views.length > 0) {
            // 컬럼정보 추출
            setViewColumn(views, schema);
            
            exportFile.trace(Messages.getString("ModeUser3.1"), true);  //$NON-NLS-1$

            // make object
            exportInfo.makeObject(list, schema.getName());
        }
    }
    /**
     * 테이블에 대한 제약조건 추출
     * 
     * @param schema Schema
     * @throws SQLException
     */
    protected void exportConstraints(Schema schema) throws SQLException, IOException {
        // Returns immediately when constraint export is switched off, so no query is run.
        if(!exportParam.isConstraint()) return;
        String sql = exportQuery.getSqlConstraint();
        sql = sql.replaceAll("'", "''");
        // Formatting with an empty string removes the `{0}` placeholder from the constraint query;
        // the quote doubling before it keeps literal quotes intact through `MessageFormat`.
        sql = MessageFormat.format(sql, new String[] {""});  //$NON-NLS-1$
        PreparedStatement pstmt = conn.prepareStatement(sql);
        pstmt.setString(1, schema.getParamName());
        ResultSet rs = pstmt.executeQuery();

        String schemaName = null;
        String constName = null;
        String objectName = null;
        String condition = null;
        int constType = -1;
        String tmp = null;
        
        List constList = new ArrayList();
        while(rs.next()) {
            schemaName = rs.getString(5);
            constName = rs.getString(1);
            objectName = rs.getString(2);
            tmp = rs.getString(3);
            // Maps the type text to a code: CHECK 1, PRIMARY KEY 2, UNIQUE 3. NOT NULL becomes 5
            // only when inline NOT NULL constraints are not used. Every other type, including
            // referential ones handled by `exportRefConstraints`, is skipped with `continue`.
            if(tmp.equals("CHECK")) {
                constType = 1;
            } else if(tmp.equals("UNIQUE")) {
                constType = 3;
            } else if(tmp.equals("PRIMARY KEY")) {
                constType = 2;
            } else {
                // NOT NULL 제약 조건을 인라인 구문으로 만들지 않을 때 
                // 아래 코드를 실행하여 NOT NULL 제약조건을 추출
                if(!useInlineNotNullConstraint && tmp.equals("NOT NULL")) {
                    constType = 5;
                } else continue;
            }
            // The owning table name is remapped so the constraint attaches to the table under its
            // exported name.
            Constraint constraint = new Constraint(constName, schemaName, applyRemapTable(objectName), constType, 1, 2);
            constraint.setIvdOwner(false);
            
            tmp = rs.getString(4);
            // Only the exact text "ENABLED" enables the constraint; any other status disables it,
            // and a null status would throw.
            if(tmp.equals("ENABLED")) {
                constraint.setEnabled(true);
            } else {
                constraint.setEnabled(false);
            }
            
            condition = rs.getString(6);
            constraint.setCondition(condition);
            
            // Column 7 equal to "Y" sets the manual flag; a null there would throw
            // `NullPointerException`.
            constraint.setManualFlag((rs.getString(7).equals("Y") ? true : false));
            constList.add(constraint);
        }
        pstmt.close();
        if(constList.size() > 0) {
            exportFile.trace(Messages.getString("ModeUser3.2"), true);  //$NON-NLS-1$
            Schema[] schemas = new Schema[1];
            schemas[0] = schema;
            // Passing -1 makes `setOwnConstColumn` restrict its column query to non-referential
            // constraints. The schema is wrapped in a one-element array because that method binds
            // one owner per array entry.
            setOwnConstColumn(-1, constList, schemas);
            exportInfo.makeObject(constList, schema.getName());
        }
    }
    /**
     * 참조제약조건 추출
     * 
     * @param schemas Schema[]
     * @throws SQLException
     * @throws IOException
     */
    public void exportRefConstraints(Schema[] schemas) throws SQLException, IOException {
        // Skips when constraint export is off or no schemas were given, so an empty `IN ()` list
        // is never built.
        if(!exportParam.isConstraint()) return;
        if(schemas.length == 0) return;
        
        StringBuffer sb = new StringBuffer(exportQuery.getSqlRefConstraint());
        // Appends one `?` per schema; for three schemas the clause becomes `where owner in ( ?, ?,
        // ?)`. The bind loop below fills markers 1 to n in the same array order.
        sb.append("  where owner in ( ");  //$NON-NLS-1$
        for(int i = 0;  i < schemas.length;  i++) {
            if(i > 0) sb.append(",");  //$NON-NLS-1$
            sb.append(" ?");  //$NON-NLS-1$
        }
        sb.append(") ");  //$NON-NLS-1$
        sb.append("    and con_type = 'REFERENTIAL' ");  //$NON-NLS-1$
        sb.append("  order by owner, constraint_name");  //$NON-NLS-1$
        PreparedStatement pstmt = conn.prepareStatement(sb.toString());
        for(int i = 0;  i < schemas.length;  i++) pstmt.setString(i+1, schemas[i].getParamName());
        
        ResultSet rs = pstmt.executeQuery();
        
        String schemaName = null;
        String constName = null;
        String objectName = null;
        String condition = null;
        // All constraints read here are referential, code 4, so the type is fixed instead of read
        // from the row.
        int constType = 4;
        String tmp = null;
        String deleteRule = null;
        
        List constList = new ArrayList();
        while(rs.next()) {
            schemaName = rs.getString(5);
            constName = rs.getString(1);
            objectName = rs.getString(2);
            Constraint constraint = new Constraint(constName, schemaName, applyRemapTable(objectName), constType, 1, 2);
            constraint.setIvdOwner(false);
            tmp = rs.getString(4);
            if(tmp.equals("ENABLED")) {
                constraint.setEnabled(true);
            } else {
                constraint.setEnabled(false);
            }
            condition = rs.getString(6);
            constraint.setCondition(condition);
            constraint.setManualFlag( (rs.getString(7).equals("Y") ? true : false));

            deleteRule = rs.getString(8);
            // The delete rule is recorded only for CASCADE or SET NULL; any other rule leaves it
            // unset, and a null rule would throw.
            if(deleteRule.equals("CASCADE") || deleteRule.equals("SET NULL")) {
                constraint.setDeleteRule(deleteRule);
                constraint.setIvdDeleteRule(true);
            }
            constList.add(constraint);
        }
        pstmt.close();
        // The three steps must run in this order. `setOwnConstColumn(4, ...)` fills the
        // foreign-key columns, and `setRefConst` attaches each referenced constraint.
        // `setRefConstCol` then reads the referenced columns and skips constraints whose
        // `getRefConst()` is still null.
        if(constList.size() > 0) {
            exportFile.trace(Messages.getString("ModeUser3.3"), true);  //$NON-NLS-1$
            // 컬럼정보 추출
            setOwnConstColumn(4, constList, schemas);
            
            // 관련지정(참조받는)제약조건 추출
            setRefConst(constList, schemas);
            
            // 관련지정(참조받는)제약조건의 관련컬럼정보 추출
            setRefConstCol(constList, schemas);
        }
        
        // Each constraint is emitted individually under its own schema name, because the list can
        // span several schemas. With an empty list the loop does nothing.
        for(int i = 0;  i < constList.size();  i++) {
            Constraint temp = (Constraint)constList.get(i);
            exportInfo.makeObject(temp, temp.getSchemaName());
        }        
    }
    /**
     * 참조제약조건 컬럼 추출
     * 
     * @param schemas Schema[]
     * @throws SQLException
     */
    protected void setRefConstCol(List constList, Schema[] schemas) throws SQLException {
        // Reads the referenced columns of all foreign keys across the given schemas in one query.
        // The rows are sorted by foreign-key owner and name, then by referenced owner and name,
        // then by column position.
        StringBuffer sb = new StringBuffer(exportQuery.getSqlRefConstCol());
        sb.append("   and a.owner in (");  //$NON-NLS-1$
        for(int j = 0;  j < schemas.length;  j++) {
            if(j > 0) sb.append(",");  //$NON-NLS-1$
            sb.append(" ?");  //$NON-NLS-1$
        }
        sb.append(") ");  //$NON-NLS-1$
        sb.append(" order by a.owner, a.constraint_name, " +
        		  "b.owner, b.constraint_name, " +
                  "          c.position ");  //$NON-NLS-1$
        
        // A scroll-insensitive result set is required because the merge walk calls
        // `rs.previous()`, which a forward-only set does not support.
        PreparedStatement pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        for(int i = 0;  i < schemas.length;  i++) pstmt.setString(i+1, schemas[i].getParamName());
        ResultSet rs = pstmt.executeQuery();

        String curName = null;
        String fullName = null;
        String colName = null;
        int comp = -1;
        for(int i = 0;  i < constList.size();  i++) {
            Constraint constraint = (Constraint)constList.get(i);
            Constraint refConst = constraint.getRefConst();
            if(refConst != null) {
                List colList = new ArrayList();
                // The match key joins the foreign key's full name and the referenced constraint's
                // full name with a dot; column 1 of each row must hold the same combined key.
                fullName = constraint.getFullName() + "." + refConst.getFullName();
                // Equal keys add the column and keep reading. A row whose key sorts after the
                // current key (`comp < 0`) is pushed back for the next constraint, and rows
                // sorting before it (`comp > 0`) are skipped. For example, with current key
                // "S.FK2.S.PK", a row "S.FK1.S.PK" is skipped and a row "S.FK3.S.PK" is pushed
                // back.
                while(rs.next()) {
                    curName = rs.getString(1);
                    colName = rs.getString(2);
                    comp = fullName.compareTo(curName);
                    if(comp == 0) {
                        colList.add(colName);
                        continue;
                    } else if(comp < 0) {
                        rs.previous();
                        break;
                    }                    
                }
                // A foreign key with no matching rows still gets an empty column list, never null.
                refConst.setColList(colList);
            }
        }
        pstmt.close();
    }
    /**
     * 해당 테이블의 제약조건(check, pk, unique...) 컬럼 추출
     * 
     * @param schemas Schema[]
     * @throws SQLException
     */
    protected void setOwnConstColumn(int constType, List constList, Schema[] schemas) throws SQLException {
        
        // Reads the columns of the constraints in `constList` for the given owners. Rows are
        // sorted by owner, constraint name and column position so that the merge walk can assign
        // them in order.
        StringBuffer sb = new StringBuffer(exportQuery.getSqlOwnConstCol());
        sb.append("  where b.owner in (");  //$NON-NLS-1$
        for(int i = 0;  i < schemas.length;  i++) {
            if(i > 0) sb.append(",");  //$NON-NLS-1$
            sb.append(" ?");  //$NON-NLS-1$
        }
        sb.append(") ");  //$NON-NLS-1$
        sb.append("    and b.owner = a.owner ");  //$NON-NLS-1$
        sb.append("    and b.constraint_name = a.constraint_name ");  //$NON-NLS-1$
        // Code 4 restricts the query to referential constraints; any other value, such as the -1
        // used for table constraints, selects everything else.
        if(constType == 4) {
            sb.append("    and b.con_type = 'REFERENTIAL' ");  //$NON-NLS-1$
        } else {
            sb.append("    and b.con_type != 'REFERENTIAL' ");  //$NON-NLS-1$
        }
        sb.append("  order by b.owner, b.constraint_name, a.position ");  //$NON-NLS-1$

        PreparedStatement pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        for(int i = 0;  i < schemas.length;  i++) pstmt.setString(i+1, schemas[i].getParamName());

        ResultSet rs = pstmt.executeQuery();

        String curName = null;
        String fullName = null;
        String colName = null;
        int comp = -1;
        int constCnt = constList.size();
        for(int i = 0;  i < constCnt;  i++) {
            Constraint constraint = (Constraint)constList.get(i);
            fullName = constraint.getFullName();
            List colList = new ArrayList();
            // Same merge walk as for referenced columns. Matching full names collect columns, a
            // later name is stepped back for the next constraint, and earlier names are skipped.
            // This only assigns correctly when `constList` is in the same owner and name order as
            // the query.
            while(rs.next()) {
                curName = rs.getString(1);
                colName = rs.getString(2);
                comp = fullName.compareTo(curName);
                if(comp == 0) {
                    colList.add(colName);
                    continue;
                } else if(comp < 0) {
                    rs.previous();
                    break;
                }
            }
            constraint.setColList(colList);
        }
        pstmt.close();
    }
    /**
     * 참조하는(지정한) 제약조건 읽어오기
     * 
     * @param schemas Schema[]
     * @throws SQLException
     */
    protected void setRefConst(List constList, Schema[] schemas) throws SQLException {
        
        // Attaches to each foreign key the constraint it references. Rows are ordered by the
        // foreign key's owner and name, and column 7 holds that foreign key's full name.
        StringBuffer sb = new StringBuffer(exportQuery.getSqlRefConst());
        sb.append("   and a.owner in (");  //$NON-NLS-1$
        for(int i = 0;  i < schemas.length;  i++) {
            if(i > 0) sb.append(",");  //$NON-NLS-1$
            sb.append(" ?");  //$NON-NLS-1$
        }
        sb.append(")");  //$NON-NLS-1$
        sb.append("order by a.owner, a.constraint_name ");
        
        PreparedStatement pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        for(int i = 0;  i < schemas.length;  i++) pstmt.setString(i+1, schemas[i].getParamName());
        ResultSet rs = pstmt.executeQuery();

        String curName = null;
        String fullName = null;
        String schemaName = null;
        String constName = null;
        String objectName = null;
        String tmp = null;
        int constType = -1;
        
        for(int i = 0;  i < constList.size();  i++) {
            Constraint constraint = (Constraint)constList.get(i);
            fullName = constraint.getFullName();
            
            while(rs.next()) {
                curName = rs.getString(7);
                schemaName = rs.getString(6);
                constName = rs.getString(1);
                objectName = rs.getString(2);
                
                // Unlike the other walks, any row whose key differs from the current constraint
                // stops the scan and is stepped back without being skipped. Rows are therefore
                // consumed only while they line up one-for-one with the list order.
                if(!fullName.equals(curName)) {
                    rs.previous();
                    break;
                }
                tmp = rs.getString(3);
                // PRIMARY KEY maps to 2 and UNIQUE to 3; any other type leaves `constType` holding
                // the value from the previous row.
                if(tmp.equals("PRIMARY KEY")) {  //$NON-NLS-1$
                    constType = 2;
                } else if(tmp.equals("UNIQUE")) {  //$NON-NLS-1$
                    constType = 3;
                }
                Constraint refConst = new Constraint(constName, schemaName , objectName ,
                                                    constType,
                                                    1,
                                                    2);
                tmp = rs.getString(4);
                if(tmp.equals("ENABLED")) {  //$NON-NLS-1$
                    refConst.setEnabled(true);
                } else {
                    refConst.setEnabled(false);
                }
                
                refConst.setCondition(rs.getString(5));
                
                // If several rows share the same key, each overwrites the previous one, so the
                // last row read wins.
                constraint.setRefConst(refConst);
                // When the referenced constraint lives in the same schema as the foreign key, the
                // referenced owner is marked as not needed in the output.
                if(constraint.getSchemaName().equals(schemaName)) constraint.setIvdRefOwner(false);
            }
        }
        pstmt.close();
    }
    /**
     * 참조제약조건 컬럼 추출
     * 
     * @param schema Schema
     * @throws SQLException
     */
    protected void setRefConstCol(Schema schema) throws SQLException {
        // Single-schema variant that reads columns for the schema's stored constraint list. Rows
        // are sorted by constraint type (CHECK, UNIQUE, PRIMARY KEY, REFERENTIAL), then by `seq`
        // and column position.
        StringBuffer sb = new StringBuffer(exportQuery.getSqlRefConstCol());
        sb.append("   and a.owner = ?  order by decode(a.con_type, 'CHECK',1, 'UNIQUE',2, 'PRIMARY KEY',3, 'REFERENTIAL',4),           seq,           c.position ");  //$NON-NLS-1$
        
        PreparedStatement pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        pstmt.setString(1, schema.getParamName());
        ResultSet rs = pstmt.executeQuery();

        List constList = schema.getConstList();

        String curName = null;
        String fullName = null;
        String colName = null;
        int comp = -1;
        int constCnt = constList.size();
        for(int i = 0;  i < constCnt;  i++) {
            Constraint constraint = (Constraint)constList.get(i);

            // 참조제약조건
            if(constraint.getConstraintType() == 4) {
                Constraint refConst = constraint.getRefConst();
                if(refConst != null) {
                    List colList = new ArrayList();
                    // The key format matches the multi-schema variant: foreign-key full name, a
                    // dot, then the referenced constraint's full name.
                    fullName = constraint.getFullName() + "." + refConst.getFullName();
                    while(rs.next()) {
                        curName = rs.getString(1);
                        colName = rs.getString(2);
                        comp = fullName.compareTo(curName);
                        if(comp == 0) {
                            colList.add(colName);
                            continue;
                        } else if(comp < 0) {
                            rs.previous();
                            break;
                        }                    
                    }
                    refConst.setColList(colList);
                }
            }
        }
        pstmt.close();
    }

    protected void setTablePartition(Table[] tables, Schema schema) throws SQLException {
        StringBuffer sb = new StringBuffer(exportQuery.getSqlTablePartition());
        // Sorting by table name and partition number lets `setPartition` consume each table's
        // partitions in order from the shared cursor.
        sb.append(" order by a.table_name, b.partition_no ");  //$NON-NLS-1$
        
        PreparedStatement pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        pstmt.setString(1, schema.getParamName());
        ResultSet rs = pstmt.executeQuery();

        Table table = null;
        String tableName = null;
        int tableCnt = tables.length;
        for(int i = 0;  i < tableCnt;  i++) {
            table = tables[i];
            tableName = table.getName();
            // Every table is passed through the same result set. Tables without partitions consume
            // nothing because the first later-named row is stepped back.
            List partitions = setPartition(tableName, schema, rs);
            // The partition array and its `Ivd` flag are set only when at least one partition
            // matched, so non-partitioned tables stay unmarked.
            if(partitions.size() > 0) {
                table.setPartition((Partition[]) partitions.toArray(new Partition[0]));
                table.setIvdPartition(true);
            }
        }
        pstmt.close();
    }
    
    protected void setMaterializedViewPartition(MaterializedView[] mviews, Schema schema) throws SQLException {
        // Uses the table partition query for materialized views too, matching rows by the view's
        // name against column 1.
        StringBuffer sb = new StringBuffer(exportQuery.getSqlTablePartition());
        sb.append(" order by a.table_name, b.partition_no ");  //$NON-NLS-1$
        
        PreparedStatement pstmt = conn.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
        pstmt.setString(1, schema.getParamName());
        ResultSet rs = pstmt.executeQuery();

        MaterializedView mview = null;
        String mviewName = null;
        int tableCnt = mviews.length;
        for(int i = 0;  i < tableCnt;  i++) {
            mview = mviews[i];
            mviewName = mview.getName();
            List partitions = setPartition(mviewName, schema, rs);
            if(partitions.size() > 0) {
                mview.setPartition((Partition[]) partitions.toArray(new Partition[0]));
                mview.setIvdPartition(true);
            }
        }
        pstmt.close();
    }
    /**
     * Reads rows from the shared cursor until the table name changes, and returns the partitions
     * that belong to `tableName`, possibly an empty list. Columns used: 1 table, 2 partition, 3
     * high value, 5 tablespace, 6 pctfree, 7 initrans, 8 partitioning type; column 4 is not read.
     */
    protected List setPartition(String tableName, Schema schema, ResultSet rs) throws SQLException {
        List partitions = new ArrayList();
        String curName = null;
        String partName = null;
        String highValue = null;
        String tsName = null;
        int pctFree = -1;
        int iniTrans = -1;
        String partitioningType = null;
        int comp = -1;
        
        while(rs.next()) {
            curName = rs.getString(1);
            partName = rs.getString(2);
            highValue = rs.getString(3);
            tsName = rs.getString(5);
            pctFree = rs.getInt(6);
            iniTrans = rs.getInt(7);
            partitioningType = rs.getString(8);
            // A row for an earlier table (`comp > 0`) is skipped, and a row for a later table
            // (`comp < 0`) is stepped back and ends the scan, leaving it for the caller's next
            // table.
            comp = tableName.compareTo(curName);
            if(comp == 0) {

                // 파티션 컬럼 정보 읽어오기
                List colList = getTablePartColumn(tableName, schema.getParamName());
                Partition partition = 
                    new Partition((String[]) colList.toArray(new String[0]), partitioningType, partName, highValue,
                                    "" + iniTrans,  //$NON-NLS-1$
                                    "" + pctFree,  //$NON-NLS-1$
                                    applyRemapTablespace(tsName)
                                );
                partitions.add(partition);

            } else if(comp < 0) {
                rs.previous();
                break;
            }
        }
        return partitions;
    }
    
    protected SubPartition[] setTableSubPartition(String schema, String tableName, String partName) throws SQLException {
    	return null;
    }
    
    /**
     * The materialized view, materialized view log, LOB property, flashback time and schema
     * statistics methods have empty bodies in this class. Calling them reads nothing from the
     * connection.
     */
    protected void exportMaterializedViews(Schema schema) throws SQLException, IOException {
    }
    
    protected void exportMaterializedViewLogs(Schema schema) throws SQLException, IOException {
    }

    protected void setTableLobColProp(Table[] tables, Schema schema) throws SQLException {
    }
    
    protected void setFlashbackTime() throws SQLException {
    }
    
    public void exportSchemaStats(Schema[] schemas, AbstractModeTable modeTable) throws SQLException, IOException {
    }
}
