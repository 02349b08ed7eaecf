// Stand-in for the app's API server: in-memory, for local runs and tests. It answers
//   POST /dateExp/ex.do          {"head":{"datecode":..,"user_id":..},"svccont":{..}}, dispatched on head.datecode
//   POST /dateExp/fileUpload.do?datecode=date025_N&user_id=..&fix=..   (multipart/form-data)
//   GET  /dateExp/files/<name>   uploaded files;   GET /dateExp/apps/<object_id>.apk|.png   task-wall apps
//   GET  /dateExp/update/sevenlover.apk   the newest version's package (date032)
//   GET  /dateExp/usr_info/<user_id>   the sender profile the XMPP stand-in adds to chat messages
// Every reply is {"head":{"code":0 or an error code,"msg":..},"data":{..}}; file URLs are built from the Host
// the request came in on. Nothing is kept after the server stops. The SMS gateway is a plain stand-in: the
// code of date003 is printed to the log. No payment is ever made: date006/date011 only answer an order.
package sevenlover.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

/**
 * Keeps every user, file, code and list in the maps and lists below, registers one handler per
 * datecode in routes(), and runs each ex.do handler and each upload's changes while holding the
 * lock on this object, because main serves requests on eight threads. The file lookup in serve and
 * senderProfile take the same lock.
 */
public class ApiServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Joins several file URLs in one field (UserDynamicAdapter splits p_b_url / p_s_url on it). */
    static final String URL_SEPARATOR = "@X@";

    // ---- seed data (seed.json) ----
    static class Tag { int gender; String remark; }
    /**
     * The counts are Integer so that a price entry may lack either one. date011 and date006 match
     * them with Objects.equals against an int, so a missing count never matches.
     */
    static class Price { Integer coin_number, vip_number; float price; String old_price; int is_valid; String remark; }
    static class Meet { int case_coin; float coin_price; }
    /**
     * coin_number stays text as the seed gives it; date027 turns it into a number with toInt, and
     * a value that is not a number gives 0 coins. color is the hex colour that the constructor
     * hands to icon().
     */
    static class App { String object_id, object_name, remarks, coin_number, conditions, color; }
    static class Update { int version_code; String version_name, remark; }
    /**
     * Read by Gson in main, with field names equal to the JSON keys of the seed file.
     */
    static class Seed {
        List<Tag> types, features;
        List<String> professions, cities;
        List<Price> coin_prices, vip_prices;
        Meet meet;
        int register_coins;
        Map<String, String> payment;
        List<App> apps;
        Update update;
    }

    // ---- store ----
    static class User {
        /**
         * A text field stays null until it is set. gender is an Integer so that "not given"
         * differs from 0, which checkBasicProfile and date005 rely on. loginType is -1 for a
         * visitor account and 0 for a registered one.
         */
        String id, phone, password, nick, img, age, sign, area, type, feature, occupation, wx, qq, voiceUrl;
        Integer gender;
        int loginType, isUpdate, height, weight, voiceLength, coins;
    }
    record Photo(String id, String owner, String url) {}
    record Dynamic(String owner, String urls, String content, String time) {}
    record Visit(String visitor, String host, String time) {}
    record Deal(String user, String remark, int type, int money) {}
    record StoredFile(String contentType, byte[] data) {}

    final Seed seed;
    final Map<String, User> users = new LinkedHashMap<>();
    /**
     * A key such as "1:" followed by the phone number holds the latest code for that purpose. A
     * new date003 for the same key replaces the older code, and takeCode removes it once it has
     * been used.
     */
    final Map<String, String> smsCodes = new HashMap<>();      // "type:phone" -> code
    /**
     * Keys such as "apps/<id>.png" or "files/<name>" are served unchanged by serve under GET
     * /dateExp/<key>.
     */
    final Map<String, StoredFile> files = new HashMap<>();     // path after /dateExp/ -> file
    final List<Photo> album = new ArrayList<>();
    final List<Dynamic> dynamics = new ArrayList<>();
    final List<Visit> visits = new ArrayList<>();              // one per visitor and host, latest last
    final List<Deal> deals = new ArrayList<>();
    /**
     * Each pair is stored in both orders, so date036 finds the date whichever of the two users
     * asks.
     */
    final Set<String> dated = new HashSet<>();                 // "a|b" in both orders
    /**
     * Set.add returns false for a pair already present, and date027 uses that to refuse a second
     * claim.
     */
    final Set<String> rewarded = new HashSet<>();              // "user|object_id"
    final Set<String> listingApplications = new HashSet<>();
    final Map<String, Function<Call, Object>> handlers = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    /**
     * User ids are these numbers as text, so the first account is "100001". nextOrderId is
     * appended to each order id so that two orders made in the same second still differ.
     */
    int nextUserId = 100001, nextPhotoId = 1, nextFileId = 1, nextOrderId = 1;

    /** A handler's refusal: answered as head.code 1 with this message. */
    static class Fail extends RuntimeException {
        /**
         * Unchecked, so handler lambdas typed as Function can throw it. call catches only Fail;
         * any other exception reaches serve and is answered with status 500.
         */
        Fail(String message) { super(message); }
    }

    /** One ex.do call: the header, the body (svccont) and the asking user, if the header names a known one. */
    class Call {
        final JsonObject head, body;
        /**
         * A handler may add entries here. envelope merges them into the reply head only on
         * success, and date035 uses this for user_id and pwd. After a Fail the entries are
         * dropped.
         */
        final Map<String, Object> replyHead = new LinkedHashMap<>();
        final User user;
        final String host;

        /**
         * The asking user is looked up once, here, so a user that a handler creates (date035) is
         * not seen as c.user during that call.
         */
        Call(JsonObject head, JsonObject body, String host) {
            this.head = head;
            this.body = body;
            this.host = host;
            this.user = users.get(text(head.get("user_id")));
        }

        /**
         * Gives null for a field that is missing, is not a primitive, or is the empty string.
         */
        String str(String name) { return text(body.get(name)); }

        /**
         * "20" gives 20 and "2.7" gives 2 (the fraction is cut off by toInt); a missing field or
         * text such as "abc" gives otherwise.
         */
        int num(String name, int otherwise) { return toInt(str(name), otherwise); }

        /**
         * Refuses with one message when the header names no user_id and with another when it names
         * an id that is not in users.
         */
        User me() {
            if (user != null) return user;
            throw new Fail(text(head.get("user_id")) == null ? "请先登录" : "用户不存在，请重新登录");
        }

        /** other_id's user, or the asker when none is given. */
        User target() {
            // A missing or empty other_id falls back to me(), so that case also needs a logged-in
            // asker. Callers test target against me() with ==, which works because both come from
            // the same users map.
            String id = str("other_id");
            if (id == null) return me();
            User other = users.get(id);
            if (other == null) throw new Fail("该用户不存在");
            return other;
        }
    }

    ApiServer(Seed seed) {
        this.seed = seed;
        for (App app : seed.apps) {
            files.put("apps/" + app.object_id + ".png", new StoredFile("image/png", icon(app.color)));
            files.put("apps/" + app.object_id + ".apk", new StoredFile("application/vnd.android.package-archive",
                    placeholder("Placeholder download of " + app.object_name + " (" + app.object_id + ")")));
        }
        files.put("update/sevenlover.apk", new StoredFile("application/vnd.android.package-archive",
                placeholder("Placeholder package of version " + seed.update.version_name)));
        routes();
    }

    /**
     * Registering a code a second time replaces the earlier handler.
     */
    void on(String code, Function<Call, Object> handler) { handlers.put(code, handler); }

    // ---- the codes; a handler answers the data object, or null for a reply without "data" ----
    void routes() {
        // The visitor account gets loginType -1, so date005 does not list it and date007 records
        // no visits by it. The chat password is answered but not stored on the user.
        on("date035", c -> {                                 // visitor account
            User u = newUser();
            u.loginType = -1;
            String pwd = Long.toHexString(random.nextLong());   // the account's own chat password
            c.replyHead.put("user_id", u.id);
            c.replyHead.put("pwd", pwd);
            return map("user_id", u.id, "pwd", pwd);
        });
        // The download URL is built from the Host the request came in on, so it points back at the
        // address the client used.
        on("date032", c -> map("version_code", seed.update.version_code,       // update check: the newest version
                "version_name", seed.update.version_name, "remark", seed.update.remark,
                "download_url", "http://" + c.host + "/dateExp/update/sevenlover.apk"));
        on("date003", c -> {                                 // SMS code: 1 register, 2 find password
            String phone = phone(c.str("phone_number"));
            int type = c.num("type", 0);
            // Type 1 needs a phone that is not registered yet and type 2 needs a registered one.
            // The code is stored only once both checks pass.
            if (type != 1 && type != 2) throw new Fail("验证码类型错误");
            if (type == 1 && byPhone(phone) != null) throw new Fail("该手机号已注册，请直接登录");
            if (type == 2 && byPhone(phone) == null) throw new Fail("该手机号尚未注册");
            // %04d keeps leading zeros, so nextInt(10000) = 42 gives "0042", and every code has
            // four digits.
            String code = String.format("%04d", random.nextInt(10000));
            smsCodes.put(type + ":" + phone, code);
            log("SMS code for " + phone + ": " + code);
            return null;
        });
        on("date001", c -> {                                 // register; a visitor's own account becomes the user
            String phone = phone(c.str("reg_num"));
            String password = c.str("password");
            if (password == null) throw new Fail("请输入密码");
            if (byPhone(phone) != null) throw new Fail("该手机号已注册，请直接登录");
            // The code is checked and removed only after the password and phone checks, so a
            // request refused by those checks leaves the code usable for a retry.
            takeCode(1, phone, c.str("valid_code"));
            // A visitor account that sends its own user_id is turned into the registered user in
            // place and keeps its id. Any other caller gets a new user.
            User u = c.user != null && c.user.loginType == -1 ? c.user : newUser();
            u.phone = phone;
            u.password = password;
            u.loginType = 0;
            // The default nickname is a fixed prefix followed by the id, the same form that nick()
            // falls back to.
            if (u.nick == null) u.nick = "缘友" + u.id;
            // The start coins are credited and recorded as a deal of type 1, the type this server
            // uses for coins received.
            if (seed.register_coins > 0) {
                u.coins += seed.register_coins;
                deals.add(new Deal(u.id, "注册赠送金币", 1, seed.register_coins));
            }
            return map("user_id", u.id, "nick_name", u.nick);
        });
        on("date002", c -> {                                 // log in with phone and md5 password
            User u = byPhone(c.str("login_num"));
            if (u == null) throw new Fail("该手机号尚未注册");
            // The password stored at registration is compared without regard to case, so a hex
            // digest sent in either case matches. A missing password is compared as "".
            if (!u.password.equalsIgnoreCase(Objects.toString(c.str("password"), ""))) throw new Fail("密码错误，请重新输入");
            return info(u, true);
        });
        on("date031", c -> {                                 // reset password
            String phone = phone(c.str("phone_number"));
            User u = byPhone(phone);
            if (u == null) throw new Fail("该手机号尚未注册");
            if (c.str("new_pass") == null) throw new Fail("请输入新密码");
            // As in date001, the code is taken only after the phone and the new password have
            // passed, so a refused request leaves it usable.
            takeCode(2, phone, c.str("valid_code"));
            u.password = c.str("new_pass");
            return null;
        });
        on("date004", c -> {                                 // profile: only the fields sent
            User u = c.me();
            // Only keys present in svccont are touched. An empty string counts as none:
            // "nick_name":"" clears the nickname, "gender":"" sets it to null and "height":"" sets
            // 0.
            for (Map.Entry<String, JsonElement> e : c.body.entrySet()) {
                String v = text(e.getValue());
                switch (e.getKey()) {
                    case "nick_name" -> u.nick = v;
                    // "1" gives 1, and a non-numeric gender gives 0 rather than null.
                    case "gender" -> u.gender = v == null ? null : toInt(v, 0);
                    case "age" -> u.age = v;
                    case "sign" -> u.sign = v;
                    case "height" -> u.height = toInt(v, 0);
                    case "weight" -> u.weight = toInt(v, 0);
                    case "occupation" -> u.occupation = v;
                    case "qq" -> u.qq = v;
                    case "wechat" -> u.wx = v;
                    case "area" -> u.area = v;
                    case "type" -> u.type = v;
                    case "feature" -> u.feature = v;
                    case "user_img" -> u.img = v;
                    case "voice_url" -> u.voiceUrl = v;
                    case "voice_length" -> u.voiceLength = toInt(v, 0);
                    default -> { }                           // phone_number: no screen of the app sends it
                }
            }
            // This sets is_update to 1 once all four basic fields are present. It never sets it
            // back to 0, so clearing a field later keeps the user on the home cards.
            checkBasicProfile(u);
            return null;
        });
        on("date012", c -> info(c.me(), true));             // my data
        on("date007", c -> {                                 // a user's home; a registered asker's visit is recorded
            User me = c.me(), other = c.target();
            // Only a registered user looking at someone else leaves a visit. The old entry for the
            // same pair is removed first, so each pair keeps one entry and the newest sits at the
            // end.
            if (other != me && me.loginType != -1) {
                visits.removeIf(v -> v.visitor().equals(me.id) && v.host().equals(other.id));
                visits.add(new Visit(me.id, other.id, now()));
            }
            // Own fields (phone, coins) are included only when the asker looks at their own home.
            return info(other, other == me);
        });
        on("date013", c -> {                                 // who visited me, latest first
            User me = c.me();
            List<Object> items = new ArrayList<>();
            // visits grows at the end, so a reversed copy gives the latest first without
            // reordering the stored list.
            for (Visit v : reversed(visits)) {
                User u = users.get(v.visitor());
                if (v.host().equals(me.id) && u != null) {
                    items.add(map("user_id", u.id, "nick_name", u.nick, "user_img", u.img, "age", u.age,
                            "area", u.area, "gender", u.gender, "occupation", u.occupation));
                }
            }
            return page(c, items);
        });
        on("date005", c -> {                                 // home cards: people of the gender asked for
            // c.user may be null, so home cards can be fetched without logging in.
            User me = c.user;
            // An explicit gender wins. Otherwise the opposite of the asker's gender is used, 1 -
            // gender, so an asker of gender 1 sees gender 0. With neither, gender 0 is shown.
            int gender = c.str("gender") != null ? c.num("gender", 0)
                    : me != null && me.gender != null ? 1 - me.gender : 0;
            String type = c.str("type"), feature = c.str("feature"), area = c.str("area");
            List<Object> items = new ArrayList<>();
            // users keeps insertion order, so the reversed copy lists the newest accounts first.
            for (User u : reversed(new ArrayList<>(users.values()))) {
                // Lists only registered accounts with a complete basic profile that match the
                // gender, both tags and the area. The asker is left out.
                if (u != me && u.loginType != -1 && u.isUpdate == 1 && Objects.equals(u.gender, gender)
                        && tagMatches(type, u.type) && tagMatches(feature, u.feature) && inArea(area, u.area)) {
                    items.add(map("user_id", u.id, "nick_name", u.nick, "user_img", u.img, "age", u.age,
                            "occupation", u.occupation, "type", u.type, "feature", u.feature, "voice_url", u.voiceUrl));
                }
            }
            return page(c, items);
        });
        on("date008", c -> {                                 // private album, latest first
            User u = c.target();
            // An album photo has a single URL, answered as both the small and the big picture.
            return page(c, reversed(album).stream().filter(p -> p.owner().equals(u.id))
                    .map(p -> map("album_id", p.id(), "album_s_url", p.url(), "album_b_url", p.url()))
                    .collect(Collectors.toList()));
        });
        on("date016", c -> {                                 // delete an own album photo
            User me = c.me();
            // A missing album_id gives null, which equals no photo id, so the request is refused
            // as for an unknown photo.
            Photo photo = album.stream().filter(p -> p.id().equals(c.str("album_id"))).findFirst()
                    .orElseThrow(() -> new Fail("照片不存在"));
            if (!photo.owner().equals(me.id)) throw new Fail("只能删除自己的照片");
            album.remove(photo);
            return null;
        });
        on("date014", c -> {                                 // post a dynamic
            User me = c.me();
            // A post needs at least one of photo URLs or text; the stored urls may be several URLs
            // joined by URL_SEPARATOR, as upload answers them.
            if (c.str("p_b_url") == null && c.str("d_content") == null) throw new Fail("请选择照片");
            dynamics.add(new Dynamic(me.id, c.str("p_b_url"), c.str("d_content"), now()));
            return null;
        });
        on("date009", c -> {                                 // a user's dynamics, latest first
            User u = c.target();
            return page(c, reversed(dynamics).stream().filter(d -> d.owner().equals(u.id))
                    .map(d -> map("p_s_url", d.urls(), "p_b_url", d.urls(), "d_content", d.content(), "add_time", d.time()))
                    .collect(Collectors.toList()));
        });
        on("date030", c -> {                                 // report a user: logged for the staff
            User me = c.me(), other = c.target();
            log("report by " + me.id + " of " + other.id + ": " + c.str("remark"));
            return null;
        });
        on("date033", c -> map("case_coin", seed.meet.case_coin, "coin_price", seed.meet.coin_price));
        on("date010", c -> {                                 // pay coins to date someone
            User me = c.me(), other = c.target();
            if (other == me) throw new Fail("不能和自己约会哦...");
            int coins = c.num("coin_number", 0);
            // A missing, non-numeric, zero or negative amount gives a value of 0 or less and is
            // refused before any balance is read.
            if (coins <= 0) throw new Fail("金币数量不正确");
            if (me.coins < coins) throw new Fail("金币余额不足");
            // The coins move from the asker to the target and are written as two deals: type 0
            // (spent) for the asker and type 1 (received) for the target.
            me.coins -= coins;
            other.coins += coins;
            deals.add(new Deal(me.id, "约会" + nick(other), 0, coins));
            deals.add(new Deal(other.id, nick(me) + "约会了你", 1, coins));
            dated.add(me.id + "|" + other.id);
            dated.add(other.id + "|" + me.id);
            return map("coin_number", me.coins);
        });
        on("date036", c -> {                                 // can chat: once the two have a date
            // Both reply fields carry the same value: 1 once the asker and the target have dated
            // in either direction, else 0.
            int canChat = dated.contains(c.me().id + "|" + c.target().id) ? 1 : 0;
            return map("chat_way", canChat, "can_chat", canChat);
        });
        on("date011", c -> {                                 // coin order for the third-party payment
            User me = c.me();
            int coins = c.num("coin_number", 0);
            if (coins <= 0) throw new Fail("请选择要购买的金币");
            // The price of a listed package is used, else the number of coins times
            // meet.coin_price. For example, 30 coins at 0.1 with no package gives about 3.0, which
            // order() formats as "3.00".
            float price = seed.coin_prices.stream().filter(p -> Objects.equals(p.coin_number, coins)).map(p -> p.price)
                    .findFirst().orElse(coins * seed.meet.coin_price);
            return order(c, me, coins + "金币", price);
        });
        on("date006", c -> {                                 // VIP order for the third-party payment
            User me = c.me();
            int months = c.num("vip_number", 0);
            // The month count must equal that of a VIP package exactly. There is no computed price
            // as there is for coins.
            Price item = seed.vip_prices.stream().filter(p -> Objects.equals(p.vip_number, months)).findFirst()
                    .orElseThrow(() -> new Fail("请选择VIP套餐"));
            return order(c, me, "VIP会员" + months + "个月", item.price);
        });
        // No order is ever paid here, so nobody becomes VIP.
        on("date034", c -> {
            // Called only for its login check; the answer does not depend on the user.
            c.me();
            return map("is_vip", 0, "status", 0);
        });
        // blocked_coin_number is always answered as 0.
        on("date017", c -> map("coin_number", c.me().coins, "blocked_coin_number", 0));
        // The seed price lists are paged as they are, and Gson writes each Price field under its
        // own name.
        on("date018", c -> page(c, seed.coin_prices));
        on("date020", c -> page(c, seed.vip_prices));
        on("date019", c -> {                                 // my deals, latest first
            User me = c.me();
            return page(c, reversed(deals).stream().filter(d -> d.user().equals(me.id))
                    .map(d -> map("remark", d.remark(), "t_type", d.type(), "money", d.money()))
                    .collect(Collectors.toList()));
        });
        // tags() numbers the entries from 1 by their position in the seed list, so the ids change
        // if the seed order changes.
        on("date021", c -> map("items", tags(seed.types)));
        on("date022", c -> map("items", tags(seed.features)));
        on("date023", c -> map("items", seed.professions.stream().map(p -> map("remark", p)).collect(Collectors.toList())));
        // All cities go in one string, joined by "&".
        on("date042", c -> map("citys", String.join("&", seed.cities)));
        // The icon and package URLs use the request's Host and point at the files that the
        // constructor created.
        on("date026", c -> page(c, seed.apps.stream().map(a -> map("object_id", a.object_id,
                "object_icon", "http://" + c.host + "/dateExp/apps/" + a.object_id + ".png",
                "object_name", a.object_name, "remarks", a.remarks,
                "download_url", "http://" + c.host + "/dateExp/apps/" + a.object_id + ".apk",
                "coin_number", a.coin_number, "conditions", a.conditions)).collect(Collectors.toList())));
        on("date027", c -> {                                 // install reward, once per user and app
            User me = c.me();
            App app = seed.apps.stream().filter(a -> a.object_id.equals(c.str("object_id"))).findFirst()
                    .orElseThrow(() -> new Fail("该任务不存在"));
            // The claim is recorded before the coins are added, so a second call for the same user
            // and app is refused.
            if (!rewarded.add(me.id + "|" + app.object_id)) throw new Fail("已领取过该任务的金币");
            // A seed coin_number that is not a number gives 0 coins, and the app still counts as
            // claimed.
            int coins = toInt(app.coin_number, 0);
            me.coins += coins;
            deals.add(new Deal(me.id, "安装" + app.object_name, 1, coins));
            return map("coin_number", me.coins);
        });
        on("date040", c -> {                                 // apply to be listed: kept for the staff to review
            User me = c.me();
            // Set.add is true only for the first application, so each user is logged once. Later
            // calls still succeed.
            if (listingApplications.add(me.id)) log("listing application by " + me.id);
            return null;
        });
    }

    // ---- helpers of the codes ----
    User newUser() {
        User u = new User();
        // Ids run on from nextUserId, and the LinkedHashMap keeps creation order for date005.
        u.id = String.valueOf(nextUserId++);
        users.put(u.id, u);
        return u;
    }

    User byPhone(String phone) {
        // Scans every user and returns the first whose phone equals the one given. A null phone
        // finds no one.
        return users.values().stream().filter(u -> u.phone != null && u.phone.equals(phone)).findFirst().orElse(null);
    }

    static String phone(String phone) {
        // Exactly eleven digits: a ten-digit number, or one with spaces or a leading '+', is
        // refused.
        if (phone == null || !phone.matches("\\d{11}")) throw new Fail("请输入11位手机号码");
        return phone;
    }

    void takeCode(int type, String phone, String code) {
        if (code == null) throw new Fail("请输入验证码");
        // The sent code is trimmed before comparing. When no code was requested, the stored value
        // is null and nothing matches. The code is removed only after a match, so a wrong guess
        // leaves it in place.
        if (!code.trim().equals(smsCodes.get(type + ":" + phone))) throw new Fail("验证码错误，请重新输入");
        smsCodes.remove(type + ":" + phone);
    }

    /** The basic profile (ChooseGenderActivity: avatar, nickname, gender, age) is complete: is_update 1. */
    static void checkBasicProfile(User u) {
        if (u.nick != null && u.gender != null && u.age != null && u.img != null) u.isUpdate = 1;
    }

    /**
     * Used in deal remarks, where a user without a nickname still needs a name.
     */
    static String nick(User u) { return u.nick != null ? u.nick : "缘友" + u.id; }

    /** UserInfoResult; phone and coins only for the user themself. */
    Map<String, Object> info(User u, boolean self) {
        // visits holds one entry per visitor and host, so this counts the different registered
        // users who have visited u.
        long lookMe = visits.stream().filter(v -> v.host().equals(u.id)).count();
        // is_vip, status and is_recommend are always 0, since no order is ever paid here.
        Map<String, Object> m = map("user_id", u.id, "user_img", u.img, "nick_name", u.nick, "login_type", u.loginType,
                "gender", u.gender, "is_update", u.isUpdate, "occupation", u.occupation, "age", u.age, "sign", u.sign,
                "area", u.area, "is_vip", 0, "type", u.type, "feature", u.feature, "height", u.height, "weight", u.weight,
                "wx_code", u.wx, "qq_code", u.qq, "voice_length", u.voiceLength, "voice_url", u.voiceUrl,
                "look_me_count", (int) lookMe, "case_coin", seed.meet.case_coin, "status", 0, "is_recommend", 0);
        // Phone and balance fields are added only for the user's own data; the money fields are
        // always 0.
        if (self) {
            m.putAll(map("phone_number", u.phone, "coin_number", u.coins, "blocked_coin_number", 0,
                    "balance", 0, "blocked_money", 0));
        }
        return m;
    }

    /** "0" or nothing: any; else the user's tag must be the one asked for. */
    static boolean tagMatches(String asked, String value) {
        // For example, asking "3" matches only a user whose tag is "3", and a user with no tag
        // never matches a non-zero tag.
        return asked == null || asked.equals("0") || asked.equals(value);
    }

    /** A city ("深圳市") matches an area holding it ("广东省深圳市"); no city: anywhere. */
    static boolean inArea(String city, String area) {
        if (city == null || city.isBlank()) return true;
        // The trailing city character is dropped only from names longer than two characters, so
        // the name searched for is never a single character. The rest must then appear somewhere
        // in the user's area text.
        String name = city.endsWith("市") && city.length() > 2 ? city.substring(0, city.length() - 1) : city;
        return area != null && area.contains(name);
    }

    static List<Object> tags(List<Tag> tags) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < tags.size(); i++) {
            items.add(map("id", i + 1, "gender", tags.get(i).gender, "remark", tags.get(i).remark));
        }
        return items;
    }

    /** PageableResponseBody: counts (all items) and the page's items; pages count from 1. */
    static Map<String, Object> page(Call c, List<?> all) {
        // A missing or non-positive pageSize answers every item, and a currentPage below 1 counts
        // as 1.
        int size = c.num("pageSize", 0), page = Math.max(1, c.num("currentPage", 1));
        if (size <= 0) return map("counts", all.size(), "items", all);
        // With 25 items and pageSize 10, page 3 runs from 20 to min(25, 30) = 25, giving 5 items.
        // Page 4 starts at min(25, 30) = 25 and gives an empty list. counts is always 25.
        int from = Math.min(all.size(), (page - 1) * size);
        // subList is a view of the list; call serializes it before it releases the lock.
        return map("counts", all.size(), "items", all.subList(from, Math.min(all.size(), from + size)));
    }

    /** An order for the third-party payment (PayResult): Alipay order string and WeChat pay request. */
    Map<String, Object> order(Call c, User me, String subject, float price) {
        // The id is "SL", the local time as fourteen digits and the counter, so two orders in the
        // same second still differ.
        String id = "SL" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + (nextOrderId++);
        String fee = String.format("%.2f", price);
        // three_type only changes the log line. The Alipay and WeChat fields are both answered
        // either way.
        String channel = c.num("three_type", 0) == 1 ? "wechat" : "alipay";
        log("order " + id + " by " + me.id + ": " + subject + ", " + fee + " yuan by " + channel + " (not paid here)");
        String partner = seed.payment.get("partnerid"), nonce = Long.toHexString(random.nextLong());
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The order string is key="value" pairs joined by '&'. The subject serves as both subject
        // and body.
        String payInfo = "partner=\"" + partner + "\"&out_trade_no=\"" + id + "\"&subject=\"" + subject + "\"&body=\""
                + subject + "\"&total_fee=\"" + fee + "\"&service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"";
        // The order id is also answered as prepayid, and sign is the MD5 of id, nonce, timestamp
        // and fee joined in that order.
        return map("pay_info", payInfo, "appid", seed.payment.get("appid"), "partnerid", partner, "prepayid", id,
                "package", "Sign=WXPay", "noncestr", nonce, "timestamp", timestamp,
                "sign", md5(id + nonce + timestamp + fee));
    }

    // ---- HTTP ----
    void serve(HttpExchange ex) throws IOException {
        // Any exception while routing or handling is logged and answered with status 500, and the
        // exchange is closed either way.
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            if (method.equals("POST") && path.equals("/dateExp/ex.do")) {
                reply(ex, 200, "application/json; charset=UTF-8", call(ex).getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("POST") && path.equals("/dateExp/fileUpload.do")) {
                reply(ex, 200, "application/json; charset=UTF-8", upload(ex).getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET") && path.startsWith("/dateExp/usr_info/")) {
                // The rest of the path is taken as the user id; an unknown id gives 404 with an
                // empty JSON object.
                String profile = senderProfile(path.substring("/dateExp/usr_info/".length()));
                reply(ex, profile == null ? 404 : 200, "application/json; charset=UTF-8",
                        (profile == null ? "{}" : profile).getBytes(StandardCharsets.UTF_8));
            } else {
                StoredFile file = null;
                if (method.equals("GET") && path.startsWith("/dateExp/")) {
                    // Held because upload writes to files under the same lock.
                    synchronized (this) {
                        file = files.get(path.substring("/dateExp/".length()));
                    }
                }
                if (file == null) {
                    reply(ex, 404, "text/plain; charset=UTF-8", "not found\n".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 200, file.contentType(), file.data());
                }
            }
        } catch (Exception e) {
            log("error: " + e);
            reply(ex, 500, "text/plain; charset=UTF-8", "server error\n".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    String call(HttpExchange ex) throws IOException {
        JsonObject request, head, body;
        try {
            // A body that is not JSON, or not a JSON object, throws a RuntimeException here and is
            // answered as a format error with code 1.
            request = JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
            head = request.getAsJsonObject("head");
            // A missing svccont, or one that is not an object, becomes an empty body, so handlers
            // read every field as null.
            body = request.has("svccont") && request.get("svccont").isJsonObject() ? request.getAsJsonObject("svccont") : new JsonObject();
        } catch (RuntimeException e) {
            return envelope(1, "请求格式错误", null, null);
        }
        // A request without head, or without a datecode, gives a null code and so an
        // unknown-request reply.
        String code = head == null ? null : text(head.get("datecode"));
        // Handlers run one at a time under this lock, so they read and change the shared state
        // without locks of their own.
        synchronized (this) {
            Function<Call, Object> handler = handlers.get(code);
            if (handler == null) {
                log(code + ": unknown code");
                return envelope(1, "未知的请求" + (code == null ? "" : "：" + code), null, null);
            }
            Call c = new Call(head, body, host(ex));
            try {
                Object data = handler.apply(c);
                log(code + " user=" + text(head.get("user_id")) + " ok");
                return envelope(0, "成功", c.replyHead, data);
            } catch (Fail f) {
                log(code + " user=" + text(head.get("user_id")) + " refused: " + f.getMessage());
                return envelope(1, f.getMessage(), null, null);
            }
        }
    }

    /** date025_1..6: keeps each file part and answers its URL(s), several joined by URL_SEPARATOR. */
    String upload(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String code = query.get("datecode"), contentType = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        List<String[]> parts = new ArrayList<>();                  // {file name, content type}
        List<byte[]> contents = new ArrayList<>();
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/form-data")) {
            // The body is read and split outside the lock, since it touches only this request's
            // data.
            multipart(body, contentType, parts, contents);
        }
        synchronized (this) {
            User u = users.get(query.get("user_id"));
            // Refusals are checked in order: an unknown code, then an unknown user, then a request
            // with no file parts.
            String refusal = code == null || !code.matches("date025_[1-6]") ? "未知的请求" + (code == null ? "" : "：" + code)
                    : u == null ? "用户不存在，请重新登录" : parts.isEmpty() ? "请选择要上传的文件" : null;
            if (refusal != null) {
                log("upload " + code + " user=" + query.get("user_id") + " refused: " + refusal);
                return envelope(1, refusal, null, null);
            }
            String base = "http://" + host(ex) + "/dateExp/files/";
            List<String> urls = new ArrayList<>();
            for (int i = 0; i < parts.size(); i++) {
                // The extension comes from the part's file name, else from the fix query value,
                // else "jpg".
                String fix = extension(parts.get(i)[0], query.get("fix"));
                // substring(4) drops "date", so date025_6 by user 100001, as the third file
                // stored, with extension png, is named "025_6_100001_3.png".
                String name = code.substring(4) + "_" + u.id + "_" + (nextFileId++) + "." + fix;
                String type = contentTypeOf(fix);
                // For an extension with no known type, the part's own Content-Type is kept when it
                // sent one.
                if (type.equals("application/octet-stream") && parts.get(i)[1] != null) type = parts.get(i)[1];
                files.put("files/" + name, new StoredFile(type, contents.get(i)));
                urls.add(base + name);
            }
            if (code.equals("date025_1")) {                       // avatar
                // Only the first URL becomes the avatar, and it may complete the basic profile.
                u.img = urls.get(0);
                checkBasicProfile(u);
            } else if (code.equals("date025_6")) {                // private album
                for (String url : urls) album.add(new Photo(String.valueOf(nextPhotoId++), u.id, url));
            }
            log("upload " + code + " user=" + u.id + ": " + urls);
            // file_path is every URL joined by URL_SEPARATOR, and file_path_header is their common
            // prefix.
            return envelope(0, "成功", null, map("file_path", String.join(URL_SEPARATOR, urls), "file_path_header", base));
        }
    }

    /** The usr:info fields of a user as text, those the user has none of left out; null for no such user. */
    synchronized String senderProfile(String id) {
        User u = users.get(id);
        if (u == null) return null;
        // Gson leaves out null fields by default, so a field the user has no value for is left
        // out. gender is sent as text.
        Map<String, Object> m = map("user_id", u.id, "nick_name", u.nick, "user_img", u.img, "age", u.age,
                "gender", u.gender == null ? null : String.valueOf(u.gender));
        return GSON.toJson(m);
    }

    static String envelope(int code, String msg, Map<String, Object> extraHead, Object data) {
        Map<String, Object> head = map("code", code, "msg", msg);
        if (extraHead != null) head.putAll(extraHead);
        // With no data, the reply carries only head.
        return GSON.toJson(data == null ? map("head", head) : map("head", head, "data", data));
    }

    String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        // The Host header is used only when it holds just letters, digits, dots, dashes, brackets
        // and colons. Otherwise the URLs fall back to the loopback address and the port the
        // request came in on.
        return host != null && host.matches("[A-Za-z0-9.\\-\\[\\]:]+") ? host : "127.0.0.1:" + ex.getLocalAddress().getPort();
    }

    static void reply(HttpExchange ex, int status, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        // For HttpServer, -1 means no body, while 0 would mean a chunked body of unknown length.
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** Splits a multipart/form-data body into its file parts. */
    static void multipart(byte[] body, String contentType, List<String[]> parts, List<byte[]> contents) {
        // The boundary may be quoted; the quotes and anything after a ';' are not part of it.
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) return;
        // ISO-8859-1 turns each character into one byte, so the boundary bytes match the raw body.
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no CRLF before it.
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0) {
            // start is the first byte after "--boundary".
            int start = pos + delimiter.length - 2;
            // "--" right after a boundary closes the body, and so does running out of data.
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) return;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) return;
            // The content ends where "\r\n--boundary" begins, so the CRLF before the delimiter is
            // not kept in the file.
            int end = indexOf(body, delimiter, headEnd + 4);
            if (end < 0) return;
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            Matcher type = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
            // Parts without a filename are plain form fields and are skipped.
            if (fileName.find()) {
                parts.add(new String[] {fileName.group(1), type.find() ? type.group(1) : null});
                contents.add(Arrays.copyOfRange(body, headEnd + 4, end));
            }
            // end + 2 skips the CRLF, so the next start, pos + delimiter.length - 2, again lands
            // right after the boundary.
            pos = end + 2;
        }
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static String extension(String fileName, String fix) {
        int dot = fileName.lastIndexOf('.');
        // "photo.JPG" gives "jpg", and "voice" with fix "amr" gives "amr". "a.tar.gz" gives "gz".
        // Anything longer than five characters, or not lowercase letters and digits, becomes
        // "jpg".
        String ext = dot >= 0 ? fileName.substring(dot + 1).toLowerCase() : fix;
        return ext != null && ext.matches("[a-z0-9]{1,5}") ? ext : "jpg";
    }

    static String contentTypeOf(String fix) {
        return switch (fix) {
            case "jpg", "jpeg" -> "image/jpeg";
            case "png" -> "image/png";
            case "amr" -> "audio/amr";
            case "mp3" -> "audio/mpeg";
            case "mp4" -> "video/mp4";
            default -> "application/octet-stream";
        };
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty name are skipped, and a repeated name keeps its
            // last value.
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    // ---- small helpers ----
    /** A JSON value as text: the app sends numbers as strings; an empty string counts as none. */
    static String text(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) return null;
        String s = e.getAsString();
        // An empty string is treated like a missing field.
        return s.isEmpty() ? null : s;
    }

    static int toInt(String s, int otherwise) {
        try {
            // Going through Double accepts " 12 " (12), "3.9" (3, cut off) and "1e3" (1000);
            // anything that does not parse gives otherwise.
            return s == null ? otherwise : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Arguments alternate key and value, so there must be an even number of them with a String
        // at each even position. The LinkedHashMap keeps their order in the JSON.
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static <T> List<T> reversed(List<T> list) {
        // Works on a copy, so the stored list keeps its order.
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    static String now() { return LocalDateTime.now().format(TIME); }

    static void log(String line) { System.out.println(now() + " " + line); }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, 32 in all.
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        // try (in) closes the request stream once it has been read.
        try (in) {
            return in.readAllBytes();
        }
    }

    /** A 96x96 icon of one colour (hex "RRGGBB") for a task-wall app. */
    static byte[] icon(String color) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // The colour is six hex digits for red, green and blue; an app without one gets grey.
        g.setColor(new Color(Integer.parseInt(color == null ? "999999" : color, 16)));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A 2 KB stand-in for an app's package (the app counts a download under 1 KB as broken). */
    static byte[] placeholder(String text) {
        byte[] data = new byte[2048];
        // Newlines fill the bytes after the text, and text longer than 2048 bytes is cut off.
        Arrays.fill(data, (byte) '\n');
        byte[] head = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(head, 0, data, 0, Math.min(head.length, data.length));
        return data;
    }

    /** ApiServer PORT [SEED_FILE]: serves on 127.0.0.1:PORT until stopped. */
    public static void main(String[] args) throws Exception {
        // Headless mode lets BufferedImage and ImageIO draw the icons on a machine without a
        // display.
        System.setProperty("java.awt.headless", "true");
        if (args.length < 1) {
            System.err.println("usage: ApiServer PORT [seed.json]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        Seed seed;
        // Without a second argument the seed is read from seed.json in the working directory.
        try (Reader reader = Files.newBufferedReader(Paths.get(args.length > 1 ? args[1] : "seed.json"), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(reader, Seed.class);
        }
        ApiServer api = new ApiServer(seed);
        // The server is bound to the loopback address only, with a backlog of 50 connections.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.createContext("/", api::serve);
        // Eight threads serve requests at once, which is why the shared state is guarded by the
        // lock on api.
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        log("API stand-in listening on http://127.0.0.1:" + port + "/dateExp/ex.do");
    }
}
