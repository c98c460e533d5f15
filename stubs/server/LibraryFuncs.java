package server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * FuncTypes of the library screens (server-api.md 3.19-3.31): base-data download, prices and stock,
 * customers, bills, approvals, notices, company news, sign-in and reports computed from the stored bills.
 */
class LibraryFuncs extends Funcs {
    LibraryFuncs(StubServer srv) { super(srv); }

    @Override
    void register(Map<String, StubServer.Handler> f) {
        f.put("GetAllData", r -> baseData(r, false));
        f.put("GetDiffData", r -> baseData(r, true));
        f.put("GetQtyAndPrice", r -> qtyAndPrice(r, false));
        f.put("GetQtyAndPriceForBuy", r -> qtyAndPrice(r, true));
        f.put("getaddctypedefaultvalue", r -> map(db.get("ctypedefault")));
        f.put("addctypesubmit", this::addCtype);
        f.put("getptypebyserialno", this::ptypeBySerialNo);
        f.put("GetOnePrice", this::getOnePrice);
        f.put("SubmitBill", this::submitBill);
        f.put("GetOneBill", r -> getOneBill(r, "bills"));
        f.put("GetOneDraft", r -> getOneBill(r, "drafts"));
        f.put("makeBill", this::makeBill);
        f.put("getbilltypeauditing", this::billTypeAuditing);
        f.put("getauditbillndxlist", this::auditBillList);
        f.put("getauditbilldlylist", this::auditBillDetail);
        f.put("auditingbill", this::auditingBill);
        f.put("updatemsgstate", this::msgRead);
        f.put("UpdateOaRemindMsgState", this::msgRead);
        f.put("getnewmsg", this::newMessages);
        f.put("GetNoticeList", this::noticeList);
        f.put("FreshNewNotice", this::freshNewNotice);
        f.put("GetNoticeReplay", this::noticeReplies);
        f.put("DeleteNoticeReply", this::deleteNoticeReply);
        f.put("ConvertCMNetNoticeImage", this::convertNoticeImage);
        f.put("ReplyNotice", this::replyNotice);
        f.put("SaveNotice", this::saveNotice);
        f.put("GetAnnouncementtype", r -> table("announcementtypes"));
        f.put("DeleteNotice", this::deleteNotice);
        f.put("GetContactsList", this::contacts);
        f.put("GetRecommend", r -> news(r, "recommend"));
        f.put("GetPromotion", r -> news(r, "promotion"));
        f.put("GetSignList", this::signList);
        f.put("getRecByFullName", this::recByFullName);
        f.put("SubmitSign", this::submitSign);
        f.put("modifyctypeaddress", this::modifyCtypeAddress);
        f.put("GetOneAR", this::getOneAR);
        f.put("GetOneStorage", this::getOneStorage);
        f.put("GetCurrentQty", this::getCurrentQty);
        f.put("GetStorage", r -> storageReport(r, false));
        f.put("GetStorageDistribute", r -> storageReport(r, true));
        f.put("GetCSaleTotal", r -> totalReport(r, true, "btypeid"));
        f.put("GetBtypeBuyTotal", r -> totalReport(r, false, "btypeid"));
        f.put("GetPtypeBuyTotal", r -> totalReport(r, false, "ptypeid"));
        f.put("GetSaleDetail", r -> detailReport(r, true));
        f.put("GetPtypeBuyDetail", r -> detailReport(r, false));
        f.put("#plugins", this::plugins);
    }

    // ---- base data stream (1.6 layout) ----

    private static final String[][] TAGS = {
            {"Ptype", "products", "typeid,parid,sonnum,usercode,fullname,standard,name,type,barcode,preprice1,preprice2,preprice3,preprice4,preprice5,preprice6,qty,unit1,unit2,unit3,updatetag,deleted,unitrate1,unitrate2,namepy,bblockno,barcode1,barcode2,comment,area"},
            {"Btype", "customers", "typeid,parid,sonnum,usercode,fullname,name,isclient,area,updatetag,deleted,preprice,telandaddress,fax,person,email,comment,namepy"},
            {"Employee", "employees", "typeid,parid,sonnum,usercode,fullname,name,tel,updatetag,deleted,namepy"},
            {"Stock", "stocks", "typeid,parid,sonnum,usercode,fullname,name,updatetag,deleted,namepy"},
            {"Department", "departments", "typeid,parid,sonnum,usercode,fullname,updatetag,deleted,namepy"},
            {"Atypecw", "atypecw", "typeid,parid,sonnum,usercode,fullname,name,namepy,updatetag,deleted,cashorbank,prearaccount"}};

    private static Map<String, Object> section(List<?> rows) { return o("List_Count", rows.size(), "List", rows); }

    Object baseData(StubServer.Req r, boolean diff) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String[] t : TAGS) {
            List<Map<String, Object>> rows = new ArrayList<>();
            List<Map<String, Object>> tab = table(t[1]);
            // the accounts are sent whole: the app empties t_base_atypecw before loading them, also in a diff
            long since = diff && !t[0].equals("Atypecw") ? r.i(t[0].equals("Employee") ? "Etype" : t[0], 0) : 0;
            for (int i = 0; i < tab.size(); i++) {
                if (i + 1 <= since) continue;
                Map<String, Object> src = tab.get(i), row = new LinkedHashMap<>();
                for (String c : t[2].split(",")) {
                    // a customer's area is its phone in the app (AddCtypeActivity stores it there, the look-ups show it as 电话)
                    Object v = c.equals("updatetag") ? (Object) (i + 1) : c.equals("sonnum") ? node(t[1], src).get("sonnum")
                            : c.equals("deleted") ? (Object) 0 : c.equals("qty") ? (Object) stockQty(s(src, "typeid"), "", null)
                            : c.equals("name") && !src.containsKey("name") ? src.get("fullname")
                            : c.equals("area") && t[0].equals("Btype") ? src.get("tel") : src.get(c);
                    row.put(c, v == null ? "" : v);
                }
                rows.add(row);
            }
            out.put(t[0], section(rows));
        }
        List<Object> users = new ArrayList<>(), limits = new ArrayList<>(), menus = new ArrayList<>();
        for (Map<String, Object> u : table("users")) {
            users.add(o("loginid", s(u, "loginid"), "loginname", s(u, "username"), "password", s(u, "password"),
                    "dfullname", s(find("departments", "typeid", s(u, "dtypeid")), "fullname"), "dtypeid", s(u, "dtypeid"), "tel", s(u, "tel"),
                    "email", s(u, "email"), "picname", s(u, "picname"), "picpath", s(u, "picpath"), "logincode", s(u, "logincode"),
                    "ismanager", b(u, "ismanager") ? "1" : "0"));
            for (Object m : list(u.get("menus"))) limits.add(o("menuid", String.valueOf(m), "loginid", s(u, "loginid")));
        }
        for (Map<String, Object> m : table("menus")) menus.add(o("menuid", s(m, "MenuID"), "menuname", s(m, "MenuName")));
        out.put("loginuser", section(users));
        out.put("menu", section(menus));
        out.put("menulimit", section(limits));
        List<Object> syscon = new ArrayList<>(List.of(o("name", "CMGMVersion", "value", s(db, "cmgmversion")), o("name", "Version2", "value", s(db, "version2"))));
        for (Map<String, Object> c : table("serverconfig")) syscon.add(o("name", s(c, "name"), "value", s(c, "value")));
        out.put("syscon", section(syscon));
        // the products, customers and stocks each user may see (存货/客户/仓库权限控制)
        for (String[] k : new String[][]{{"prights", "ptype"}, {"crights", "btype"}, {"krights", "ktype"}}) {
            List<Object> rights = new ArrayList<>();
            for (Map.Entry<String, Object> u : map(db.get("rights")).entrySet())
                for (Object id : list(map(u.getValue()).get(k[1]))) rights.add(o("typeid", String.valueOf(id), "loginid", u.getKey()));
            out.put(k[0], section(rights));
        }
        out.put("recommend", section(table("recommend")));
        out.put("promotion", section(table("promotion")));
        // stock on hand per product, warehouse and batch (the batch picker's goodsstocks), always sent whole
        Map<String, Map<String, Object>> stock = new LinkedHashMap<>();
        for (Map<String, Object> s : stockRows()) {
            Map<String, Object> row = stock.computeIfAbsent(s(s, "ptypeid") + "|" + s(s, "ktypeid") + "|" + s(s, "blockno") + "|" + s(s, "prodate"),
                    k -> o("ptypeid", s(s, "ptypeid"), "ktypeid", s(s, "ktypeid"), "blockno", s(s, "blockno"), "prodate", s(s, "prodate"),
                            "qty", 0.0, "goodsorder", stock.size() + 1));
            row.put("qty", d(row, "qty") + d(s, "qty"));
        }
        stock.values().removeIf(row -> d(row, "qty") <= 0);
        out.put("goodsstocks", section(new ArrayList<>(stock.values())));
        return out;
    }

    /** The plug-in list (plain JSON); its download and icon paths as full addresses of this server, which the app opens as they are. */
    Object plugins(StubServer.Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> x : table("plugins")) {
            Map<String, Object> row = new LinkedHashMap<>(x);
            for (String k : new String[]{"downurl", "imageurl"}) if (!s(x, k).isEmpty()) row.put(k, "http://" + r.host + "/" + s(x, k));
            out.add(row);
        }
        return new StubServer.Raw(Json.write(out).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    // ---- stock and prices ----

    /** Stock rows: the opening stock plus check-ins, moved by the stored bills. */
    List<Map<String, Object>> stockRows() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : table("storage")) out.add(new LinkedHashMap<>(s));
        for (Map<String, Object> bill : table("bills")) {
            int sign = billSign(l(bill, "vchtype"));
            if (sign == 0) continue;
            for (Object o : list(bill.get("details"))) {
                Map<String, Object> d = map(o);
                String k = s(d, "detailktypeid").isEmpty() ? s(bill, "ktypeid") : s(d, "detailktypeid");
                out.add(o("ptypeid", s(d, "ptypeid"), "ktypeid", k, "blockno", s(d, "blockno"), "prodate", s(d, "prodate"),
                        "qty", sign * d(d, "qty"), "price", d(d, "price")));
            }
        }
        return out;
    }

    /** Effect of a bill type on stock: sales out, sales back in, purchase in, purchase back out. */
    static int billSign(long vchtype) {
        return vchtype == 11 ? -1 : vchtype == 45 ? 1 : vchtype == 34 ? 1 : vchtype == 6 ? -1 : 0;
    }

    double stockQty(String ptypeid, String ktypeid, String blockno) {
        double q = 0;
        for (Map<String, Object> s : stockRows())
            if (s(s, "ptypeid").equals(ptypeid) && (ktypeid.isEmpty() || s(s, "ktypeid").equals(ktypeid)) && (blockno == null || s(s, "blockno").equals(blockno)))
                q += d(s, "qty");
        return q;
    }

    /** Price columns of the customers' price codes 2-7 as the app maps them (PtypeInfoActivity); 0 and 1 are latest prices. */
    private static final String[] PRICES = {"", "", "preprice1", "preprice2", "preprice3", "preprice5", "preprice6", "preprice4"};

    /** Price of the product's latest sales line (to the customer, when given). */
    double latestPrice(String ptypeid, String btypeid) {
        double price = 0;
        for (Map<String, Object> bill : table("bills"))
            if (l(bill, "vchtype") == 11 && (btypeid == null || s(bill, "btypeid").equals(btypeid)))
                for (Object o : list(bill.get("details"))) if (s(map(o), "ptypeid").equals(ptypeid)) price = d(map(o), "price");
        return price;
    }

    double price(Map<String, Object> p, String btypeid, long nunit, boolean buy) {
        Map<String, Object> c = find("customers", "typeid", btypeid);
        int code = c == null ? 0 : s(c, "preprice").isEmpty() ? 1 : (int) d(c, "preprice");
        double base = buy ? d(p, "costprice") : code <= 1 ? latestPrice(s(p, "typeid"), code == 1 ? btypeid : null)
                : code < PRICES.length ? d(p, PRICES[code]) : 0;
        double rate = nunit == 2 ? d(p, "unitrate1") : nunit == 3 ? d(p, "unitrate2") : 1;
        return base * (rate > 0 ? rate : 1);
    }

    Object qtyAndPrice(StubServer.Req r, boolean buy) throws Exception {
        Map<String, Object> j = r.obj("json");
        List<Object> out = new ArrayList<>();
        for (Object id : list(j.get("ptype"))) {
            Map<String, Object> p = find("products", "typeid", id);
            if (p == null) continue;
            String img = "";
            if (b(j, "loadimg") && !list(p.get("pics")).isEmpty()) {
                Path f = srv.dataFile.getParent().resolve("Pics/PTypeImages/" + list(p.get("pics")).get(0));
                if (Files.isRegularFile(f)) img = Base64.getEncoder().encodeToString(Files.readAllBytes(f));
            }
            out.add(o("ptypeid", s(p, "typeid"), "price", price(p, s(j, "btypeid"), l(j, "nunit"), buy), "discount", 1,
                    "qty", stockQty(s(p, "typeid"), s(j, "ktypeid"), null), "img", img));
        }
        return out;
    }

    Object getOnePrice(StubServer.Req r) {
        Map<String, Object> j = r.obj("json");
        Map<String, Object> p = find("products", "typeid", s(j, "ptypeid"));
        if (p == null) throw new StubServer.Fail("商品不存在");
        return List.of(o("price", price(p, s(j, "btypeid"), l(j, "nunit"), false), "discount", 1));
    }

    Object ptypeBySerialNo(StubServer.Req r) {
        for (Map<String, Object> sn : table("serials"))
            if (s(sn, "sn").equals(r.s("serialno")) && (r.s("ktypeid").isEmpty() || s(sn, "ktypeid").equals(r.s("ktypeid"))))
                return o("ptypeid", s(sn, "ptypeid"), "sn", s(sn, "sn"), "comment", s(sn, "comment"), "blockno", s(sn, "blockno"), "prodate", s(sn, "prodate"));
        throw new StubServer.Fail("序列号不存在或不在该仓库: " + r.s("serialno"));
    }

    Object getCurrentQty(StubServer.Req r) {
        Map<String, Object> p = find("products", "typeid", r.s("typeid"));
        if (p == null && !r.s("barcode").isEmpty()) p = find("products", "barcode", r.s("barcode"));
        if (p == null) throw new StubServer.Fail("商品不存在");
        return o("qty", stockQty(s(p, "typeid"), "", null));
    }

    Object getOneStorage(StubServer.Req r) {
        Map<String, Object> j = r.obj("json");
        Map<String, Map<String, Object>> by = new LinkedHashMap<>();
        for (Map<String, Object> s : stockRows()) {
            if (!s(s, "ptypeid").equals(s(j, "ptypeid")) || (j.containsKey("blockno") && !s(j, "blockno").isEmpty() && !s(s, "blockno").equals(s(j, "blockno")))) continue;
            String key = s(s, "ktypeid") + "|" + s(s, "blockno");
            Map<String, Object> row = by.computeIfAbsent(key, k -> o("kfullname", s(find("stocks", "typeid", s(s, "ktypeid")), "fullname"),
                    "qty", 0.0, "blockno", s(s, "blockno"), "prodate", s(s, "prodate")));
            row.put("qty", d(row, "qty") + d(s, "qty"));
        }
        return new ArrayList<>(by.values());
    }

    // ---- customers ----

    Object addCtype(StubServer.Req r) {
        Map<String, Object> j = r.obj("json");
        String name = s(j, "fullname").trim();
        if (name.isEmpty()) return o("code", -1, "message", "客户名称不能为空");
        if (!s(j, "usercode").isEmpty() && find("customers", "usercode", s(j, "usercode")) != null)
            return o("code", -1, "message", "客户编号【" + s(j, "usercode") + "】已存在");
        if (find("customers", "fullname", name) != null && !b(j, "isaskdialog"))
            return o("code", -1000, "message", "已存在同名客户【" + name + "】，是否继续保存？");
        String par = s(j, "cpartypeid").isEmpty() ? "00000" : s(j, "cpartypeid");
        String typeid = String.format("%05d", table("customers").size() + 1);
        while (find("customers", "typeid", typeid) != null) typeid = String.format("%05d", Integer.parseInt(typeid) + 1);
        String preprice = s(j, "ipreprice").isEmpty() ? "1" : s(j, "ipreprice");
        Map<String, Object> mine = map(map(db.get("rights")).get(r.s("loginid")));
        if (!mine.isEmpty()) list(mine.computeIfAbsent("btype", k -> new ArrayList<>())).add(typeid);
        table("customers").add(o("typeid", typeid, "parid", par, "usercode", s(j, "usercode"), "fullname", name, "name", name, "namepy", "",
                "isclient", 1, "area", "", "preprice", preprice, "telandaddress", (s(j, "tel") + " " + s(j, "address")).trim(), "fax", "",
                "person", s(j, "person"), "email", s(j, "email"), "comment", s(j, "ctypememo"), "address", s(j, "address"),
                "tel", s(j, "tel"), "mobile", s(j, "mobile"), "bankandacount", "", "BankAcount", "", "taxnumber", "", "preartotal", 0));
        return o("code", 0, "message", "客户【" + name + "】已保存", "typeid", typeid, "partypeid", par, "preprice", preprice, "namepy", "",
                "managerrec", r.s("loginid"));
    }

    Object modifyCtypeAddress(StubServer.Req r) {
        Map<String, Object> c = find("customers", "typeid", r.s("ctypeid"));
        if (c == null) return o("code", -1, "message", "客户不存在");
        c.put("address", r.s("address"));
        c.put("longitude", r.s("longitude"));
        c.put("latitude", r.s("latitude"));
        return o("code", 0, "message", "地址已更新", "updatetag", table("customers").indexOf(c) + 1);
    }

    Object getOneAR(StubServer.Req r) {
        Map<String, Object> c = find("customers", "typeid", s(r.obj("json"), "btypeid"));
        if (c == null) return new ArrayList<>();
        double ar = d(c, "preartotal");
        for (Map<String, Object> bill : table("bills")) {
            if (!s(bill, "btypeid").equals(s(c, "typeid"))) continue;
            long t = l(bill, "vchtype");
            double total = billTotal(bill);
            ar += t == 11 ? total : t == 45 ? -total : t == 34 ? -total : t == 6 ? total : 0;
        }
        return List.of(o("bankandacount", s(c, "bankandacount"), "BankAcount", s(c, "BankAcount"), "taxnumber", s(c, "taxnumber"),
                "preartotal", d(c, "preartotal"), "artotal", ar));
    }

    // ---- bills ----

    static double billTotal(Map<String, Object> bill) {
        double t = 0;
        for (Object o : list(bill.get("details"))) t += d(map(o), "total");
        return t;
    }

    String vchname(long vchtype) {
        Map<String, Object> t = find("billtypes", "vchtype", vchtype);
        return t == null ? "单据" + vchtype : s(t, "vchname");
    }

    Object submitBill(StubServer.Req r) {
        Object arr = r.json("json");
        if (!(arr instanceof List)) return o("code", -1, "message", "单据数据为空");
        int n = 0;
        for (Object one : list(arr)) {
            Map<String, Object> t = map(map(one).get("billtitle"));
            if (!s(t, "guid").isEmpty() && find("bills", "guid", s(t, "guid")) != null) continue;
            if (find("customers", "typeid", s(t, "btypeid")) == null && !s(t, "btypeid").isEmpty())
                return o("code", -1, "message", "往来单位不存在");
            List<Object> lines = list(map(one).get("billdetail"));
            if (lines.isEmpty()) return o("code", -1, "message", "单据没有商品明细");
            for (Object d : lines)
                if (find("products", "typeid", s(map(d), "ptypeid")) == null) return o("code", -1, "message", "商品不存在: " + s(map(d), "ptypeid"));
            Map<String, Object> bill = new LinkedHashMap<>(t);
            long vchtype = l(t, "vchtype");
            bill.put("vchcode", nextVchcode());
            bill.put("vchtype", vchtype);
            bill.put("vchname", vchname(vchtype));
            bill.put("number", String.format("MB-%s-%03d", new SimpleDateFormat("yyyyMMdd").format(new java.util.Date()), table("bills").size() + 1));
            if (s(bill, "date").isEmpty()) bill.put("date", today());
            bill.put("print", r.s("print"));
            bill.put("audit", 0);
            bill.put("details", lines);
            bill.put("billsn", map(one).get("billsn"));
            for (Object sn : list(map(one).get("billsn")))
                if (vchtype == 11) table("serials").removeIf(x -> s(x, "sn").equals(s(map(sn), "sn")));
            table("bills").add(bill);
            n++;
        }
        return o("code", 0, "message", n == 0 ? "单据已提交过" : "成功提交" + n + "张单据");
    }

    /** One posted bill ("bills") or one draft saved on the server but not yet posted ("drafts"). */
    Object getOneBill(StubServer.Req r, String from) {
        Map<String, Object> bill = null;
        for (Map<String, Object> b : table(from))
            if (s(b, "vchcode").equals(r.s("vchcode")) && (r.s("vchtype").isEmpty() || s(b, "vchtype").equals(r.s("vchtype")))) bill = b;
        if (bill == null) throw new StubServer.Fail("单据不存在");
        return billView(bill);
    }

    Object makeBill(StubServer.Req r) {
        Map<String, Object> j = r.obj("json");
        Map<String, Object> bill = find("bills", "vchcode", s(j, "vchcode"));
        if (bill == null) throw new StubServer.Fail("源单不存在");
        Map<String, Object> v = billView(bill);
        Map<String, Object> head = map(list(v.get("billtitle")).get(0));
        head.put("sourcevchcode", l(bill, "vchcode"));
        head.put("sourcevchtype", l(bill, "vchtype"));
        head.put("guid", java.util.UUID.randomUUID().toString());
        return v;
    }

    /** A bill with its names, as the bill screens show it: billtitle [header], billdetail [lines]. */
    Map<String, Object> billView(Map<String, Object> bill) {
        Map<String, Object> h = new LinkedHashMap<>(bill);
        h.remove("details");
        h.put("bfullname", s(find("customers", "typeid", s(bill, "btypeid")), "fullname"));
        h.put("kfullname", s(find("stocks", "typeid", s(bill, "ktypeid")), "fullname"));
        h.put("kfullname2", s(find("stocks", "typeid", s(bill, "ktypeid2")), "fullname"));
        h.put("dfullname", s(find("departments", "typeid", s(bill, "dtypeid")), "fullname"));
        h.put("efullname", s(find("employees", "typeid", s(bill, "etypeid")), "fullname"));
        h.put("afullname", s(find("atypecw", "typeid", s(bill, "account")), "fullname"));
        for (String k : new String[]{"arrivedate", "userdefined01", "userdefined02", "userdefined03", "summary", "account", "accountname"})
            if (!h.containsKey(k)) h.put(k, "");
        double total = billTotal(bill);
        for (String k : new String[]{"accounttotal", "realtotal"}) if (!h.containsKey(k)) h.put(k, total);
        if (!h.containsKey("wipezerototal")) h.put("wipezerototal", 0);
        List<Object> lines = new ArrayList<>();
        for (Object o : list(bill.get("details"))) {
            Map<String, Object> d = new LinkedHashMap<>(map(o));
            Map<String, Object> p = find("products", "typeid", s(d, "ptypeid"));
            for (String k : new String[]{"pfullname:fullname", "pusercode:usercode", "unit1:unit1", "unit2:unit2", "unit3:unit3", "barcode:barcode",
                    "barcode1:barcode1", "barcode2:barcode2", "standard:standard", "pcomment:comment", "unitrate1:unitrate1", "unitrate2:unitrate2", "bblockno:bblockno"}) {
                String[] kv = k.split(":");
                if (!d.containsKey(kv[0])) d.put(kv[0], p == null ? "" : p.get(kv[1]) == null ? "" : p.get(kv[1]));
            }
            double qty = d(d, "qty"), price = d(d, "price");
            for (String k : new String[]{"discountprice", "taxprice"}) if (!d.containsKey(k)) d.put(k, price);
            for (String k : new String[]{"discounttotal", "tax_total"}) if (!d.containsKey(k)) d.put(k, qty * price);
            if (!d.containsKey("discount")) d.put("discount", 1);
            for (String k : new String[]{"tax", "taxtotal"}) if (!d.containsKey(k)) d.put(k, 0);
            for (String k : new String[]{"blockno", "prodate", "freedom01", "freedom02", "freedom03", "comment", "userdefined01", "userdefined02"})
                if (!d.containsKey(k)) d.put(k, "");
            if (!d.containsKey("gift")) d.put("gift", 0);
            if (!d.containsKey("unit")) d.put("unit", 1);
            lines.add(d);
        }
        return o("billtitle", List.of(h), "billdetail", lines);
    }

    // ---- approvals ----

    List<Map<String, Object>> pending(long vchtype) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : table("bills")) if (l(b, "audit") == 1 && (vchtype == 0 || l(b, "vchtype") == vchtype)) out.add(b);
        return out;
    }

    Object billTypeAuditing(StubServer.Req r) {
        Map<Long, Map<String, Object>> by = new LinkedHashMap<>();
        for (Map<String, Object> b : pending(0)) {
            Map<String, Object> row = by.computeIfAbsent(l(b, "vchtype"), t -> o("vchtype", t, "vchname", vchname(t), "count", 0, "imageurl", "", "msg", ""));
            row.put("count", l(row, "count") + 1);
        }
        return new ArrayList<>(by.values());
    }

    Object auditBillList(StubServer.Req r) {
        String q = search(r.s("query"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> b : pending(r.i("vchtype", 0))) {
            Map<String, Object> row = o("date", s(b, "date"), "total", billTotal(b), "number", s(b, "number"),
                    "fullname", s(find("customers", "typeid", s(b, "btypeid")), "fullname"), "vchcode", l(b, "vchcode"), "btypeid", s(b, "btypeid"));
            if (match(q, row, "number", "fullname")) rows.add(row);
        }
        if (r.s("orderrule").equals("btypeid")) rows.sort(Comparator.comparing(x -> s(x, "btypeid")));
        else if (r.s("orderrule").equals("date")) rows.sort(Comparator.comparing(x -> s(x, "date")));
        return page(rows, r);
    }

    Object auditBillDetail(StubServer.Req r) {
        Map<String, Object> b = find("bills", "vchcode", r.s("vchcode"));
        if (b == null) return o();
        Map<String, Object> c = find("customers", "typeid", s(b, "btypeid")), e = find("employees", "typeid", s(b, "etypeid"));
        double total = billTotal(b);
        // Each *detail text holds the labels and its *detailinfo the values, line for line ("\\n" between lines).
        Map<String, Object> ndx = o("billname", vchname(l(b, "vchtype")) + " " + s(b, "number"), "btypename", s(c, "fullname"), "employee", s(e, "fullname"),
                "billdetail", "单据日期\\n单据编号\\n金额\\n摘要",
                "billdetailinfo", s(b, "date") + "\\n" + s(b, "number") + "\\n" + Json.write(total) + "\\n" + s(b, "summary"),
                "btypedetail", "联系人\\n电话\\n地址", "btypedetailinfo", s(c, "person") + "\\n" + s(c, "tel") + "\\n" + s(c, "address"),
                "employeedetail", "部门\\n电话", "employeedetailinfo", s(find("departments", "typeid", s(b, "dtypeid")), "fullname") + "\\n" + s(e, "tel"));
        List<Object> detail = new ArrayList<>();
        for (Object o : list(b.get("details"))) {
            Map<String, Object> d = map(o), p = find("products", "typeid", s(d, "ptypeid"));
            String right = Json.write(d(d, "qty")) + s(p, "unit1") + "\\n" + Json.write(d(d, "price")) + "\\n" + Json.write(d(d, "total"));
            detail.add(o("leftline", "数量\\n单价\\n金额", "rightline", right, "firstline", s(p, "fullname"), "price", d(d, "price"), "total", d(d, "total"),
                    "valuecolorbgnidx", 0, "valuecolorendidx", 0));
        }
        return o("ndx", List.of(ndx), "detail", detail, "history", list(b.get("history")));
    }

    Object auditingBill(StubServer.Req r) {
        Map<String, Object> b = find("bills", "vchcode", r.s("vchcode"));
        if (b == null || l(b, "audit") != 1) return o("code", "3", "msg", "单据不存在或已审批");
        String type = r.s("type");
        if (!type.equals("0") && !type.equals("1") && !type.equals("4")) return o("code", "3", "msg", "审批类型错误");
        if (type.equals("0")) {
            // Approving a sales bill or order beyond the stock on hand asks first (code 4); type 4 confirms.
            StringBuilder shortOf = new StringBuilder();
            if (l(b, "vchtype") == 8 || l(b, "vchtype") == 11)
                for (Object o : list(b.get("details"))) {
                    Map<String, Object> d = map(o);
                    double have = stockQty(s(d, "ptypeid"), s(b, "ktypeid"), null);
                    if (d(d, "qty") > have)
                        shortOf.append("\\n").append(s(find("products", "typeid", s(d, "ptypeid")), "fullname"))
                                .append("：需要").append(Json.write(d(d, "qty"))).append("，库存").append(Json.write(have));
                }
            if (shortOf.length() > 0) return o("code", "4", "msg", "库存不足：" + shortOf + "\\n确定仍要审批通过吗？");
        }
        b.put("audit", type.equals("1") ? 3 : 2);
        List<Object> history = list(b.get("history"));
        Map<String, Object> u = find("users", "loginid", r.s("loginid"));
        history.add(o("auditer", s(u, "username"), "type", type.equals("1") ? "-1" : "1", "date", now(), "content", r.s("content")));
        b.put("history", history);
        return o("code", "1", "msg", type.equals("1") ? "单据已退回" : "审批通过");
    }

    /** Marks approval messages read for the operator: one bill (msgid = its vchcode) or, with -1, every waiting bill. */
    Object msgRead(StubServer.Req r) {
        String op = r.s("operatorid");
        for (Map<String, Object> b : unread(op))
            if (r.s("msgid").equals("-1") || r.s("msgid").equals(s(b, "vchcode"))) table("msgread").add(o("operatorid", op, "msgid", s(b, "vchcode")));
        return new ArrayList<>();
    }

    /** Waiting bills the operator has not been told of yet. */
    List<Map<String, Object>> unread(String op) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : pending(0)) {
            boolean read = false;
            for (Map<String, Object> m : table("msgread")) read |= s(m, "operatorid").equals(op) && s(m, "msgid").equals(s(b, "vchcode"));
            if (!read) out.add(b);
        }
        return out;
    }

    /**
     * New messages of the operator: the recommendations and promotions not yet reported to them, and bills waiting for
     * approval (right 610); one bill comes with its detail, several as a count.
     */
    Object newMessages(StubServer.Req r) {
        String op = r.s("operatorid");
        Map<String, Object> u = find("users", "loginid", op);
        List<Object> out = new ArrayList<>();
        if (u == null) return out;
        for (String tag : new String[]{"recommend", "promotion"}) {
            List<Object> fresh = new ArrayList<>();
            for (Map<String, Object> x : table(tag)) {
                boolean sent = false;
                for (Map<String, Object> m : table("msgsent")) sent |= s(m, "operatorid").equals(op) && s(m, "msgid").equals(tag + s(x, "rec"));
                if (!sent) fresh.add(x);
            }
            for (Object x : fresh) table("msgsent").add(o("operatorid", op, "msgid", tag + s(map(x), "rec")));
            if (!fresh.isEmpty()) out.add(o("msgtype", tag, "title", fresh.size() == 1 ? s(map(fresh.get(0)), "title") : "您有" + fresh.size() + "条新消息",
                    "message", o("count", fresh.size(), "list", fresh)));
        }
        if (!list(u.get("menus")).contains("610")) return out;
        List<Map<String, Object>> bills = unread(op);
        if (bills.isEmpty()) return out;
        Map<String, Object> msg;
        if (bills.size() == 1) {
            Map<String, Object> b = bills.get(0);
            StubServer.Req q = new StubServer.Req();
            q.p.put("vchcode", s(b, "vchcode"));
            msg = map(auditBillDetail(q));
            msg.putAll(o("moremsg", "false", "vchtype", s(b, "vchtype"), "vchcode", s(b, "vchcode"), "vchname", vchname(l(b, "vchtype")),
                    "msgid", s(b, "vchcode"), "content", vchname(l(b, "vchtype")) + " " + s(b, "number") + " 等待您审批"));
        } else {
            msg = o("moremsg", "true", "vchtype", "", "vchcode", "", "msgid", "-1", "content", "您有" + bills.size() + "张单据等待审批");
        }
        msg.put("operatorid", op);
        out.add(o("msgtype", "audit", "title", "单据审批", "message", msg));
        return out;
    }

    // ---- notices ----

    Map<String, Object> noticeRow(Map<String, Object> n) {
        Map<String, Object> u = find("users", "loginid", s(n, "operatorid"));
        int replies = 0;
        for (Map<String, Object> x : table("noticereplies")) if (s(x, "noticerec").equals(s(n, "rec"))) replies++;
        return o("rec", l(n, "rec"), "sourceid", s(n, "sourceid"), "title", s(n, "title"), "efullname", s(u, "username"), "noticefrom", s(u, "username"),
                "time", l(n, "time"), "comment", s(n, "comment"), "replaycount", replies, "operatorid", s(u, "usercode"),
                "noticerid", s(n, "noticerid"), "noticername", s(n, "noticerid").isEmpty() ? s(n, "noticername") : userNames(s(n, "noticerid")), "ordertime", l(n, "ordertime"),
                "announcementtype", l(n, "announcementtype"), "prioritytype", s(n, "prioritytype").isEmpty() ? "ordinary" : s(n, "prioritytype"),
                "userpicpath", s(u, "picpath"), "userpicname", s(u, "picname"), "haspicture", !s(n, "picname").isEmpty(),
                "picpath", s(n, "picpath"), "picname", s(n, "picname"));
    }

    /** Names of the users whose codes are listed ("0002,0003" gives "张三,李四"). */
    String userNames(String codes) {
        StringBuilder sb = new StringBuilder();
        for (String c : codes.split(",")) {
            Map<String, Object> u = find("users", "usercode", c.trim());
            if (u != null) sb.append(sb.length() == 0 ? "" : ",").append(s(u, "username"));
        }
        return sb.toString();
    }

    /** A notice is shown to the whole company when it names no receivers, else to its receivers, its author and managers. */
    boolean seesNotice(Map<String, Object> n, Map<String, Object> u) {
        if (s(n, "noticerid").isEmpty() || b(u, "ismanager") || s(n, "operatorid").equals(s(u, "loginid"))) return true;
        return java.util.Arrays.asList(s(n, "noticerid").split(",")).contains(s(u, "usercode"));
    }

    List<Map<String, Object>> notices(StubServer.Req r) {
        Map<String, Object> me = user(r);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> n : table("notices")) if (!b(n, "deleted") && seesNotice(n, me)) out.add(n);
        out.sort(Comparator.comparing((Map<String, Object> n) -> s(n, "prioritytype").equals("top") ? 0 : 1).thenComparing(n -> -l(n, "ordertime")));
        return out;
    }

    Object noticeList(StubServer.Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> n : page(notices(r), r)) out.add(noticeRow(n));
        return out;
    }

    Object freshNewNotice(StubServer.Req r) throws Exception {
        String f = r.s("freshdate").trim();
        long since = 0;
        if (f.matches("\\d+")) since = Long.parseLong(f);
        else if (!f.isEmpty()) since = new SimpleDateFormat(f.contains(".") ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm:ss").parse(f).getTime();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> n : notices(r)) if (l(n, "ordertime") > since) out.add(noticeRow(n));
        return out;
    }

    /** Photos of a multipart upload (a zip) kept under PATH; returns PATH. */
    String keepPhotos(StubServer.Req r, String path) throws Exception {
        if (r.file == null || r.file.length == 0) return path;
        try (ZipInputStream z = new ZipInputStream(new java.io.ByteArrayInputStream(r.file))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String name = e.getName().substring(e.getName().lastIndexOf('/') + 1);
                if (!e.isDirectory() && !name.isEmpty()) srv.uploads.put(path + name, z.readAllBytes());
            }
        }
        return path;
    }

    Object saveNotice(StubServer.Req r) throws Exception {
        Map<String, Object> j = r.obj("json");
        if (s(j, "title").trim().isEmpty()) return o("code", -1, "message", "标题不能为空");
        Map<String, Object> n = s(j, "rec").equals("0") || s(j, "rec").isEmpty() ? null : find("notices", "rec", s(j, "rec"));
        if (n == null) {
            long rec = 1;
            for (Map<String, Object> x : table("notices")) rec = Math.max(rec, l(x, "rec") + 1);
            n = o("rec", rec, "sourceid", String.valueOf(rec), "operatorid", user(r).get("loginid"), "time", System.currentTimeMillis());
            table("notices").add(n);
        }
        n.put("title", s(j, "title"));
        n.put("comment", s(j, "comment"));
        n.put("noticerid", s(j, "noticerid"));
        n.put("prioritytype", s(j, "prioritytype"));
        n.put("announcementtype", l(j, "announcementtype"));
        n.put("ordertime", System.currentTimeMillis());
        n.put("picpath", keepPhotos(r, "Pics/Notice/"));
        n.put("picname", s(j, "picname"));
        return o("code", 0, "message", "公告已发布");
    }

    Object deleteNotice(StubServer.Req r) {
        Map<String, Object> n = find("notices", "rec", r.s("noticerec"));
        if (n == null) return o("code", -1, "message", "公告不存在");
        if (!s(n, "operatorid").equals(r.s("loginid")) && !b(user(r), "ismanager")) return o("code", -1, "message", "只能删除自己发布的公告");
        n.put("deleted", true);
        return o("code", 0, "message", "公告已删除");
    }

    Map<String, Object> replyRow(Map<String, Object> x, int count) {
        Map<String, Object> u = find("users", "loginid", s(x, "loginid"));
        return o("secondaryusername", s(x, "secondaryusername"), "username", s(u, "username"), "replayid", s(u, "usercode"), "content", s(x, "content"),
                "replaytime", l(x, "replaytime"), "sourceid", s(x, "sourceid"), "rec", l(x, "rec"), "haspicture", !s(x, "picname").isEmpty(),
                "picpath", s(x, "picpath"), "picname", s(x, "picname"), "userpicpath", s(u, "picpath"), "userpicname", s(u, "picname"), "recordcount", count);
    }

    Object noticeReplies(StubServer.Req r) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> x : table("noticereplies")) if (s(x, "noticerec").equals(r.s("noticerec"))) all.add(x);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> x : page(newestFirst(all), r)) out.add(replyRow(x, all.size()));
        return out;
    }

    Object replyNotice(StubServer.Req r) throws Exception {
        Map<String, Object> j = r.obj("json");
        Map<String, Object> n = find("notices", "rec", s(j, "rec"));
        if (n == null || b(n, "deleted")) return o("code", -1, "message", "公告不存在或已删除");
        if (s(j, "content").trim().isEmpty() && s(j, "picname").isEmpty()) return o("code", -1, "message", "回复内容不能为空");
        long rec = 1;
        for (Map<String, Object> x : table("noticereplies")) rec = Math.max(rec, l(x, "rec") + 1);
        Map<String, Object> x = o("rec", rec, "noticerec", s(n, "rec"), "sourceid", s(n, "sourceid"), "loginid", user(r).get("loginid"),
                "secondaryusername", userNames(s(j, "secoundreplay")), "content", s(j, "content"), "replaytime", System.currentTimeMillis(),
                "picpath", keepPhotos(r, "Pics/Notice/"), "picname", s(j, "picname"));
        table("noticereplies").add(x);
        Map<String, Object> ans = o("message", "回复成功", "code", 0);
        ans.putAll(replyRow(x, 0));
        ans.remove("recordcount");
        return ans;
    }

    /** The pictures of a notice (module "notice") or of its replies ("noticereply") are already served from Pics/Notice/. */
    Object convertNoticeImage(StubServer.Req r) {
        Map<String, Object> j = r.obj("json");
        Map<String, Object> n = find("notices", "sourceid", s(j, "sourceid"));
        if (n == null || b(n, "deleted")) return o("code", -1, "message", "公告不存在或已删除");
        return o("code", 0, "message", "");
    }

    Object deleteNoticeReply(StubServer.Req r) {
        Map<String, Object> x = find("noticereplies", "rec", r.s("rec"));
        if (x == null) return o("code", "-1", "message", "回复不存在");
        Map<String, Object> n = find("notices", "rec", s(x, "noticerec"));
        if (!s(x, "loginid").equals(r.s("loginid")) && !s(n, "operatorid").equals(r.s("loginid")) && !b(user(r), "ismanager"))
            return o("code", "-1", "message", "只能删除自己的回复或自己公告的回复");
        table("noticereplies").remove(x);
        return o("code", "0", "message", "回复已删除");
    }

    Object contacts(StubServer.Req r) {
        String q = search(s(r.obj("json"), "searchstr"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> u : table("users")) {
            Map<String, Object> row = o("rec", s(u, "loginid"), "usercode", s(u, "usercode"), "fullname", s(u, "username"),
                    "dfullname", s(find("departments", "typeid", s(u, "dtypeid")), "fullname"), "comment", "", "dtypeid", s(u, "dtypeid"),
                    "tel", s(u, "tel"), "email", s(u, "email"), "picname", s(u, "picname"), "picpath", s(u, "picpath"));
            if (match(q, row, "fullname", "usercode", "dfullname", "tel")) out.add(row);
        }
        return out;
    }

    Object news(StubServer.Req r, String tag) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> x : table(tag)) if (l(x, "rec") > r.i("maxrec", 0)) rows.add(x);
        return o(tag, section(rows));
    }

    // ---- sign-in ----

    static long day(String date, boolean end) throws Exception {
        if (date == null || date.trim().isEmpty()) return end ? Long.MAX_VALUE : Long.MIN_VALUE;
        long t = new SimpleDateFormat("yyyy-MM-dd").parse(date.trim()).getTime();
        return end ? t + 86400000L - 1 : t;
    }

    Object signList(StubServer.Req r) throws Exception {
        Map<String, Object> j = r.obj("json");
        long from = day(s(j, "begindate"), false), to = day(s(j, "enddate"), true);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> x : newestFirst(table("signs")))
            if (l(x, "signdate") >= from && l(x, "signdate") <= to && (s(j, "userrec").isEmpty() || s(x, "userrec").equals(s(j, "userrec")))
                    && (s(j, "signfrom").isEmpty() || s(x, "signfrom").equals(s(j, "signfrom")))) out.add(x);
        return out;
    }

    Object recByFullName(StubServer.Req r) {
        List<Object> out = new ArrayList<>();
        // the app sends the name the user logged in with: the user name or the login code, as the login accepts
        String name = r.s("fullname").trim();
        for (Map<String, Object> u : table("users"))
            if (name.equals(s(u, "username")) || name.equalsIgnoreCase(s(u, "logincode"))) out.add(o("rec", s(u, "loginid")));
        return out;
    }

    Object submitSign(StubServer.Req r) throws Exception {
        Object arr = r.json("jsonparam");
        if (!(arr instanceof List) || list(arr).isEmpty()) return o("code", -1, "message", "签到数据为空");
        for (Object o : list(arr)) {
            Map<String, Object> x = map(o);
            String date = s(x, "date");
            long when = date.matches("\\d+") ? Long.parseLong(date) : date.isEmpty() ? System.currentTimeMillis()
                    : new SimpleDateFormat(date.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").parse(date).getTime();
            table("signs").add(o("userrec", s(x, "loginid"), "efullname", s(x, "loginname"), "comment", s(x, "details"), "address", s(x, "address"),
                    "signdate", when, "mobileno", s(x, "mobileno"), "x", s(x, "baidux"), "y", s(x, "baiduy"), "ctypeid", s(x, "ctypeid"),
                    "vchcode", l(x, "vchcode"), "vchtype", l(x, "vchtype"), "signfrom", s(x, "signfrom")));
        }
        return o("code", 0, "message", "签到成功");
    }

    // ---- reports ----

    /** The report's parameters: the json parameter (plain or compressed) plus loose parameters. */
    static Map<String, Object> reportParams(StubServer.Req r) {
        Map<String, Object> j = new LinkedHashMap<>(r.p);
        Object json = r.json("json");
        if (json instanceof Map) j.putAll(map(json));
        return j;
    }

    static StubServer.Req paging(Map<String, Object> j) {
        StubServer.Req q = new StubServer.Req();
        q.p.put("pageindex", s(j, "pageindex"));
        q.p.put("pagesize", s(j, "pagesize"));
        return q;
    }

    /** Rows of one page, each carrying recordcount and the totals of qty and total over all rows. */
    static List<Map<String, Object>> withTotals(List<Map<String, Object>> rows, Map<String, Object> j) {
        double qty = 0, total = 0;
        for (Map<String, Object> x : rows) { qty += d(x, "qty"); total += d(x, "total"); }
        List<Map<String, Object>> out = pageWithCount(rows, paging(j));
        for (Map<String, Object> x : out) { x.put("qtytotal", qty); x.put("totaltotal", total); }
        return out;
    }

    Object storageReport(StubServer.Req r, boolean distribute) {
        Map<String, Object> j = reportParams(r);
        boolean zero = b(j, "displayzero");
        Map<String, Map<String, Object>> by = new LinkedHashMap<>();
        for (Map<String, Object> s : stockRows()) {
            if (!s(j, "ptypeid").isEmpty() && !s(s, "ptypeid").equals(s(j, "ptypeid"))) continue;
            if (!s(j, "ktypeid").isEmpty() && !s(s, "ktypeid").startsWith(s(j, "ktypeid"))) continue;
            if (distribute && !s(j, "blockno").isEmpty() && !s(s, "blockno").equals(s(j, "blockno"))) continue;
            String key = distribute ? s(s, "ptypeid") + "|" + s(s, "ktypeid") + "|" + s(s, "blockno") : s(s, "ptypeid");
            Map<String, Object> p = find("products", "typeid", s(s, "ptypeid"));
            Map<String, Object> row = by.computeIfAbsent(key, k -> distribute
                    ? o("ptypeid", s(p, "typeid"), "pusercode", s(p, "usercode"), "pfullname", s(p, "fullname"), "kusercode",
                        s(find("stocks", "typeid", s(s, "ktypeid")), "usercode"), "kfullname", s(find("stocks", "typeid", s(s, "ktypeid")), "fullname"),
                        "blockno", s(s, "blockno"), "prodate", s(s, "prodate"), "qty", 0.0, "price", 0.0, "total", 0.0)
                    : o("ptypeid", s(p, "typeid"), "pusercode", s(p, "usercode"), "pfullname", s(p, "fullname"), "sonnum", "0", "unit1", s(p, "unit1"),
                        "standard", s(p, "standard"), "type", s(p, "type"), "qty", 0.0, "price", 0.0, "total", 0.0, "inorderqty", 0.0,
                        "outorderqty", 0.0, "virtualqty", 0.0));
            row.put("qty", d(row, "qty") + d(s, "qty"));
            row.put("total", d(row, "total") + d(s, "qty") * d(p, "costprice"));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : by.values()) {
            if (!zero && d(row, "qty") == 0) continue;
            row.put("price", d(row, "qty") == 0 ? 0 : d(row, "total") / d(row, "qty"));
            if (!distribute) {
                for (Map<String, Object> b : table("bills")) {
                    if (l(b, "audit") == 3) continue;
                    for (Object o : list(b.get("details")))
                        if (s(map(o), "ptypeid").equals(s(row, "ptypeid"))) {
                            if (l(b, "vchtype") == 8) row.put("outorderqty", d(row, "outorderqty") + d(map(o), "qty"));
                            if (l(b, "vchtype") == 150) row.put("inorderqty", d(row, "inorderqty") + d(map(o), "qty"));
                        }
                }
                row.put("virtualqty", d(row, "qty") + d(row, "inorderqty") - d(row, "outorderqty"));
            }
            rows.add(row);
        }
        List<Map<String, Object>> out = withTotals(rows, j);
        double in = 0, outq = 0, virt = 0;
        for (Map<String, Object> x : rows) { in += d(x, "inorderqty"); outq += d(x, "outorderqty"); virt += d(x, "virtualqty"); }
        if (!distribute) for (Map<String, Object> x : out) { x.put("inorderqtytotal", in); x.put("outorderqtytotal", outq); x.put("virtualqtytotal", virt); }
        return out;
    }

    /** Lines of sales (11, 45 back) or purchase (34, 6 back) bills inside the report's filters, signed. */
    List<Map<String, Object>> reportLines(Map<String, Object> j, boolean sale) throws Exception {
        long from = day(s(j, "begindate"), false), to = day(s(j, "enddate"), true);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : table("bills")) {
            long t = l(b, "vchtype");
            if (sale ? t != 11 && t != 45 : t != 34 && t != 6) continue;
            long date = day(s(b, "date"), false);
            if (date < from || date > to) continue;
            boolean ok = true;
            for (String k : new String[]{"btypeid", "ktypeid", "etypeid"})
                if (!s(j, k).isEmpty() && !s(b, k).equals(s(j, k))) ok = false;
            if (!ok) continue;
            int sign = t == 45 || t == 6 ? -1 : 1;
            for (Object o : list(b.get("details"))) {
                Map<String, Object> d = map(o);
                if (!s(j, "ptypeid").isEmpty() && !s(d, "ptypeid").equals(s(j, "ptypeid"))) continue;
                if (!s(j, "blockno").isEmpty() && !s(d, "blockno").equals(s(j, "blockno"))) continue;
                Map<String, Object> p = find("products", "typeid", s(d, "ptypeid")), c = find("customers", "typeid", s(b, "btypeid"));
                out.add(o("vchcode", l(b, "vchcode"), "vchtype", t, "vchname", vchname(t), "date", s(b, "date"), "number", s(b, "number"),
                        "btypeid", s(b, "btypeid"), "busercode", s(c, "usercode"), "bfullname", s(c, "fullname"),
                        "ptypeid", s(d, "ptypeid"), "pusercode", s(p, "usercode"), "pfullname", s(p, "fullname"), "sonnum", "0",
                        "unit1", s(p, "unit1"), "standard", s(p, "standard"), "type", s(p, "type"),
                        "kfullname", s(find("stocks", "typeid", s(b, "ktypeid")), "fullname"),
                        "efullname", s(find("employees", "typeid", s(b, "etypeid")), "fullname"),
                        "blockno", s(d, "blockno"), "prodate", s(d, "prodate"), "qty", sign * d(d, "qty"), "price", d(d, "price"),
                        "total", sign * d(d, "total")));
            }
        }
        return out;
    }

    Object totalReport(StubServer.Req r, boolean sale, String by) throws Exception {
        Map<String, Object> j = reportParams(r);
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        for (Map<String, Object> x : reportLines(j, sale)) {
            Map<String, Object> row = rows.computeIfAbsent(s(x, by), k -> by.equals("btypeid")
                    ? o("btypeid", s(x, "btypeid"), "busercode", s(x, "busercode"), "bfullname", s(x, "bfullname"), "sonnum", "0", "qty", 0.0, "price", 0.0, "total", 0.0)
                    : o("ptypeid", s(x, "ptypeid"), "pusercode", s(x, "pusercode"), "pfullname", s(x, "pfullname"), "sonnum", "0", "unit1", s(x, "unit1"),
                        "standard", s(x, "standard"), "type", s(x, "type"), "qty", 0.0, "price", 0.0, "total", 0.0));
            row.put("qty", d(row, "qty") + d(x, "qty"));
            row.put("total", d(row, "total") + d(x, "total"));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> row : rows.values()) {
            if (!b(j, "displayzero") && d(row, "qty") == 0 && d(row, "total") == 0) continue;
            row.put("price", d(row, "qty") == 0 ? 0 : d(row, "total") / d(row, "qty"));
            list.add(row);
        }
        return withTotals(list, j);
    }

    Object detailReport(StubServer.Req r, boolean sale) throws Exception {
        Map<String, Object> j = reportParams(r);
        return withTotals(newestFirst(reportLines(j, sale)), j);
    }
}
