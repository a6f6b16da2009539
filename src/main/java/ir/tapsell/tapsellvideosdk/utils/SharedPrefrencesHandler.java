/*
 * Wraps the private SharedPreferences file "tapselldata" and stores the SDK's small persistent
 * state. Scalars go under fixed keys, and objects are stored as Gson JSON. Several lists are kept
 * as delimited strings: space-separated sku lists, UUIDs and ids, space-separated id/value pairs
 * for "checkpack" and "durationpassed", and ":::"-joined five-token entries for "parallel-jobs".
 * Each mutator reads the current string, rebuilds it and commits synchronously through the one
 * shared editor. getInstance keeps the first caller's context for the life of the process.
 */
package ir.tapsell.tapsellvideosdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;

import ir.tapsell.tapsellvideosdk.NoProguard;
import ir.tapsell.tapsellvideosdk.services.asynchservices.helper.GsonHelper;
import ir.tapsell.tapsellvideosdk.services.models.db.CtaAvailabilityState;
import ir.tapsell.tapsellvideosdk.services.models.report.FullReportModel;
import ir.tapsell.tapsellvideosdk.services.models.report.advertiserinfo.AdInfo;
import ir.tapsell.tapsellvideosdk.services.tokenhelper.KeyInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class SharedPrefrencesHandler  implements NoProguard {
    private SharedPreferences sp;
    /**
     * One editor reused by every write. Each method commits right after its puts.
     */
    private SharedPreferences.Editor editor;
    /**
     * Lazily set by getInstance without synchronization.
     */
    private static SharedPrefrencesHandler _instance = null;
    private Context context;

    public SharedPrefrencesHandler(Context context) {
        sp = context.getSharedPreferences("tapselldata", Context.MODE_PRIVATE);
        editor = sp.edit();
        this.context = context;
    }

    private String generateImei() {
        // The most significant 64 bits are a signed long, so the id may look like "G-123…" as well
        // as "G123…".
        return "G" + UUID.randomUUID().getMostSignificantBits();
    }

    /**
     * The context passed on later calls is ignored once the instance exists.
     */
    public static SharedPrefrencesHandler getInstance(Context context) {
        if (_instance == null) {
            _instance = new SharedPrefrencesHandler(context);
        }
        return _instance;
    }

    public void addHiddenSku(String sku) {
        String hiddenskus = sp.getString("hiddenskus", "");
        String[] skuArray = hiddenskus.split(" ");
        Set<String> skuSet = new HashSet<>();
        // Splitting an empty string yields one empty token, so the stored value is checked first
        // to keep "" out of the set.
        if (!hiddenskus.equals("")) {
            for (int i = 0; i < skuArray.length; i++) {
                skuSet.add(skuArray[i]);
            }
        }
        if (!skuSet.contains(sku)) {
            // Adds a separator only when something is already stored. For example, "a b" plus sku
            // "c" becomes "a b c", and adding "b" changes nothing.
            hiddenskus += hiddenskus.equals("") ? "" : " ";
            hiddenskus += sku;
            editor.putString("hiddenskus", hiddenskus);
            editor.commit();

        }
    }

    /**
     * Appends without checking for duplicates. The stored entry is ctaId, suggestionId and
     * checkType joined by spaces, and ParallelJobsCheckerThread.run reads five tokens from it, so
     * checkType must supply the predicate type and both data tokens.
     */
    public void addNewParallelJobChecker(String checkType, UUID suggestionId, UUID ctaId) {
        String currentCheckes = sp.getString("parallel-jobs", null);
        if (currentCheckes == null) {
            editor.putString("parallel-jobs", ctaId + " " + suggestionId + " " + checkType);
        } else {
            editor.putString("parallel-jobs", currentCheckes + ":::" + ctaId + " " + suggestionId + " " + checkType);
        }
        editor.commit();
    }

    public boolean containCurrentProduct() {
        return sp.contains("current-product");
    }

    public AdInfo getAdInfo() {
        String jsonStr = sp.getString("ad-info", null);
        if (jsonStr == null) {
            return null;
        }
        Gson g = new Gson();
        return g.fromJson(jsonStr, AdInfo.class);
    }

    /**
     * Builds the set of finished suggestion ids from three sources. These are every always-ok id,
     * every "checkpack" id whose package name is installed, and every "durationpassed" id whose
     * stored deadline is earlier than now. An id present in several sources appears more than
     * once. The list is returned under the single key "doneSuggestions".
     */
    public Map<String, Object> getAllDoneSuggestions() {
        Map<String, Object> doneSuggestions = new HashMap<>();
        Map<String, String> checkPackExist = getCheckExistPack();
        Map<String, String> durationPassed = getCheckDuratoinPassed();
        List<String> allDones = new ArrayList<>();
        List<String> alwaysOks = getAlwaysOks();
        allDones.addAll(alwaysOks);
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        for (PackageInfo installedPackage : installedPackages) {
            packageNames.add(installedPackage.packageName);
        }
        for (Map.Entry<String, String> entry : checkPackExist.entrySet()) {
            if (packageNames.contains(entry.getValue())) {
                allDones.add(entry.getKey());
            }
        }
        for (Map.Entry<String, String> entry : durationPassed.entrySet()){
            // The stored value is an absolute deadline in milliseconds, written by
            // saveDurationPassed as now + interval, and not a duration.
            if(Long.parseLong(entry.getValue())<(new Date().getTime())){
                allDones.add(entry.getKey());
            }
        }
        doneSuggestions.put("doneSuggestions", allDones);
        return doneSuggestions;
    }

    public List<String> getAlwaysOks() {
        List<String> idList = new ArrayList<>();
        String stringSharesprefs = sp.getString("alwaysokids", "");
        String[] alwaysOkIds = stringSharesprefs.split(" ");
        // A stored value shorter than two characters, including the empty default, gives an empty
        // list, so the lone empty token from split is never returned.
        if(sp.getString("alwaysokids", "").length()<2){
            idList = new ArrayList<>();
        }else {
            for (String id : alwaysOkIds) {
                idList.add(id);
            }
        }
        return idList;
    }

    public Map<String, String> getCheckDuratoinPassed() {
        Map<String, String> passedDurations = new HashMap<>();
        String alldurations = sp.getString("durationpassed", "");
        String[] split = alldurations.split(" ");
        // Tokens are read as id/deadline pairs. length / 2 ignores a trailing unpaired token, and
        // the empty default splits to one token, giving 1 / 2 = 0 pairs. A repeated id keeps its
        // last value.
        for (int i = 0; i < split.length / 2; i++) {
            passedDurations.put(split[2 * i], split[2 * i + 1]);
        }
        return passedDurations;
    }

    public Map<String, String> getCheckExistPack() {
        Map<String, String> packageExists = new HashMap<>();
        String allpacks = sp.getString("checkpack", "");
        String[] split = allpacks.split(" ");
        // Same pairing as getCheckDuratoinPassed, with each suggestion id mapped to a package
        // name.
        for (int i = 0; i < split.length / 2; i++) {
            packageExists.put(split[2 * i], split[2 * i + 1]);
        }
        return packageExists;
    }

    public CtaAvailabilityState getCtaAvailabilityState() {
        String json = sp.getString("cta-available-state", null);
        if (json == null) {
            return null;
        }
        // Uses GsonHelper's custom Gson, matching saveCtaAvailabilityState, whereas the other JSON
        // values use a plain Gson.
        Gson g = GsonHelper.getCustomGson();
        return g.fromJson(json, CtaAvailabilityState.class);
    }

    public String getCurrentProduct() {
        return sp.getString("current-product", null);
    }

    public String getDeveloperKey() {
        return sp.getString("developer-key", "no-key");
    }

    /**
     * Generates the id once, on the first call, then returns the persisted value on every later
     * call.
     */
    public String getGeneratedImei() {
        String imei = sp.getString("imei", "");
        if (imei.equals("")) {
            imei = generateImei();
            editor.putString("imei", imei);
            editor.commit();
        }
        return imei;
    }

    public Boolean getIsDirect() {
        return sp.getBoolean("isDirect", false);
    }

    public KeyInfo getKeyInfo() {
        // Defaults are null key, null validity date and 0 time difference when saveNewKeyInfo was
        // never called.
        return new KeyInfo(sp.getString("newKey", null), sp.getString("validityDate", null), sp.getLong("tDiff", 0));
    }

    public int getLastAudioVolume() {
        return sp.getInt("last-audio-volume", -1);
    }

    public Long getLastInfoReportDate() {
        return sp.getLong("last-report-date", 0);
    }

    public long getLastMessageGetTime() {
        return sp.getLong("lastmessageget", 0);
    }

    public FullReportModel getLastSentPackagesInfo() {
        String jsonstr = sp.getString("last-sent-packages-info", null);
        if (jsonstr == null) {
            return null;
        }
        Gson g = new Gson();
        return g.fromJson(jsonstr, FullReportModel.class);
    }

    public Long getLastSessionDuration() {
        return sp.getLong("last-session-duration", -1);
    }

    public String getParallelJobCheckers() {
        return sp.getString("parallel-jobs", null);
    }

    public String getPurchasedSkus() {
        return sp.getString("purchased-skus", "");
    }

    public List<UUID> getSavedVideoIds() {
        String UUIDsStr = sp.getString("saved-videos", null);
        if (UUIDsStr == null) {
            return new ArrayList<UUID>();
        }
        String[] split = UUIDsStr.split(" ");
        List<UUID> videoIds = new ArrayList<>();
        for (String idString : split) {
            try {
                videoIds.add(UUID.fromString(idString));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return videoIds;
    }

    public String getString(String key) {
        return sp.getString(key, null);
    }

    public int getUserTapCoin() {
        return sp.getInt("usertapcoin", 0);
    }

    /**
     * Call at session start. If a previous session left both stamps, its length is stored before
     * the stamps are reset. For example, init 1000 and update 61000 store 60000. updateSession
     * then moves only the update stamp.
     */
    public void initSession() {
        if (sp.contains("session-initiation-date") && sp.contains("session-update-date")) {
            Long initDate = sp.getLong("session-initiation-date", -1);
            Long updateDate = sp.getLong("session-update-date", -1);
            editor.putLong("last-session-duration", updateDate - initDate);
        }
        editor.putLong("session-initiation-date", new Date().getTime());
        editor.putLong("session-update-date", new Date().getTime());
        editor.commit();
    }

    /**
     * Reading consumes the flag: only the first call ever returns true, and every later call
     * returns false.
     */
    public boolean isFirstTime() {
        boolean isFirstTime = sp.getBoolean("firstTime", true);
        editor.putBoolean("firstTime", false);
        editor.commit();
        return isFirstTime;
    }

    public boolean isHiddenSku(String sku, Context context) {
        // With nothing stored the array holds one empty token, so only an empty sku matches then.
        String[] skuArray = sp.getString("hiddenskus", "").split(" ");
        boolean found = false;
        for (int i = 0; i < skuArray.length; i++) {
            if (skuArray[i].equals(sku)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public boolean isTutorialFinished() {
        return sp.getBoolean("tutorial-finished", false);
    }

    public void removeCtaAvailabilityState() {
        editor.remove("cta-available-state");
        editor.commit();
    }

    public void removeCurrentProduct() {
        editor.remove("current-product");
        editor.commit();
    }

    /**
     * Expects a list rendering such as "[a, b]". Brackets are stripped and the text is split on
     * commas with any surrounding whitespace.
     */
    public void removeDoneSuggestions(String doneSuggestionIds) {
        Set<String> idList = new HashSet<>();
        for (String id : Arrays.asList(doneSuggestionIds.replace("[", "").replace("]", "").split("\\s*,\\s*"))) {
            idList.add(id);
        }
        Map<String, String> checkPackExist = getCheckExistPack();
        Map<String, String> durationPassed = getCheckDuratoinPassed();
        List<String> alwaysOks = getAlwaysOks();
        Set<String> alwaysOkSet = new HashSet<>();
        for (String alwaysOkid : alwaysOks) {
            alwaysOkSet.add(alwaysOkid);
        }
        // Each id is removed from the first store that holds it, checked in the order checkpack,
        // durationpassed, always-ok, so an id present in two stores is removed from only one.
        for (String id : idList) {
            if (checkPackExist.containsKey(id)) {
                checkPackExist.remove(id);
            } else if (durationPassed.containsKey(id)) {
                durationPassed.remove(id);
            } else if (alwaysOkSet.contains(id)) {
                alwaysOkSet.remove(id);
            }
        }
        // All three lists are rewritten from hash collections, so their stored order can change.
        // Repeated always-ok ids collapse into one.
        String durationStr = "";
        for (Map.Entry<String, String> entry : durationPassed.entrySet()) {
            durationStr += (durationStr.equals("") ? "" : " ") + entry.getKey() + " " + entry.getValue();
        }
        editor.putString("durationpassed", durationStr);
        editor.commit();
        String packageStr = "";
        for (Map.Entry<String, String> entry : checkPackExist.entrySet()) {
            packageStr += (packageStr.equals("") ? "" : " ") + entry.getKey() + " " + entry.getValue();
        }
        editor.putString("checkpack", packageStr);
        editor.commit();
        String alwaysStr = "";
        for (String alwaysOk : alwaysOkSet) {
            alwaysStr += alwaysStr.equals("") ? "" : " ";
            alwaysStr += alwaysOk;
        }
        editor.putString("alwaysokids", alwaysStr);
        editor.commit();
    }

    public void removeHiddenSku(String sku) {
        String hiddenskus = sp.getString("hiddenskus", "");
        String[] skuArray = hiddenskus.split(" ");
        Set<String> skuSet = new HashSet<>();
        for (int i = 0; i < skuArray.length; i++) {
            skuSet.add(skuArray[i]);
        }
        // Rebuilt from a set, so duplicates vanish and the order may change even when sku was not
        // present.
        skuSet.remove(sku);
        hiddenskus = "";
        for (String sk : skuSet) {
            hiddenskus += hiddenskus.equals("") ? "" : " ";
            hiddenskus += sk;
        }
        editor.putString("hiddenskus", hiddenskus);
        editor.commit();
    }

    /**
     * Keeps every entry whose second token differs from suggestionId. Entries are rebuilt from
     * their first five tokens, and one with fewer tokens throws to the caller.
     */
    public void removeParallelJob(UUID suggestionId) {
        String currentCheckes = sp.getString("parallel-jobs", null);
        if (currentCheckes != null) {
            String newChecks = "";
            String[] split = currentCheckes.split(":::");
            boolean anyChanged = false;
            for (String check : split) {
                String[] checkerData = check.split(" ");
                String ctaId = checkerData[0];
                String sId = checkerData[1];
                String predicateType = checkerData[2];
                String predicateData1 = checkerData[3];
                String predicateData2 = checkerData[4];

                if (!sId.equals(suggestionId.toString())) {
                    if (newChecks.length() > 0) {
                        newChecks += ":::";
                    }
                    newChecks += ctaId + " " + sId + " " + predicateType + " " + predicateData1 + " " + predicateData2;
                    // Set once any entry is kept.
                    anyChanged = true;
                }
            }
            // When no entry is kept the key is removed, so getParallelJobCheckers returns null. An
            // empty string would split into one empty entry and fail run's token reads.
            if (!anyChanged) {
                editor.remove("parallel-jobs");
            } else {
                editor.putString("parallel-jobs", newChecks);
            }
            editor.commit();
        }
    }

    public void removePurchasedSkus() {
        editor.remove("purchased-skus");
        editor.commit();
    }

    /**
     * Removes every copy of id. Tokens that do not parse as UUIDs are dropped from the rewritten
     * value.
     */
    public void removeSavedVideoId(UUID id) {
        String UUIDsStr = sp.getString("saved-videos", null);
        if (UUIDsStr != null) {
            String[] split = UUIDsStr.split(" ");
            List<UUID> videoIds = new ArrayList<>();
            for (String idString : split) {
                try {
                    UUID nid = UUID.fromString(idString);
                    if (!nid.equals(id)) {
                        videoIds.add(nid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String newUUIDs = "";
            for (UUID nid : videoIds) {
                if (newUUIDs.length() > 0) {
                    newUUIDs += " ";
                }
                newUUIDs += nid.toString();
            }
            editor.putString("saved-videos", newUUIDs);
            editor.commit();
        }

    }

    public void removeString(String key) {
        editor.remove(key);
        editor.commit();
    }

    public void saveAdInfo(AdInfo adInfo) {
        Gson g = new Gson();
        String json = g.toJson(adInfo);
        editor.putString("ad-info", json);
        editor.commit();
    }

    public void saveCtaAvailabilityState(CtaAvailabilityState state) {
        Gson g = GsonHelper.getCustomGson();
        String json = g.toJson(state);
        editor.putString("cta-available-state", json);
        editor.commit();
    }

    /**
     * Stores the absolute deadline. Called at time T with interval 3600000, it writes T + 3600000,
     * and getAllDoneSuggestions counts the id as done once the clock passes that value.
     */
    public void saveDurationPassed(String id, long interval) {
        String durationPassed = sp.getString("durationpassed", "");
        durationPassed += (durationPassed.equals("") ? "" : " ") + id + " " + (new Date().getTime() + interval);
        editor.putString("durationpassed", durationPassed);
        editor.commit();
    }

    public void saveLastSentPackagesInfo(FullReportModel sentPackages) {
        Gson g = new Gson();
        String json = g.toJson(sentPackages);
        editor.putString("last-sent-packages-info", json);
        editor.commit();
    }

    /**
     * Appends without checking for duplicates. A single-character id would be hidden by
     * getAlwaysOks' two-character minimum.
     */
    public void saveNewAlwaysOk(String alwaysOk) {

        String alwaysoks = sp.getString("alwaysokids", "");
        alwaysoks += (alwaysoks.equals("") ? "" : " ") + alwaysOk;
        editor.putString("alwaysokids", alwaysoks);
        editor.commit();
    }

    /**
     * Pairs are stored as "suggestionId pack", the order getCheckExistPack reads. Existing pairs
     * are re-keyed by their first token; a later pair with the same id overwrites an earlier one.
     * The new pair is appended only if suggestionId is not already present.
     */
    public void saveNewCheckPack(String pack, String suggestionId) {
        String allpacks = sp.getString("checkpack", "");
        String[] split = allpacks.split(" ");
        Map<String, String> packageExists = new HashMap<>();
        // Guards the empty default, whose split gives one token. A stored odd token count makes
        // split[i + 1] go out of range and throw.
        if (split.length >= 2) {
            for (int i = 0; i < split.length; i += 2) {
                packageExists.put(split[i], split[i + 1]);
            }
        }
        allpacks = "";
        for (Map.Entry<String, String> entry : packageExists.entrySet()) {
            allpacks += (allpacks.equals("") ? "" : " ") + entry.getKey() + " " + entry.getValue();
        }
        if (!packageExists.containsKey(suggestionId)) {
            allpacks += (allpacks.equals("") ? "" : " ") + suggestionId + " " + pack;
        }
        editor.putString("checkpack", allpacks);
        editor.commit();
    }

    /**
     * Written under the keys getKeyInfo reads back.
     */
    public void saveNewKeyInfo(KeyInfo keyInfo) {
        editor.putLong("tDiff", keyInfo.getTimeDiff());
        editor.putString("validityDate", keyInfo.getValidityDate());
        editor.putString("newKey", keyInfo.getKey());
        editor.commit();
    }

    public void saveNewPurchasedSku(String purchedSku) {
        String purchasedSkus = sp.getString("purchased-skus", null);
        // The first sku is stored without a leading space, and later ones are appended after a
        // space, duplicates included.
        if (purchasedSkus == null) {
            purchasedSkus = "";
        } else {
            purchasedSkus += " ";
        }
        purchasedSkus += purchedSku;
        editor.putString("purchased-skus", purchasedSkus);
        editor.commit();

    }

    /**
     * Existing tokens are parsed and those that fail to parse are dropped. The new id is appended
     * even if already present, then the whole list is rewritten.
     */
    public void saveNewSavedVideoId(UUID id) {
        String UUIDsStr = sp.getString("saved-videos", null);
        List<UUID> videoIds = new ArrayList<>();
        if (UUIDsStr != null) {
            String[] split = UUIDsStr.split(" ");
            for (String idString : split) {
                try {
                    videoIds.add(UUID.fromString(idString));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        videoIds.add(id);
        UUIDsStr = "";
        for (UUID nid : videoIds) {
            if (UUIDsStr.length() > 0) {
                UUIDsStr += " ";
            }
            UUIDsStr += nid.toString();
        }
        editor.putString("saved-videos", UUIDsStr);
        editor.commit();
    }

    public void saveString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void setCurrentProduct(String currentProduct) {
        editor.putString("current-product", currentProduct);
        editor.commit();
    }

    public void setDeveloperKey(String key) {
        editor.putString("developer-key", key);
        editor.commit();
    }

    public void setIsDirect(Boolean isDirect) {
        editor.putBoolean("isDirect", isDirect);
        editor.commit();
    }

    public void setLastAudioVolume(int volume) {
        editor.putInt("last-audio-volume", volume);
        editor.commit();
    }

    public void setLastInfoReportDate(Long time) {
        editor.putLong("last-report-date", time);
        editor.commit();
    }

    public void setLastMessageGetTime(long time) {
        editor.putLong("lastmessageget", time);
        editor.commit();
    }

    public void setTutorialFinished() {
        editor.putBoolean("tutorial-finished", true);
        editor.commit();
    }

    public void setUserTapCoin(int coin) {
        editor.putInt("usertapcoin", coin);
        editor.commit();
    }

    /**
     * Only moves the update stamp. initSession turns the gap between the two stamps into
     * last-session-duration at the next session start.
     */
    public void updateSession() {
        editor.putLong("session-update-date", new Date().getTime());
        editor.commit();
    }
}
