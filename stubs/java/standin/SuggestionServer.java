// Stand-in for the video-suggestion SDK's server (an ad service, not rebuilt): a small HTTP server
// on this machine that answers the requests the SDK sends from what they carry. It keeps, per
// device (the device-imei header), the suggestions reported done, those already credited and the
// coin balance; it offers a small catalogue of video suggestions, takes call-to-action, done and
// phone-state reports, and serves the suggestions' pictures.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SuggestionServer extends LocalServer {

    /** One suggestion of the catalogue. */
    public static class Suggestion {
        public final String id;
        public final int type;
        public final String title;
        public final int award;
        public final String endCard;
        public final String link;
        public final int skipAfter;

        /** endCard: "picture" for the end-card picture, "web" for a web page, "" for no end card. */
        public Suggestion(String id, int type, String title, int award, String endCard, String link, int skipAfter) {
            this.id = id;
            this.type = type;
            this.title = title;
            this.award = award;
            this.endCard = endCard;
            this.link = link;
            this.skipAfter = skipAfter;
        }
    }

    /** What the server holds for one device. */
    private static class Device {
        final Set<String> done = new HashSet<>();
        final Set<String> credited = new HashSet<>();
        int coins = 100;
    }

    private final List<Suggestion> catalogue = new ArrayList<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> received = new HashMap<>();
    /** Status for every request while set, e.g. 500; 0 answers normally. */
    public int failWith;

    public SuggestionServer() {
        catalogue.add(new Suggestion("2f0d6c3e-55a1-4c3b-9e0a-6b1f3a9d7c11", 3, "[promo]Space Race", 20,
                "picture", "https://spacerace.example/", 2));
        catalogue.add(new Suggestion("8b7e41a2-0c9d-4f55-a3e6-d2c4b8e1f902", 31, "Farm Days", 10,
                "web", "https://farmdays.example/", 5));
    }

    public synchronized List<Suggestion> catalogue() {
        return catalogue;
    }

    /** The JSON bodies received on a path such as "api/v1/calltoaction/", headers under "headers". */
    public synchronized List<Map<String, Object>> received(String path) {
        List<Map<String, Object>> list = received.get(path);
        return list == null ? new ArrayList<Map<String, Object>>() : new ArrayList<>(list);
    }

    public synchronized int coins(String deviceImei) {
        return device(deviceImei).coins;
    }

    private Device device(String imei) {
        if (!devices.containsKey(imei)) {
            devices.put(imei, new Device());
        }
        return devices.get(imei);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void handle(HttpExchange exchange, String path, byte[] body) throws IOException {
        Map<String, Object> request = new Gson().fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
        if (request == null) {
            request = new HashMap<>();
        }
        Map<String, String> headers = new HashMap<>();
        for (String name : exchange.getRequestHeaders().keySet()) {
            headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
        }
        request.put("headers", headers);
        if (!received.containsKey(path)) {
            received.put(path, new ArrayList<Map<String, Object>>());
        }
        received.get(path).add(request);
        Device device = device(headers.get("device-imei"));
        if (failWith != 0) {
            send(exchange, failWith, new byte[0]);
        } else if (path.equals("api/v1/suggestions/")) {
            sendJson(exchange, suggestions(request, device));
        } else if (path.equals("api/v1/suggestiondone/")) {
            device.done.add(String.valueOf(request.get("suggestionId")));
            send(exchange, 200, new byte[0]);
        } else if (path.equals("api/v1/calltoaction/") || path.equals("api/v1/phonestate/")) {
            send(exchange, 200, new byte[0]);
        } else if (path.startsWith("img/") && resource("video/" + path.substring(4)) != null) {
            send(exchange, 200, resource("video/" + path.substring(4)));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    /**
     * Request types "2" (is one available?) and "4" (give one) list the suggestions of the asked
     * type the device has not done; type "3" with toGetAward credits the done ones not yet credited.
     */
    private Map<String, Object> suggestions(Map<String, Object> request, Device device) throws IOException {
        Object doneList = request.get("doneSuggestions");
        if (doneList instanceof List) {
            for (Object id : (List<?>) doneList) {
                device.done.add(String.valueOf(id));
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        List<Map<String, Object>> offered = new ArrayList<>();
        if ("3".equals(request.get("requestType")) && Boolean.TRUE.equals(request.get("toGetAward"))) {
            for (Suggestion suggestion : catalogue) {
                if (device.done.contains(suggestion.id) && device.credited.add(suggestion.id)) {
                    device.coins += suggestion.award;
                }
            }
        } else {
            Object type = request.get("type");
            for (Suggestion suggestion : catalogue) {
                if (type instanceof Number && ((Number) type).intValue() == suggestion.type
                        && !device.done.contains(suggestion.id)) {
                    offered.add(item(suggestion, request));
                }
            }
        }
        answer.put("suggestions", offered);
        answer.put("selectDirectAdRandomly", false);
        answer.put("userTapCoinAmount", device.coins);
        answer.put("awardedCoin", 0);
        return answer;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> item(Suggestion suggestion, Map<String, Object> request) throws IOException {
        String developer = ((Map<String, String>) request.get("headers")).get("developer-key");
        String actionUrl = address + "/go?callToActionId=" + suggestion.id.substring(0, 8)
                + "&developerAppId=" + URLEncoder.encode(String.valueOf(developer), "UTF-8")
                + "&suggestoinId=" + suggestion.id + "&link=" + URLEncoder.encode(suggestion.link, "UTF-8");
        String endCardPicture = suggestion.endCard.isEmpty() ? "" : address + "/img/end_card.png";
        if (suggestion.endCard.equals("web")) {
            actionUrl = "{{show_web_view}}" + suggestion.link;
        } else if (suggestion.endCard.isEmpty()) {
            actionUrl = "";
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("suggestionId", suggestion.id);
        item.put("title", suggestion.title);
        item.put("iconUrl", address + "/img/icon.png");
        item.put("actionOnClick", "PlayVideo:::" + address + "/video/" + suggestion.id + ".mp4:::#:::" + endCardPicture
                + ":::#:::" + actionUrl + ":::#:::" + ":::#:::" + suggestion.skipAfter);
        return item;
    }
}
