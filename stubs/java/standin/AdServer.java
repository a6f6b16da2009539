// Stand-in for the ad SDK's server (an ad service, not rebuilt): a small HTTP server on this
// machine that answers the requests the SDK sends from what they carry. It knows the publisher
// tokens it is given, registers devices, offers a small catalogue of ads (an image ad and a video
// ad), takes view, install and removal reports, and serves Resources.zip and the ads' pictures.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AdServer extends LocalServer {

    /** One ad of the catalogue. */
    public static class Ad {
        public final int id;
        public final int type;
        public final String name;
        public final String link;
        public final String action;
        public final int actionType;
        public final String packageName;
        public final int tariff;
        public boolean ready = true;

        public Ad(int id, int type, String name, String link, String action, int actionType, String packageName, int tariff) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.link = link;
            this.action = action;
            this.actionType = actionType;
            this.packageName = packageName;
            this.tariff = tariff;
        }
    }

    private static final String[] RESOURCE_FILES = {"clear.png", "share.png", "home.png", "bookmark.png",
            "bookmarked.png", "volume_on.png", "volume_off.png", "font.ttf"};

    private final List<String> tokens;
    private final List<Ad> catalogue = new ArrayList<>();
    private final Map<String, Integer> devices = new HashMap<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    /** Status, with no body, for every request while set, e.g. 503; 0 answers normally. */
    public int failWith;

    public AdServer(String... tokens) {
        this.tokens = Arrays.asList(tokens);
        catalogue.add(new Ad(101, 0, "Image ad", "https://shop.example/sale", "market://details?id=com.example.shop",
                2, "com.example.shop", 40));
        catalogue.add(new Ad(102, 1, "Video ad", "/video/ad102.mp4", "https://game.example/download",
                1, "com.example.game", 60));
    }

    public synchronized List<Ad> catalogue() {
        return catalogue;
    }

    /** The form fields of each request received on a path such as "api/v1/setstat". */
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = received.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
    }

    @Override
    protected void handle(HttpExchange exchange, String path, byte[] body) throws IOException {
        Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
        if (!received.containsKey(path)) {
            received.put(path, new ArrayList<Map<String, String>>());
        }
        received.get(path).add(form);
        if (failWith != 0) {
            send(exchange, failWith, new byte[0]);
        } else if (path.equals("api/v1/getinternetaccess")) {
            send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("img/Resources.zip")) {
            send(exchange, 200, resourceZip());
        } else if (path.startsWith("img/")) {
            byte[] picture = resource("ad/" + path.substring(4));
            send(exchange, picture == null ? 404 : 200, picture == null ? new byte[0] : picture);
        } else if (path.equals("api/v1/setdeviceid")) {
            sendJson(exchange, register(form));
        } else if (path.equals("api/getad")) {
            sendJson(exchange, offer(form));
        } else if (path.equals("api/checkValidity")) {
            sendJson(exchange, checkValidity(form));
        } else if (path.equals("api/v1/setstat") || path.equals("api/v1/setinstallstat")
                || path.equals("api/v1/setremovestat")) {
            sendJson(exchange, devices.containsValue(intField(form, "deviceId")) ? response(2001) : response(3003));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private Map<String, Object> register(Map<String, String> form) {
        String device = form.get("brand") + "/" + form.get("model") + "/" + form.get("serial");
        if (!devices.containsKey(device)) {
            devices.put(device, devices.size() + 1);
        }
        Map<String, Object> answer = response(2001);
        answer.put("deviceId", devices.get(device));
        return answer;
    }

    private Map<String, Object> offer(Map<String, String> form) {
        if (!tokens.contains(form.get("token"))) {
            return response(4001);
        }
        if (!devices.containsValue(intField(form, "deviceId"))) {
            return response(3003);
        }
        Ad found = null;
        for (Ad ad : catalogue) {
            if (ad.type == intField(form, "adType") && (found == null || !found.ready)) {
                found = ad;
            }
        }
        if (found == null) {
            return response(4002);
        }
        if (!found.ready) {
            return response(4003);
        }
        Map<String, Object> answer = response(2001);
        answer.put("id", found.id);
        answer.put("type", found.type);
        answer.put("name", found.name);
        answer.put("logo", address + "/img/logo.png");
        answer.put("endPic", address + "/img/image_ad.png");
        answer.put("startPicUrl", found.type == 1 ? address + "/img/video_start.png" : "");
        answer.put("link", found.link.startsWith("/") ? address + found.link : found.link);
        answer.put("action", found.action);
        answer.put("actionType", found.actionType);
        answer.put("packageName", found.packageName);
        answer.put("forceLink", 0);
        answer.put("tariff", found.tariff);
        return answer;
    }

    /** 2002 while the ad the device holds is still offered, otherwise answered as a new request. */
    private Map<String, Object> checkValidity(Map<String, String> form) {
        Map<String, Object> answer = offer(form);
        for (Ad ad : catalogue) {
            if (ad.id == intField(form, "adId") && ad.ready && answer.get("responseCode").equals(2001)) {
                return response(2002);
            }
        }
        return answer;
    }

    private static Map<String, Object> response(int code) {
        Date now = new Date();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("time", new SimpleDateFormat("HH:mm:ss").format(now));
        answer.put("date", new SimpleDateFormat("yyyy/MM/dd").format(now));
        answer.put("responseCode", code);
        answer.put("responseMessage", code / 1000 == 2 ? "SUCCESS" : "ERROR " + code);
        return answer;
    }

    private static int intField(Map<String, String> form, String name) {
        try {
            return Integer.parseInt(form.get(name));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private byte[] resourceZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : RESOURCE_FILES) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(resource("ad/Resources/" + name));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }
}
