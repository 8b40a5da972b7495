package com.m.expimp.exporter.v5sp1;

import com.m.expimp.common.ConnManager;
import com.m.expimp.exporter.AbstractExportInfo;
import com.m.expimp.exporter.AbstractExportQuery;
import com.m.expimp.exporter.AbstractModeTable;
import com.m.msl.logger.MLogger;
import com.m.toolcom.PhysAttr;
import com.m.toolcom.SubPartition;
import com.m.toolcom.dbobject.Constraint;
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
 * Table-mode export: reads one named table, constraint columns, referenced keys, sub-partitions,
 * the flashback time and the table statistics. Partitions, LOB properties, indexes and
 * constraints are left to the subclass.
 */
public abstract class ModeTable5SP1 extends AbstractModeTable {

	/**
	 * Binds owner, then table name. Statistics the import sets again.
	 */
	private static final String sqlTableStats =
			" select num_rows, blocks, avg_row_len from all_tables where owner = ? and table_name = ? ";

	public ModeTable5SP1(AbstractExportInfo exportInfo, ConnManager exportConn, AbstractExportQuery exportQuery) {
		super(exportInfo, exportConn, exportQuery);
	}

	/**
	 * Builds the table from the query set's table query, limited to this one table. Both names
	 * come quoted; the binds use them without quotes.
	 */
	protected Table getTableFromName(String schemaName, String tableName) throws SQLException, IOException, Exception {
		// {0} takes the table condition and {1} stays empty. Quotes are doubled first so that the
		// SQL literals survive MessageFormat.
		String sql = exportQuery.getSqlTables().replaceAll("'", "''");
		sql = MessageFormat.format(sql, new Object[] { " and a.table_name = ? ", "" });

		PreparedStatement pstmt = conn.prepareStatement(sql);
		pstmt.setString(1, schemaName.replaceAll("\"", ""));
		pstmt.setString(2, tableName.replaceAll("\"", ""));

		ResultSet rs = pstmt.executeQuery();
		if (!rs.next()) {
			pstmt.close();
			throw new Exception(Messages.getString("ModeTable5SP1.0") + schemaName + "." + tableName);
		}

		Table table = new Table(schemaName, rs.getString(1), 1);

		table.setTsName(applyRemapTablespace(rs.getString(2)));
		table.setIvdTsName(true);

		PhysAttr physAttr = new PhysAttr(1);
		physAttr.setIniTrans(rs.getInt(3));
		physAttr.setIvdIniTrans(true);
		physAttr.setPctFree(rs.getInt(4));
		physAttr.setIvdPctFree(true);
		physAttr.setLogging("YES".equals(rs.getString(5)));
		physAttr.setIvdLogging(true);
		table.setPhysAttr(physAttr);
		table.setIvdPhysAttr(true);

		table.setProperty(rs.getInt(6));
		table.setIvdProperty(true);

		String comment = rs.getString(7);
		if (comment != null) {
			table.setComment(comment);
			table.setIvdComment(true);
		}

		// The older table queries end at the comment; iot_type is the eleventh column of the
		// newer ones.
		if (rs.getMetaData().getColumnCount() >= 11) {
			String iotType = rs.getString(11);
			if (iotType != null && iotType.length() > 0) {
				table.setIotType(iotType);
				table.setIvdIotType(true);
			}
		}
		pstmt.close();

		setTablePartition(table);
		setExternalTableInfo(table);

		return table;
	}

	/**
	 * The sub-partitions of one partition. The caller passes owner, table and partition name in
	 * that order; null when the partition has none.
	 */
	protected SubPartition[] setTableSubPartition(String tableOwner, String tableName, String partition) {
		try {
			PreparedStatement pstmt = conn.prepareStatement(exportQuery.getSqlTableSubPartitions());
			pstmt.setString(1, tableOwner.replaceAll("\"", ""));
			pstmt.setString(2, tableName.replaceAll("\"", ""));
			pstmt.setString(3, partition.replaceAll("\"", ""));

			ResultSet rs = pstmt.executeQuery();
			List list = new ArrayList();
			String[] colNames = null;

			while (rs.next()) {
				// Only the first sub-partition carries the sub-partition key columns.
				String[] cols = null;
				if (list.size() == 0) {
					colNames = getTableSubPartColumns(tableName.replaceAll("\"", ""), tableOwner.replaceAll("\"", ""));
					cols = colNames;
				}
				list.add(new SubPartition(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5),
						applyRemapTablespace(rs.getString(6)), cols));
			}
			pstmt.close();

			if (list.size() == 0) {
				return null;
			}
			return (SubPartition[]) list.toArray(new SubPartition[0]);
		} catch (SQLException e) {
			// The parent declares no checked exception here, so the failure is passed on
			// unchecked and still ends the export.
			MLogger.ERROR(e);
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * The constraint's own columns in key order.
	 */
	protected void setConstColumn(Constraint cons) throws SQLException {
		StringBuffer sb = new StringBuffer(exportQuery.getSqlConstCols());
		sb.append("   and b.owner = ?    and b.constraint_name = ?  order by a.position ");

		PreparedStatement pstmt = conn.prepareStatement(sb.toString());
		pstmt.setString(1, cons.getSchemaName().replaceAll("\"", ""));
		pstmt.setString(2, cons.getName().replaceAll("\"", ""));

		ResultSet rs = pstmt.executeQuery();
		List list = new ArrayList();
		while (rs.next()) {
			list.add(rs.getString(2));
		}
		pstmt.close();

		cons.setColList(list);
	}

	/**
	 * The key a foreign key refers to, with that key's columns.
	 */
	protected void setRefConst(Constraint cons) throws SQLException {
		String owner = cons.getSchemaName().replaceAll("\"", "");
		String name = cons.getName().replaceAll("\"", "");

		StringBuffer sb = new StringBuffer(exportQuery.getSqlRefConst());
		sb.append("   and a.owner = ?    and a.constraint_name = ? ");

		PreparedStatement pstmt = conn.prepareStatement(sb.toString());
		pstmt.setString(1, owner);
		pstmt.setString(2, name);

		ResultSet rs = pstmt.executeQuery();
		Constraint refConst = null;

		if (rs.next()) {
			String refSchema = rs.getString(6);
			// PRIMARY KEY maps to 2 and UNIQUE to 3, as in the constraint export.
			int constType = "PRIMARY KEY".equals(rs.getString(3)) ? 2 : 3;

			refConst = new Constraint(rs.getString(1), refSchema, applyRemapTable(rs.getString(2)), constType, 1, 3);
			refConst.setEnabled("ENABLED".equals(rs.getString(4)));
			refConst.setCondition(rs.getString(5));

			cons.setRefConst(refConst);
			// The referenced owner is written only when the key lives in another schema.
			if (cons.getSchemaName().equals(refSchema)) {
				cons.setIvdRefOwner(false);
			}
		}
		pstmt.close();

		if (refConst == null) {
			return;
		}

		sb = new StringBuffer(exportQuery.getSqlRefConstCol());
		sb.append("   and a.owner = ?    and a.constraint_name = ?  order by c.position ");

		pstmt = conn.prepareStatement(sb.toString());
		pstmt.setString(1, owner);
		pstmt.setString(2, name);

		rs = pstmt.executeQuery();
		List list = new ArrayList();
		while (rs.next()) {
			list.add(rs.getString(2));
		}
		pstmt.close();

		refConst.setColList(list);
	}

	/**
	 * Reads the server time once, before any row is read; the row writers read it from the
	 * parameters. A query set without a flashback query leaves it unset.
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
	 * One statement per table that sets its row count, block count and average row length on
	 * import. Each table's own owner is used; the schema argument is not read.
	 */
	protected void exportTableStats(Table[] tables, Schema schema) throws SQLException, IOException {
		PreparedStatement pstmt = conn.prepareStatement(sqlTableStats);

		for (int i = 0; i < tables.length; i++) {
			String owner = tables[i].getParamSchema();
			String name = tables[i].getParamName();

			pstmt.setString(1, owner);
			pstmt.setString(2, name);
			ResultSet rs = pstmt.executeQuery();

			if (rs.next()) {
				StringBuffer sb = new StringBuffer();
				sb.append("BEGIN\n  DBMS_STATS.SET_TABLE_STATS(ownname => '").append(owner.replaceAll("'", "''"));
				sb.append("', tabname => '").append(name.replaceAll("'", "''"));
				sb.append("', numrows => ").append(statValue(rs.getString(1)));
				sb.append(", numblks => ").append(statValue(rs.getString(2)));
				sb.append(", avgrlen => ").append(statValue(rs.getString(3)));
				sb.append(");\nEND;");

				exportInfo.writeStatement(sb.toString());
			}
			rs.close();
		}
		pstmt.close();
	}

	// a statistic that was never gathered is written as NULL
	private String statValue(String value) {
		return (value == null) ? "NULL" : value;
	}
}
