/*
 * Stand-in for the game's community server, which the community overlay (unnamed.GameEngine)
 * talks to. Plain JDK, in memory, on this machine only:
 *     java -cp target/classes server.CommunityServer [port] [nolevels]
 * port defaults to 8091 (the client's default; the client reads -Dcommunity.server=host:port).
 * "nolevels" turns level select off for challenges.
 *
 * Wire format. Each request is an HTTP POST to /<op> whose body is a list of fields:
 *   str = 2-byte little-endian byte count, then UTF-16LE text (empty text reads as null)
 *   int = 4-byte little-endian
 * Each answer is: str code ("0" ok), str message, then the op's fields:
 *   login      name                         -> name, int rank, int score, int levelSelect, defaultLevel
 *                                              (an empty name gets a new one)
 *   categories                              -> int n, n x (id, group, parent, level, name)
 *   levels                                  -> int n, n x (id, name)
 *   settings   name                         -> int n, n x (key, label, value)
 *   setting    name, key, value             ->
 *   challenge  name, int mode, hours, level -> id  (code 3001 while the player's last one runs)
 *   current    name                         -> id of the player's running challenge (empty: none)
 *   score      name, challenge id, level, int score ->
 *   ranking    scope, int first, int size, name -> int myRank, int myScore, int n,
 *                                              n x (int rank, name, int score)
 *              scope "b:<challenge id>" or "l:<level>": best score of each player there;
 *              "t..." the total of each player's scores (players whose "rank" setting is "0" left out)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CommunityServer {
    private static final String[][] SETTINGS = {
        {"friend", "允许他人加我为好友"}, {"challenge", "接受擂台挑战邀请"}, {"rank", "在排行中显示我"}};
    private final boolean levelSelect;
    private final Map<String, Map<String, String>> settings = new HashMap<>();
    /** Challenge id -> {owner, level, hours, end time}. */
    private final Map<String, String[]> challenges = new LinkedHashMap<>();
    /** {name, challenge id, level, score}. */
    private final List<String[]> scores = new ArrayList<>();
    private int nextPlayer = 1;
    private int nextChallenge = 1;

    CommunityServer(boolean levelSelect) {
        this.levelSelect = levelSelect;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        CommunityServer state = new CommunityServer(!(args.length > 1 && args[1].equals("nolevels")));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", state::serve);
        http.start();
        System.out.println("community server on 127.0.0.1:" + port);
    }

    private void serve(HttpExchange ex) throws java.io.IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        Out out = new Out();
        try {
            synchronized (this) {
                answer(ex.getRequestURI().getPath().substring(1), new In(body.toByteArray()), out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = new Out().str("9999").str("服务器错误");
        }
        byte[] bytes = out.bytes.toByteArray();
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Map<String, String> settingsOf(String name) {
        return settings.computeIfAbsent(name, k -> {
            Map<String, String> m = new LinkedHashMap<>();
            for (String[] s : SETTINGS) m.put(s[0], "1");
            return m;
        });
    }

    private String running(String name) {
        String id = "";
        for (Map.Entry<String, String[]> c : challenges.entrySet())
            if (c.getValue()[0].equals(name) && Long.parseLong(c.getValue()[3]) > System.currentTimeMillis())
                id = c.getKey();
        return id;
    }

    /** Players and their scores in scope, best first. */
    private List<Object[]> rank(String scope) {
        Map<String, Integer> by = new LinkedHashMap<>();
        for (String[] s : scores) {
            int v = Integer.parseInt(s[3]);
            if (scope.startsWith("t")) {
                if (!"0".equals(settingsOf(s[0]).get("rank"))) by.merge(s[0], v, Integer::sum);
            } else if (scope.equals("b:" + s[1]) || scope.equals("l:" + s[2])) {
                by.merge(s[0], v, Math::max);
            }
        }
        List<Object[]> list = new ArrayList<>();
        by.forEach((k, v) -> list.add(new Object[] {k, v}));
        list.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
        return list;
    }

    private void answer(String op, In in, Out out) {
        switch (op) {
            case "login": {
                String name = in.str();
                if (name.isEmpty()) {
                    do name = "玩家" + nextPlayer++; while (settings.containsKey(name));
                }
                settingsOf(name);
                List<Object[]> total = rank("t");
                int rank = 0, score = 0;
                for (int i = 0; i < total.size(); i++)
                    if (total.get(i)[0].equals(name)) { rank = i + 1; score = (Integer) total.get(i)[1]; }
                out.str("0").str("").str(name).i(rank).i(score).i(levelSelect ? 1 : 0).str("1");
                return;
            }
            case "categories":
                out.str("0").str("").i(11);
                out.str("1").str("-1").str("0").str("0").str("积分总排行");
                out.str("2").str("-1").str("100").str("0").str("关卡排行");
                for (int i = 1; i <= 9; i++) out.str("1" + i).str("100").str("l" + i).str("" + i).str("第" + i + "关");
                return;
            case "levels":
                out.str("0").str("").i(9);
                for (int i = 1; i <= 9; i++) out.str("" + i).str("第" + i + "关");
                return;
            case "settings": {
                Map<String, String> m = settingsOf(in.str());
                out.str("0").str("").i(SETTINGS.length);
                for (String[] s : SETTINGS) out.str(s[0]).str(s[1]).str(m.get(s[0]));
                return;
            }
            case "setting": {
                Map<String, String> m = settingsOf(in.str());
                String key = in.str(), value = in.str();
                if (!m.containsKey(key) || !(value.equals("0") || value.equals("1"))) {
                    out.str("1002").str("无此设置");
                    return;
                }
                m.put(key, value);
                out.str("0").str("");
                return;
            }
            case "challenge": {
                String name = in.str();
                in.i();
                String hours = in.str(), level = in.str();
                if (!running(name).isEmpty()) {
                    out.str("3001").str("您已有一个进行中的擂台，是否查看？").str("");
                } else if (!(hours.equals("6") || hours.equals("12") || hours.equals("24") || hours.equals("48"))) {
                    out.str("1001").str("持续时间无效").str("");
                } else {
                    String id = "" + nextChallenge++;
                    long end = System.currentTimeMillis() + Long.parseLong(hours) * 3600000L;
                    challenges.put(id, new String[] {name, level, hours, "" + end});
                    out.str("0").str("擂台已发起").str(id);
                }
                return;
            }
            case "current":
                out.str("0").str("").str(running(in.str()));
                return;
            case "score":
                scores.add(new String[] {in.str(), in.str(), in.str(), "" + in.i()});
                out.str("0").str("");
                return;
            case "ranking": {
                String scope = in.str();
                int first = Math.max(1, in.i()), size = in.i();
                String name = in.str();
                List<Object[]> list = rank(scope);
                int my = 0, myScore = 0;
                for (int i = 0; i < list.size(); i++)
                    if (list.get(i)[0].equals(name)) { my = i + 1; myScore = (Integer) list.get(i)[1]; }
                int last = Math.min(list.size(), first - 1 + size);
                out.str("0").str("").i(my).i(myScore).i(Math.max(0, last - first + 1));
                for (int i = first - 1; i < last; i++) out.i(i + 1).str((String) list.get(i)[0]).i((Integer) list.get(i)[1]);
                return;
            }
            default:
                out.str("404").str("未知请求");
        }
    }

    private static final class In {
        private final byte[] b;
        private int p;

        In(byte[] b) { this.b = b; }

        int i() {
            int v = 0;
            for (int k = 0; k < 4; k++) v |= (b[p++] & 0xff) << (8 * k);
            return v;
        }

        String str() {
            int n = (b[p] & 0xff) | (b[p + 1] & 0xff) << 8;
            p += 2;
            StringBuilder s = new StringBuilder();
            for (int k = 0; k < n; k += 2) s.append((char) ((b[p + k] & 0xff) | (b[p + k + 1] & 0xff) << 8));
            p += n;
            return s.toString();
        }
    }

    private static final class Out {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Out i(int v) {
            for (int k = 0; k < 4; k++) bytes.write(v >> (8 * k));
            return this;
        }

        Out str(String s) {
            bytes.write(s.length() * 2);
            bytes.write(s.length() * 2 >> 8);
            for (char c : s.toCharArray()) { bytes.write(c); bytes.write(c >> 8); }
            return this;
        }
    }
}
