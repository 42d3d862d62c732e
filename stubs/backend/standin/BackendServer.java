// Stand-in for the app's PHP backend (the "<name>.php" scripts under R.string.host_addr), which is
// not available: an in-memory HTTP server on the JDK's com.sun.net.httpserver, seeded from a JSON file
// (default stubs/seed.json). Every reply is one JSON object with "res", HTTP 200, except GET /img/<file>:
// the placeholder images under stubs/img/ that stubs/firestore.json names, as image/png (404 when absent).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class BackendServer {

    private final HttpServer server;

    private final JSONObject settings;
    private final JSONObject pricing;
    private final List<JSONObject> admins, accounts, states, cities, members, ratings, visits,
            matProfiles, matCriteria, students, marks, messages, files;

    private BackendServer(int port, String seedPath) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        settings = seed.optJSONObject("settings") != null ? seed.getJSONObject("settings") : new JSONObject();
        pricing = seed.getJSONObject("pricing");
        admins = rows(seed, "admins");
        accounts = rows(seed, "accounts");
        states = rows(seed, "states");
        cities = rows(seed, "cities");
        members = rows(seed, "members");
        ratings = rows(seed, "ratings");
        visits = rows(seed, "visits");
        matProfiles = rows(seed, "mat_profiles");
        matCriteria = rows(seed, "mat_criteria");
        students = rows(seed, "students");
        marks = rows(seed, "marks");
        messages = rows(seed, "messages");
        files = rows(seed, "files");

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.createContext("/img/", BackendServer::image);
    }

    /** Loads the seed and serves on 127.0.0.1:port; a bad seed or a busy port throws IllegalStateException. */
    public static BackendServer start(int port, String seedPath) {
        try {
            BackendServer b = new BackendServer(port, seedPath);
            b.server.start();
            return b;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot start backend stand-in (seed " + seedPath + ", port " + port + ")", e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        String seed = args.length > 0 ? args[0] : System.getProperty("backend.seed", "stubs/seed.json");
        int port = Integer.parseInt(System.getProperty("backend.port", "8765"));
        start(port, seed);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/ (seed " + seed + ")");
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        JSONObject reply;
        try {
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (name.endsWith(".php")) name = name.substring(0, name.length() - 4);
            synchronized (this) {
                reply = dispatch(name, new Params(p));
            }
        } catch (Exception e) {
            reply = new JSONObject();
            try {
                reply.put("res", "error");
            } catch (JSONException ignored) {
            }
        }
        send(ex, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void image(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Path file = Paths.get("stubs", "img", path.substring(path.lastIndexOf('/') + 1));
        if (!Files.isRegularFile(file)) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        send(ex, "image/png", Files.readAllBytes(file));
    }

    private static void send(HttpExchange ex, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static class Params {
        final Map<String, String> m;

        Params(Map<String, String> m) {
            this.m = m;
        }

        String s(String k) {
            String v = m.get(k);
            return v == null ? "" : v;
        }
    }

    private JSONObject dispatch(String name, Params p) throws Exception {
        switch (name) {
            case "otp_login": return otpLogin(p);
            case "get_account_type": return getAccountType(p);
            case "get_free_offer": return res("ok").put("state", settings.optString("free_offer_state", "0"));
            case "get_members_new": return getMembersNew();
            case "get_members":                 // the app drops unpaid and expired rows itself
            case "get_members_a": return getMembers(p, false);
            case "get_members_search":
            case "get_members_search_a": return getMembers(p, true);
            case "view_p_details": return viewPDetails(p);
            case "add_rating": return addRating(p);
            case "get_states": return getStates();
            case "get_cities": return getCities(p);
            case "add_visits": return addVisits(p);
            case "register_m": return registerM(p);
            case "check_mat_profile": return checkMatProfile(p);
            case "get_mat_profile_home": return getMatProfileHome(p);
            case "add_criteria": return addCriteria(p);
            case "get_matched_profiles": return getMatchedProfiles(p, 0);
            case "get_matched_profiles_demo": return getMatchedProfiles(p, 10);
            case "get_pricing_member": return getPricing("member", false);
            case "update_pricing_member": return updatePricing("member", p);
            case "get_pricing_mat": return getPricing("mat", false);
            case "update_pricing_mat": return updatePricing("mat", p);
            case "get_packages": return getPricing("member", true);
            case "get_packages_mt": return getPricing("mat", true);
            case "get_year": return getYear(p);
            case "get_year_marks": return getYearMarks(p);
            case "check_m_topic": return checkMTopic(p);
            case "register_course": return registerCourse(p);
            case "admin_login": return adminLogin(p);
            case "add_cash_payment": return addCashPayment(p);
            case "register_member": return registerMember(p);
            case "member_profile": return memberProfile(p);
            case "send_message": return sendMessage(p);
            case "send_file": return sendFile(p);
            default: return res("unknown");
        }
    }

    // ---------------------------------------------------------------- accounts

    private JSONObject otpLogin(Params p) throws JSONException {
        String contact = p.s("acc_contact").trim();
        if (contact.isEmpty()) return res("fail");
        JSONObject acc = find(accounts, "contact", contact);
        if (acc == null) {
            acc = new JSONObject().put("uid", nextId(accounts, "uid")).put("contact", contact).put("type", 1);
            accounts.add(acc);
        }
        int uid = acc.getInt("uid");
        return res("ok").put("uid", uid).put("type", acc.optInt("type", 1))
                .put("ma", find(matProfiles, "uid", String.valueOf(uid)) != null ? 1 : 0);
    }

    private JSONObject getAccountType(Params p) throws JSONException {
        JSONObject acc = find(accounts, "uid", p.s("uid"));
        if (acc == null) return res("none");
        return res("ok").put("type", acc.optInt("type", 1));
    }

    private JSONObject adminLogin(Params p) throws JSONException {
        for (JSONObject a : admins)
            if (a.optString("id").equals(p.s("id")) && a.optString("password").equals(p.s("password")))
                return res("ok");
        return res("fail");
    }

    // ---------------------------------------------------------------- members, ratings, regions

    private JSONObject getMembersNew() throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = members.size() - 1; i >= 0; i--)       // newest first; the app filters packages
            rows.add(members.get(i));
        return providerList(rows, true);
    }

    private JSONObject getMembers(Params p, boolean search) throws JSONException {
        String cat = p.s("cat").trim(), city = p.s("city_id").trim();
        String q = p.s("search").trim().toLowerCase();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : members) {
            if (!m.optString("category").equals(cat) || !m.optString("city_id").equals(city)) continue;
            if (search && !m.optString("name").toLowerCase().contains(q)
                    && !m.optString("address").toLowerCase().contains(q)) continue;
            rows.add(m);
        }
        return providerList(rows, false);
    }

    private JSONObject providerList(List<JSONObject> rows, boolean withCategory) throws JSONException {
        JSONObject r = res(rows.isEmpty() ? "none" : "ok");
        JSONArray serial = arr(r, "serial"), name = arr(r, "name"), address = arr(r, "address"),
                rating = arr(r, "rating"), pStatus = arr(r, "p_status"), pDate = arr(r, "p_date"),
                pPkg = arr(r, "p_pkg"), category = withCategory ? arr(r, "category") : null;
        for (JSONObject m : rows) {
            int s = m.getInt("serial");
            serial.put(s);
            name.put(m.optString("name"));
            address.put(m.optString("address"));
            rating.put(avgRating(s));
            pStatus.put(m.optInt("p_status", 0));
            pDate.put(m.optString("p_date", ""));
            pPkg.put(String.valueOf(m.optInt("p_pkg", 0)));
            if (category != null) category.put(m.optInt("category", 0));
        }
        return r;
    }

    private Object avgRating(int mid) {
        double sum = 0;
        int n = 0;
        for (JSONObject r : ratings)
            if (r.optInt("mid") == mid) {
                sum += r.optDouble("rt", 0);
                n++;
            }
        return n == 0 ? JSONObject.NULL : (Object) (sum / n);
    }

    private JSONObject viewPDetails(Params p) throws JSONException {
        JSONObject m = find(members, "serial", p.s("id"));
        if (m == null) return res("none");
        int mid = m.getInt("serial");
        Object own = JSONObject.NULL;
        for (JSONObject r : ratings)
            if (r.optInt("mid") == mid && r.optString("uid").equals(p.s("uid"))) own = r.optDouble("rt", 0);
        return res("ok").put("email", m.optString("email", "")).put("phone", m.optString("phone", ""))
                .put("location", m.optString("location", "")).put("rating", avgRating(mid)).put("u_rating", own);
    }

    private JSONObject addRating(Params p) throws JSONException {
        JSONObject m = find(members, "serial", p.s("mid"));
        String uid = p.s("uid").trim();
        double rt;
        try {
            rt = Double.parseDouble(p.s("rt"));
        } catch (NumberFormatException e) {
            return res("fail");
        }
        if (m == null || uid.isEmpty() || rt < 0 || rt > 5) return res("fail");
        int mid = m.getInt("serial");
        for (JSONObject r : ratings)
            if (r.optInt("mid") == mid && r.optString("uid").equals(uid)) {
                r.put("rt", rt);
                return res("ok");
            }
        ratings.add(new JSONObject().put("uid", Integer.parseInt(uid)).put("mid", mid).put("rt", rt));
        return res("ok");
    }

    private JSONObject getStates() throws JSONException {
        JSONObject r = res(states.isEmpty() ? "none" : "ok");
        JSONArray id = arr(r, "state_id"), name = arr(r, "state_name");
        for (JSONObject s : states) {
            id.put(s.getInt("state_id"));
            name.put(s.optString("state_name"));
        }
        return r;
    }

    private JSONObject getCities(Params p) throws JSONException {
        JSONObject r = res("ok");
        JSONArray id = arr(r, "city_id"), name = arr(r, "city_name");
        for (JSONObject c : cities)
            if (c.optString("state_id").equals(p.s("state_id").trim())) {
                id.put(c.getInt("city_id"));
                name.put(c.optString("city_name"));
            }
        if (id.length() == 0) r.put("res", "none");
        return r;
    }

    private JSONObject addVisits(Params p) throws JSONException {
        visits.add(new JSONObject().put("uid", p.s("uid")).put("data", p.s("data"))
                .put("created_at", LocalDateTime.now().withNano(0).toString().replace('T', ' ')));
        return res("ok");
    }

    private JSONObject addCashPayment(Params p) throws JSONException {
        JSONObject m = find(members, "serial", p.s("mid"));
        int pkg = toInt(p.s("pkg"), 0);
        if (m == null || pkg <= 0) return res("fail");
        m.put("p_status", 1).put("p_date", LocalDate.now().toString()).put("p_pkg", pkg);
        JSONObject acc = find(accounts, "uid", String.valueOf(m.optInt("uid", 0)));
        if (acc != null) acc.put("type", 2);
        return res("ok");
    }

    private JSONObject registerMember(Params p) throws JSONException {
        String uid = p.s("uid").trim();
        if (toInt(uid, 0) <= 0 || p.s("name").trim().isEmpty()) return res("fail");
        if (find(members, "uid", uid) != null) return res("dup");
        int serial = nextId(members, "serial");
        members.add(new JSONObject().put("serial", serial).put("uid", Integer.parseInt(uid))
                .put("name", p.s("name")).put("address", p.s("address")).put("email", p.s("email"))
                .put("phone", p.s("phone")).put("location", "").put("category", toInt(p.s("cat"), 0))
                .put("city_id", toInt(p.s("city_id"), 0)).put("p_status", 0).put("p_date", "").put("p_pkg", 0)
                .put("req_pkg", toInt(p.s("pkg"), 0)));
        return res("ok").put("serial", serial);
    }

    private JSONObject memberProfile(Params p) throws JSONException {
        String uid = p.s("uid").trim();
        JSONObject m = toInt(uid, 0) > 0 ? find(members, "uid", uid) : null;
        if (m == null) return res("none");
        int s = m.getInt("serial");
        return res("ok").put("serial", s).put("name", m.optString("name")).put("address", m.optString("address"))
                .put("category", m.optInt("category", 0)).put("rating", avgRating(s));
    }

    // ---------------------------------------------------------------- matrimonial

    private static final String[] PROFILE_FIELDS = {"name", "contact_no", "city", "education_desc", "job_desc",
            "height", "disabilities", "gender", "religion", "marital_status", "education_type", "job_type",
            "income", "non_veg", "smoke", "drink", "body_type", "skin_tone", "family_type", "dob"};

    private JSONObject registerM(Params p) throws JSONException {
        String uid = p.s("uid").trim();
        if (toInt(uid, 0) <= 0 || p.s("contact_no").trim().isEmpty()) return res("fail");
        if (find(matProfiles, "uid", uid) != null || find(matProfiles, "contact_no", p.s("contact_no").trim()) != null)
            return res("dup");
        JSONObject m = new JSONObject().put("uid", Integer.parseInt(uid));
        for (String f : PROFILE_FIELDS) m.put(f, p.s(f));
        m.put("contact_no", p.s("contact_no").trim());
        m.put("country", p.s("country_name")).put("description", p.s("desc"))
                .put("num_family", toInt(p.s("num_family"), 0))
                .put("privacy_contact", toInt(p.s("privacy_contact"), 1)).put("status", 0);
        matProfiles.add(m);
        return res("ok");
    }

    private JSONObject checkMatProfile(Params p) throws JSONException {
        JSONObject m = find(matProfiles, "uid", p.s("uid").trim());
        if (m == null) return res("none");
        int count = 0;
        for (JSONObject c : matCriteria) if (c.optString("uid").equals(p.s("uid").trim())) count++;
        return res("ok").put("gender", m.optString("gender")).put("status", m.optInt("status", 0))
                .put("name", m.optString("name")).put("count", count);
    }

    private JSONObject getMatProfileHome(Params p) throws JSONException {
        int limit = "home".equalsIgnoreCase(p.s("mode")) ? 10 : Integer.MAX_VALUE;
        JSONObject r = res("ok");
        JSONArray serial = arr(r, "m_serial"), name = arr(r, "m_name"), age = arr(r, "m_age"),
                gender = arr(r, "m_gender"), religion = arr(r, "m_religion"), edu = arr(r, "m_edu"),
                nonv = arr(r, "m_nonv"), about = arr(r, "m_about"), job = arr(r, "m_job"),
                height = arr(r, "m_height"), body = arr(r, "m_body_type"), skin = arr(r, "m_skin_tone"),
                smoke = arr(r, "m_smoke"), drink = arr(r, "m_drink");
        for (JSONObject m : matProfiles) {
            if (serial.length() >= limit) break;
            if (m.optInt("status", 0) != 1 || m.optString("uid").equals(p.s("uid").trim())) continue;
            serial.put(m.getInt("uid"));
            name.put(m.optString("name"));
            age.put(age(m.optString("dob")));
            gender.put(m.optString("gender"));
            religion.put(m.optString("religion"));
            edu.put(m.optString("education_type"));
            nonv.put(m.optString("non_veg"));
            about.put(m.optString("description"));
            job.put(m.optString("job_type"));
            height.put(m.optString("height"));
            body.put(m.optString("body_type"));
            skin.put(m.optString("skin_tone"));
            smoke.put(m.optString("smoke"));
            drink.put(m.optString("drink"));
        }
        if (serial.length() == 0) r.put("res", "none");
        return r;
    }

    private static final String[] CRITERIA_FIELDS = {"looking_for", "religion", "country", "city", "marital_status",
            "education_type", "job_type", "min_height", "max_height", "body_type", "skin_tone", "family_type"};

    private JSONObject addCriteria(Params p) throws JSONException {
        String uid = p.s("uid").trim();
        int min = toInt(p.s("min_age").trim(), -1), max = toInt(p.s("max_age").trim(), -1);
        if (toInt(uid, 0) <= 0 || min < 0 || max < 0) return res("fail");
        JSONObject c = find(matCriteria, "uid", uid);
        if (c == null) {
            c = new JSONObject().put("uid", Integer.parseInt(uid));
            matCriteria.add(c);
        }
        for (String f : CRITERIA_FIELDS) c.put(f, p.s(f));
        c.put("min_age", min).put("max_age", max);
        return res("ok");
    }

    /** Active profiles of the gender looked for, other than the caller's; limit 0 = no limit. */
    private JSONObject getMatchedProfiles(Params p, int limit) throws JSONException {
        String uid = p.s("uid").trim();
        JSONObject c = find(matCriteria, "uid", uid);
        if (c == null) return res("na");
        JSONObject r = res("ok").put("min_age", c.optInt("min_age", 0)).put("max_age", c.optInt("max_age", 0))
                .put("religion", c.optString("religion")).put("country", c.optString("country"))
                .put("lives_in", c.optString("city")).put("marital_status", c.optString("marital_status"))
                .put("education_level", c.optString("education_type")).put("job_type", c.optString("job_type"))
                .put("min_height", c.optString("min_height")).put("max_height", c.optString("max_height"))
                .put("body_type", c.optString("body_type")).put("skin_tone", c.optString("skin_tone"))
                .put("family_type", c.optString("family_type"));
        JSONArray serial = arr(r, "m_serial"), name = arr(r, "m_name"), contact = arr(r, "m_contact"),
                privacy = arr(r, "m_privacy"), age = arr(r, "m_age"), gender = arr(r, "m_gender"),
                religion = arr(r, "m_religion"), country = arr(r, "m_country"), livesIn = arr(r, "m_lives_in"),
                marital = arr(r, "m_marital_status"), edu = arr(r, "m_education_level"), job = arr(r, "m_job_type"),
                height = arr(r, "m_height"), body = arr(r, "m_body_type"), skin = arr(r, "m_skin_tone"),
                family = arr(r, "m_family_type");
        for (JSONObject m : matProfiles) {
            if (limit > 0 && serial.length() >= limit) break;
            if (m.optInt("status", 0) != 1 || m.optString("uid").equals(uid)
                    || !m.optString("gender").equalsIgnoreCase(c.optString("looking_for"))) continue;
            serial.put(m.getInt("uid"));
            name.put(m.optString("name"));
            contact.put(m.optString("contact_no"));
            privacy.put(m.optInt("privacy_contact", 1));
            age.put(age(m.optString("dob")));
            gender.put(m.optString("gender"));
            religion.put(m.optString("religion"));
            country.put(m.optString("country"));
            livesIn.put(m.optString("city"));
            marital.put(m.optString("marital_status"));
            edu.put(m.optString("education_type"));
            job.put(m.optString("job_type"));
            height.put(m.optString("height"));
            body.put(m.optString("body_type"));
            skin.put(m.optString("skin_tone"));
            family.put(m.optString("family_type"));
        }
        if (serial.length() == 0) r.put("res", "none");
        return r;
    }

    private static int age(String dob) {
        try {
            return Period.between(LocalDate.parse(dob), LocalDate.now()).getYears();
        } catch (Exception e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- pricing

    private JSONObject getPricing(String kind, boolean packages) throws JSONException {
        JSONObject set = pricing.getJSONObject(kind);
        JSONObject r = res("ok");
        for (int n = 1; n <= 4; n++) {
            r.put(packages ? "p" + n : "price" + n, set.optString("price" + n, "0"));
            r.put(packages ? "p" + n + "_offer" : "offer" + n, set.optString("offer" + n, "0"));
        }
        return r;
    }

    private JSONObject updatePricing(String kind, Params p) throws JSONException {
        JSONObject values = new JSONObject();
        for (int n = 1; n <= 4; n++)
            for (String k : new String[]{"price" + n, "offer" + n}) {
                int v = toInt(p.s(k).trim(), -1);
                if (v < 0) return res("invalid");
                values.put(k, String.valueOf(v));
            }
        pricing.put(kind, values);
        return res("ok");
    }

    // ---------------------------------------------------------------- students, marks, messages

    private JSONObject getYear(Params p) throws JSONException {
        TreeSet<String> years = new TreeSet<>();
        for (JSONObject s : students)
            if (s.optString("course").equalsIgnoreCase(p.s("course"))) years.add(s.optString("year"));
        return yearList(years);
    }

    private JSONObject getYearMarks(Params p) throws JSONException {
        TreeSet<String> dates = new TreeSet<>();
        for (JSONObject m : marks)
            if (m.optString("course").equalsIgnoreCase(p.s("course"))) dates.add(m.optString("date"));
        return yearList(dates);
    }

    private JSONObject yearList(TreeSet<String> years) throws JSONException {
        if (years.isEmpty()) return res("none");
        JSONObject r = res("ok");
        JSONArray a = arr(r, "year");
        for (String y : years) a.put(y);
        return r;
    }

    private JSONObject checkMTopic(Params p) throws JSONException {
        for (JSONObject m : marks)
            if (m.optString("topic").equalsIgnoreCase(p.s("topic").trim()) && m.optString("date").equals(p.s("date"))
                    && m.optString("course").equalsIgnoreCase(p.s("course")))
                return res("ok");
        return res("none");
    }

    private JSONObject registerCourse(Params p) throws JSONException {
        String course = p.s("course").trim();
        if (course.isEmpty()) return res("fail");
        JSONObject old = find(students, "nuid", p.s("uid").trim());
        int nuid = nextId(students, "nuid");
        LocalDate today = LocalDate.now();
        int y = today.getMonthValue() >= 4 ? today.getYear() : today.getYear() - 1;
        students.add(new JSONObject().put("nuid", nuid).put("uid", String.valueOf(nuid)).put("eid", p.s("eid"))
                .put("name", old != null ? old.optString("name") : "")
                .put("contact", old != null ? old.optString("contact") : "")
                .put("course", course).put("year", y + "-" + String.format("%02d", (y + 1) % 100)));
        return res("ok").put("nuid", nuid);
    }

    private JSONObject sendMessage(Params p) throws JSONException {
        if (p.s("course").isEmpty() || p.s("message").trim().isEmpty()) return res("fail");
        messages.add(new JSONObject().put("id", nextId(messages, "id")).put("course", p.s("course"))
                .put("type", p.s("type")).put("message", p.s("message")).put("date", LocalDate.now().toString()));
        return res("ok");
    }

    private JSONObject sendFile(Params p) throws JSONException {
        if (p.s("course").isEmpty() || p.s("file").isEmpty()) return res("fail");
        files.add(new JSONObject().put("id", nextId(files, "id")).put("course", p.s("course"))
                .put("type", p.s("type")).put("name", p.s("name")).put("file", p.s("file"))
                .put("date", LocalDate.now().toString()));
        return res("ok");
    }

    // ---------------------------------------------------------------- helpers

    private static List<JSONObject> rows(JSONObject seed, String key) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = seed.optJSONArray(key);
        if (a != null) for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    /** First row whose field, as text, equals value (ints compare by their decimal text). */
    private static JSONObject find(List<JSONObject> list, String field, String value) {
        for (JSONObject o : list) if (o.has(field) && o.optString(field).equals(value)) return o;
        return null;
    }

    private static int nextId(List<JSONObject> list, String field) {
        int max = 0;
        for (JSONObject o : list) max = Math.max(max, o.optInt(field, 0));
        return max + 1;
    }

    private static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static JSONObject res(String res) throws JSONException {
        return new JSONObject().put("res", res);
    }

    private static JSONArray arr(JSONObject r, String key) throws JSONException {
        JSONArray a = new JSONArray();
        r.put(key, a);
        return a;
    }
}
