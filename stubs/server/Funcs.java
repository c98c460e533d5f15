package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Shared helpers of the FuncType handlers: row access, trees, paging, search, bill numbers. */
abstract class Funcs {
    final StubServer srv;
    final Map<String, Object> db;

    Funcs(StubServer srv) { this.srv = srv; this.db = srv.db; }

    abstract void register(Map<String, StubServer.Handler> f);

    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String s(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        if (v == null) return "";
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return v.toString();
    }

    static double d(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        if (v instanceof Number) return ((Number) v).doubleValue();
        try { return Double.parseDouble(s(m, k).trim()); } catch (NumberFormatException e) { return 0; }
    }

    static long l(Map<String, Object> m, String k) { return (long) d(m, k); }

    static boolean b(Map<String, Object> m, String k) {
        Object v = m == null ? null : m.get(k);
        return v instanceof Boolean ? (Boolean) v : "true".equals(s(m, k)) || "1".equals(s(m, k));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object v) { return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>(); }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object v) { return v instanceof List ? (List<Object>) v : new ArrayList<>(); }

    /** A table of the data set (a list of rows); an absent one is created empty. */
    List<Map<String, Object>> table(String name) {
        if (!(db.get(name) instanceof List)) db.put(name, new ArrayList<>());
        return StubServer.rows(db.get(name));
    }

    Map<String, Object> find(String table, String key, Object value) {
        String v = String.valueOf(value);
        for (Map<String, Object> row : table(table)) if (s(row, key).equals(v)) return row;
        return null;
    }

    /** The logged-in user named by the request's loginid. */
    Map<String, Object> user(StubServer.Req r) {
        Map<String, Object> u = r.s("loginid").isEmpty() ? null : find("users", "loginid", r.s("loginid"));
        if (u == null) throw new StubServer.Fail("用户未登录或已被删除");
        return u;
    }

    /** Search text as the client sends it: maybe wrapped in %...%, with '/' escaping LIKE characters. */
    static String search(String raw) {
        String t = raw == null ? "" : raw.trim();
        while (t.startsWith("%")) t = t.substring(1);
        while (t.endsWith("%") && !t.endsWith("/%")) t = t.substring(0, t.length() - 1);
        return t.replace("''", "'").replaceAll("/(.)", "$1").toLowerCase();
    }

    static boolean match(String search, Map<String, Object> row, String... keys) {
        if (search.isEmpty()) return true;
        for (String k : keys) if (s(row, k).toLowerCase().contains(search)) return true;
        return false;
    }

    /** Rows pageindex (rows already loaded) .. + pagesize. */
    static <T> List<T> page(List<T> rows, StubServer.Req r) {
        int from = Math.max(0, r.i("pageindex", 0)), size = r.i("pagesize", 20);
        if (size <= 0) size = 20;
        return new ArrayList<>(rows.subList(Math.min(from, rows.size()), Math.min(rows.size(), from + size)));
    }

    /** A page of rows, each carrying the total as recordcount (the array-shaped lists). */
    static List<Map<String, Object>> pageWithCount(List<Map<String, Object>> rows, StubServer.Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : page(rows, r)) {
            Map<String, Object> c = new LinkedHashMap<>(row);
            c.put("recordcount", rows.size());
            out.add(c);
        }
        return out;
    }

    /** One tree row as the pickers read it, with its number of children. */
    Map<String, Object> node(String table, Map<String, Object> row) {
        int sons = 0;
        for (Map<String, Object> x : table(table)) if (s(x, "parid").equals(s(row, "typeid"))) sons++;
        return o("rec", s(row, "typeid"), "typeid", s(row, "typeid"), "parid", s(row, "parid"), "sonnum", String.valueOf(sons),
                "usercode", s(row, "usercode"), "fullname", s(row, "fullname"));
    }

    /** Children of partypeid, or with a search text every matching node of the tree. */
    List<Map<String, Object>> tree(String table, String parid, String searchstr) {
        String q = search(searchstr), par = parid == null || parid.isEmpty() ? "00000" : parid;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            if (q.isEmpty() ? s(row, "parid").equals(par) : match(q, row, "fullname", "usercode", "typeid")) out.add(node(table, row));
        }
        return out;
    }

    /** The object form {list, recordcount} of a paged tree list. */
    static Map<String, Object> listAnswer(List<Map<String, Object>> rows, StubServer.Req r) {
        return o("list", Json.write(page(rows, r)), "recordcount", rows.size());
    }

    static String today() { return new SimpleDateFormat("yyyy-MM-dd").format(new Date()); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    /** Next bill id of the data set. */
    long nextVchcode() {
        long n = Math.max(l(db, "nextvchcode"), 5001);
        db.put("nextvchcode", n + 1);
        return n;
    }

    /** Bill number PREFIX-yyyyMMdd-NNN, counted over the bills of the table. */
    String number(String prefix, String table) {
        return String.format("%s-%s-%03d", prefix, new SimpleDateFormat("yyyyMMdd").format(new Date()), table(table).size() + 1);
    }

    static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>(rows);
        java.util.Collections.reverse(out);
        return out;
    }
}
