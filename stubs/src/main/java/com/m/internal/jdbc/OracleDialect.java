/*
 * STAND-IN part of the MInternalDriver stand-in (the server's JDBC driver and server): rewrites the
 * server's SQL dialect, where H2 lacks it, before H2 sees the statement. SQL that needs none of it
 * goes through unchanged.
 * - "(+)" outer joins become ANSI LEFT JOINs (JSqlParser): the table on the (+) side of a condition
 *   is taken out of the comma list and joined last with LEFT JOIN ... ON its (+) conditions; the
 *   remaining comma-listed tables become CROSS JOINs so that the ON condition may name any of them.
 *   Binds are numbered (?1, ?2, ...) first, so they keep their order when FROM items move; the
 *   driver then sets each value at the binds that took its number (renumberBinds).
 * - CONNECT BY walks become a RECURSIVE query (not "level 1"): the walked FROM item is replaced by
 *   (WITH RECURSIVE x AS (the item), h AS (every row of x [matching START WITH] at level 1 UNION
 *   ALL the rows of x whose non-PRIOR side matches the PRIOR side of a row of h, at its level + 1)
 *   SELECT * FROM h), and LEVEL reads h's level. Walks deeper than 100 levels are cut off.
 * - "FROM b FULL OUTER JOIN c ON cond" (H2 has none) becomes a derived table of b LEFT JOIN c plus
 *   the rows of c that match no row of b; the select's b.x and c.y read its columns.
 * - A flashback "AS OF TIMESTAMP|SCN <expr>" clause is dropped: the current rows are read.
 * - "owner.table PARTITION (p)" becomes a derived table of the rows the partition's bound selects,
 *   from the dictionary tables the input filled (ALL_PART_TABLES, ALL_PART_KEY_COLUMNS,
 *   ALL_TBL_PARTITIONS): RANGE key < bound and >= the previous bound (MAXVALUE: no upper limit),
 *   LIST key IN (values) (DEFAULT: none of the other lists), HASH by ORA_HASH(key) modulo the count.
 * - In a statement rewritten for the above, a bare name in an ORDER BY expression that a select
 *   item shows as table.name (decode(type, ...) beside b.type) reads that item, as on the server.
 * - A column named INTERVAL, and names holding '#' (TS#), are quoted, as H2 needs.
 */
package com.m.internal.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.expression.OracleHierarchicalExpression;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.OldOracleJoinBinaryExpression;
import net.sf.jsqlparser.expression.operators.relational.SupportsOldOracleJoinSyntax;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.ParenthesedFromItem;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.WithItem;

class OracleDialect {

    private static final Pattern OUTER_JOIN = Pattern.compile("\\(\\s*\\+\\s*\\)");
    private static final Pattern FULL_JOIN = Pattern.compile("(?i)\\bfull\\s+(outer\\s+)?join\\b");
    private static final Pattern CONNECT_BY = Pattern.compile("(?i)\\bconnect\\s+by\\b");
    private static final Pattern AS_OF = Pattern.compile("(?i)\\s+AS\\s+OF\\s+(TIMESTAMP|SCN)\\s+");
    private static final String NAME = "(?:\"[^\"]+\"|[A-Za-z_][\\w$#]*)";
    private static final Pattern PARTITION = Pattern.compile("(?i)(" + NAME + ")\\s*\\.\\s*(" + NAME + ")\\s+PARTITION\\s*\\(\\s*(" + NAME + ")\\s*\\)");

    /** A column named INTERVAL, which H2 would read as the start of an interval literal. */
    private static final Pattern INTERVAL = Pattern.compile("(?i)(?<![\\w\"$#])INTERVAL(?![\\w\"$#]|\\s*['+-])");

    /** An unquoted name holding '#' (such as TS#), which H2 only takes quoted. */
    private static final Pattern HASH_NAME = Pattern.compile("(?<![\\w\"$#'])([A-Za-z_][\\w$]*#[\\w$#]*)");

    /** Column that carries the walk's level in the CONNECT BY rewrite. */
    private static final String LEVEL = "LEV__";

    private static int cteCount = 0;

    static String rewrite(String sql, Connection conn) throws SQLException {
        sql = dropFlashback(sql);
        sql = INTERVAL.matcher(sql).replaceAll("\"INTERVAL\"");
        Matcher h = HASH_NAME.matcher(sql);
        if (h.find()) {
            StringBuffer sb = new StringBuffer();
            do {
                h.appendReplacement(sb, Matcher.quoteReplacement('"' + h.group(1).toUpperCase() + '"'));
            } while (h.find());
            h.appendTail(sb);
            sql = sb.toString();
        }
        Matcher m = PARTITION.matcher(sql);
        if (m.find())
            sql = partition(sql, m, conn);
        if (OUTER_JOIN.matcher(sql).find() || CONNECT_BY.matcher(sql).find() || FULL_JOIN.matcher(sql).find())
            sql = parsed(sql, conn);
        return sql;
    }

    // ---------------------------------------------------------------- flashback

    /** Drops every "AS OF TIMESTAMP|SCN expr": a word or literal with its balanced parentheses. */
    static String dropFlashback(String sql) {
        Matcher m = AS_OF.matcher(sql);
        while (m.find()) {
            int i = m.end();
            int depth = 0;
            boolean quoted = false;
            for (; i < sql.length(); i++) {
                char c = sql.charAt(i);
                if (quoted) {
                    if (c == '\'')
                        quoted = false;
                } else if (c == '\'') {
                    quoted = true;
                } else if (c == '(') {
                    depth++;
                } else if (c == ')') {
                    if (depth == 0)
                        break;
                    if (--depth == 0) {
                        i++;
                        break;
                    }
                } else if (depth == 0 && (Character.isWhitespace(c) || c == ';')) {
                    break;
                }
            }
            sql = sql.substring(0, m.start()) + sql.substring(i);
            m = AS_OF.matcher(sql);
        }
        return sql;
    }

    // ---------------------------------------------------------------- partition

    private static String plain(String name) {
        return name.startsWith("\"") ? name.substring(1, name.length() - 1) : name.toUpperCase();
    }

    /** Replaces "owner.table PARTITION (p)" by the rows of that partition, aliased as the table. */
    private static String partition(String sql, Matcher m, Connection conn) throws SQLException {
        String owner = plain(m.group(1));
        String table = plain(m.group(2));
        String part = plain(m.group(3));
        String type = null;
        PreparedStatement ps = conn.prepareStatement("SELECT PARTITIONING_TYPE FROM SYS.ALL_PART_TABLES WHERE OWNER = ? AND TABLE_NAME = ?");
        ps.setString(1, owner);
        ps.setString(2, table);
        ResultSet rs = ps.executeQuery();
        if (rs.next())
            type = rs.getString(1);
        ps.close();
        StringBuffer key = new StringBuffer();
        ps = conn.prepareStatement("SELECT COLUMN_NAME FROM SYS.ALL_PART_KEY_COLUMNS WHERE OWNER = ? AND NAME = ? ORDER BY COLUMN_POSITION");
        ps.setString(1, owner);
        ps.setString(2, table);
        rs = ps.executeQuery();
        int keyCount = 0;
        while (rs.next()) {
            key.append(keyCount++ == 0 ? "" : ", ").append('"').append(rs.getString(1)).append('"');
        }
        ps.close();
        String keyText = keyCount > 1 ? "(" + key + ")" : key.toString();
        // bounds in partition order; the wanted one, the one before it, and all of them (LIST DEFAULT)
        ps = conn.prepareStatement("SELECT PARTITION_NAME, BOUND FROM SYS.ALL_TBL_PARTITIONS WHERE OWNER = ? AND TABLE_NAME = ? ORDER BY PARTITION_NO");
        ps.setString(1, owner);
        ps.setString(2, table);
        rs = ps.executeQuery();
        String bound = null;
        String previous = null;
        int index = -1;
        int count = 0;
        List others = new ArrayList();
        while (rs.next()) {
            if (rs.getString(1).equals(part)) {
                bound = rs.getString(2);
                index = count;
            } else {
                if (index < 0)
                    previous = rs.getString(2);
                others.add(rs.getString(2));
            }
            count++;
        }
        ps.close();
        if (type == null || index < 0 || keyCount == 0)
            throw new SQLException("partition not found: " + owner + "." + table + " PARTITION (" + part + ")", "42000");
        String where;
        boolean max = bound == null || bound.trim().equalsIgnoreCase("MAXVALUE") || bound.trim().equalsIgnoreCase("DEFAULT");
        if (type.equalsIgnoreCase("RANGE")) {
            where = max ? "1 = 1" : keyText + " < (" + bound + ")";
            if (previous != null)
                where += " AND " + keyText + " >= (" + previous + ")";
        } else if (type.equalsIgnoreCase("LIST")) {
            if (!max) {
                where = keyText + " IN (" + bound + ")";
            } else {
                where = "1 = 1";
                for (Iterator it = others.iterator(); it.hasNext();)
                    where += " AND NOT (" + keyText + " IN (" + it.next() + "))";
            }
        } else {
            where = "MOD(ORA_HASH(" + key + "), " + count + ") = " + index;
        }
        String replacement = "(SELECT * FROM " + m.group(1) + "." + m.group(2) + " WHERE " + where + ") " + m.group(2);
        return sql.substring(0, m.start()) + replacement + sql.substring(m.end());
    }

    // ---------------------------------------------------------------- (+) and CONNECT BY

    private static String parsed(String sql, Connection conn) throws SQLException {
        Statement st;
        try {
            st = CCJSqlParserUtil.parse(numberBinds(sql));
        } catch (JSQLParserException e) {
            SQLException se = new SQLException("stand-in driver cannot rewrite: " + sql, "42000");
            se.initCause(e);
            throw se;
        }
        if (!(st instanceof Select))
            return sql;
        walk((Select) st, conn);
        return st.toString();
    }

    /**
     * Numbers the binds (?1, ?2, ...) in text order, so that they keep their order when the
     * rewrite moves FROM items around.
     */
    private static String numberBinds(String sql) {
        StringBuffer sb = new StringBuffer();
        boolean quoted = false;
        int n = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'')
                quoted = !quoted;
            sb.append(c);
            if (c == '?' && !quoted)
                sb.append(++n);
        }
        return sb.toString();
    }

    /**
     * Numbers the binds ?N of a rewritten statement anew, those inside its recursive walks first,
     * since H2 reads the binds of a recursive query as the statement's first ones; adds the N of
     * each new number to order.
     */
    static String renumberBinds(String sql, List order) {
        List binds = new ArrayList(); // {start, end, N, 1 inside a walk}
        boolean quoted = false;
        int walkDepth = -1; // depth of the parenthesis that opened the current walk
        int depth = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'')
                quoted = !quoted;
            if (quoted)
                continue;
            if (c == '(' && walkDepth < 0 && sql.startsWith("(WITH RECURSIVE ", i))
                walkDepth = depth;
            if (c == '(')
                depth++;
            if (c == ')' && --depth == walkDepth)
                walkDepth = -1;
            int end = i + 1;
            while (c == '?' && end < sql.length() && Character.isDigit(sql.charAt(end)))
                end++;
            if (end > i + 1)
                binds.add(new int[] { i, end, Integer.parseInt(sql.substring(i + 1, end)), walkDepth >= 0 ? 1 : 0 });
        }
        int[] number = new int[binds.size()];
        for (int pass = 1; pass >= 0; pass--)
            for (int k = 0; k < binds.size(); k++)
                if (((int[]) binds.get(k))[3] == pass) {
                    order.add(Integer.valueOf(((int[]) binds.get(k))[2]));
                    number[k] = order.size();
                }
        StringBuffer sb = new StringBuffer(sql);
        for (int k = binds.size() - 1; k >= 0; k--)
            sb.replace(((int[]) binds.get(k))[0] + 1, ((int[]) binds.get(k))[1], String.valueOf(number[k]));
        return sb.toString();
    }

    /** Visits every select, inner ones first, and rewrites each plain select. */
    private static void walk(Select s, final Connection conn) throws SQLException {
        if (s == null)
            return;
        if (s.getWithItemsList() != null)
            for (Iterator it = s.getWithItemsList().iterator(); it.hasNext();)
                walk(((WithItem) it.next()).getSelect(), conn);
        if (s instanceof ParenthesedSelect) {
            walk(((ParenthesedSelect) s).getSelect(), conn);
        } else if (s instanceof SetOperationList) {
            for (Iterator it = ((SetOperationList) s).getSelects().iterator(); it.hasNext();)
                walk((Select) it.next(), conn);
        } else if (s instanceof PlainSelect) {
            PlainSelect ps = (PlainSelect) s;
            walkFrom(ps.getFromItem(), conn);
            if (ps.getJoins() != null)
                for (Iterator it = ps.getJoins().iterator(); it.hasNext();)
                    walkFrom(((Join) it.next()).getRightItem(), conn);
            final SQLException[] failed = new SQLException[1];
            ExpressionVisitorAdapter sub = new ExpressionVisitorAdapter() {
                public void visit(ParenthesedSelect inner) {
                    try {
                        walk(inner, conn);
                    } catch (SQLException e) {
                        failed[0] = e;
                    }
                }
            };
            for (Iterator it = ps.getSelectItems().iterator(); it.hasNext();)
                ((SelectItem) it.next()).getExpression().accept(sub);
            if (ps.getWhere() != null)
                ps.getWhere().accept(sub);
            if (failed[0] != null)
                throw failed[0];
            outerJoins(ps);
            fullJoin(ps, conn);
            connectBy(ps, conn);
            orderBySelectList(ps);
        }
    }

    /**
     * A bare name in an ORDER BY expression that a select item shows as table.name reads that
     * item, as on the server; H2 would find it ambiguous between the tables of the join.
     */
    private static void orderBySelectList(PlainSelect ps) {
        if (ps.getOrderByElements() == null)
            return;
        final Map shown = new HashMap(); // upper-cased name -> the table of its select item
        for (Iterator it = ps.getSelectItems().iterator(); it.hasNext();) {
            SelectItem item = (SelectItem) it.next();
            if (item.getAlias() == null && item.getExpression() instanceof Column && ((Column) item.getExpression()).getTable() != null)
                shown.put(((Column) item.getExpression()).getColumnName().toUpperCase(), ((Column) item.getExpression()).getTable());
        }
        ExpressionVisitorAdapter qualify = new ExpressionVisitorAdapter() {
            public void visit(Column c) {
                if ((c.getTable() == null || c.getTable().getName() == null) && shown.containsKey(c.getColumnName().toUpperCase()))
                    c.setTable((Table) shown.get(c.getColumnName().toUpperCase()));
            }
        };
        for (Iterator it = ps.getOrderByElements().iterator(); it.hasNext();)
            ((OrderByElement) it.next()).getExpression().accept(qualify);
    }

    private static void walkFrom(FromItem f, Connection conn) throws SQLException {
        if (f instanceof ParenthesedSelect) {
            walk((ParenthesedSelect) f, conn);
        } else if (f instanceof ParenthesedFromItem) {
            ParenthesedFromItem p = (ParenthesedFromItem) f;
            walkFrom(p.getFromItem(), conn);
            if (p.getJoins() != null)
                for (Iterator it = p.getJoins().iterator(); it.hasNext();)
                    walkFrom(((Join) it.next()).getRightItem(), conn);
        }
    }

    private static void conjuncts(Expression e, List out) {
        if (e instanceof AndExpression) {
            conjuncts(((AndExpression) e).getLeftExpression(), out);
            conjuncts(((AndExpression) e).getRightExpression(), out);
        } else if (e != null) {
            out.add(e);
        }
    }

    private static Expression and(List list) {
        Expression e = null;
        for (Iterator it = list.iterator(); it.hasNext();) {
            Expression next = (Expression) it.next();
            e = e == null ? next : new AndExpression(e, next);
        }
        return e;
    }

    /** The name a FROM item is referred to by: its alias, else its table name. */
    private static String refName(FromItem f) {
        if (f.getAlias() != null)
            return f.getAlias().getName().toUpperCase();
        if (f instanceof Table)
            return ((Table) f).getName().toUpperCase();
        return null;
    }

    /** Turns the (+) conditions of one select into LEFT JOINs of the tables on their (+) side. */
    private static void outerJoins(PlainSelect ps) {
        List conds = new ArrayList();
        conjuncts(ps.getWhere(), conds);
        Map onConds = new LinkedHashMap(); // optional table name -> its (+) conditions
        List rest = new ArrayList();
        for (Iterator it = conds.iterator(); it.hasNext();) {
            Expression e = (Expression) it.next();
            if (e instanceof OldOracleJoinBinaryExpression
                    && ((OldOracleJoinBinaryExpression) e).getOldOracleJoinSyntax() != SupportsOldOracleJoinSyntax.NO_ORACLE_JOIN) {
                OldOracleJoinBinaryExpression b = (OldOracleJoinBinaryExpression) e;
                // JSqlParser's ORACLE_JOIN_RIGHT is "x(+) = y" (the left side is optional)
                Expression side = b.getOldOracleJoinSyntax() == SupportsOldOracleJoinSyntax.ORACLE_JOIN_RIGHT ? b.getLeftExpression() : b.getRightExpression();
                b.setOldOracleJoinSyntax(SupportsOldOracleJoinSyntax.NO_ORACLE_JOIN);
                if (side instanceof Column && ((Column) side).getTable() != null && ((Column) side).getTable().getName() != null) {
                    String name = ((Column) side).getTable().getName().toUpperCase();
                    if (!onConds.containsKey(name))
                        onConds.put(name, new ArrayList());
                    ((List) onConds.get(name)).add(e);
                    continue;
                }
            }
            rest.add(e);
        }
        if (onConds.isEmpty())
            return;
        // every FROM item in order; the optional ones are joined last
        List items = new ArrayList();
        items.add(ps.getFromItem());
        List explicit = new ArrayList(); // joins that already carry their own ON
        if (ps.getJoins() != null)
            for (Iterator it = ps.getJoins().iterator(); it.hasNext();) {
                Join j = (Join) it.next();
                if (j.isSimple())
                    items.add(j.getRightItem());
                else
                    explicit.add(j);
            }
        List required = new ArrayList();
        List optional = new ArrayList();
        for (Iterator it = items.iterator(); it.hasNext();) {
            FromItem f = (FromItem) it.next();
            if (onConds.containsKey(refName(f)))
                optional.add(f);
            else
                required.add(f);
        }
        List joins = new ArrayList();
        ps.setFromItem((FromItem) required.get(0));
        for (int i = 1; i < required.size(); i++) {
            Join j = new Join();
            j.setCross(true);
            j.setRightItem((FromItem) required.get(i));
            joins.add(j);
        }
        joins.addAll(explicit);
        for (Iterator it = optional.iterator(); it.hasNext();) {
            FromItem f = (FromItem) it.next();
            Join j = new Join();
            j.setLeft(true);
            j.setRightItem(f);
            j.addOnExpression(and((List) onConds.get(refName(f))));
            joins.add(j);
        }
        ps.setJoins(joins);
        ps.setWhere(and(rest));
    }

    /** The column names of a FROM item, read from H2. */
    private static List columnNames(String item, Connection conn) throws SQLException {
        List names = new ArrayList();
        PreparedStatement meta = conn.prepareStatement("SELECT * FROM " + item + " WHERE 1 = 0");
        ResultSetMetaData md = meta.getMetaData();
        for (int i = 1; i <= md.getColumnCount(); i++)
            names.add(md.getColumnLabel(i));
        meta.close();
        return names;
    }

    /**
     * "FROM b FULL [OUTER] JOIN c ON cond", which H2 lacks, becomes a derived table FJ__ holding
     * b's columns as B__name and c's as C__name: the rows of b LEFT JOIN c, and the rows of c that
     * match no row of b with NULLs for b. The select's b.x and c.y then read FJ__.
     */
    private static void fullJoin(PlainSelect ps, Connection conn) throws SQLException {
        if (ps.getJoins() == null || ps.getJoins().size() != 1 || !ps.getJoins().get(0).isFull())
            return;
        Join j = ps.getJoins().get(0);
        FromItem[] items = new FromItem[] { ps.getFromItem(), j.getRightItem() };
        final String[] names = new String[2];
        String[] bare = new String[2];
        StringBuffer cols = new StringBuffer();
        StringBuffer nulls = new StringBuffer();
        for (int k = 0; k < 2; k++) {
            names[k] = refName(items[k]);
            Alias alias = items[k].getAlias();
            items[k].setAlias(null);
            bare[k] = items[k].toString();
            items[k].setAlias(alias);
            List list = columnNames(bare[k], conn);
            for (Iterator it = list.iterator(); it.hasNext();) {
                String col = (String) it.next();
                cols.append(cols.length() == 0 ? "" : ", ").append(names[k]).append(".\"").append(col).append("\" \"")
                        .append(names[k]).append("__").append(col).append('"');
                nulls.append(nulls.length() == 0 ? "" : ", ").append(k == 0 ? "NULL" : names[k] + ".\"" + col + "\"");
            }
        }
        String on = and(new ArrayList(j.getOnExpressions())).toString();
        String derived = "(SELECT " + cols + " FROM " + items[0] + " LEFT JOIN " + items[1] + " ON " + on
                + " UNION ALL SELECT " + nulls + " FROM " + items[1] + " WHERE NOT EXISTS (SELECT 1 FROM " + items[0] + " WHERE " + on + "))";
        Table t = new Table(derived);
        t.setAlias(new Alias("FJ__", false));
        ps.setFromItem(t);
        ps.setJoins(null);
        ExpressionVisitorAdapter rename = new ExpressionVisitorAdapter() {
            public void visit(Column c) {
                if (c.getTable() == null || c.getTable().getName() == null)
                    return;
                String table = c.getTable().getName().toUpperCase();
                if (table.equals(names[0]) || table.equals(names[1])) {
                    c.setColumnName("\"" + table + "__" + c.getColumnName().toUpperCase() + "\"");
                    c.setTable(new Table("FJ__"));
                }
            }
        };
        for (Iterator it = ps.getSelectItems().iterator(); it.hasNext();)
            ((SelectItem) it.next()).getExpression().accept(rename);
        if (ps.getWhere() != null)
            ps.getWhere().accept(rename);
        if (ps.getOrderByElements() != null)
            for (Iterator it = ps.getOrderByElements().iterator(); it.hasNext();)
                ((OrderByElement) it.next()).getExpression().accept(rename);
    }

    /** Replaces a CONNECT BY walk over the select's one FROM item by a recursive query over it. */
    private static void connectBy(PlainSelect ps, Connection conn) throws SQLException {
        OracleHierarchicalExpression h = ps.getOracleHierarchical();
        if (h == null)
            return;
        final String cte = "H__" + (++cteCount);
        FromItem from = ps.getFromItem();
        Alias alias = from.getAlias();
        from.setAlias(null);
        String source = from.toString();
        // PRIOR side -> the walked row of h, other side -> the new row x
        Expression connect = h.getConnectExpression();
        final String[] side = new String[1];
        final ExpressionVisitorAdapter qualify = new ExpressionVisitorAdapter() {
            public void visit(Column c) {
                c.setTable(new Table(side[0]));
            }
        };
        List conds = new ArrayList();
        conjuncts(connect, conds);
        for (Iterator it = conds.iterator(); it.hasNext();) {
            Expression e = (Expression) it.next();
            if (e instanceof OldOracleJoinBinaryExpression && ((OldOracleJoinBinaryExpression) e).getOraclePriorPosition() != SupportsOldOracleJoinSyntax.NO_ORACLE_PRIOR) {
                OldOracleJoinBinaryExpression b = (OldOracleJoinBinaryExpression) e;
                boolean priorLeft = b.getOraclePriorPosition() == SupportsOldOracleJoinSyntax.ORACLE_PRIOR_START;
                b.setOraclePriorPosition(SupportsOldOracleJoinSyntax.NO_ORACLE_PRIOR);
                side[0] = priorLeft ? cte : "X__";
                b.getLeftExpression().accept(qualify);
                side[0] = priorLeft ? "X__" : cte;
                b.getRightExpression().accept(qualify);
            } else {
                side[0] = "X__";
                e.accept(qualify);
            }
        }
        String start = "";
        if (h.getStartExpression() != null) {
            side[0] = "X__";
            h.getStartExpression().accept(qualify);
            start = " WHERE " + h.getStartExpression();
        }
        // H2 wants the column names of a recursive query; the source is named once (its binds stay in place)
        StringBuffer cols = new StringBuffer();
        PreparedStatement meta = conn.prepareStatement("SELECT * FROM " + source + " X__");
        ResultSetMetaData md = meta.getMetaData();
        for (int i = 1; i <= md.getColumnCount(); i++)
            cols.append('"').append(md.getColumnLabel(i)).append("\", ");
        meta.close();
        String walk = "(WITH RECURSIVE X__(" + cols.substring(0, cols.length() - 2) + ") AS (SELECT * FROM " + source + " X__), "
                + cte + "(" + cols + LEVEL + ") AS (SELECT X__.*, 1 FROM X__" + start
                + " UNION ALL SELECT X__.*, " + cte + "." + LEVEL + " + 1 FROM X__ JOIN " + cte + " ON "
                + and(conds) + " AND " + cte + "." + LEVEL + " < 100) SELECT * FROM " + cte + ")";
        Table walked = new Table(walk);
        walked.setAlias(alias);
        ps.setFromItem(walked);
        ps.setOracleHierarchical(null);
        // LEVEL now reads the walk's level column
        ExpressionVisitorAdapter level = new ExpressionVisitorAdapter() {
            public void visit(Column c) {
                if (c.getTable() == null || c.getTable().getName() == null)
                    if (c.getColumnName().equalsIgnoreCase("LEVEL"))
                        c.setColumnName(LEVEL);
            }
        };
        for (Iterator it = ps.getSelectItems().iterator(); it.hasNext();)
            ((SelectItem) it.next()).getExpression().accept(level);
        if (ps.getWhere() != null)
            ps.getWhere().accept(level);
    }
}
