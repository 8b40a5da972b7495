/*
 * Reads the constraints, referential constraints, table and materialized view partitions with
 * their subpartitions, indexes and LOB column properties of a schema from the database, and hands
 * the objects it builds to exportInfo. Most lookups run one ordered query and walk a scrollable
 * result set in step with an already ordered list of objects. Matching rows are assigned, rows
 * whose name sorts before the current object are skipped, and the cursor steps back one row when a
 * row belongs to a later object. Referential constraints need three calls in order: their own
 * columns, then the referenced constraint, then that constraint's columns, because the last step
 * reads what setRefConst attached. The connection, queries, parameters, trace file and remap
 * helpers are inherited from the superclass.
 */
package com.m.expimp.exporter.v4;

import com.m.expimp.common.ConnManager;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.v3.ModeUser3;
import com.m.expimp.exporter.v5.ExportQuery5;
import com.m.msl.logger.MLogger;
import com.m.toolcom.LobColProp;
import com.m.toolcom.Partition;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.SubPartition;
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.Index;
import com.m.toolcom.dbobject.MaterializedView;
import com.m.toolcom.dbobject.Schema;
import com.m.toolcom.dbobject.Table;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends ModeUser3; the constructor only forwards its three arguments.
 */
public class ModeUser4 extends ModeUser3 {

  public ModeUser4(AbstractExportInfo exportInfo, ConnManager exportConn,
      AbstractExportQuery exportQuery) {
    super(exportInfo, exportConn, exportQuery);
  }

  /**
   * Schema 에 속한 constraint 를 export 한다.
   */
  protected void exportConstraints(Schema schema) throws SQLException, IOException {
    // Returns without querying when constraint export is switched off.
    if (!exportParam.isConstraint()) {return;}
    String sql = exportQuery.getSqlConstraint();
    // MessageFormat treats a single quote as the start of a quoted section, so each quote is
    // doubled first to stay literal. For example, status = 'Y' {0} becomes status = ''Y'' {0} and
    // formats back to status = 'Y' with the placeholder replaced by an empty string.
    sql = sql.replaceAll("'", "''");
    sql = MessageFormat.format(sql, "");
    PreparedStatement pstmt = conn.prepareStatement(sql);
    // The one placeholder takes the schema's parameter name; the display name from getName is used
    // only when handing the list to makeObject.
    pstmt.setString(1, schema.getParamName());
    ResultSet rs = pstmt.executeQuery();
    String schemaName = null;
    String constName = null;
    String objectName = null;
    String constraintTypeStr = null;
    int constType = -1;
    Constraint temp = null;
    List constList = new ArrayList();
    // Column 5 holds the owner, 1 the constraint name, 2 the table, 3 the type text, 4 the status,
    // 6 the condition and 7 a Y/N flag for the manual setting.
    while (rs.next()) {
      schemaName = rs.getString(5);
      constName = rs.getString(1);
      objectName = rs.getString(2);
      constraintTypeStr = rs.getString(3);
      // Type text maps to CHECK 1, UNIQUE 3, PRIMARY KEY 2 and NOT NULL 5. NOT NULL rows are
      // dropped when useInlineNotNullConstraint is set, and any other type is skipped here.
      if (constraintTypeStr.equals("CHECK")) {
        constType = 1;
      } else if (constraintTypeStr.equals("UNIQUE")) {
        constType = 3;
      } else if (constraintTypeStr.equals("PRIMARY KEY")) {
        constType = 2;
      } else if (constraintTypeStr.equals("NOT NULL")) {
        if (useInlineNotNullConstraint) continue;
        constType = 5;
      } else {
        continue;
      }
      temp = new Constraint(constName, schemaName, applyRemapTable(objectName),
          constType, 1, 3);
      temp.setIvdOwner(false);
      // Any status text other than exactly ENABLED marks the constraint disabled.
      if (rs.getString(4).equals("ENABLED")) {
        temp.setEnabled(true);
      } else {
        temp.setEnabled(false);
      }
      temp.setCondition(rs.getString(6));
      temp.setManualFlag(rs.getString(7).equals("Y") ? true : false);
      constList.add(temp);
    } 
    pstmt.close();
    if (constList.size() > 0) {
      exportFile.trace(Messages.getString("ModeUser4.0"), true);
      // Passing -1 makes setOwnConstColumn select only non-referential column rows, and only this
      // one schema is bound.
      this.setOwnConstColumn(-1, constList, new Schema[] {schema});
      exportInfo.makeObject(constList, schema.getName());
    }
  }

  /**
   * Constraint 의 Columns 를 설정한다.
   */
  protected void setOwnConstColumn(int constType, List constList, Schema[] schemas)
      throws SQLException {
    // Appends one placeholder per schema: two schemas give where b.owner in ( ?, ?), which are
    // bound in array order below.
    StringBuffer sb = new StringBuffer(exportQuery.getSqlOwnConstCol());
    sb.append("  where b.owner in (");
    for (int i = 0; i < schemas.length; i++) {
      if (i > 0) {
        sb.append(",");
      }
      sb.append(" ?");
    }
    sb.append(") ");
    sb.append("    and b.owner = a.owner ");
    sb.append("    and b.constraint_name = a.constraint_name ");
    // The query sets from ExportQuery5 on also list all_tables t; without this join every column
    // would come once per table.
    if (exportQuery instanceof ExportQuery5) {
      sb.append("    and t.owner = b.owner and t.table_name = b.table_name ");
    }

    // Only the value 4 selects referential constraint columns; any other value, such as the -1
    // from exportConstraints, selects every other kind.
    if (constType == 4) {
      sb.append("    and b.con_type = 'REFERENTIAL' ");
    } else { 
      sb.append("    and b.con_type != 'REFERENTIAL' ");
    }
    // Rows come sorted by owner, constraint name and position, so each constraint's columns arrive
    // together and in key order. constList must follow the same order as the names in column 1
    // compare.
    sb.append("  order by b.owner, b.constraint_name, a.position ");

    PreparedStatement pstmt = conn.prepareStatement(sb.toString()
        , ResultSet.TYPE_SCROLL_INSENSITIVE
        , ResultSet.CONCUR_READ_ONLY);
    for (int i = 0; i < schemas.length; i++) {
      pstmt.setString(i + 1, schemas[i].getParamName());
    }
    ResultSet rs = null;
    rs = pstmt.executeQuery();
    int idx = 0;
    String fullName = null;
    String curName = null;
    String colName = null;
    Constraint constraint = null;
    int comp = 0;
    List colList = null;

    // For each constraint, rows with an equal name are its columns and rows sorting before it are
    // skipped. The first row sorting after it is pushed back with previous(), so the next
    // constraint reads it first; this needs the scroll-insensitive cursor requested above.
    for (int constCnt = constList.size(); idx < constCnt; idx++) {
      constraint = (Constraint) constList.get(idx);
      fullName = constraint.getFullName();
      colList = new ArrayList();
      while (rs.next()) {
        curName = rs.getString(1);
        colName = rs.getString(2);
        comp = fullName.compareTo(curName);
        if (comp == 0) {
          colList.add(colName);
        } else if (comp < 0) {
          rs.previous();
          break;
        }
      }
      // A constraint with no matching rows still receives an empty column list.
      constraint.setColList(colList);
    }
    pstmt.close();
  }

  /**
   * Reference constraint 에 대해 export 한다.
   */
  public void exportRefConstraints(Schema[] schemas) throws SQLException, IOException {
    // Also returns for an empty schema array, which would otherwise build an empty in ( ) list.
    if (!exportParam.isConstraint() || schemas.length == 0)
      return;
    StringBuffer sb = new StringBuffer(exportQuery.getSqlRefConstraint());
    sb.append("  where owner in ( ");
    for (int i = 0; i < schemas.length; i++) {
      if (i > 0) {
        sb.append(",");
      }
      sb.append(" ?");
    }
    sb.append(") ");
    sb.append("    and con_type = 'REFERENTIAL' ");
    sb.append("  order by owner, constraint_name");
    PreparedStatement pstmt = conn.prepareStatement(sb.toString());
    MLogger.DEBUG("Export query for ref constraint : " + sb.toString());
    for (int i = 0; i < schemas.length; i++) {
      MLogger.DEBUG("\t ref constraint owner [" + i + "] : " + schemas[i].getParamName());
      pstmt.setString(i + 1, schemas[i].getParamName());
    }
    ResultSet rs = pstmt.executeQuery();
    String schemaName = null;
    String constName = null;
    String objectName = null;
    int constType = 4;
    Constraint temp = null;
    List constList = new ArrayList();
    while (rs.next()) {
      // Columns 1 to 7 follow the same layout as in exportConstraints, and the type is fixed at 4
      // for every row.
      schemaName = rs.getString(5);
      constName = rs.getString(1);
      objectName = rs.getString(2);
      temp = new Constraint(constName, schemaName, applyRemapTable(objectName),
          constType, 1, 3);
      temp.setIvdOwner(false);
      if (rs.getString(4).equals("ENABLED")) {
        temp.setEnabled(true);
      } else {
        temp.setEnabled(false);
      }
      temp.setCondition(rs.getString(6));
      temp.setManualFlag(rs.getString(7).equals("Y") ? true : false);
      // Only CASCADE and SET NULL are recorded; any other delete rule leaves both the rule and its
      // flag untouched.
      String deleteRule = rs.getString(8);
      if (deleteRule.equals("CASCADE") || deleteRule.equals("SET NULL")) {
        temp.setDeleteRule(deleteRule);
        temp.setIvdDeleteRule(true);
      }
      constList.add(temp);
    } 
    pstmt.close();
    if (constList.size() > 0){
      exportFile.trace(Messages.getString("ModeUser4.1"), true);
      // setRefConst must attach each referenced constraint before setRefConstCol fills that
      // constraint's columns, because setRefConstCol skips constraints whose getRefConst() is
      // null.
      this.setOwnConstColumn(4, constList, schemas);      
      this.setRefConst(constList, schemas);
      this.setRefConstCol(constList, schemas);
    }
    // export
    for (int i=0; i< constList.size(); i++) {
      temp = (Constraint)constList.get(i);
      exportInfo.makeObject(temp, temp.getSchemaName());
    }
  }

  /**
   * reference constraint 의 referenced columns 를 설정한다.
   */
  protected void setRefConstCol(List constList, Schema[] schemas) throws SQLException {
    StringBuffer sb = new StringBuffer(exportQuery.getSqlRefConstCol());
    sb.append("   and a.owner in (");
    for (int i = 0; i < schemas.length; i++) {
      if (i > 0) sb.append(",");
      sb.append(" ?");
    }
    sb.append(") ");
    // The sort order is referencing owner and name, then referenced owner and name, then position,
    // which keeps rows in the order of the composite key built below.
    sb.append(" order by a.owner, a.constraint_name, " +
      "b.owner, b.constraint_name, " +
      "c.position ");
    PreparedStatement pstmt = conn.prepareStatement(sb.toString()
        , ResultSet.TYPE_SCROLL_INSENSITIVE
        , ResultSet.CONCUR_READ_ONLY);
    for (int i = 0; i < schemas.length; i++) {
      pstmt.setString(i+1, schemas[i].getParamName());
    }
    ResultSet rs = pstmt.executeQuery();
    String fullName = null;
    String curName = null;
    Constraint constraint = null;
    Constraint refConst = null;
    int comp = 0;
    List colList;
    String colName;
    // Constraints without a referenced constraint read no rows; their rows, if any, are skipped as
    // smaller names by the next constraint that does have one.
    for (int idx=0; idx<constList.size(); idx++) {
      constraint = (Constraint)constList.get(idx);
      refConst = constraint.getRefConst();
      if (refConst != null) {
        colList = new ArrayList();
        // The key is the referencing constraint's full name, a dot, then the referenced
        // constraint's full name, compared with column 1.
        fullName = constraint.getFullName() + "." + refConst.getFullName();
        while (rs.next()) {
          curName = rs.getString(1);
          colName = rs.getString(2);
          comp = fullName.compareTo(curName);
          if (comp==0) {
            colList.add(colName);
          } else if (comp < 0) {
            rs.previous();
            break;
          }
        }
        // The collected columns go to the referenced constraint object, not to the referencing
        // one.
        refConst.setColList(colList);
      }
    }
    pstmt.close();
  }

  /**
   * Referenced constraint 를 설정한다.
   */
  protected void setRefConst(List constList, Schema[] schemas) throws SQLException {
    StringBuffer sb = new StringBuffer(exportQuery.getSqlRefConst());
    sb.append("   and a.owner in (");
    for (int i = 0; i < schemas.length; i++) {
      if (i>0) sb.append(",");
      sb.append(" ?");
    }
    sb.append(")");
    sb.append("order by a.owner, a.constraint_name ");
    PreparedStatement pstmt = conn.prepareStatement(sb.toString()
        , ResultSet.TYPE_SCROLL_INSENSITIVE
        , ResultSet.CONCUR_READ_ONLY);
    for (int i = 0; i< schemas.length; i++) {
      pstmt.setString(i+1, schemas[i].getParamName());
    }
    ResultSet rs = pstmt.executeQuery();
    String fullName = null;
    String schemaName = null;
    String constName = null;
    String objectName = null;
    int constType = -1;
    int idx = 0;
    Constraint constraint = null;
    String curName = null;
    Constraint refConst = null;
    // This walk uses equals on column 7 instead of compareTo. A row with a different name is
    // pushed back and the loop moves on, so a constraint gets a referenced constraint only when
    // the next unread row names it.
    while (idx < constList.size()) {
      constraint = (Constraint)constList.get(idx);
      fullName = constraint.getFullName();
      while (rs.next()) {
        curName = rs.getString(7);
        schemaName = rs.getString(6);
        constName = rs.getString(1);
        objectName = rs.getString(2);
        if (fullName.equals(curName)) {
          String tmp = rs.getString(3);
          if (tmp.equals("PRIMARY KEY")) {
            constType = 2;
          } else if (tmp.equals("UNIQUE")) {
            constType = 3;
          }
          refConst = new Constraint(constName, schemaName,
              applyRemapTable(objectName), constType,
              1, 3);
          if (rs.getString(4).equals("ENABLED")) {
            refConst.setEnabled(true);
          } else {
            refConst.setEnabled(false);
          }
          refConst.setCondition(rs.getString(5));
          // When several rows match, each new object replaces the previous one, so the last
          // matching row wins.
          constraint.setRefConst(refConst);
          // The referenced-owner flag is cleared only when both constraints share a schema;
          // otherwise it is left unchanged.
          if (constraint.getSchemaName().equals(schemaName) == true) {
            constraint.setIvdRefOwner(false);
          }
        } else {
          rs.previous();
          break;
        }
      }
      idx++;
    }
    pstmt.close();
  }

  /**
   * Table 에 partition 이 있을 경우, 해당 정보를 설정한다.
   */
  protected void setTablePartition(Table[] tables, Schema schema) throws SQLException {
    StringBuffer sb = new StringBuffer(exportQuery.getSqlTablePartition());
    // Ordering by table name, then partition number, lets setPartition read each table's
    // partitions in number order. The tables array must follow the same name order.
    sb.append(" order by a.table_name, b.partition_no ");
    PreparedStatement pstmt = conn.prepareStatement(sb.toString()
        , ResultSet.TYPE_SCROLL_INSENSITIVE
        , ResultSet.CONCUR_READ_ONLY);
    pstmt.setString(1, schema.getParamName());
    ResultSet rs = pstmt.executeQuery();
    Table table = null;
    int idx = 0;
    // All tables share one cursor; each setPartition call leaves it just before the first row of a
    // later table.
    for (int tableCnt=tables.length; idx<tableCnt; idx++) {
      table = tables[idx];
      String tableName = table.getName();
      List partitions = setPartition(tableName, schema, rs); 
      // Tables without partition rows are left untouched.
      if (partitions.size() > 0) {
        table.setPartition((Partition[])partitions.toArray(new Partition[0]));
        table.setIvdPartition(true);
      }
    }
    pstmt.close();
  }

  /**
   * Materialized View 에 partition 이 있을 경우, 해당 정보를 설정한다.
   */
  protected void setMaterializedViewPartition(MaterializedView[] mviews, Schema schema) throws SQLException {
    // Uses the same query and ordering as setTablePartition, matched against materialized view
    // names.
    StringBuffer sb = new StringBuffer(exportQuery.getSqlTablePartition());
    sb.append(" order by a.table_name, b.partition_no ");
    PreparedStatement pstmt = conn.prepareStatement(sb.toString()
        , ResultSet.TYPE_SCROLL_INSENSITIVE
        , ResultSet.CONCUR_READ_ONLY);
    pstmt.setString(1, schema.getParamName());
    ResultSet rs = pstmt.executeQuery();
    MaterializedView mview = null;
    int idx = 0;
    for (int tableCnt = mviews.length; idx < tableCnt; idx++) {
      mview = mviews[idx];
      String mviewName = mview.getName();
      List partitions = setPartition(mviewName, schema, rs); 
      if (partitions.size() > 0) {
        mview.setPartition((Partition[])partitions.toArray(new Partition[0]));
        mview.setIvdPartition(true);
      }
    }
    pstmt.close();
  }

  /**
   * 이름순으로 정렬된 결과에서 해당 table 의 partition 을 읽어 리턴한다.
   * 다음 table 의 행을 만나면 커서를 한 칸 되돌린다.
   */
  protected List setPartition(String tableName, Schema schema, ResultSet rs) throws SQLException {
    List partitions = new ArrayList();
    String curName = null;
    String partName = null;
    String highValue = null;
    String tsName = null;
    String pctFree = null;
    String iniTrans = null;
    String partitioningType = null;
    int comp = 0;
    Partition partition = null;
    // Columns 6 and 7 are read with getInt, so a SQL NULL becomes the string "0"; column 9 is read
    // but its value is discarded.
    while (rs.next()) {
      curName = rs.getString(1);
      partName = rs.getString(2);
      highValue = rs.getString(3);
      tsName = rs.getString(5);
      pctFree = rs.getInt(6) + "";
      iniTrans = rs.getInt(7) + "";
      partitioningType = rs.getString(8);
      rs.getString(9);
      
      // A row sorting before tableName belongs to an earlier, unmatched object and is skipped. A
      // row sorting after it is pushed back for the next call.
      comp = tableName.compareTo(curName);
      if (comp == 0) {
          
        // Each matching partition runs two more queries: its key columns from getTablePartColumn
        // and its subpartitions. The number of queries therefore grows with the partition count.
        List colList = this.getTablePartColumn(tableName, schema.getParamName());
        partition = new Partition((String [])colList.toArray(new String [0])
            , partitioningType
            , partName
            , highValue
            , iniTrans
            , pctFree
            , applyRemapTablespace(tsName));

        SubPartition[] subPartition = setTableSubPartition(schema.getParamName(), tableName, partName);
        partition.setSubPartition(subPartition);

        partitions.add(partition);
      } else if (comp < 0) {
        rs.previous();
        break;
      }
    }
    return partitions;
  }

  /**
   * export query 후 결과로부터 SubPartition 객체를 생성하여 리턴한다.
   * @param schemaName
   * @param tableName
   * @param partName
   * @return SubPartition[]
   * @throws SQLException
   */
  protected SubPartition[] setTableSubPartition(String schemaName, String tableName, String partName) throws SQLException {

    PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlTableSubPartitions(), 
        ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    pstmt.setString(1, schemaName);
    // Double quotes are removed before binding, so a quoted name such as "T1" is bound as T1.
    pstmt.setString(2, tableName.replaceAll("\"", ""));
    pstmt.setString(3, partName.replaceAll("\"", ""));
    ResultSet rs = pstmt.executeQuery();


    String partitioningType = null;
    String subPartName = null;
    String bound = null;
    String iniTrans = null;
    String pctFree = null;
    String tsName = null;
    boolean isFirst = true;

    ArrayList subPartitions = new ArrayList();
    // The subpartition key columns are queried again for every partition this method is called
    // for.
    List subPartColNames = setTableSubPartColumns(tableName.replaceAll("\"", "")
        , schemaName);

    while (rs.next()) {
      partitioningType = rs.getString(1);
      subPartName = rs.getString(2);
      bound = rs.getString(3);
      iniTrans = rs.getString(4);
      pctFree = rs.getString(5);
      tsName = rs.getString(6);
      // Only the first subpartition carries the key column names and later ones get null. A
      // partition without subpartition rows gets an empty array.
      SubPartition subPartition = new SubPartition(partitioningType, subPartName, bound, iniTrans, pctFree, applyRemapTablespace(tsName), isFirst ? (String[])subPartColNames.toArray(new String[0]) : null);
      isFirst = false;
      subPartitions.add(subPartition);
    }

    pstmt.close();
    return (SubPartition[])subPartitions.toArray(new SubPartition[0]);
  }

  /**
   * Schema 의 index 정보를 읽어 모든 정보를 설정한 뒤 export 한다.
   */
  protected void exportNormalIndexes(Schema schema) throws SQLException, IOException {
    if(exportParam.isIndex() == false)	return;
    StringBuffer sb = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    sb = new StringBuffer();
    if (exportParam.isConstraint()) {
      sb.append(exportQuery.getSqlIndexes());
    } else {
      sb.append(exportQuery.getSqlIndexesExceptByConstraint());
    }
    sb.append("   and a.owner = ? ");
    // Indexes come out in index-name order, which the merge in setIndexColumn depends on.
    sb.append(" order by a.index_name ");
    pstmt = conn.prepareStatement(sb.toString());
    pstmt.setString(1, schema.getParamName());
    rs = pstmt.executeQuery();

    List list = new ArrayList();
    String tsName = null;
    Index index = null;
    String indexSchema = schema.getName();
    String indexName = null;
    String tableName = null;
    String tableSchema = null;
    while(rs.next()) {
      indexName = rs.getString(3);
      tableName = rs.getString(1);
      tableSchema = rs.getString(8);
      tsName = rs.getString(6);
      // A tablespace value of two double quotes, an empty quoted name, falls back to the value in
      // column 12.
      if (tsName.equals("\"\"")) {
        tsName = rs.getString(12);
      }

      index = new Index(indexSchema, indexName, tableSchema, applyRemapTable(tableName), 1);
      index.setIvdTableOwner(false);
      index.setIvdOwner(false);
      index.setTsName(applyRemapTablespace(tsName));
      index.setIvdTablespace(true);
      String indexUniqueString = rs.getString(2);
      String indexTypeString = rs.getString(11);
      // UNIQUE sets type 2, and an R-TREE or XML prefix in column 11 then overrides it with 5 or
      // 6. For example, a unique XML index ends up with type 6.
      if(indexUniqueString.equals("UNIQUE")) {
        index.setIndexType(2);
      }
      if (indexTypeString.startsWith("R-TREE")) {
        index.setIndexType(5);
      } else if (indexTypeString.startsWith("XML")) {
        index.setIndexType(6);
      }
      index.setIvdIndexType(true);
      // Reverse order is detected from a /REV suffix, regardless of case.
      if (indexTypeString.toUpperCase().endsWith("/REV")) {
        index.setIsReverse(true);
        index.setIvdReverse(true);
      }
      // INDEX_NOLOGGING=Y forces logging off for every index. Otherwise only the value LOGGING in
      // column 7 turns it on, and any other value leaves logging unset while the flag below is
      // still set.
      if (exportParam.getValue("INDEX_NOLOGGING").equalsIgnoreCase("Y")) {
        index.setIsLogging(false);
      } else if (rs.getString(7).equals("LOGGING")) {
        index.setIsLogging(true);        
      }
      index.setIvdLogging(true);
      PhysAttr physAttr = new PhysAttr(1);
      physAttr.setPctFree(rs.getInt(4));
      physAttr.setIvdPctFree(true);
      physAttr.setIniTrans(rs.getInt(5));
      physAttr.setIvdIniTrans(true);
      index.setPhysAttr(physAttr);
      index.setIvdPhysAttr(true);
      // An index marked partitioned in column 10 is also always marked local.
      if (rs.getString(10).equals("YES")) {
        index.setPartitioned(true);
        index.setIsLocal(true);
      }
      index.setIvdLocal(true);
      index.setIvdPartitioned(true);
      list.add(index);
    }
    pstmt.close();
    Index[] indexes = (Index[])list.toArray(new Index[0]);
    if (indexes.length > 0) {
      exportFile.trace(Messages.getString("ModeUser4.2"), true);
      // Columns are filled before makeObject receives the list; when no row was read, nothing is
      // traced or exported.
      setIndexColumn(indexes, schema);
      exportInfo.makeObject(list, schema.getName());
    }
  }  

  /**
   * Index 의 column 을 읽어 index 객체의 column list 를 설정한다.
   */
  protected void setIndexColumn(Index[] indexes, Schema schema) throws SQLException {
    int idx = 0;
    Index index = null;
    String sql = exportQuery.getSqlIndColUser();
    PreparedStatement pstmt = conn.prepareStatement(sql
        , ResultSet.TYPE_SCROLL_INSENSITIVE
        , ResultSet.CONCUR_READ_ONLY);
    pstmt.setString(1, schema.getParamName());
    // ExportQuery4SP1's statement also binds the materialized view owner
    if (sql.indexOf('?') != sql.lastIndexOf('?')) pstmt.setString(2, schema.getParamName());
    ResultSet rs = pstmt.executeQuery();
    List list;
    int comp = 0;
    String curName;
    String indexName;
    String colName;
    String desc;
    String expression;
    // Same merge walk as setOwnConstColumn, keyed on the index name in column 3. The indexes array
    // must be ordered as the rows are.
    for (int indexCnt=indexes.length; idx<indexCnt; idx++) {
      index = indexes[idx];
      indexName = index.getName();
      list = new ArrayList();
      while (rs.next()) {
        colName = rs.getString(1);
        desc    = rs.getString(2);
        curName = rs.getString(3);
        expression = rs.getString(4);
        comp = indexName.compareTo(curName);
        if (comp == 0) {
          // A non-empty expression in column 4 replaces the column text. Otherwise the entry is
          // name and order joined by a space: C1 and DESC give "C1 DESC".
          if( null != expression && expression.length() > 0 ) {
            list.add(expression);
          } else {
            list.add(colName + " " + desc);
          }
        } else if (comp < 0) {
          rs.previous();
          break;
        }
      }
      index.setColList(list);
      index.setIvdColList(true);
    }
    pstmt.close();
  }
  
  
  
  /**
   * Table 의 LOB column 속성을 읽어 table 객체에 설정한다.
   */
  protected void setTableLobColProp(Table tables[], Schema schema) throws SQLException{
      StringBuffer sb = new StringBuffer(exportQuery.getTableLobColProp());
      // Ordering by table name makes each table's LOB columns arrive together.
      sb.append("  order by a.table_name");
      PreparedStatement pstmt = conn.prepareStatement(sb.toString(), 
              ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
      pstmt.setString(1, schema.getParamName());
      ResultSet rs = pstmt.executeQuery();
      // One buffer is reused for all tables and cleared after each assignment, so entries never
      // carry over into the next table.
      ArrayList lobColProp = new ArrayList();
      Table table = null;
      int idx = 0;
      for(int tableCnt = tables.length; idx < tableCnt; idx++){
          table = tables[idx];
          String tableName = table.getName();
          while(rs.next()){
              String curName =rs.getString(1);
              String columnName = rs.getString(2);
              String segmentName = rs.getString(3);
              String tsName = rs.getString(4);
              tsName = applyRemapTablespace(tsName);
              String inRow = rs.getString(5);              
              int comp = tableName.compareTo(curName);
              // Any column 5 value other than YES, compared without regard to case, gives false.
              if(comp==0){
                  lobColProp.add(new LobColProp(columnName
                          , inRow.equalsIgnoreCase("YES") ? true : false
                                  ,segmentName, tsName));
              }else if(comp < 0){
                  // A row belonging to a later table flushes the buffer to the current table
                  // before the row is pushed back.
                  if(lobColProp.size() > 0){
                      table.setLobColprop((LobColProp[])lobColProp.toArray(new LobColProp[0]));
                      table.setIvdColProp(true);
                      lobColProp.clear();
                  }
                  rs.previous();
                  break;                  
              }else{
                  continue;
              }
          }
          // Handles the case where the cursor runs out before a later name appears; after a flush
          // on the break path the buffer is already empty, so this does nothing.
          if(lobColProp.size() > 0){
              table.setLobColprop((LobColProp[])lobColProp.toArray(new LobColProp[0]));
              table.setIvdColProp(true);
              lobColProp.clear();
          }
      }
      pstmt.close();
  }  
}
