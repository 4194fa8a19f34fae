/*
 * Stand-in for the InfoHub HTTP API that the app calls under Const.api (".../api/client/...", and the
 * other API hosts the app names: SendCommentPost, SendMessagePost, the UseLoyalty QR payload), and for
 * the picture upload service that AppController.GetPictureUrl posts to. No machine here has either.
 * It keeps clients, providers (segments with user groups), subscriptions, notifications with offers
 * and loyalty cards, tickets and messages, events, initiatives, reports, neighbour messages, links and
 * categories in memory, loaded from a small seed file at start, stores what the app posts and serves it
 * back on the next read, in the shapes and under the field names the app's models read.
 * Any path prefix before "/api/client/" is accepted, so QR texts such as
 * http://127.0.0.1:PORT/scan-portal/api/client/Add/3 reach it.
 * Run: java apistandin.InfoHubApiStandIn [port=8080] [seed=stubs/src/apistandin/seed.json]
 */
package apistandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InfoHubApiStandIn implements HttpHandler {

    /** Module name in the endpoint, seed list, rights flag, category field, ConfirmReadByType number. */
    private static final String[][] KINDS = {
            {"Pobuda", "pobude", "ProviderPobudeRights", "PobudaCategory", "1"},
            {"Dogodek", "dogodki", "ProviderDogodekRights", "DogodekCategory", "2"},
            {"OzavescenObcan", "ozavescen", "ProviderOzavescenObcanRights", "OzavescenObcanCategory", "3"},
            {"SosedSosedu", "sosed", "ProviderSosedSoseduRights", "PobudaCategory", "4"}};

    private final HttpServer server;
    private final ExecutorService pool;
    private final JsonObject db;
    private final Map<String, byte[]> images = new HashMap<>();
    private final Random random = new Random();
    private long nextId = 1;

    public static void main(String[] args) {
        InfoHubApiStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/src/apistandin/seed.json");
        System.out.println("InfoHub API stand-in: " + s.url() + "api/client/  (pictures: " + s.url() + "1/upload)");
    }

    public static InfoHubApiStandIn start(int port, String seedFile) {
        try {
            return new InfoHubApiStandIn(port, seedFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private InfoHubApiStandIn(int port, String seedFile) throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        if (db.has("images")) {
            for (Map.Entry<String, JsonElement> e : db.remove("images").getAsJsonObject().entrySet())
                images.put(e.getKey(), Base64.getDecoder().decode(e.getValue().getAsString()));
        }
        prepareSeed(db);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "api-stand-in"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    /** Seed times "+30d" / "-2h" become epoch ms from now; IDs continue after the largest seed ID. */
    private void prepareSeed(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) prepareSeed(x);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                JsonElement v = x.getValue();
                if (v.isJsonPrimitive() && v.getAsString().matches("[+-]\\d+[dh]")) {
                    String t = v.getAsString();
                    long n = Long.parseLong(t.substring(0, t.length() - 1)) * (t.endsWith("d") ? 86400000L : 3600000L);
                    x.setValue(new JsonPrimitive(String.valueOf(System.currentTimeMillis() + n)));
                } else if ((x.getKey().equals("ID") || x.getKey().equals("TicketID")) && v.isJsonPrimitive() && v.getAsString().matches("\\d{1,12}")) {
                    nextId = Math.max(nextId, Long.parseLong(v.getAsString()) + 1);
                } else prepareSeed(v);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String[] reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = route(ex, body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new String[]{"400", "Error"};
        }
        byte[] out;
        String type;
        if (reply[0].equals("image")) {
            out = images.get(reply[1]);
            type = out[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
        } else {
            out = reply[1].replace("{base}", url()).getBytes(StandardCharsets.UTF_8);
            type = reply[1].startsWith("[") || reply[1].startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(reply[0].equals("image") ? 200 : Integer.parseInt(reply[0]), out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String[] ok(Object body) { return new String[]{"200", body.toString()}; }

    private static String[] fail(int code) { return new String[]{String.valueOf(code), "Error"}; }

    private String[] route(HttpExchange ex, byte[] body) {
        String path = ex.getRequestURI().getRawPath();
        int at = path.indexOf("/api/client/");
        if (at < 0) {
            if (path.startsWith("/images/") && images.containsKey(path.substring(8))) return new String[]{"image", path.substring(8)};
            if (path.endsWith("/upload")) return upload(form(body));
            return fail(404);
        }
        List<String> a = new ArrayList<>();
        for (String p : path.substring(at + 12).split("/"))
            if (!p.isEmpty()) a.add(URLDecoder.decode(p, StandardCharsets.UTF_8));
        if (a.isEmpty()) return fail(404);
        String name = a.remove(0);
        Map<String, List<String>> f = name.equals("SendMessagePost") || name.equals("SendCommentPost") ? null : form(body);
        JsonObject c;
        switch (name) {
            case "GetTokenFB": return register(first(f, "Token"), first(f, "Udid"));
            case "Subscriptions":
                if ((c = client(arg(a, 0), arg(a, 1))) == null) return fail(403);
                JsonArray mine = new JsonArray();
                for (JsonElement p : list("providers"))
                    if (subscribed(c, id(p))) mine.add(servedProvider(p.getAsJsonObject(), c));
                return ok(sortByTitle(mine));
            case "VisibleSegments":
            case "NearBySegments":
                c = clientById(arg(a, 0));
                JsonArray all = new JsonArray();
                for (JsonElement p : list("providers"))
                    if (!p.getAsJsonObject().has("Visible") || p.getAsJsonObject().get("Visible").getAsBoolean()) all.add(servedProvider(p.getAsJsonObject(), c));
                return ok(name.equals("VisibleSegments") ? sortByTitle(all) : sortByDistance(all, c));
            case "Add": return add(a);
            case "Remove":
                if ((c = client(arg(a, 1), arg(a, 2))) == null || provider(arg(a, 0)) == null) return fail(c == null ? 403 : 404);
                remove(c.getAsJsonArray("Subscriptions"), arg(a, 0));
                c.getAsJsonObject("Groups").remove(arg(a, 0));
                return ok("true");
            case "SetUserGroup": return setUserGroups(f);
            case "GetMyUserGroups": return myUserGroups(query(ex));
            case "SendClientInformationPost":
            case "EditClientInformationPost": return saveProfile(f);
            case "IsUserActivatedPost":
            case "IsUserActivatedPostArray": return isActivated(f, name.endsWith("Array"));
            case "SetNotificationLimit":
                if ((c = client(arg(a, 0), arg(a, 3))) == null) return fail(403);
                c.addProperty("NotificationsLimit", Integer.parseInt(arg(a, 1)));
                c.addProperty("HoursLimit", Integer.parseInt(arg(a, 2)));
                return ok("true");
            case "SegmentNotificationLimit":
                if ((c = client(arg(a, 0), arg(a, 3))) == null || provider(arg(a, 1)) == null) return fail(c == null ? 403 : 404);
                String[] lh = arg(a, 2).split("\\|");
                JsonObject lim = new JsonObject();
                lim.addProperty("NotificationsLimit", Integer.parseInt(lh[0]));
                lim.addProperty("HoursLimit", lh.length > 1 ? Integer.parseInt(lh[1]) : 24);
                c.getAsJsonObject("Limits").add(arg(a, 1), lim);
                return ok("true");
            case "Location":
                if ((c = clientById(arg(a, 0))) == null) return fail(403);
                String[] ll = arg(a, 1).split("_");
                c.addProperty("Latitude", Double.parseDouble(ll[0].replace(',', '.')));
                c.addProperty("Longitude", Double.parseDouble(ll[1].replace(',', '.')));
                return ok("true");
            case "GetAllNotifications":
                if ((c = client(arg(a, 0), arg(a, 1))) == null) return fail(403);
                JsonArray ns = new JsonArray();
                for (JsonElement n : list("notifications"))
                    if (shownTo(n.getAsJsonObject(), c)) ns.add(servedNotification(n.getAsJsonObject(), c));
                return ok(ns);
            case "ConfirmRead":
                if ((c = client(arg(a, 0), arg(a, 2))) == null) return fail(403);
                if (find("notifications", "ID", arg(a, 1)) == null) return fail(404);
                addOnce(c.getAsJsonArray("Read"), arg(a, 1));
                return ok("true");
            case "ConfirmReadByType": {
                if ((c = client(arg(a, 0), arg(a, 2))) == null) return fail(403);
                JsonObject item = null;
                for (String[] k : KINDS) if (k[4].equals(arg(a, 3))) item = find(k[1], "ID", arg(a, 1));
                if (item == null) return fail(404);
                if (!item.has("ReadBy")) item.add("ReadBy", new JsonArray());
                addOnce(item.getAsJsonArray("ReadBy"), c.get("ID").getAsString());
                return ok("true");
            }
            case "GetMyTickets":
                if ((c = client(arg(a, 0), arg(a, 1))) == null) return fail(403);
                JsonArray ts = new JsonArray();
                for (JsonElement t : list("tickets"))
                    if (s(t, "ClientID").equals(arg(a, 0))) ts.add(servedTicket(t.getAsJsonObject()));
                return ok(ts);
            case "GetMessagesFromTicket":
                JsonArray ms = new JsonArray();
                for (JsonElement m : list("messages"))
                    if (s(m, "TicketID").equals(arg(a, 0))) ms.add(m);
                return ok(ms);
            case "ConfirmMessagesRead":
                if (find("tickets", "TicketID", arg(a, 0)) == null) return fail(404);
                for (JsonElement m : list("messages"))
                    if (s(m, "TicketID").equals(arg(a, 0))) m.getAsJsonObject().addProperty("Read", true);
                return ok("true");
            case "SendTicketPost": return sendTicket(f);
            case "SendMessagePost": return sendMessage(json(body));
            case "SendCommentPost": {
                JsonObject cm = json(body).getAsJsonObject();
                if (client(s(cm, "ClientID"), s(cm, "ClientHash")) == null) return fail(403);
                if (find("notifications", "ID", s(cm, "NotificationID")) == null) return fail(404);
                cm.remove("ClientHash");
                cm.addProperty("ID", nextId++);
                list("comments").add(cm);
                return ok("true");
            }
            case "UseLoyalty": return useLoyalty(a);
            case "GetCategoryBySegment":
            case "GetCategoryByPodsegment": {
                JsonObject p = provider(arg(a, 0));
                if (p == null) return fail(404);
                String main = name.endsWith("Podsegment") ? s(p, "MainSegmentID") : "";
                JsonArray cs = new JsonArray();
                for (JsonElement k : list("categories"))
                    if (s(k, "sID").equals(arg(a, 0)) || s(k, "sID").equals(main)) cs.add(k);
                return ok(cs);
            }
            case "GetPovezavaBySegment": {
                JsonObject p = provider(arg(a, 0));
                if (p == null) return fail(404);
                JsonArray ps = new JsonArray();
                for (JsonElement l : list("povezave"))
                    if (s(l, "sID").equals(arg(a, 0))) {
                        JsonObject o = l.getAsJsonObject().deepCopy();
                        o.addProperty("SegmentName", s(p, "Title"));
                        o.addProperty("SegmentLogo", s(p.get("Segment"), "LogoPath"));
                        ps.add(o);
                    }
                return ok(ps);
            }
            case "UpdateSosedSoseduPost": {
                if ((c = client(first(f, "cID"), first(f, "Hash"))) == null) return fail(403);
                JsonObject item = find("sosed", "ID", first(f, "ID"));
                if (item == null) return fail(404);
                if (!s(item, "ClientID").equals(first(f, "cID"))) return fail(403);
                item.addProperty("Status", "2");
                return ok("true");
            }
            default:
                for (String[] k : KINDS) {
                    if (name.equals("Get" + k[0] + "BySegment")) return itemsOf(k, arg(a, 0));
                    if (name.equals("Send" + k[0] + "Post")) return post(k, f);
                }
                return fail(404);
        }
    }

    // ---------------------------------------------------------------- clients and providers

    private String[] register(String token, String udid) {
        JsonObject c = udid.isEmpty() ? null : find("clients", "Udid", udid);
        if (c == null) {
            c = new JsonObject();
            c.addProperty("ID", String.valueOf(nextId++));
            c.addProperty("Hash", Long.toHexString(random.nextLong() & Long.MAX_VALUE));
            c.addProperty("Udid", udid);
            list("clients").add(c);
        }
        c.addProperty("Token", token);
        fillClient(c);
        JsonArray r = new JsonArray();
        r.add(s(c, "ID"));
        r.add(s(c, "Hash"));
        return ok(r);
    }

    private static void fillClient(JsonObject c) {
        for (String k : new String[]{"Subscriptions", "Read"}) if (!c.has(k)) c.add(k, new JsonArray());
        for (String k : new String[]{"Groups", "Profiles", "Limits", "Cards"}) if (!c.has(k)) c.add(k, new JsonObject());
    }

    private JsonObject clientById(String cid) {
        JsonObject c = find("clients", "ID", cid);
        if (c != null) fillClient(c);
        return c;
    }

    private JsonObject client(String cid, String hash) {
        JsonObject c = clientById(cid);
        return c != null && s(c, "Hash").equals(hash) ? c : null;
    }

    private JsonObject provider(String id) { return find("providers", "ID", id); }

    private static boolean subscribed(JsonObject c, String sid) {
        return c != null && c.getAsJsonArray("Subscriptions").contains(new JsonPrimitive(sid));
    }

    /** A provider as the app reads it, with this client's groups, limits and subscription. */
    private JsonObject servedProvider(JsonObject p, JsonObject c) {
        JsonObject o = p.deepCopy();
        String id = id(p);
        JsonObject seg = o.getAsJsonObject("Segment");
        seg.addProperty("ProviderID", Integer.parseInt(id));
        StringBuilder names = new StringBuilder();
        int count = 0;
        if (c != null && c.getAsJsonObject("Groups").has(id)) {
            for (JsonElement g : c.getAsJsonObject("Groups").getAsJsonArray(id)) {
                JsonObject ug = groupOf(p, s(g, "ID"));
                if (ug != null) { names.append(count++ > 0 ? ", " : "").append(s(ug, "GroupName")); }
            }
        }
        seg.addProperty("GroupsCount", count);
        seg.addProperty("GroupsString", names.toString());
        JsonObject lim = c == null ? null : c.getAsJsonObject("Limits").getAsJsonObject(id);
        seg.addProperty("NotificationsLimit", lim != null ? lim.get("NotificationsLimit").getAsInt() : 0);
        seg.addProperty("HoursLimit", lim != null ? lim.get("HoursLimit").getAsInt() : 24);
        if (!seg.has("UserGroups")) seg.add("UserGroups", new JsonArray());
        JsonObject main = provider(s(p, "MainSegmentID"));
        if (main != null) o.addProperty("MainSegmentTitle", s(main, "Title"));
        o.addProperty("isMine", subscribed(c, id));
        return o;
    }

    private static JsonObject groupOf(JsonObject p, String gid) {
        JsonArray ugs = p.getAsJsonObject("Segment").getAsJsonArray("UserGroups");
        for (JsonElement ug : ugs == null ? new JsonArray() : ugs)
            if (s(ug, "ID").equals(gid)) return ug.getAsJsonObject();
        return null;
    }

    private String[] add(List<String> a) {
        // Add/{segment}/{client}/{hash} (AddProviderTask and the QR enrol) or
        // Add/{segment}/{notification}/{client}/{hash} (a QR that enrols and opens one notification).
        int n = a.size();
        JsonObject c = client(arg(a, n - 2), arg(a, n - 1));
        JsonObject p = provider(arg(a, 0));
        if (c == null || p == null || n < 3) return fail(c == null ? 403 : 404);
        boolean was = subscribed(c, arg(a, 0));
        if (!was) c.getAsJsonArray("Subscriptions").add(arg(a, 0));
        if (n == 4) {
            JsonObject note = find("notifications", "ID", arg(a, 1));
            if (note != null && arg(a, 0).equals(s(note, "SegmentID"))) return ok(servedNotification(note, c));
        }
        return ok(was ? "0" : arg(a, 0));
    }

    private String[] setUserGroups(Map<String, List<String>> f) {
        JsonObject c = client(first(f, "ClientID"), first(f, "Hash"));
        JsonObject p = provider(first(f, "SegmentID"));
        if (c == null || p == null) return fail(c == null ? 403 : 404);
        JsonArray gs = new JsonArray();
        for (String gid : f.getOrDefault("UserGroupIDs[]", new ArrayList<>())) {
            if (groupOf(p, gid) == null) continue;
            JsonObject g = new JsonObject();
            g.addProperty("ID", Long.parseLong(gid));
            g.addProperty("sentDate", now("dd.MM.yyyy HH:mm"));
            gs.add(g);
        }
        c.getAsJsonObject("Groups").add(first(f, "SegmentID"), gs);
        return ok("true");
    }

    private String[] myUserGroups(Map<String, List<String>> q) {
        JsonObject c = clientById(first(q, "cid"));
        if (c == null) return fail(403);
        JsonArray r = new JsonArray();
        for (Map.Entry<String, JsonElement> e : c.getAsJsonObject("Groups").entrySet()) {
            if (!first(q, "sid").isEmpty() && !first(q, "sid").equals(e.getKey())) continue;
            JsonObject p = provider(e.getKey());
            for (JsonElement g : e.getValue().getAsJsonArray()) {
                JsonObject ug = p == null ? null : groupOf(p, s(g, "ID"));
                if (ug == null) continue;
                JsonObject o = g.getAsJsonObject().deepCopy();
                o.addProperty("GroupName", s(ug, "GroupName"));
                r.add(o);
            }
        }
        return ok(r);
    }

    private String[] saveProfile(Map<String, List<String>> f) {
        JsonObject c = client(first(f, "cID"), first(f, "Hash"));
        if (c == null) return fail(403);
        if (provider(first(f, "sID")) == null) return fail(404);
        JsonObject profiles = c.getAsJsonObject("Profiles");
        JsonObject pr = profiles.has(first(f, "sID")) ? profiles.getAsJsonObject(first(f, "sID")) : new JsonObject();
        for (Map.Entry<String, List<String>> e : f.entrySet())
            if (!e.getKey().equals("Hash") && !e.getKey().equals("cID")) pr.addProperty(e.getKey(), e.getValue().get(0));
        pr.addProperty("SentDate", now("dd.MM.yyyy HH:mm"));
        if (!pr.has("ActivationCode")) pr.addProperty("ActivationCode", String.valueOf(100000 + random.nextInt(900000)));
        profiles.add(first(f, "sID"), pr);
        return ok("true");
    }

    /** Activated for a provider = the client has sent it its data; the answer is "tag|name|address|email|phone|code|true". */
    private String[] isActivated(Map<String, List<String>> f, boolean array) {
        JsonObject c = client(first(f, "cID"), first(f, "Hash"));
        if (c == null) return fail(403);
        JsonObject profiles = c.getAsJsonObject("Profiles");
        if (array) {
            JsonArray r = new JsonArray();
            for (String sid : first(f, "sID").replaceAll("[\\[\\] ]", "").split(","))
                if (profiles.has(sid) && provider(sid) != null) r.add(servedProvider(provider(sid), c));
            return ok(r);
        }
        JsonObject pr = profiles.getAsJsonObject(first(f, "sID"));
        if (pr == null) return ok("0");
        String tag = s(pr, "Tag").isEmpty() ? s(c, "ID") : s(pr, "Tag");
        return ok(new JsonPrimitive(String.join("|", tag, (s(pr, "Name") + " " + s(pr, "Surname")).trim(),
                s(pr, "Address"), s(pr, "Email"), s(pr, "Phone"), s(pr, "ActivationCode"), "true")));
    }

    private JsonArray sortByTitle(JsonArray a) {
        List<JsonElement> l = new ArrayList<>();
        a.forEach(l::add);
        l.sort(Comparator.comparing(p -> s(p, "Title").toLowerCase()));
        JsonArray r = new JsonArray();
        l.forEach(r::add);
        return r;
    }

    private JsonArray sortByDistance(JsonArray a, JsonObject c) {
        if (c == null || !c.has("Latitude")) return sortByTitle(a);
        double lat = c.get("Latitude").getAsDouble(), lon = c.get("Longitude").getAsDouble();
        List<JsonElement> l = new ArrayList<>();
        a.forEach(l::add);
        l.sort(Comparator.comparingDouble(p -> {
            JsonObject seg = p.getAsJsonObject().getAsJsonObject("Segment");
            double dy = seg.get("Latitude").getAsDouble() - lat, dx = seg.get("Longitude").getAsDouble() - lon;
            return dy * dy + dx * dx;
        }));
        JsonArray r = new JsonArray();
        l.forEach(r::add);
        return r;
    }

    // ---------------------------------------------------------------- notifications and offers

    private boolean shownTo(JsonObject n, JsonObject c) {
        if (!subscribed(c, s(n, "SegmentID"))) return false;
        long now = System.currentTimeMillis();
        if (expired(s(n, "ExpiresMiliSeconds"), now) || n.has("Offer") && expired(s(n.get("Offer"), "ExpiresMiliSeconds"), now)) return false;
        if (!n.has("UserGroupIDs") || n.getAsJsonArray("UserGroupIDs").size() == 0) return true;
        JsonArray mine = c.getAsJsonObject("Groups").getAsJsonArray(s(n, "SegmentID"));
        if (mine != null)
            for (JsonElement g : mine) if (n.getAsJsonArray("UserGroupIDs").contains(g.getAsJsonObject().get("ID"))) return true;
        return false;
    }

    private static boolean expired(String ms, long now) { return ms.matches("\\d+") && Long.parseLong(ms) < now; }

    /** A notification as the app reads it: its provider as Segment, this client's read flag and loyalty stamps. */
    private JsonObject servedNotification(JsonObject n, JsonObject c) {
        JsonObject o = n.deepCopy();
        JsonObject p = provider(s(n, "SegmentID"));
        if (p != null) {
            JsonObject seg = p.getAsJsonObject("Segment"), d = new JsonObject();
            d.addProperty("ID", Integer.parseInt(id(p)));
            d.addProperty("Title", s(p, "Title"));
            for (String k : new String[]{"Address", "City", "Website", "Phone", "LogoPath", "Email", "Latitude", "Longitude"})
                d.addProperty(k, s(seg, k));
            d.addProperty("IsSubscribed", subscribed(c, id(p)));
            o.add("Segment", d);
            for (String k : new String[]{"Phone", "Email"})
                if (!o.has(k)) o.addProperty(k, s(seg, k));
            o.addProperty("ProviderName", s(p, "Title"));
        }
        o.addProperty("isRead", c.getAsJsonArray("Read").contains(new JsonPrimitive(s(n, "ID"))));
        if (o.has("Offer")) {
            JsonObject card = c.getAsJsonObject("Cards").getAsJsonObject(s(o.get("Offer"), "ID"));
            o.getAsJsonObject("Offer").addProperty("CouponGained", card == null ? 0 : card.get("Gained").getAsInt());
        }
        o.remove("UserGroupIDs");
        return o;
    }

    /**
     * UseLoyalty/{offer}/{segment}/0/{client}[/{scanning client}]. Loyalty card (type 2): a stamp, answered
     * with the card (the app opens it); a full card is redeemed ("-3"). Other offers are coupons used once:
     * "-13" (type 3, coupon granted) or "-14" (QR coupon used). Errors: -1 no such card, -2 none left,
     * -4 daily limit, -6 expired, -7 no longer subscribed, -8 already used.
     */
    private String[] useLoyalty(List<String> a) {
        JsonObject n = null;
        for (JsonElement e : list("notifications"))
            if (e.getAsJsonObject().has("Offer") && s(e.getAsJsonObject().get("Offer"), "ID").equals(arg(a, 0))
                    && s(e, "SegmentID").equals(arg(a, 1))) n = e.getAsJsonObject();
        JsonObject c = clientById(arg(a, 3));
        if (n == null || c == null || n.get("TypeOfNotification").getAsInt() == 0) return ok("-1");
        JsonObject offer = n.getAsJsonObject("Offer");
        if (expired(s(offer, "ExpiresMiliSeconds"), System.currentTimeMillis())) return ok("-6");
        if (!subscribed(c, arg(a, 1))) return ok("-7");
        JsonObject cards = c.getAsJsonObject("Cards");
        if (!cards.has(arg(a, 0))) {
            JsonObject card = new JsonObject();
            card.addProperty("Gained", 0);
            card.addProperty("Used", false);
            card.addProperty("Day", "");
            card.addProperty("ScansToday", 0);
            cards.add(arg(a, 0), card);
        }
        JsonObject card = cards.getAsJsonObject(arg(a, 0));
        String left = s(offer, "ItemsLeft");
        int type = n.get("TypeOfNotification").getAsInt();
        if (type == 2 && card.get("Gained").getAsInt() < offer.get("CouponRequired").getAsInt()) {
            String today = now("yyyyMMdd");
            if (!today.equals(s(card, "Day"))) { card.addProperty("Day", today); card.addProperty("ScansToday", 0); }
            int limit = offer.has("DailyLimit") ? offer.get("DailyLimit").getAsInt() : 0;
            if (limit > 0 && card.get("ScansToday").getAsInt() >= limit) return ok("-4");
            card.addProperty("ScansToday", card.get("ScansToday").getAsInt() + 1);
            card.addProperty("Gained", card.get("Gained").getAsInt() + 1);
            return ok(servedNotification(n, c));
        }
        if (type != 2 && card.get("Used").getAsBoolean()) return ok("-8");
        if (left.equals("0")) return ok("-2");
        if (left.matches("\\d+")) offer.addProperty("ItemsLeft", String.valueOf(Integer.parseInt(left) - 1));
        if (type == 2) { card.addProperty("Gained", 0); return ok("-3"); }
        card.addProperty("Used", true);
        return ok(type == 3 ? "-13" : "-14");
    }

    // ---------------------------------------------------------------- tickets and messages

    private JsonObject servedTicket(JsonObject t) {
        JsonObject o = t.deepCopy();
        int unread = 0;
        for (JsonElement m : list("messages"))
            if (s(m, "TicketID").equals(s(t, "TicketID")) && !m.getAsJsonObject().get("isMessageFromMobileUser").getAsBoolean()
                    && !(m.getAsJsonObject().has("Read") && m.getAsJsonObject().get("Read").getAsBoolean())) unread++;
        o.addProperty("UnreadMessageCount", unread);
        return o;
    }

    private String[] sendTicket(Map<String, List<String>> f) {
        JsonObject c = client(first(f, "cID"), first(f, "Hash"));
        if (c == null) return fail(403);
        if (provider(first(f, "sID")) == null) return fail(404);
        JsonObject t = new JsonObject();
        long id = nextId++;
        t.addProperty("ID", id);
        t.addProperty("TicketID", String.valueOf(id));
        t.addProperty("ClientID", first(f, "cID"));
        t.addProperty("SegmentID", first(f, "sID"));
        for (String k : new String[]{"TicketCategory", "TicketContent", "Phone", "Name", "Surname", "Address", "Email", "Tag"})
            t.addProperty(k, first(f, k));
        t.addProperty("CreatedDate", now("dd.MM.yyyy HH:mm"));
        list("tickets").add(t);
        return ok(String.valueOf(id));
    }

    private String[] sendMessage(JsonElement body) {
        JsonObject m = body.getAsJsonObject();
        JsonObject t = find("tickets", "TicketID", s(m, "TicketID"));
        if (client(s(m, "Sender"), s(m, "ClientHash")) == null) return fail(403);
        if (t == null || !s(t, "ClientID").equals(s(m, "Sender"))) return fail(404);
        m.remove("ClientHash");
        m.addProperty("ID", nextId++);
        m.addProperty("isMessageFromMobileUser", true);
        list("messages").add(m);
        return ok("true");
    }

    // ---------------------------------------------------------------- events, initiatives, reports, neighbours

    private String[] itemsOf(String[] kind, String sid) {
        JsonObject p = provider(sid);
        if (p == null) return fail(404);
        JsonArray r = new JsonArray();
        for (JsonElement e : list(kind[1])) {
            if (!s(e, "SegmentID").equals(sid)) continue;
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("SegmentTitle", s(p, "Title"));
            o.addProperty("SegmentLogoPath", s(p.get("Segment"), "LogoPath"));
            JsonObject main = provider(s(p, "MainSegmentID"));
            if (main != null) o.addProperty("MainSegmentTitle", s(main, "Title"));
            String cat = s(o, kind[3]).isEmpty() ? s(o, "CategoryID") : s(o, kind[3]);
            JsonObject k = find("categories", "ID", cat);
            o.addProperty("CategoryString", k == null ? "" : s(k, "Name"));
            o.addProperty("NumberRead", String.valueOf(o.has("ReadBy") ? o.remove("ReadBy").getAsJsonArray().size() : 0));
            for (int i = 1; i <= 2; i++) {
                String u = s(o.remove("ImageUrl" + i), null), img = u.contains("images/") ? u.substring(u.lastIndexOf('/') + 1) : "";
                if (images.containsKey(img)) o.addProperty(i == 1 ? "ImageBytes" : "ImageBytes2", Base64.getEncoder().encodeToString(images.get(img)));
            }
            r.add(o);
        }
        return ok(r);
    }

    private String[] post(String[] kind, Map<String, List<String>> f) {
        JsonObject c = client(first(f, "cID"), first(f, "Hash"));
        if (c == null) return fail(403);
        JsonObject p = provider(first(f, "sID"));
        if (p == null) return fail(400);
        JsonElement right = p.getAsJsonObject("Segment").get(kind[2]);
        if (right == null || !right.getAsBoolean()) return fail(403);
        JsonObject it = new JsonObject();
        String id = String.valueOf(nextId++);
        it.addProperty("ID", id);
        it.addProperty("ClientID", first(f, "cID"));
        it.addProperty("SegmentID", first(f, "sID"));
        for (Map.Entry<String, List<String>> e : f.entrySet()) {
            String k = e.getKey().equals("EventStart") ? "Starts" : e.getKey().equals("EventEnd") ? "Expires" : e.getKey();
            if (!k.matches("cID|sID|Hash|ImageBytes2?")) it.addProperty(k, e.getValue().get(0));
        }
        it.addProperty("Status", "0");
        it.addProperty("AnswerText", "");
        it.addProperty("AnswerSentDate", "");
        it.addProperty("CreatedDate", now("dd.MM.yyyy HH:mm"));
        it.addProperty("SentMiliSeconds", String.valueOf(System.currentTimeMillis()));
        list(kind[1]).add(it);
        return ok(id);
    }

    // ---------------------------------------------------------------- pictures

    private String[] upload(Map<String, List<String>> f) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(first(f, "image"));
        } catch (IllegalArgumentException e) {
            return fail(400);
        }
        if (bytes.length == 0) return fail(400);
        String id = "u" + (nextId++);
        images.put(id, bytes);
        JsonObject image = new JsonObject(), data = new JsonObject(), r = new JsonObject();
        image.addProperty("url", "{base}images/" + id);
        data.add("image", image);
        data.addProperty("expiration", first(f, "expiration"));
        r.add("data", data);
        r.addProperty("success", true);
        r.addProperty("status", 200);
        return ok(r);
    }

    // ---------------------------------------------------------------- helpers

    private JsonArray list(String key) {
        if (!db.has(key)) db.add(key, new JsonArray());
        return db.getAsJsonArray(key);
    }

    private JsonObject find(String list, String field, String value) {
        for (JsonElement e : list(list)) if (s(e, field).equals(value)) return e.getAsJsonObject();
        return null;
    }

    private static String id(JsonElement o) { return s(o, "ID"); }

    /** The field as text ("" when absent or null); with field null, the element itself. */
    private static String s(JsonElement o, String field) {
        JsonElement v = o == null || field == null ? o : o.isJsonObject() ? o.getAsJsonObject().get(field) : null;
        return v == null || !v.isJsonPrimitive() ? "" : v.getAsString();
    }

    private static String arg(List<String> a, int i) { return i >= 0 && i < a.size() ? a.get(i) : ""; }

    private static String first(Map<String, List<String>> f, String k) {
        return f != null && f.containsKey(k) ? f.get(k).get(0) : "";
    }

    private static void addOnce(JsonArray a, String v) { if (!a.contains(new JsonPrimitive(v))) a.add(v); }

    private static void remove(JsonArray a, String v) { a.remove(new JsonPrimitive(v)); }

    private static String now(String pattern) { return new SimpleDateFormat(pattern).format(new Date()); }

    private static Map<String, List<String>> query(HttpExchange ex) {
        String q = ex.getRequestURI().getRawQuery();
        return form(q == null ? new byte[0] : q.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, List<String>> form(byte[] body) {
        Map<String, List<String>> f = new LinkedHashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            f.computeIfAbsent(k, x -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return f;
    }

    private static JsonElement json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
    }
}
