package server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * FuncTypes of login, server set-up and the shop-floor app (server-api.md 3.1-3.18): hand over between
 * work processes (bill 191) and check acceptance (bill 174) of work orders (190) and task bills (171).
 */
class FastCodeFuncs extends Funcs {
    /** Devices that logged in, for the site limit (maxdevices). */
    private final Set<String> devices = new LinkedHashSet<>();

    FastCodeFuncs(StubServer srv) {
        super(srv);
        for (Map<String, Object> wo : table("workorders")) {
            if (!(wo.get("atprocess") instanceof Map)) {
                Map<String, Object> at = new LinkedHashMap<>();
                List<Object> route = list(wo.get("route"));
                if (!route.isEmpty()) at.put(String.valueOf(route.get(0)), d(wo, "qty"));
                wo.put("atprocess", at);
            }
        }
    }

    @Override
    void register(Map<String, StubServer.Handler> f) {
        f.put("LoginValidate", this::loginValidate);
        f.put("GetLoginUserList", this::getLoginUserList);
        f.put("DbGuid", this::dbGuid);
        f.put("UpdateVersion", this::updateVersion);
        f.put("GetApkUpdateFile", this::getApkUpdateFile);
        f.put("GetQRCode", this::getQRCode);
        f.put("UserPwdModify", this::userPwdModify);
        f.put("GetWorkProcess", this::getWorkProcess);
        f.put("GetWorkProcessInBill", this::getWorkProcessInBill);
        f.put("GetTransferWorkProcessInBill", this::getTransferWorkProcessInBill);
        f.put("GetStocks", this::getStocks);
        f.put("GetPtypeCustom", this::getPtypeCustom);
        f.put("GetPreParid", this::getPreParid);
        f.put("GetHandOverData", this::getHandOverData);
        f.put("MakeBillHandOver", this::makeBillHandOver);
        f.put("GetCheckAcceptData", this::getCheckAcceptData);
        f.put("MakeBillCheckAccept", this::makeBillCheckAccept);
        f.put("GetHandoverWorkProcessList", this::getHandoverWorkProcessList);
        f.put("GetCompleteBillList", this::getCompleteBillList);
        f.put("GetPTypePic", this::getPTypePic);
    }

    // ---- login and server set-up ----

    /** The version rule for a client version: "" when it matches the server's. */
    private Map<String, Object> versionRule(StubServer.Req r) {
        if (r.s("version").isEmpty()) return o("version", "ok", "msg", "");
        int client = r.i("version", 0), server = (int) l(db, "version");
        if (l(db, "accountversion") > server) return o("version", "accountbigger", "msg", "帐套版本高于服务器程序版本，请先升级服务器");
        if (client > server) return o("version", "mobilebigger", "msg", "手机端版本高于服务器版本，请升级服务器");
        if (client < server) return o("version", "serverbigger", "msg", "服务器版本高于手机端版本，请升级手机端");
        return o("version", "ok", "msg", "");
    }

    Object loginValidate(StubServer.Req r) {
        Map<String, Object> ans = versionRule(r);
        if (!s(ans, "version").equals("ok")) return ans;
        String device = r.s("deviceid");
        if (!devices.contains(device) && devices.size() >= l(db, "maxdevices") && l(db, "maxdevices") > 0)
            return o("version", "bolimit", "msg", "登录设备数已达到上限(" + l(db, "maxdevices") + ")");
        String name = r.s("username").trim();
        Map<String, Object> u = null;
        for (Map<String, Object> x : table("users"))
            if (name.equals(s(x, "username")) || name.equalsIgnoreCase(s(x, "logincode"))) u = x;
        if (u == null || !s(u, "password").equalsIgnoreCase(r.s("password"))) {
            ans.put("msg", "用户名或密码错误");
            return ans;
        }
        devices.add(device);
        Map<String, Object> emp = find("employees", "typeid", s(u, "etypeid"));
        List<Object> limits = new ArrayList<>();
        for (Object m : list(u.get("menus"))) limits.add(o("loginid", s(u, "loginid"), "MenuID", String.valueOf(m)));
        List<Object> menus = new ArrayList<>();
        for (Map<String, Object> m : table("menus")) menus.add(o("MenuName", s(m, "MenuName"), "MenuID", s(m, "MenuID")));
        ans.put("msg", "0");
        ans.put("loginid", s(u, "loginid"));
        ans.put("usercode", s(u, "usercode"));
        ans.put("ismanager", b(u, "ismanager"));
        ans.put("dbname", s(db, "dbname"));
        ans.put("menulimit", limits);
        ans.put("menu", menus);
        ans.put("cmgmversion", s(db, "cmgmversion"));
        ans.put("version2", s(db, "version2"));
        ans.put("productoperatorname", s(emp, "fullname"));
        ans.put("productoperatortypeid", s(u, "etypeid"));
        ans.put("autosign", s(db, "autosign").isEmpty() ? "0" : s(db, "autosign"));
        ans.put("autosigntime", o("List_Count", table("autosigntime").size(), "List", table("autosigntime")));
        return ans;
    }

    Object getLoginUserList(StubServer.Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> u : table("users"))
            out.add(o("loginid", s(u, "loginid"), "username", s(u, "username"), "logincode", s(u, "logincode"), "ismanager", b(u, "ismanager") ? "1" : "0"));
        return out;
    }

    Object dbGuid(StubServer.Req r) {
        Map<String, Object> ans = versionRule(r);
        ans.put("dbguid", s(db, "dbguid"));
        ans.put("oldversion", s(db, "oldversion"));
        ans.put("timeout", s(db, "timeout"));
        return ans;
    }

    private Path apkFile() {
        return srv.dataFile.getParent().resolve(s(map(db.get("apk")), "apkDownloadUrl")).normalize();
    }

    Object updateVersion(StubServer.Req r) throws Exception {
        Map<String, Object> apk = map(db.get("apk"));
        if (!Files.isRegularFile(apkFile())) throw new StubServer.Fail("升级文件不存在");
        long size = Files.size(apkFile());
        return o("apkVersion", s(apk, "apkVersion"), "apkVerCode", l(apk, "apkVerCode"),
                "apkSize", size >= 1024 * 1024 ? String.format("%.1fMB", size / 1048576.0) : String.format("%.1fKB", size / 1024.0),
                "apkName", s(apk, "apkName"), "apkDownloadUrl", s(apk, "apkDownloadUrl"), "apklog", s(apk, "apklog"));
    }

    Object getApkUpdateFile(StubServer.Req r) throws Exception {
        if (!Files.isRegularFile(apkFile())) throw new StubServer.Fail("升级文件不存在");
        return new StubServer.Raw(Files.readAllBytes(apkFile()), "application/vnd.android.package-archive");
    }

    /** The user's own QR payload, read by the hand-over screen's receiver scan. */
    Object getQRCode(StubServer.Req r) {
        Map<String, Object> u = user(r);
        Map<String, Object> emp = find("employees", "typeid", s(u, "etypeid"));
        return o("functype", "fastcodeuserinfo", "dbname", s(db, "dbname"), "_typeid", s(u, "etypeid"),
                "fullname", emp == null ? s(u, "username") : s(emp, "fullname"));
    }

    Object userPwdModify(StubServer.Req r) {
        Map<String, Object> u = user(r);
        if (!s(u, "password").equalsIgnoreCase(r.s("originalpwd"))) return o("code", -1, "message", "原密码错误");
        if (r.s("newpwd").isEmpty()) return o("code", -1, "message", "新密码不能为空");
        u.put("password", r.s("newpwd").toLowerCase());
        return o("code", 0, "message", "密码修改成功");
    }

    // ---- trees ----

    Object getWorkProcess(StubServer.Req r) {
        Map<String, Object> j = r.obj("json");
        return listAnswer(tree("workprocesses", s(j, "partypeid"), s(j, "searchstr")), r);
    }

    Object getStocks(StubServer.Req r) {
        Map<String, Object> j = r.obj("json");
        return listAnswer(tree("stocks", s(j, "partypeid"), s(j, "searchstr")), r);
    }

    Object getPtypeCustom(StubServer.Req r) {
        Map<String, Object> j = r.obj("json");
        String type = s(j, "customtype");
        if (!type.matches("custom0[1-4]")) throw new StubServer.Fail("自定义项类型错误: " + type);
        return listAnswer(tree(type, s(j, "partypeid"), s(j, "searchstr")), r);
    }

    Object getPreParid(StubServer.Req r) {
        String type = r.s("type");
        String table = type.equals("handover") ? "workprocesses" : type.equals("stock") ? "stocks" : type.matches("custom0[1-4]") ? type : null;
        if (table == null) throw new StubServer.Fail("类型错误: " + type);
        Map<String, Object> row = find(table, "typeid", r.s("parid"));
        return o("parid", row == null ? "00000" : s(row, "parid"));
    }

    private Map<String, Object> workOrder(Object vchcode) {
        Map<String, Object> wo = find("workorders", "vchcode", vchcode);
        if (wo == null) throw new StubServer.Fail("工单不存在: " + vchcode);
        return wo;
    }

    private static List<String> route(Map<String, Object> wo) {
        List<String> out = new ArrayList<>();
        for (Object x : list(wo.get("route"))) out.add(String.valueOf(x));
        return out;
    }

    private static double at(Map<String, Object> wo, String process) { return d(map(wo.get("atprocess")), process); }

    private List<Map<String, Object>> processRows(List<String> ids, String searchstr) {
        String q = search(searchstr);
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : ids) {
            Map<String, Object> p = find("workprocesses", "typeid", id);
            if (p != null && match(q, p, "fullname", "usercode")) out.add(node("workprocesses", p));
        }
        return out;
    }

    /** Next-process picker: the processes of the order's route after the current one. */
    Object getWorkProcessInBill(StubServer.Req r) {
        Map<String, Object> j = r.obj("json");
        List<String> route = route(workOrder(s(j, "vchcode")));
        int cur = route.indexOf(s(j, "gxtypeidcurrent"));
        List<String> ids = new ArrayList<>(route.subList(cur + 1, route.size()));
        ids.remove(s(j, "gxtypeidcurrent"));
        return listAnswer(processRows(ids, s(j, "searchstr")), r);
    }

    /** Hand-over-process picker: the processes of the order that hold work, except the chosen next one. */
    Object getTransferWorkProcessInBill(StubServer.Req r) {
        Map<String, Object> j = r.obj("json");
        Map<String, Object> wo = workOrder(s(j, "vchcode"));
        List<String> ids = new ArrayList<>();
        for (String id : route(wo)) if (at(wo, id) > 0) ids.add(id);
        for (String id : map(wo.get("atprocess")).keySet()) if (!ids.contains(id) && at(wo, id) > 0) ids.add(id);
        ids.remove(s(j, "gxtypeidcurrent"));
        return listAnswer(processRows(ids, s(j, "searchstr")), r);
    }

    // ---- hand over ----

    Object getHandOverData(StubServer.Req r) {
        Map<String, Object> wo = find("workorders", "vchcode", r.s("vchcode"));
        if (wo == null) return o("code", -1, "message", "工单不存在");
        List<String> route = route(wo);
        String cur = r.s("processtypeid");
        if (at(wo, cur) <= 0) {
            cur = "";
            for (String id : route) if (cur.isEmpty() && at(wo, id) > 0) cur = id;
            for (String id : map(wo.get("atprocess")).keySet()) if (cur.isEmpty() && at(wo, id) > 0) cur = id;
        }
        if (cur.isEmpty()) return o("code", -1, "message", "工单" + s(wo, "number") + "已全部完工，没有可交接的数量");
        int idx = route.indexOf(cur);
        String next = idx >= 0 && idx + 1 < route.size() ? route.get(idx + 1) : "";
        Map<String, Object> p = find("products", "typeid", s(wo, "ptypeid"));
        Map<String, Object> data = o("sourcevchtype", 190, "sourcevchcode", l(wo, "vchcode"), "sourcedlyorder", l(wo, "dlyorder"),
                "ptypeid", s(wo, "ptypeid"), "qty", at(wo, cur), "gxtypeid2", next, "gxfullname2", s(find("workprocesses", "typeid", next), "fullname"),
                "billtype", l(wo, "billtype"), "islastorder", idx == route.size() - 1 ? 1 : 0,
                "pfullname", s(p, "fullname"), "pstandard", s(p, "standard"), "ptype", s(p, "type"), "scnumber", s(wo, "scnumber"),
                "gxfullname", s(find("workprocesses", "typeid", cur), "fullname"),
                "processorderstr", idx >= 0 ? (idx + 1) + "/" + route.size() : "", "gxTypeid", cur, "summary", s(wo, "summary"));
        return o("code", 0, "message", "", "data", data);
    }

    Object makeBillHandOver(StubServer.Req r) {
        Map<String, Object> j = r.obj("json");
        Map<String, Object> wo = find("workorders", "vchcode", s(j, "sourcevchcode"));
        if (wo == null || l(j, "sourcevchtype") != 190) return o("code", -1, "message", "源单不存在");
        String cur = s(j, "transferprocessid"), next = s(j, "processtypid");
        double qty = d(j, "transferqty"), scrap = d(j, "scrapqty");
        List<String> route = route(wo);
        int idx = route.indexOf(cur);
        String routeNext = idx >= 0 && idx + 1 < route.size() ? route.get(idx + 1) : "";
        Map<String, Object> receiver = find("employees", "typeid", s(j, "receivertypid"));
        if (receiver == null) return o("code", -1, "message", "接收人不存在");
        if (find("workprocesses", "typeid", cur) == null) return o("code", -10, "message", "移交工序不存在");
        if (!next.isEmpty() && find("workprocesses", "typeid", next) == null) return o("code", -10, "message", "下道工序不存在");
        if (next.equals(cur)) return o("code", -10, "message", "下道工序不能与移交工序相同");
        if (qty < 0 || scrap < 0 || qty + scrap <= 0) return o("code", -1, "message", "移交数量和报废数量不能都为0");
        if (next.isEmpty() && !routeNext.isEmpty()) return o("code", -10, "message", "请选择下道工序");
        if (l(wo, "billtype") != 2 && qty + scrap > at(wo, cur))
            return o("code", -10, "message", "移交数量超过可移交数量\\n工序：" + s(find("workprocesses", "typeid", cur), "fullname")
                    + "\\n可移交数量：" + Json.write(at(wo, cur)) + "\\n本次数量：" + Json.write(qty + scrap));
        if (b(j, "checkdb") && !next.equals(routeNext))
            return o("code", -20, "message", "下道工序【" + s(find("workprocesses", "typeid", next), "fullname") + "】不是工艺路线中的下一道工序"
                    + (routeNext.isEmpty() ? "" : "【" + s(find("workprocesses", "typeid", routeNext), "fullname") + "】") + "\\n是否继续？");
        Map<String, Object> at = map(wo.get("atprocess"));
        at.put(cur, Math.max(0, at(wo, cur) - qty - scrap));
        if (next.isEmpty()) wo.put("finished", d(wo, "finished") + qty);
        else at.put(next, at(wo, next) + qty);
        wo.put("scrap", d(wo, "scrap") + scrap);
        Map<String, Object> bill = o("vchcode", nextVchcode(), "vchtype", 191, "gxjjnumber", number("GXJJ", "handoverbills"), "date", today(),
                "ptypeid", s(wo, "ptypeid"), "gxtypeid", cur, "gxtypeid2", next, "qty", qty, "scrapqty", scrap,
                "receivertypeid", s(receiver, "typeid"), "loginid", r.s("loginid"), "sourcevchtype", 190, "sourcevchcode", l(wo, "vchcode"),
                "sourcedlyorder", l(j, "sourcedlyorder"), "devicename", s(j, "devicename"), "summary", s(j, "summary"), "time", now());
        table("handoverbills").add(bill);
        return o("code", 0, "message", "交接单" + s(bill, "gxjjnumber") + "已保存");
    }

    // ---- check acceptance ----

    private Map<String, Object> acceptSource(long vchtype, String vchcode) {
        Map<String, Object> src = vchtype == 190 ? find("workorders", "vchcode", vchcode) : vchtype == 171 ? find("taskbills", "vchcode", vchcode) : null;
        if (src == null) throw new StubServer.Fail("源单不存在");
        return src;
    }

    Object getCheckAcceptData(StubServer.Req r) {
        long vchtype = r.i("vchtype", 0);
        Map<String, Object> src = vchtype == 190 ? find("workorders", "vchcode", r.s("vchcode")) : vchtype == 171 ? find("taskbills", "vchcode", r.s("vchcode")) : null;
        if (src == null) return o("code", -1, "message", "单据不存在");
        Map<String, Object> wo = vchtype == 190 ? src : workOrder(s(src, "workorder"));
        double left = d(src, "qty") - d(src, "accepted");
        if (left <= 0) return o("code", -1, "message", "单据" + s(src, "number") + "已全部验收");
        Map<String, Object> p = find("products", "typeid", s(src, "ptypeid"));
        Map<String, Object> cfg = map(db.get("checkaccept"));
        Map<String, Object> data = o("sourcevchtype", vchtype, "sourcevchcode", l(src, "vchcode"), "sourcedlyorder", l(src, "dlyorder"),
                "ptypeid", s(src, "ptypeid"), "ktypeid", s(wo, "ktypeid"), "workshopid", s(wo, "workshopid"),
                "sourcevchtype2", vchtype == 171 ? 190 : 0, "sourcevchcode2", vchtype == 171 ? l(wo, "vchcode") : 0,
                "bblockno", b(p, "bblockno") ? 1 : 0, "bserialno", b(p, "bserialno") ? 1 : 0, "qty", left,
                "wasteqty", vchtype == 190 ? d(wo, "scrap") : 0, "pfullname", s(p, "fullname"), "pstandard", s(p, "standard"),
                "ptype", s(p, "type"), "taskbillno", s(src, "number"), "unit1", s(p, "unit1"), "workshopname", s(wo, "workshopname"),
                "kfullname", s(find("stocks", "typeid", s(wo, "ktypeid")), "fullname"));
        List<Object> ud = list(cfg.get("userdefine"));
        for (int i = 1; i <= 16; i++) {
            Map<String, Object> u = i <= ud.size() ? map(ud.get(i - 1)) : o();
            data.put(String.format("userdefine%02d", i), o("titlename", s(u, "titlename").isEmpty() ? "自定义项" + i : s(u, "titlename"),
                    "bshow", l(u, "bshow"), "bmustinput", l(u, "bmustinput")));
        }
        data.put("summary", s(src, "summary"));
        List<Object> cu = list(cfg.get("custom"));
        for (int n = 1; n <= 4; n++) {
            Map<String, Object> c = n <= cu.size() ? map(cu.get(n - 1)) : o();
            String id = s(p, "custom" + n + "typeid");
            data.put("bcustom" + n, l(c, "bcustom"));
            data.put("custom" + n + "typeid", id);
            data.put("custom" + n + "name", s(find(String.format("custom%02d", n), "typeid", id), "fullname"));
            data.put("custom" + n + "displayname", s(c, "displayname"));
        }
        return o("code", 0, "message", "", "data", data);
    }

    private String checkSerials(List<Object> serials, double qty, Set<String> seen) {
        if (serials.size() != (int) qty || qty != Math.rint(qty)) return "序列号个数(" + serials.size() + ")与数量(" + Json.write(qty) + ")不一致";
        for (Object o : serials) {
            String sn = s(map(o), "serialno");
            if (sn.isEmpty()) return "序列号不能为空";
            if (!seen.add(sn)) return "序列号【" + sn + "】已存在";
        }
        return null;
    }

    Object makeBillCheckAccept(StubServer.Req r) {
        Map<String, Object> j = r.obj("json");
        long vchtype = l(j, "sourcevchtype");
        Map<String, Object> src = acceptSource(vchtype, s(j, "sourcevchcode"));
        Map<String, Object> wo = vchtype == 190 ? src : workOrder(s(src, "workorder"));
        Map<String, Object> p = find("products", "typeid", s(src, "ptypeid"));
        double good = d(j, "genuineqty"), bad = d(j, "defectiveqty"), left = d(src, "qty") - d(src, "accepted");
        if (good < 0 || bad < 0 || good + bad <= 0) return o("code", -1, "message", "合格数量和不合格数量不能都为0");
        Map<String, Object> stock = find("stocks", "typeid", s(j, "ktypeid"));
        if (stock == null || !s(node("stocks", stock), "sonnum").equals("0")) return o("code", -10, "message", "请选择入库仓库");
        if (good + bad > left)
            return o("code", -10, "message", "验收数量超过单据未验收数量\\n单据数量：" + Json.write(d(src, "qty")) + "\\n已验收数量："
                    + Json.write(d(src, "accepted")) + "\\n本次验收数量：" + Json.write(good + bad));
        if (b(p, "bblockno") && ((good > 0 && s(j, "blockno").isEmpty()) || (bad > 0 && s(j, "blocknobad").isEmpty())))
            return o("code", -10, "message", "该商品启用了批号管理，请输入批号");
        for (int n = 1; n <= 4; n++)
            for (String k : new String[]{"c" + n + "typeid", "c" + n + "typeidbad"})
                if (!s(j, k).isEmpty() && find(String.format("custom%02d", n), "typeid", s(j, k)) == null)
                    return o("code", -10, "message", "自定义字段" + n + "的值不存在");
        List<Object> ud = list(map(db.get("checkaccept")).get("userdefine"));
        for (int i = 1; i <= ud.size() && i <= 16; i++)
            if (l(map(ud.get(i - 1)), "bmustinput") == 1 && s(j, String.format("custom%02d", i)).trim().isEmpty())
                return o("code", -10, "message", "【" + s(map(ud.get(i - 1)), "titlename") + "】必须输入");
        if (b(p, "bserialno")) {
            Set<String> seen = new LinkedHashSet<>();
            for (Map<String, Object> bill : table("checkbills"))
                for (String k : new String[]{"serialno", "serialnobad"}) for (Object o : list(bill.get(k))) seen.add(s(map(o), "serialno"));
            String err = checkSerials(list(j.get("serialno")), good, seen);
            if (err == null) err = checkSerials(list(j.get("serialnobad")), bad, seen);
            if (err != null) return o("code", -10, "message", err);
        }
        if (b(j, "checkdb") && good + bad > d(wo, "finished"))
            return o("code", -20, "message", "工单完工数量不足\\n已完工未验收数量：" + Json.write(d(wo, "finished"))
                    + "\\n本次验收数量：" + Json.write(good + bad) + "\\n是否继续？");
        src.put("accepted", d(src, "accepted") + good + bad);
        if (src != wo) wo.put("accepted", d(wo, "accepted") + good + bad);
        wo.put("finished", Math.max(0, d(wo, "finished") - good - bad));
        Map<String, Object> bill = new LinkedHashMap<>(j);
        bill.remove("checkdb");
        bill.put("vchcode", nextVchcode());
        bill.put("vchtype", 174);
        bill.put("billnumber", number("YS", "checkbills"));
        bill.put("billdate", today());
        bill.put("loginid", r.s("loginid"));
        bill.put("qty", good);
        table("checkbills").add(bill);
        if (good > 0) table("storage").add(o("ptypeid", s(src, "ptypeid"), "ktypeid", s(j, "ktypeid"), "blockno", s(j, "blockno"),
                "prodate", s(j, "prodate"), "qty", good, "price", d(p, "costprice")));
        return o("code", 0, "message", "验收单" + s(bill, "billnumber") + "已保存");
    }

    // ---- lists ----

    Object getHandoverWorkProcessList(StubServer.Req r) {
        String q = search(s(r.obj("json"), "searchstr"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> bill : newestFirst(table("handoverbills"))) {
            Map<String, Object> p = find("products", "typeid", s(bill, "ptypeid"));
            Map<String, Object> row = o("vchcode", l(bill, "vchcode"), "vchtype", l(bill, "vchtype"), "gxjjnumber", s(bill, "gxjjnumber"),
                    "date", s(bill, "date"), "ptypeid", s(bill, "ptypeid"), "pusercode", s(p, "usercode"), "pfullname", s(p, "fullname"),
                    "gxtypeid", s(bill, "gxtypeid"), "gxfullname", s(find("workprocesses", "typeid", s(bill, "gxtypeid")), "fullname"),
                    "gxtypeid2", s(bill, "gxtypeid2"), "gxfullname2", s(find("workprocesses", "typeid", s(bill, "gxtypeid2")), "fullname"),
                    "qty", d(bill, "qty"));
            if (match(q, row, "gxjjnumber", "pusercode", "pfullname", "gxfullname", "gxfullname2")
                    || match(q, find("workorders", "vchcode", s(bill, "sourcevchcode")), "number")) rows.add(row);
        }
        return pageWithCount(rows, r);
    }

    Object getCompleteBillList(StubServer.Req r) {
        String q = search(s(r.obj("json"), "searchstr"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> bill : newestFirst(table("checkbills"))) {
            Map<String, Object> p = find("products", "typeid", s(bill, "ptypeid"));
            Map<String, Object> row = o("vchcode", l(bill, "vchcode"), "vchtype", l(bill, "vchtype"), "ptypeid", s(bill, "ptypeid"),
                    "pusercode", s(p, "usercode"), "pfullname", s(p, "fullname"), "billdate", s(bill, "billdate"),
                    "billnumber", s(bill, "billnumber"), "qty", d(bill, "qty"));
            if (match(q, row, "billnumber", "pusercode", "pfullname")) rows.add(row);
        }
        return pageWithCount(rows, r);
    }

    Object getPTypePic(StubServer.Req r) {
        Map<String, Object> p = find("products", "typeid", r.s("PTypeID"));
        if (p == null) throw new StubServer.Fail("商品不存在");
        List<Object> pics = list(p.get("pics"));
        Map<String, Object> ans = o("count", String.valueOf(pics.size()));
        for (int i = 0; i < pics.size(); i++) ans.put("URL" + (i + 1), String.valueOf(pics.get(i)));
        return ans;
    }
}
