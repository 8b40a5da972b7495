package com.m.expimp.exporter.v5sp1;

import com.m.expimp.common.ConnManager;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.AbstractModeTable;
import com.m.expimp.exporter.v4.ModeUser4;
import com.m.expimp.exporter.v5.ExportQuery5;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.dbobject.Column;
import com.m.toolcom.dbobject.Constraint;
import com.m.toolcom.dbobject.Index;
import com.m.toolcom.dbobject.MaterializedView;
import com.m.toolcom.dbobject.MaterializedViewLog;
import com.m.toolcom.dbobject.Schema;
import com.m.toolcom.dbobject.Table;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * User-mode export of the versions with materialized views and their logs, the flashback time
 * and schema statistics.
 */
public class ModeUser5SP1 extends ModeUser4 {

	public ModeUser5SP1(AbstractExportInfo exportInfo, ConnManager exportConn, AbstractExportQuery exportQuery) {
		super(exportInfo, exportConn, exportQuery);
	}

	/**
	 * The index query of these versions binds its owners itself.
	 */
	protected void exportNormalIndexes(Schema schema) throws SQLException, IOException {
		exportSchemaIndexes(schema);
	}

	/**
	 * Columns of each index, read per index: column, order and expression; an expression takes
	 * the place of the column and its order. ExportQuery4SP1 reads those of the whole schema, as
	 * ModeUser4 does.
	 */
	protected void setIndexColumn(Index[] indexes, Schema schema) throws SQLException {
		if (!(exportQuery instanceof ExportQuery5)) {
			super.setIndexColumn(indexes, schema);
			return;
		}
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlIndColUser());

		for (int i = 0; i < indexes.length; i++) {
			pstmt.setString(1, indexes[i].getSchemaName().replaceAll("\"", ""));
			pstmt.setString(2, indexes[i].getName().replaceAll("\"", ""));
			ResultSet rs = pstmt.executeQuery();

			List list = new ArrayList();
			while (rs.next()) {
				String expression = rs.getString(3);
				list.add((expression != null && expression.length() > 0) ? expression : rs.getString(1) + " " + rs.getString(2));
			}
			rs.close();

			indexes[i].setColList(list);
			indexes[i].setIvdColList(true);
		}
		pstmt.close();
	}

	/**
	 * Constraints of the schema other than foreign keys. The query's {0} to {2} take the EXCLUDE
	 * clauses; it binds the owner and the materialized view owner. ExportQuery4SP1's query is
	 * ModeUser4's.
	 */
	protected void exportConstraints(Schema schema) throws SQLException, IOException {
		if (!(exportQuery instanceof ExportQuery5)) {
			super.exportConstraints(schema);
			return;
		}
		if (!exportParam.isConstraint()) {
			return;
		}

		// Quotes are doubled so that the SQL literals survive MessageFormat.
		String sql = MessageFormat.format(exportQuery.getSqlConstraint().replaceAll("'", "''"), new Object[] {
				exportParam.getExcludeTableWithSchemaClause("c.owner", "c.table_name"), exportParam.getExcludeTableClause("c.table_name"), "" });

		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setString(1, schema.getParamName());
		pstmt.setString(2, schema.getParamName());
		ResultSet rs = pstmt.executeQuery();

		List constList = new ArrayList();
		while (rs.next()) {
			String type = rs.getString(3);
			int constType;
			// CHECK 1, PRIMARY KEY 2, UNIQUE 3, NOT NULL 5; foreign keys come with the referential
			// constraints.
			if (type.equals("CHECK")) {
				constType = 1;
			} else if (type.equals("PRIMARY KEY")) {
				constType = 2;
			} else if (type.equals("UNIQUE")) {
				constType = 3;
			} else if (type.equals("NOT NULL") && !useInlineNotNullConstraint) {
				constType = 5;
			} else {
				continue;
			}

			Constraint constraint = new Constraint(rs.getString(1), rs.getString(5), applyRemapTable(rs.getString(2)), constType, 1, 3);
			constraint.setIvdOwner(false);
			constraint.setEnabled(rs.getString(4).equals("ENABLED"));
			constraint.setCondition(rs.getString(6));
			constraint.setManualFlag(rs.getString(7).equals("Y"));
			if (rs.getString(10) != null && rs.getString(10).length() > 0) {
				constraint.setIdxOwner(rs.getString(10));
			}
			if (rs.getString(11) != null && rs.getString(11).length() > 0) {
				constraint.setIdxName(rs.getString(11));
			}
			constList.add(constraint);
		}
		pstmt.close();

		if (constList.size() > 0) {
			exportFile.trace(Messages.getString("ModeUser5SP1.4"), true);
			setOwnConstColumn(-1, constList, new Schema[] { schema });
			exportInfo.makeObject(constList, schema.getName());
		}
	}

	/**
	 * Materialized views of the schema with their columns, storage and partitions.
	 */
	protected void exportMaterializedViews(Schema schema) throws SQLException, IOException {
		String sql = exportQuery.getSqlMaterializedViews();
		if (sql == null) {
			return;
		}

		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setString(1, schema.getParamName());
		ResultSet rs = pstmt.executeQuery();
		// The newer queries add ini_trans, pct_free, logging and degree after the comment.
		boolean hasPhysAttr = rs.getMetaData().getColumnCount() >= 12;

		List list = new ArrayList();
		while (rs.next()) {
			MaterializedView mview = new MaterializedView(schema.getName(), rs.getString(1), rs.getString(6), 1);
			mview.setBuildMode(rs.getString(2));
			mview.setRefreshMethod(rs.getString(3));
			mview.setRefreshMode(rs.getString(4));
			mview.setRewriteEnabled("Y".equals(rs.getString(5)));
			if (rs.getString(7) != null) {
				mview.setNext(rs.getString(7));
			}

			String comment = rs.getString(9);
			if (comment != null) {
				mview.setComment(comment);
				mview.setIvdComment(true);
			}

			if (hasPhysAttr) {
				PhysAttr physAttr = new PhysAttr(1);
				physAttr.setIniTrans(rs.getInt(10));
				physAttr.setIvdIniTrans(true);
				physAttr.setPctFree(rs.getInt(11));
				physAttr.setIvdPctFree(true);
				physAttr.setLogging("YES".equals(rs.getString(12)));
				physAttr.setIvdLogging(true);
				mview.setPhysAttr(physAttr);
				mview.setIvdPhysAttr(true);
			}
			list.add(mview);
		}
		pstmt.close();

		if (list.size() == 0) {
			return;
		}

		MaterializedView[] mviews = (MaterializedView[]) list.toArray(new MaterializedView[0]);
		setMaterializedViewColumn(mviews, schema);
		setMaterializedViewPartition(mviews, schema);

		exportFile.trace(Messages.getString("ModeUser5SP1.1"), true);
		exportInfo.makeObject(list, schema.getName());
	}

	/**
	 * Column names of the materialized views, which must be in name order as the query.
	 */
	protected void setMaterializedViewColumn(MaterializedView[] mviews, Schema schema) throws SQLException {
		String sql = hasCharLengthColumn() ? exportQuery.getSqlMaterializedViewColumnsWithCharLength() : exportQuery.getSqlMaterializedViewColumns();
		PreparedStatement pstmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		pstmt.setString(1, schema.getParamName());
		ResultSet rs = pstmt.executeQuery();

		for (int i = 0; i < mviews.length; i++) {
			String mviewName = mviews[i].getName();
			List columnList = new ArrayList();

			while (rs.next()) {
				int comp = mviewName.compareTo(rs.getString(1));
				if (comp < 0) {
					rs.previous();
					break;
				} else if (comp == 0) {
					columnList.add(new Column(null, mviewName.replaceAll("\"", ""), rs.getString(2), rs.getString(3), 1, 1));
				}
			}

			if (columnList.size() > 0) {
				mviews[i].setColumns((Column[]) columnList.toArray(new Column[0]));
				mviews[i].setIvdColList(true);
			}
		}
		pstmt.close();
	}

	/**
	 * Materialized view logs on the schema's tables, with the columns they record.
	 */
	protected void exportMaterializedViewLogs(Schema schema) throws SQLException, IOException {
		String sql = exportQuery.getSqlMaterializedViewLogs();
		if (sql == null) {
			return;
		}

		// recorded columns of each master table
		Map colMap = new HashMap();
		PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlMaterializedViewLogColumns());
		pstmt.setString(1, schema.getParamName());
		ResultSet rs = pstmt.executeQuery();
		while (rs.next()) {
			List cols = (List) colMap.get(rs.getString(1));
			if (cols == null) {
				cols = new ArrayList();
				colMap.put(rs.getString(1), cols);
			}
			cols.add(rs.getString(2));
		}
		pstmt.close();

		pstmt = conn.prepareStatement(sql);
		pstmt.setString(1, schema.getParamName());
		rs = pstmt.executeQuery();

		List list = new ArrayList();
		while (rs.next()) {
			String master = rs.getString(1);
			MaterializedViewLog log = new MaterializedViewLog(schema.getName(), master, 1);
			log.setTsName(applyRemapTablespace(rs.getString(2)));
			log.setIvdTsName(true);

			PhysAttr physAttr = new PhysAttr(1);
			physAttr.setIniTrans(rs.getInt(3));
			physAttr.setIvdIniTrans(true);
			physAttr.setPctFree(rs.getInt(4));
			physAttr.setIvdPctFree(true);
			log.setPhysAttr(physAttr);
			log.setIvdPhysAttr(true);

			log.setRowId("YES".equals(rs.getString(7)));
			log.setPrimaryKey("YES".equals(rs.getString(8)));
			log.setSequence("YES".equals(rs.getString(10)));
			log.setIncludeNewValues("YES".equals(rs.getString(11)));

			List cols = (List) colMap.get(master);
			if (cols != null) {
				log.setColList(cols);
			}
			list.add(log);
		}
		pstmt.close();

		if (list.size() > 0) {
			exportFile.trace(Messages.getString("ModeUser5SP1.2"), true);
			exportInfo.makeObject(list, schema.getName());
		}
	}

	/**
	 * Reads the server time once, before any row is read; the row writers read it from the
	 * parameters.
	 */
	protected void setFlashbackTime() throws SQLException {
		String sql = exportQuery.getSqlFlashbackTime();
		if (sql == null) {
			return;
		}

		PreparedStatement pstmt = conn.prepareStatement(sql);
		ResultSet rs = pstmt.executeQuery();
		if (rs.next()) {
			exportParam.setFlashbackTime(rs.getString(1));
		}
		pstmt.close();
	}

	/**
	 * Statistics of every table of the schemas, written by the table-mode object. Tables left out
	 * by EXCLUDE get none.
	 */
	public void exportSchemaStats(Schema[] schemas, AbstractModeTable modeTable) throws SQLException, IOException {
		if (modeTable == null) {
			return;
		}

		exportFile.trace(Messages.getString("ModeUser5SP1.3"), true);

		for (int i = 0; i < schemas.length; i++) {
			String sql = " select '\"'||table_name||'\"' from all_tables where owner = ? "
					+ exportParam.getExcludeTableWithSchemaClause("owner", "table_name") + exportParam.getExcludeTableClause("table_name") + " order by table_name ";
			PreparedStatement pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, schemas[i].getParamName());
			ResultSet rs = pstmt.executeQuery();

			List list = new ArrayList();
			while (rs.next()) {
				list.add(new Table(schemas[i].getName(), rs.getString(1), 1));
			}
			pstmt.close();

			((ModeTable5SP1) modeTable).exportTableStats((Table[]) list.toArray(new Table[0]), schemas[i]);
		}
	}
}
