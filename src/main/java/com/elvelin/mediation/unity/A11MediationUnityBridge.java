/*
 * Exposes static entry points that the Unity C# layer calls to start the mediation SDK, load,
 * show, hide and destroy ads, and pass privacy and user settings. Entry points that touch ads
 * check their arguments and log on the calling thread. They then capture Unity's current activity
 * and any per-unit custom parameters, and post a command object to the main looper. Results return
 * through sendEvent, which builds a JSON payload and hands it either to an installed
 * BackgroundCallback or to UnitySendMessage. Privacy and user setters write straight into the SDK
 * core under its lock, applying the value live once the core reports it is initialized and
 * otherwise storing it in its pending settings. A zero-size feed view attached to the activity
 * content tracks window insets and pushes the resulting safe area into the SDK the same way.
 */
package com.elvelin.mediation.unity;

import android.app.Activity;
import android.app.Application;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdInfo;
import unnamed.AdRevenue;
import unnamed.AdaptiveBannerSize;
import unnamed.BannerAd;
import unnamed.BannerCommand;
import unnamed.BannerLoadCommand;
import unnamed.BannerSize;
import unnamed.BridgeDispatcher;
import unnamed.FullscreenLoadCommand;
import unnamed.InitCommand;
import unnamed.InlineBannerSize;
import unnamed.InsetsListener;
import unnamed.InterstitialAd;
import unnamed.Jurisdiction;
import unnamed.LayoutChangeListener;
import unnamed.LogContext;
import unnamed.LoggerFactory;
import unnamed.MapSizing;
import unnamed.MediationSdk;
import unnamed.MrecAd;
import unnamed.MrecLoadCommand;
import unnamed.NotifyLossCommand;
import unnamed.PrivacyApi;
import unnamed.RewardedAd;
import unnamed.SafeAreaFeedView;
import unnamed.SafeAreaMode;
import unnamed.SafeInsets;
import unnamed.SdkCore;
import unnamed.SeedConfigInitCommand;
import unnamed.ShowCommand;
import unnamed.StandardBannerSize;
import unnamed.TestAdsCommand;
import unnamed.UserApi;
import unnamed.UserConsent;
import unnamed.Vendor;
import unnamed.VendorId;
import unnamed.WindowSize;

/**
 * Ponte estática chamada pelo lado Unity/C#. Inicialização, carregamento, exibição e destruição
 * de anúncios são postados na <b>thread principal</b> via {@link Handler#post(Runnable)}.
 */
public final class A11MediationUnityBridge {

    /** Habilita os logs de depuração e aviso deste bridge; erros são sempre logados. Desligado por padrão. */
    public static volatile boolean logsEnabled = false;

    /** Tag única de todos os logs deste bridge, para filtra-los no logcat. */
    private static final String LOG_TAG = "A11";

    /**
     * Debug and warning output are both dropped unless logsEnabled is true, while logError writes
     * every time. Every message gets the same prefix after the tag, so bridge lines stand apart
     * from other output under that tag.
     */
    public static void logDebug(String message) {
        if (logsEnabled) Log.d(LOG_TAG, "[A11][unity-plugin] " + message);
    }

    public static void logError(String message) {
        Log.e(LOG_TAG, "[A11][unity-plugin] " + message);
    }

    public static void logWarning(String message) {
        if (logsEnabled) Log.w(LOG_TAG, "[A11][unity-plugin] " + message);
    }

    /**
     * The Handler is bound to the main looper when the class loads, so anything posted through it
     * runs on the UI thread, whatever thread the caller is on.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnMainThread(Runnable runnable) {
        // This always enqueues, even when the caller is already on the main thread, so the
        // runnable runs after the current message rather than inline. Every public entry point
        // that uses it returns before its command has done anything.
        mainHandler.post(runnable);
    }

    /**
     * Canal de callbacks para o lado Unity/C#, alternativo ao {@code UnitySendMessage}. Cada evento
     * chega aqui como o seu {@code method} nominal junto com o mesmo payload JSON. {@code null} =
     * envio via {@code UnitySendMessage} ao GameObject {@code "A11MediationSDKCallbacks"}.
     */
    public static volatile BackgroundCallback backgroundCallback = null;

    /**
     * Instala (ou desinstala) o canal de callbacks em fundo: com um {@link BackgroundCallback} não
     * nulo, passa a ser chamado em TODOS os eventos no lugar de {@code UnitySendMessage}.
     */
    public static void setBackgroundCallback(BackgroundCallback callback) {
        // This is a plain volatile write. The next sendEvent sees the new value, while an event
        // that already read the field finishes with the callback it saw.
        backgroundCallback = callback;
        logDebug("setBackgroundCallback — " + (callback != null ? "registered" : "cleared"));
    }

    public static final BridgeDispatcher dispatcher = new BridgeDispatcher();

    /** Anúncios por ad unit. */
    public static final ConcurrentHashMap<String, InterstitialAd> interstitialAds = new ConcurrentHashMap<>();
    /**
     * All four ad maps are keyed by ad unit id. ConcurrentHashMap rejects null keys, so the
     * containsKey calls in the load and show log lines throw on a null adUnitId.
     */
    public static final ConcurrentHashMap<String, RewardedAd> rewardedAds = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, BannerAd> bannerAds = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, MrecAd> mrecAds = new ConcurrentHashMap<>();

    public static final HashMap pendingRequests = new HashMap<>();

    public static final HashMap pendingCallbacks = new HashMap<>();

    public static final HashMap pendingLoads = new HashMap<>();

    /**
     * Parâmetros customizados por ad unit — definidos antes do load, aplicados na próxima requisição.
     * Chave externa: adUnitId. Chave interna: namespace de rede (ex.: "AdMob"),
     * valor: mapa de pares chave-valor para essa rede.
     */
    public static final ConcurrentHashMap<String, HashMap<String, HashMap<String, Object>>>
            customParameters = new ConcurrentHashMap<>();

// -------------------------------------------------------------------------
// SDK
// -------------------------------------------------------------------------

    /**
     * Tabela vendor-nome → {@link Vendor} para o {@link #setUserConsent}: montada UMA vez por processo, não por
     * chamada. As chaves passam por {@link #normalizeVendorName}.
     */
    public static HashMap<String, Vendor> vendorTable = null;

    public static String abbreviateKey(String key) {
        // Null and keys shorter than eight characters come back unchanged. Longer keys are cut to
        // eight characters plus an ellipsis, so a ten-character key "abcdefghij" logs as
        // "abcdefgh...", and an exactly eight-character key also gains the ellipsis.
        if (key == null || key.length() < 8) return key;
        return key.substring(0, 8) + "...";
    }

    /**
     * sdkStarted records whether setLogsEnabled has started SDK logging. It is only read and
     * written inside that method's lock on the class.
     */
    public static boolean sdkInitialized = false;
    public static boolean sdkStarted = false;

    /** Feed de área segura — ver {@link #ensureSafeAreaFeed(Activity)}. */
    public static SafeAreaFeedView safeAreaFeed = null;

    /** Última área segura alimentada por {@link #feedSafeArea}. */
    public static Rect safeArea = null;

    public static boolean rejectIfNotInitialized(String origin, String adUnitId) {
        // On rejection, the origin name doubles as the callback method name, so C# receives the
        // event under the caller's own name with error "MissingConfig" and no ad info.
        if (sdkInitialized) return false;
        logError(origin + " — SDK not initialized, reporting MissingConfig for adUnitId=" + adUnitId);
        sendEvent(origin, adUnitId, null, "MISSING_CONFIG", null, false);
        return true;
    }

    public static boolean rejectIfBlank(String origin, String param, String value) {
        // A character counts as blank if either isWhitespace or isSpaceChar accepts it, which also
        // covers the no-break space that isWhitespace alone lets through. An empty string never
        // enters the loop and is rejected as blank. A null value would throw here, so callers run
        // rejectIfNull first.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) return false;
        }
        logError(origin + " — " + param + " is blank, SDK not initialized");
        return true;
    }

    public static boolean rejectIfNull(String origin, String param, String value) {
        if (value != null) return false;
        logError(origin + " — " + param + " is null, SDK not initialized");
        return true;
    }

    public static void initialize(String appKey, String hostUrlsJson) {
        logDebug("initialize called — appKey (first 8 chars)=" + abbreviateKey(appKey));
        // The null checks run before parsing, because parseStringArray would only log a JSON error
        // for a null payload and return an empty list.
        if (rejectIfNull("initialize", "appKey", appKey)) return;
        if (rejectIfNull("initialize", "hostUrls", hostUrlsJson)) return;
        // The payload must be an object wrapping a "values" array, as parseStringArray expects. A
        // bare JSON array or malformed text yields an empty list and stops initialization here.
        ArrayList<String> hostUrls = parseStringArray(hostUrlsJson);
        if (hostUrls.isEmpty()) {
            logError("initialize — hostUrls is empty, SDK not initialized");
            return;
        }
        // The activity is read on the calling thread, and only its Application reaches the init
        // command, so the SDK is not tied to this particular activity instance.
        Activity activity = UnityPlayer.currentActivity;
        Application application = activity.getApplication();
        runOnMainThread(new InitCommand(1, application, appKey, hostUrls));
    }

    public static void initializeWithSeedConfig(
            String appKey, String seedConfigJson, String hostUrlsJson) {
        logDebug("initializeWithSeedConfig called — appKey (first 8 chars)=" + abbreviateKey(appKey));
        if (rejectIfNull("initializeWithSeedConfig", "appKey", appKey)) return;
        if (rejectIfNull("initializeWithSeedConfig", "seedConfig", seedConfigJson)) return;
        if (rejectIfNull("initializeWithSeedConfig", "hostUrls", hostUrlsJson)) return;
        // Blankness is checked only after null, because rejectIfBlank dereferences the string.
        // Host URLs are parsed but not checked for emptiness on this path.
        if (rejectIfBlank("initializeWithSeedConfig", "seedConfig", seedConfigJson)) return;
        ArrayList<String> hostUrls = parseStringArray(hostUrlsJson);
        Activity activity = UnityPlayer.currentActivity;
        Application application = activity.getApplication();
        runOnMainThread(new SeedConfigInitCommand(application, appKey, seedConfigJson, hostUrls, 0));
    }

    public static void initializeWithStaticConfig(String appKey, String staticConfigJson) {
        logDebug("initializeWithStaticConfig called — appKey (first 8 chars)=" + abbreviateKey(appKey));
        if (rejectIfNull("initializeWithStaticConfig", "appKey", appKey)) return;
        if (rejectIfNull("initializeWithStaticConfig", "staticConfig", staticConfigJson)) return;
        if (rejectIfBlank("initializeWithStaticConfig", "staticConfig", staticConfigJson)) return;
        Activity activity = UnityPlayer.currentActivity;
        Application application = activity.getApplication();
        // Static config needs no host URL list. Only the key and raw JSON text go to the command,
        // which parses them on the main thread.
        runOnMainThread(new InitCommand(0, application, appKey, staticConfigJson));
    }

    // -------------------------------------------------------------------------
    // Carregamento
    // -------------------------------------------------------------------------

    public static void loadInterstitial(String adUnitId) {
        logDebug("loadInterstitial — adUnitId=" + adUnitId + ", cached=" + interstitialAds.containsKey(adUnitId));
        Activity activity = UnityPlayer.currentActivity;
        // The inner map is looked up now and handed to the command. setCustomParameters replaces
        // whole entries rather than editing them, so parameters set after this call apply only to
        // a later load. If no entry exists, the command receives null.
        HashMap<String, HashMap<String, Object>> params = customParameters.get(adUnitId);
        runOnMainThread(new FullscreenLoadCommand(1, activity, adUnitId, params));
    }

    public static void loadRewarded(String adUnitId) {
        logDebug("loadRewarded — adUnitId=" + adUnitId + ", cached=" + rewardedAds.containsKey(adUnitId));
        Activity activity = UnityPlayer.currentActivity;
        HashMap<String, HashMap<String, Object>> params = customParameters.get(adUnitId);
        runOnMainThread(new FullscreenLoadCommand(0, activity, adUnitId, params));
    }

    public static void loadBanner(
            String adUnitId, int position, int bannerType, int widthDp, int heightDp) {
        logDebug(
                "loadBanner — adUnitId="
                        + adUnitId
                        + ", position="
                        + position
                        + ", sizeType="
                        + bannerType
                        + ", widthDp="
                        + widthDp
                        + ", maxHeightDp="
                        + heightDp
                        + ", cached="
                        + bannerAds.containsKey(adUnitId));
        // Zero or negative dimensions become null, so the size classes receive "unspecified"
        // rather than a zero-sized request. For example, widthDp 320 with heightDp 0 gives width
        // 320 and height null.
        Integer width = widthDp > 0 ? Integer.valueOf(widthDp) : null;
        Integer height = heightDp > 0 ? Integer.valueOf(heightDp) : null;
        BannerSize bannerSize;
        // Only type 1 (adaptive, width only) and type 2 (inline, width and maximum height) use the
        // dimensions. Every other value, including negatives, falls back to the shared standard
        // size and ignores widthDp and heightDp.
        switch (bannerType) {
            case 1:
                bannerSize = new AdaptiveBannerSize(width);
                break;
            case 2:
                bannerSize = new InlineBannerSize(width, height);
                break;
            default:
                bannerSize = StandardBannerSize.INSTANCE;
                break;
        }
        Activity activity = UnityPlayer.currentActivity;
        HashMap<String, HashMap<String, Object>> params = customParameters.get(adUnitId);
        runOnMainThread(new BannerLoadCommand(adUnitId, bannerSize, position, activity, params));
    }

    public static void loadMrec(String adUnitId, int position) {
        logDebug("loadMrec — adUnitId=" + adUnitId + ", position=" + position + ", cached=" + mrecAds.containsKey(adUnitId));
        Activity activity = UnityPlayer.currentActivity;
        HashMap<String, HashMap<String, Object>> params = customParameters.get(adUnitId);
        runOnMainThread(new MrecLoadCommand(position, activity, adUnitId, params));
    }

    // -------------------------------------------------------------------------
    // Exibição
    // -------------------------------------------------------------------------

    public static void showInterstitial(String adUnitId) {
        logDebug("showInterstitial — adUnitId=" + adUnitId + ", cached=" + interstitialAds.containsKey(adUnitId));
        Activity activity = UnityPlayer.currentActivity;
        // The four show methods differ only in the integer given to ShowCommand. No cache check is
        // made here, so the cached flag in the log line is informational only.
        runOnMainThread(new ShowCommand(adUnitId, activity, 3));
    }

    public static void showRewarded(String adUnitId) {
        logDebug("showRewarded — adUnitId=" + adUnitId + ", cached=" + rewardedAds.containsKey(adUnitId));
        Activity activity = UnityPlayer.currentActivity;
        runOnMainThread(new ShowCommand(adUnitId, activity, 2));
    }

    public static void showBanner(String adUnitId) {
        logDebug("showBanner — adUnitId=" + adUnitId);
        Activity activity = UnityPlayer.currentActivity;
        runOnMainThread(new ShowCommand(adUnitId, activity, 0));
    }

    public static void showMrec(String adUnitId) {
        logDebug("showMrec — adUnitId=" + adUnitId);
        Activity activity = UnityPlayer.currentActivity;
        runOnMainThread(new ShowCommand(adUnitId, activity, 1));
    }

    // -------------------------------------------------------------------------
    // Destruir
    // -------------------------------------------------------------------------

    public static void destroyBanner(String adUnitId) {
        logDebug("destroyBanner — adUnitId=" + adUnitId);
        // Destroy and hide for banners and MRECs all go through BannerCommand and differ only in
        // the integer argument. None of them reads the current activity.
        runOnMainThread(new BannerCommand(adUnitId, 0));
    }

    public static void destroyMrec(String adUnitId) {
        logDebug("destroyMrec — adUnitId=" + adUnitId);
        runOnMainThread(new BannerCommand(adUnitId, 2));
    }

    public static void hideBanner(String adUnitId) {
        logDebug("hideBanner — adUnitId=" + adUnitId);
        runOnMainThread(new BannerCommand(adUnitId, 1));
    }

    public static void hideMrec(String adUnitId) {
        logDebug("hideMrec — adUnitId=" + adUnitId);
        runOnMainThread(new BannerCommand(adUnitId, 3));
    }
    // -------------------------------------------------------------------------
    // Parâmetros customizados
    // -------------------------------------------------------------------------

    public static void setCustomParameters(String adUnitId, String json) {
        logDebug("setCustomParameters — adUnitId=" + adUnitId + ", json=" + json);
        // Null, the empty string and the exact text "{}" clear the unit's parameters. A spaced "
        // {}" is parsed instead and stores an empty map for the unit.
        if (json == null || json.isEmpty() || json.equals("{}")) {
            customParameters.remove(adUnitId);
            logDebug("setCustomParameters — cleared params for adUnitId=" + adUnitId);
            return;
        }
        try {
            // The expected shape is network namespace to flat key-value object. For example,
            // {"AdMob":{"npa":1}} stores one namespace whose map holds npa → 1. Values are kept as
            // org.json gave them, so nested objects stay JSONObject instances.
            JSONObject networks = new JSONObject(json);
            HashMap<String, HashMap<String, Object>> parsed = new HashMap<>();
            Iterator<String> networkKeys = networks.keys();
            while (networkKeys.hasNext()) {
                String network = networkKeys.next();
                // getJSONObject throws if a namespace's value is not an object. That sends the
                // whole call to the catch block, so a partly valid payload stores nothing.
                JSONObject paramsJson = networks.getJSONObject(network);
                HashMap<String, Object> paramsMap = new HashMap<>();
                Iterator<String> paramKeys = paramsJson.keys();
                while (paramKeys.hasNext()) {
                    String param = paramKeys.next();
                    paramsMap.put(param, paramsJson.get(param));
                }
                parsed.put(network, paramsMap);
            }
            // The freshly built map replaces any earlier entry as a whole, so namespaces from a
            // previous call are not merged in.
            customParameters.put(adUnitId, parsed);
            logDebug("setCustomParameters — stored " + parsed.size() + " namespace(s) for adUnitId=" + adUnitId);
        } catch (JSONException e) {
            customParameters.remove(adUnitId);
            logError("setCustomParameters — failed to parse JSON for adUnitId=" + adUnitId + ", params cleared: " + e.getMessage());
        }
    }

    public static void notifyLossToExternal(String adUnitId, boolean hasPrice, double price) {
        logDebug("notifyLossToExternal — adUnitId=" + adUnitId + ", price=" + (hasPrice ? String.valueOf(price) : "unknown"));
        // Without a price, hasPrice is false and the price argument is carried along but logged as
        // unknown. The command runs on the main thread like the loads and shows.
        runOnMainThread(new NotifyLossCommand(adUnitId, hasPrice, price));
    }

    public static String getBestLoadedAd(String adUnitId) {
        AdInfo info = null;
        // Lookup order is interstitial, rewarded, banner, then MREC. The first map holding the id
        // decides the result even if its controller has no loaded ad, in which case null is
        // returned without checking the later maps.
        InterstitialAd interstitial = interstitialAds.get(adUnitId);
        if (interstitial != null) {
            info = interstitial.controller().loadedAd();
        } else {
            RewardedAd rewarded = rewardedAds.get(adUnitId);
            if (rewarded != null) {
                info = rewarded.controller().loadedAd();
            } else {
                BannerAd banner = bannerAds.get(adUnitId);
                if (banner != null) {
                    info = banner.controller().loadedAd();
                } else {
                    MrecAd mrec = mrecAds.get(adUnitId);
                    if (mrec != null) info = mrec.controller().loadedAd();
                }
            }
        }
        if (info == null) {
            logDebug("getBestLoadedAd — adUnitId=" + adUnitId + ", no ad held");
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("adUnitId", adUnitId);
            putAdInfo(json, info);
            String result = json.toString();
            logDebug("getBestLoadedAd — adUnitId=" + adUnitId + ", json=" + result);
            return result;
        } catch (JSONException e) {
            logError("getBestLoadedAd — JSONException while building payload for adUnitId=" + adUnitId);
            return null;
        }
    }

    public static Object toJsonValue(Object value) {
        // Null becomes JSONObject.NULL so it survives as a JSON null instead of removing the
        // entry. Maps, iterables and arrays are converted recursively.
        if (value == null) return JSONObject.NULL;
        if (value instanceof Map) {
            JSONObject obj = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Null keys are skipped, and any other key is stringified, so an Integer key 1
                // becomes "1".
                if (entry.getKey() == null) continue;
                try {
                    obj.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
                } catch (JSONException ignored) {
                    // Entrada que o JSON não aceita é pulada.
                }
            }
            return obj;
        }
        if (value instanceof Iterable) {
            JSONArray arr = new JSONArray();
            for (Object item : (Iterable<?>) value) arr.put(toJsonValue(item));
            return arr;
        }
        // Arrays go through java.lang.reflect.Array, so primitive arrays such as int[]{1,2}
        // convert to [1,2] as well as object arrays.
        if (value.getClass().isArray()) {
            JSONArray arr = new JSONArray();
            int len = Array.getLength(value);
            for (int i = 0; i < len; i++) {
                arr.put(toJsonValue(Array.get(value, i)));
            }
            return arr;
        }
        if (value instanceof Boolean
                || value instanceof Number
                || value instanceof String
                || value instanceof JSONObject
                || value instanceof JSONArray) {
            return value;
        }
        // Values of any other type fall back to their toString text, so enums and custom objects
        // arrive in C# as strings.
        return String.valueOf(value);
    }

    /** Converte SCREAMING_SNAKE em PascalCase: "MISSING_CONFIG" → "MissingConfig". */
    public static String toPascalCase(String screamingSnake) {
        // Underscores are dropped and set the next letter to upper case, and all other letters are
        // lowered. "NO_FILL" becomes "NoFill", repeated underscores collapse, and an empty string
        // yields an empty string.
        StringBuilder sb = new StringBuilder();
        boolean upper = true;
        for (char c : screamingSnake.toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
                upper = false;
            }
        }
        return sb.toString();
    }

    public static void putAdInfo(JSONObject json, AdInfo info) throws JSONException {
        // adCallId and sdkAdapter are written unconditionally, while network, placement, revenue
        // and extra parameters are added only when present.
        json.put("adCallId", info.adCallId);
        json.put("sdkAdapter", info.sdkAdapter);
        if (info.network != null) json.put("network", info.network);
        if (info.sdkPlacementId != null) json.put("sdkPlacementId", info.sdkPlacementId);
        AdRevenue revenue = info.revenue;
        if (revenue != null) {
            // The revenue amount is flattened to a double for JSON.
            json.put("revenue", revenue.amount.doubleValue());
            if (revenue.currency != null) json.put("revenueCurrency", revenue.currency);
            // The valuation method is sent as its enum name in PascalCase, for example an enum
            // constant named EXACT_BID would arrive as "ExactBid". This line assumes
            // valuationMethod is set whenever revenue is.
            json.put("valuationMethod", toPascalCase(revenue.valuationMethod.name()));
        }
        Map extraParams = info.extraParameters;
        if (extraParams != null && !extraParams.isEmpty()) {
            // Extra parameters are sent as a JSON-encoded string nested inside the payload, not as
            // an object, so C# must parse that field a second time.
            json.put("extraParametersJson", toJsonValue(extraParams).toString());
        }
    }

    /**
     * Monta o payload JSON do evento e o entrega ao {@link BackgroundCallback}, se houver, ou ao
     * GameObject {@code "A11MediationSDKCallbacks"} via {@code UnitySendMessage}.
     */
    public static void sendEvent(
            String method,
            String adUnitId,
            AdInfo adAdapterInfo,
            String errorCode,
            String errorMessage,
            boolean keepInBackground) {
        try {
            JSONObject json = new JSONObject();
            json.put("adUnitId", adUnitId);
            // keepInBackground is copied through unchanged for the receiver to act on. The bridge
            // itself does not branch on it.
            json.put("keepInBackground", keepInBackground);
            if (adAdapterInfo != null) {
                putAdInfo(json, adAdapterInfo);
            }
            if (errorCode != null) {
                // Error codes arrive in SCREAMING_SNAKE form and are sent in PascalCase, matching
                // the "MissingConfig" that rejectIfNotInitialized produces.
                json.put("error", toPascalCase(errorCode));
            }
            if (errorMessage != null) {
                json.put("errorMessage", errorMessage);
            }
            String jsonString = json.toString();
            logDebug("send — method=" + method + ", json=" + jsonString);
            // The volatile field is read once into a local, so a concurrent
            // setBackgroundCallback(null) cannot clear it between the null check and the call.
            // Delivery is synchronous on whatever thread called sendEvent.
            BackgroundCallback background = backgroundCallback;
            if (background != null) {
                // Any Throwable from the callback is logged and swallowed, so a failing receiver
                // cannot break the SDK code that raised the event.
                try {
                    background.onEvent(method, jsonString);
                } catch (Throwable t) {
                    logError("send — background callback threw for method="
                            + method + ", adUnitId=" + adUnitId + ": " + t);
                }
            } else {
                // With no callback installed, events go to the fixed GameObject name, with the
                // event name as the C# method to invoke.
                UnityPlayer.UnitySendMessage("A11MediationSDKCallbacks", method, jsonString);
            }
        } catch (JSONException e) {
            logError("send — JSONException while building payload for method=" + method + ", adUnitId=" + adUnitId);
        }
    }

    public static ArrayList<String> parseStringArray(String json) {
        ArrayList<String> values = new ArrayList<>();
        try {
            // A missing "values" key gives an empty list without error. For example,
            // {"values":["a","b"]} yields [a, b].
            JSONArray array = new JSONObject(json).optJSONArray("values");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    values.add(array.getString(i));
                }
            }
        } catch (JSONException e) {
            // When reading fails part-way, entries added before the failure stay in the returned
            // list.
            logError("parseStringArray — could not read payload, using an empty list: " + e.getMessage());
        }
        return values;
    }

    /** Normaliza um nome de vendor: só letras e dígitos, em maiúsculas. */
    public static String normalizeVendorName(String name) {
        // Everything except letters and digits is removed and the rest is upper-cased, so "Google
        // Ads-2" and "googleads2" both normalize to "GOOGLEADS2". That lets consent keys match
        // enum names regardless of spacing, punctuation or case.
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                sb.append(Character.toUpperCase(c));
            }
        }
        return sb.toString();
    }

    public static void ensureSafeAreaFeed(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        View feed = safeAreaFeed;
        // The method returns early only when the current feed already sits in this activity's
        // content view. After an activity change, the old view is detached and a new one is built
        // for the new content.
        if (feed != null && feed.getParent() == content) return;
        if (safeAreaFeed != null && safeAreaFeed.getParent() instanceof ViewGroup) {
            ((ViewGroup) safeAreaFeed.getParent()).removeView(safeAreaFeed);
        }
        logDebug("ensureSafeAreaFeed — attaching safe-area feed view");
        SafeAreaFeedView feedView = new SafeAreaFeedView(activity);
        // Inset changes on the feed view go to an InsetsListener bound to this content view. That
        // listener is the path by which the safe area is recomputed.
        feedView.setOnApplyWindowInsetsListener(new InsetsListener(content, 0));
        // The feed is added at 0×0 size, so it takes part in inset dispatch without covering any
        // Unity content.
        content.addView(feedView, new FrameLayout.LayoutParams(0, 0));
        // Insets are requested explicitly so the first safe area is computed right away instead of
        // waiting for the next system inset change.
        feedView.requestApplyInsets();
        content.addOnLayoutChangeListener(new LayoutChangeListener());
        // The field is set last, so a failure while attaching leaves the previous value in place
        // and the next call tries again.
        safeAreaFeed = feedView;
    }

    /** Insets seguros: barras do sistema e recorte de tela; barras ocultas contam como zero. */
    public static Rect computeSafeInsets(View view, WindowInsets insets) {
        // From API 30, system bars and display cutout are read together through getInsets, which
        // reports a hidden bar as zero.
        if (Build.VERSION.SDK_INT >= 30) {
            Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
            return new Rect(bars.left, bars.top, bars.right, bars.bottom);
        }
        // Before API 30, hidden bars are detected from the legacy visibility flags. A hidden
        // status bar zeroes only the top, while a hidden navigation bar zeroes left, right and
        // bottom, since it may sit on any of those edges.
        int visibility = view.getWindowSystemUiVisibility();
        boolean statusBarHidden = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
        boolean navigationHidden = (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
        Rect rect = new Rect(
                navigationHidden ? 0 : insets.getSystemWindowInsetLeft(),
                statusBarHidden ? 0 : insets.getSystemWindowInsetTop(),
                navigationHidden ? 0 : insets.getSystemWindowInsetRight(),
                navigationHidden ? 0 : insets.getSystemWindowInsetBottom());
        // The cutout safe inset is merged by taking the larger value per side. For example, a
        // visible 24 px status bar with an 80 px top cutout and hidden navigation gives a rect of
        // (0, 80, 0, 0).
        DisplayCutout cutout = insets.getDisplayCutout();
        if (cutout != null) {
            rect.left = Math.max(rect.left, cutout.getSafeInsetLeft());
            rect.top = Math.max(rect.top, cutout.getSafeInsetTop());
            rect.right = Math.max(rect.right, cutout.getSafeInsetRight());
            rect.bottom = Math.max(rect.bottom, cutout.getSafeInsetBottom());
        }
        return rect;
    }

    public static void feedSafeArea(FrameLayout content, Rect insets) {
        // The latest rect is kept even when the content view has no size yet.
        safeArea = insets;
        WindowSize window = null;
        // The window size is sent only once the content view has been laid out with both sides
        // above zero. Before that it stays null, so the SDK receives insets without a window size.
        if (content.getWidth() > 0 && content.getHeight() > 0) {
            window = new WindowSize(content.getWidth(), content.getHeight());
        }
        SafeAreaMode mode =
                new SafeAreaMode(new SafeInsets(insets.left, insets.top, insets.right, insets.bottom), window);
        SdkCore core = MediationSdk.INSTANCE.core;
        // Under the core lock, an initialized core gets the mode applied to its display service at
        // once, and otherwise the mode is stored in pending settings. The check and the write
        // therefore happen as one step for other code that holds the same lock.
        synchronized (core.lock) {
            SdkCore.logCall("setSafeAreaMode(" + mode + ")");
            if (core.initialized) {
                core.ads.getAppServices().display.setSafeAreaMode(mode);
            } else {
                core.pendingSettings.safeAreaMode = mode;
            }
        }
        logDebug("feedSafeArea — insets=" + insets + ", window=" + window);
    }

    public static void callUnityLifecycle2(String name) {
        try {
            Activity activity = UnityPlayer.currentActivity;
            Class<?> cls = activity.getClass();
            Field field = null;
            // getDeclaredField sees only one class, so the search climbs the superclass chain
            // until a class declaring mUnityPlayer is found or the chain ends.
            while (cls != null) {
                try {
                    field = cls.getDeclaredField("mUnityPlayer");
                    break;
                } catch (NoSuchFieldException ignored) {
                    cls = cls.getSuperclass();
                }
            }
            if (field == null) {
                logWarning("callUnityLifecycle(" + name + ") — mUnityPlayer field not found, skipping");
                return;
            }
            // setAccessible is needed because the field is usually not public to this class.
            field.setAccessible(true);
            Object playerInstance = field.get(activity);
            if (playerInstance instanceof UnityPlayer) {
                logDebug("callUnityLifecycle(" + name + ") — UnityPlayer instance found, invoking");
                // name must be a public no-argument method of UnityPlayer. Any failure, including
                // a missing method, a null activity or an exception thrown inside the invoked
                // method, ends up in the catch below and is only logged.
                Method method = UnityPlayer.class.getMethod(name);
                method.invoke(playerInstance);
            } else {
                String actualType = playerInstance != null ? playerInstance.getClass().getName() : "null";
                logWarning("callUnityLifecycle(" + name + ") — mUnityPlayer field exists but is not a UnityPlayer instance (got " + actualType + ")");
            }
        } catch (Exception e) {
            logError("callUnityLifecycle(" + name + ") — exception: " + e.getMessage());
        }
    }

    public static void setLogsEnabled(boolean enabled) {
        // The flag is written before logging, so enabling logs this call itself while disabling
        // silences it.
        A11MediationUnityBridge.logsEnabled = enabled;
        logDebug("setLogsEnabled(" + enabled + ")");
        // The class lock pairs each startLogging with a later stopLogging. Repeating the same
        // value is a no-op, for example two calls with true start SDK logging only once.
        synchronized (A11MediationUnityBridge.class) {
            if (enabled && !sdkStarted) {
                MediationSdk.INSTANCE.startLogging();
                sdkStarted = true;
            } else if (!enabled && sdkStarted) {
                MediationSdk.INSTANCE.stopLogging();
                sdkStarted = false;
            }
        }
    }

    public static void setTestAds(boolean testEnabled) {
        // Test mode is posted as a command, unlike the privacy setters, which write to the core
        // directly on the calling thread.
        runOnMainThread(new TestAdsCommand(testEnabled, 0));
    }

    public static void setChildDirected(boolean value) {
        logDebug("setChildDirected(" + value + ")");
        SdkCore core = MediationSdk.INSTANCE.core.privacy.core;
        synchronized (core.lock) {
            SdkCore.logCall("setChildDirected(" + value + ")");
            // Child-directed status is accepted only before initialization. Afterwards the call
            // logs a warning and the value is dropped.
            if (core.initialized) {
                LoggerFactory.get(LogContext.DEFAULT, "init").warn("isChildDirected can only be set before init()");
            } else {
                core.pendingSettings.childDirected = value;
            }
        }
    }

    public static void setDoNotSell(boolean doNotSell) {
        logDebug("setDoNotSell(" + doNotSell + ")");
        SdkCore core = MediationSdk.INSTANCE.core.privacy.core;
        synchronized (core.lock) {
            SdkCore.logCall("setDoNotSell(" + doNotSell + ")");
            if (core.initialized) {
                // Do-not-sell, paid user, user id and consent can change after initialization and
                // are applied live. Before initialization they are parked in pending settings.
                core.ads.getAppServices().privacy.setDoNotSell(doNotSell);
            } else {
                core.pendingSettings.doNotSell = doNotSell;
            }
        }
    }

    public static void setInstalledApps(String packageNames) {
        // Null passes null through to clear the list. Any non-null payload is parsed, so malformed
        // JSON sets an empty list rather than clearing it. For example,
        // {"values":["com.a","com.b"]} sets two package names.
        if (packageNames == null) {
            logDebug("setInstalledApps(null)");
            MediationSdk.INSTANCE.core.userSettings.setInstalledApps(null);
        } else {
            ArrayList<String> list = parseStringArray(packageNames);
            logDebug("setInstalledApps(" + list.size() + " apps)");
            MediationSdk.INSTANCE.core.userSettings.setInstalledApps(list);
        }
    }

    public static void setIsPaidUser(boolean isSet, boolean value) {
        logDebug("setIsPaidUser(" + (isSet ? String.valueOf(value) : "null") + ")");
        UserApi userApi = MediationSdk.INSTANCE.core.userSettings;
        // When isSet is false, the value argument is ignored and null is passed, which clears the
        // paid-user setting instead of setting false.
        Boolean paidUser = isSet ? Boolean.valueOf(value) : null;
        SdkCore core = userApi.core;
        synchronized (core.lock) {
            SdkCore.logCall("setPaidUser(" + paidUser + ")");
            if (core.initialized) {
                core.ads.getAppServices().user.setPaidUser(paidUser);
                // Returning inside the synchronized block releases the lock. This branch just
                // skips the pending-settings write.
                return;
            }
            core.pendingSettings.paidUser = paidUser;
        }
    }

    public static void setUserId(String userId) {
        logDebug("setUserId(" + userId + ")");
        SdkCore core = MediationSdk.INSTANCE.core.userSettings.core;
        synchronized (core.lock) {
            SdkCore.logCall("setUserId(" + userId + ")");
            if (core.initialized) {
                core.ads.getAppServices().user.setUserId(userId);
            } else {
                core.pendingSettings.userId = userId;
            }
        }
    }

    /**
     * Consentimento por vendor. O VALOR é um objeto JSON {@code
     * {"keys":[...],"values":[...],"jurisdiction":...}}: {@code keys} são os nomes de vendor,
     * {@code values} os consentimentos na mesma ordem, e {@code jurisdiction} é o nome da
     * jurisdição (ex.: {@code "GDPR"}). Cada nome é resolvido no {@link Vendor} deste SDK; um nome
     * desconhecido é LOGADO E PULADO.
     */
    public static void setUserConsent(String consent) {
        logDebug("setUserConsent called — consentJson=" + consent);

        JSONObject root;
        try {
            // A payload that is not a JSON object, including null or empty text, is rejected
            // before any setting changes.
            root = new JSONObject(consent);
        } catch (JSONException e) {
            logError("setUserConsent — could not parse payload, consent NOT applied: " + e.getMessage());
            return;
        }
        JSONArray keys = root.optJSONArray("keys");
        JSONArray values = root.optJSONArray("values");
        if (keys == null || values == null) {
            logError("setUserConsent — payload carries no keys/values array, consent NOT applied");
            return;
        }
        // Arrays of unequal length are truncated to the shorter one. For example, three keys with
        // two values apply only the first two pairs.
        int count = Math.min(keys.length(), values.length());
        if (keys.length() != values.length()) {
            logError("setUserConsent — keys/values length mismatch (" + keys.length() + " vs "
                    + values.length() + "), applying the first " + count + " only");
        }

        HashMap<Vendor, Boolean> consentByVendor = new HashMap<>();
        for (int i = 0; i < count; i++) {
            // optString returns an empty string for a missing index and the text form for
            // non-string entries, so an empty name lands in the unknown-vendor branch.
            String vendorName = keys.optString(i);
            Vendor vendor;
            if (vendorName != null && !vendorName.isEmpty()) {
                // The vendor table is built lazily on first use and then reused. Both building and
                // reading it happen under the class lock, so concurrent calls never see a
                // half-filled table.
                synchronized (A11MediationUnityBridge.class) {
                    if (vendorTable == null) {
                        HashMap<String, Vendor> table = new HashMap<>();
                        for (Vendor candidate : Vendor.values()) {
                            table.put(normalizeVendorName(candidate.name()), candidate);
                        }
                        vendorTable = table;
                        logDebug("vendorFromName — vendor table built, " + table.size() + " entries");
                    }
                    vendor = vendorTable.get(normalizeVendorName(vendorName));
                }
            } else {
                vendor = null;
            }
            // Unknown or empty names are logged and skipped without stopping the loop. If a name
            // appears twice, the later value wins in the map.
            if (vendor == null) {
                logError("setUserConsent — unknown vendor \"" + vendorName + "\", its consent is NOT applied");
                continue;
            }
            // optBoolean yields false for a value that is missing or cannot be read as a boolean.
            // The string "true" still counts as true.
            consentByVendor.put(vendor, values.optBoolean(i));
        }
        // Nenhum vendor reconhecido: não sobrescreve um consentimento já guardado.
        if (count > 0 && consentByVendor.isEmpty()) {
            // Empty arrays (count 0) skip this guard and go on to apply a consent with no vendors.
            // A non-empty list in which no vendor is recognized leaves the earlier consent
            // untouched.
            logError("setUserConsent — no key named a vendor this SDK knows, consent NOT"
                    + " applied (any consent set earlier is left as it was)");
            return;
        }

        // Jurisdição desconhecida é tratada como GDPR.
        Jurisdiction jurisdiction;
        // A missing jurisdiction gives an empty string, which is logged and treated as GDPR. Only
        // a case-insensitive "LGPD" selects the other option.
        String jurId = root.optString("jurisdiction");
        if ("LGPD".equalsIgnoreCase(jurId)) {
            jurisdiction = Jurisdiction.LGPD;
        } else {
            if (!"GDPR".equalsIgnoreCase(jurId)) {
                logError("setUserConsent — unrecognized jurisdiction \"" + jurId + "\", treating it as GDPR");
            }
            jurisdiction = Jurisdiction.GDPR;
        }

        logDebug("setUserConsent — applying jurisdiction=" + jurisdiction
                + ", vendors=" + consentByVendor.size() + " of " + count);

        PrivacyApi privacyApi = MediationSdk.INSTANCE.core.privacy;
        // The map is sized from the vendor count through MapSizing. Entries follow the HashMap
        // iteration order of consentByVendor, not the order of the input keys.
        LinkedHashMap<VendorId, Boolean> consentById =
                new LinkedHashMap<>(MapSizing.mapCapacity(consentByVendor.size()));
        for (Map.Entry<Vendor, Boolean> entry : consentByVendor.entrySet()) {
            consentById.put(new VendorId(entry.getKey().id), entry.getValue());
        }
        UserConsent userConsent = new UserConsent(jurisdiction, consentById);
        SdkCore core = privacyApi.core;
        // The consent goes to the privacy service if the core is initialized and into pending
        // settings otherwise, decided under the core lock like the other setters.
        synchronized (core.lock) {
            SdkCore.logCall("setUserConsent(" + userConsent + ")");
            if (core.initialized) {
                core.ads.getAppServices().privacy.setUserConsent(userConsent);
            } else {
                core.pendingSettings.userConsent = userConsent;
            }
        }
    }

    /**
     * Implementations receive the event name and its JSON payload synchronously on the thread that
     * called sendEvent. Exceptions they throw are caught and logged there.
     */
    public interface BackgroundCallback {
        void onEvent(String method, String json);
    }
}
