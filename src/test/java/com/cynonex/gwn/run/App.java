/*
 * Runs the app under Robolectric as a scripted session: perform turns each text line into a JS
 * plugin call, a Dart channel call, a system event or a user action, and settle then runs due
 * work, launches the activities the app asked for and closes finished ones. mStack holds the shown
 * activities, with the launcher first and the top last. A start that leaves the app waits in
 * mPendingResult until a result line answers it, and a permission request waits until a grant or
 * deny line does. Everything goes to one PrintStream, and play returns only what was printed since
 * the previous play, filtered by prefix; play therefore works only on an App made by started.
 */
package com.cynonex.gwn.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.activity.ComponentActivity;

import com.alibaba.fastjson.JSON;
import com.cynonex.gwn.goto_gsflutter.GotoGsFlutterEngine;
import com.cynonex.utils.log.LogbackUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import io.dcloud.CustomMainActivity;
import io.dcloud.PluginHost;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.shadow.api.Shadow;

/**
 * The app running under Robolectric from its launcher, and the JS side's and the system's part
 * played against it one line at a time (the lines the README lists). After the start and after
 * each line it prints the top activity and its shown views. Needs
 * {@code @Config(shadows = Radio.Device.class)}.
 */
public class App {

    /**
     * Every printed line goes here, and the constructor hands the same stream to PluginHost and to
     * the Dart side.
     */
    private final PrintStream OUT;

    /** One shown activity, who started it and how. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        /**
         * The activity whose for-result start opened this one, or null for the launcher and for
         * plain starts.
         */
        final Activity requester;
        final Intent intent;
        /**
         * -1 when no result is due; settle sends the finished activity's result to requester only
         * for a code of zero or more.
         */
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity requester, Intent intent, int requestCode) {
            this.controller = controller;
            this.requester = requester;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * Index 0 is the launcher entry, which settle never pops; the last entry is the top that
     * clicks, back and show act on.
     */
    private final List<Entry> mStack = new ArrayList<>();
    /**
     * The shadow keeps returning the same last request object, so identity records which requests
     * a grant or deny line has already used.
     */
    private final Map<Object, Boolean> mAnswered = new IdentityHashMap<>();
    /**
     * Together with mPendingResult, the one outside request that a result line answers; a newer
     * for-result start replaces it.
     */
    private Activity mRequester;
    private ShadowActivity.IntentForResult mPendingResult;
    private Application mApp;
    /** The home button was pressed: the app is in the background until opened again. */
    private boolean mHome;

    /**
     * Robolectric makes a new application for each test but keeps the classes: the app's
     * process-wide singletons are dropped here, as a new process would start without them.
     */
    public static void freshProcess() {
        // Class name and static field pairs, each set to null.
        String[][] singletons = {
                {"com.cynonex.messaging.bus.EventBus", "instance"},
                {"com.cynonex.messaging.MessagingManager", "instance"},
                {"com.cynonex.push.sdk.PushSDK", "instance"},
                {"com.cynonex.push.sdk.helper.MIPushHelper", "instance"},
                {"com.cynonex.push.sdk.helper.BaiduPushHelper", "instance"},
                {"com.cynonex.utils.prefs.DefPrefs", "sInstance"},
                {"com.vivo.push.PushClient", "sInstance"},
                {"com.cynonex.utils.GsAppUtils", "sLoginParams"},
                {"com.cynonex.utils.GsAppUtils", "sLoginParamsId"},
                {"com.cynonex.utils.GsAppUtils", "sOpenAppParams"},
                {"com.cynonex.utils.GsAppUtils", "sOpenAppParamsId"}};
        // Collections are cleared in place, so the same objects stay in the fields; a Map is
        // cleared as a Map, and any other value is cast to Collection.
        String[][] lists = {
                {"com.cynonex.utils.NativeModuleListenerManager", "LISTENER_LIST"},
                {"com.cynonex.utils.apprunstatus.AppRunStatusFeature", "DATA_LIST"},
                {"com.cynonex.utils.sso.SsoListenerManager", "sListeners"},
                {"com.cynonex.utils.multilanguage.MultiLanguageUtils", "sListenerList"},
                {"com.cynonex.utils.multilanguage.MultiLanguageUtils", "STRING_MAP"}};
        try {
            for (String[] field : singletons) {
                ReflectionHelpers.setStaticField(Class.forName(field[0]), field[1], null);
            }
            for (String[] field : lists) {
                Object value = ReflectionHelpers.getStaticField(Class.forName(field[0]), field[1]);
                if (value instanceof Map) {
                    ((Map<?, ?>) value).clear();
                } else {
                    ((java.util.Collection<?>) value).clear();
                }
            }
        } catch (ClassNotFoundException e) {
            // A missing class stops the setup instead of letting the test run with state left from
            // an earlier one.
            throw new IllegalStateException(e);
        }
        PluginHost.reset();
        Radio.reset();
    }

    /**
     * Order matters: statics are reset first, then the adapter, credential service and USB host
     * feature are set before the launcher is built, so its creation already sees them; settle then
     * runs what the launcher posted and launches what it started.
     */
    public App(PrintStream out, Class<? extends Activity> launcher) {
        freshProcess();
        OUT = out;
        PluginHost.out = out;
        DartExecutor.dartSide = out::println;
        // The application object Robolectric made for this test, used for the system services,
        // shadows and starts below.
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(Radio.adapter()).setEnabled(true);
        // No framework credential service: Credential Manager uses the app's provider (stubs/).
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        // Built like the home screen's launch intent, with MAIN and LAUNCHER, aimed at the given
        // class.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(mApp, launcher);
        // setup takes the launcher through create, start, post-create, resume and visible; it has
        // no requester and code -1, as nothing waits on its result.
        mStack.add(new Entry(Robolectric.buildActivity(launcher, main).setup(), null, main, -1));
        settle();
        show();
    }

    /**
     * The buffer behind OUT, set only by started.
     */
    private ByteArrayOutputStream mCaptured;
    /**
     * Number of characters of captured output already handed out by play.
     */
    private int mRead;

    /** The app from its launcher, with what it prints kept for {@link #printed}. */
    public static App started() {
        // Autoflush makes each println reach the buffer at once, so play sees it.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        App app = new App(new PrintStream(bytes, true), CustomMainActivity.class);
        app.mCaptured = bytes;
        return app;
    }

    /** Plays each line, then gives the lines printed meanwhile that start with prefix. */
    public List<String> play(String prefix, String... lines) {
        for (String line : lines) {
            line(line);
        }
        // The whole buffer is decoded, but only the text after mRead is split and filtered, so
        // each printed line is returned by one play call only.
        String text = mCaptured.toString(StandardCharsets.UTF_8);
        List<String> printed = new ArrayList<>();
        for (String line : text.substring(mRead).split("\n")) {
            if (line.startsWith(prefix)) {
                printed.add(line);
            }
        }
        mRead = text.length();
        return printed;
    }

    /** Plays one line, then prints the screen. */
    public void line(String line) {
        // The echo starts with "> ", so play's prefix filter leaves the commands out unless the
        // prefix is empty.
        OUT.println("> " + line);
        try {
            perform(line);
        } catch (Throwable t) {
            // A failing line prints its error and the session goes on; a reflective call's
            // InvocationTargetException is unwrapped so the app's own exception is shown.
            Throwable cause = t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t;
            OUT.println("error " + cause);
            cause.printStackTrace(OUT);
        }
        // Settle and show run even after an error, so the printed screen shows what the failed
        // line left behind.
        settle();
        show();
    }

    public Activity top() {
        return mStack.get(mStack.size() - 1).controller.get();
    }

    private void perform(String line) throws Exception {
        // At most four words, so the fourth keeps its spaces, as JSON arguments need; for dart
        // goto_gsflutter getCookie {"domain":"example.test"} the words are dart, the channel, the
        // method and the JSON. rest is everything after the first space, trimmed.
        String[] words = line.split("\\s+", 4);
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
        switch (words[0]) {
            case "js":
                // JS calls always go to the launcher activity, mStack's first entry, whatever is
                // on top.
                PluginHost.call(mStack.get(0).controller.get(), words[1], words[2], words.length > 3 ? words[3] : null);
                break;
            case "exec":
                PluginHost.exec(mStack.get(0).controller.get(), words[1], words[2], words.length > 3 ? words[3] : null);
                break;
            case "log":
                File log = new File(LogbackUtils.getLogDir(mApp), "gwn.log");
                // Prints the whole log file the app has written, or "no log" when there is none
                // yet.
                OUT.print(log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "no log\n");
                break;
            case "fcm":
                fcm(new JSONObject(rest));
                break;
            case "scan":
                scan(rest);
                break;
            case "allow":
                shadowOf(mApp).grantPermissions(words[1]);
                break;
            case "wifi":
                wifi(rest.split("\\s+"));
                break;
            case "nfc":
                // The NFC feature, the hardware flag and the adapter's enabled state are separate
                // shadow settings, each set here.
                shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
                ShadowNfcAdapter.setNfcHardwareExists(true);
                shadowOf(NfcAdapter.getDefaultAdapter(mApp)).setEnabled(true);
                break;
            case "dart":
                // The fourth word, when present, is parsed with fastjson, so the channel receives
                // a JSON object or value; otherwise args is null.
                dart(words[1], words[2], words.length > 3 ? JSON.parse(words[3]) : null);
                break;
            case "open":
                // A VIEW intent for the URI, limited to this package. After a home line the top
                // activity is restarted first and resumed after delivery, as reopening the app
                // would; a CustomMainActivity launcher gets the intent by newIntent, otherwise it
                // is started and settle launches whatever resolves it.
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(rest)).setPackage(mApp.getPackageName());
                Entry launcher = mStack.get(0);
                if (mHome) {
                    mStack.get(mStack.size() - 1).controller.restart();
                }
                if (launcher.controller.get() instanceof CustomMainActivity) {
                    launcher.controller.newIntent(view);
                } else {
                    mApp.startActivity(view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                if (mHome) {
                    mStack.get(mStack.size() - 1).controller.resume();
                    mHome = false;
                }
                break;
            case "home":
                // The top is paused and stopped but kept on the stack; mHome makes the next open
                // line bring it back.
                mStack.get(mStack.size() - 1).controller.pause().stop();
                mHome = true;
                break;
            case "broadcast":
                Intent broadcast = new Intent(words[1]);
                if (words.length > 2) {
                    // The extras are the JSON after the action: Integer values are put as ints and
                    // all others, booleans, longs and nested objects included, as their string
                    // form; broadcast X {"n":3,"s":"a"} puts int 3 and string "a".
                    JSONObject extras = new JSONObject(line.substring(line.indexOf(words[1]) + words[1].length()).trim());
                    for (java.util.Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        Object value = extras.get(key);
                        if (value instanceof Integer) {
                            broadcast.putExtra(key, (Integer) value);
                        } else {
                            broadcast.putExtra(key, String.valueOf(value));
                        }
                    }
                }
                mApp.sendBroadcast(broadcast);
                break;
            case "result":
                if (mPendingResult == null) {
                    OUT.println("no pending request");
                    break;
                }
                // Accepting the enable-Bluetooth request also turns the shadow adapter on, as the
                // system dialog would.
                if ("ok".equals(words[1]) && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(mPendingResult.intent.getAction())) {
                    shadowOf(Radio.adapter()).setEnabled(true);
                }
                // The requester gets the saved request's intent with RESULT_OK for ok and
                // RESULT_CANCELED for any other word, and no data intent.
                shadowOf(mRequester).receiveResult(mPendingResult.intent,
                        "ok".equals(words[1]) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                // Cleared so that a second result line prints "no pending request".
                mPendingResult = null;
                break;
            case "grant":
            case "deny":
                answerPermissions("grant".equals(words[0]));
                break;
            case "click":
                Activity top = top();
                // The word is a resource id name looked up in the top activity's package; 0 means
                // there is no such id, and a view that is not in the top's layout is also reported
                // missing.
                int id = top.getResources().getIdentifier(words[1], "id", top.getPackageName());
                View target = id == 0 ? null : top.findViewById(id);
                if (target == null) {
                    OUT.println("no view " + words[1]);
                } else {
                    target.performClick();
                }
                break;
            case "back":
                back(top());
                break;
            case "rotate":
                // The top is recreated in place, as on a configuration change, and keeps its stack
                // entry.
                mStack.get(mStack.size() - 1).controller.recreate();
                break;
            case "bt-near":
                // The name is everything after the address, so it may contain spaces; bt-near
                // AA:BB:CC:DD:EE:01 GWN_1 gives name GWN_1, and an address alone gives null.
                Radio.near(words[1], words.length > 2 ? rest.substring(rest.indexOf(' ') + 1) : null);
                break;
            case "start":
                // Starts the named class in this app's package; settle then picks the intent up
                // and launches it.
                mApp.startActivity(new Intent().setClassName(mApp, words[1]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case "usb-key":
                SecurityKey.attach(mApp);
                break;
            case "navigate":
                navigate(top(), rest);
                break;
            case "install":
                install(words[1], words.length > 2 ? words[2] : null);
                break;
            case "wait":
                // Time moves in 50 ms steps, each sleeping in real time, advancing the main
                // looper's clock by 50 ms and ticking Radio; a duration that is not a multiple of
                // 50 rounds up, so wait 120 runs three steps, 150 ms.
                long ms = Long.parseLong(words[1]);
                for (long waited = 0; waited < ms; waited += 50) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    Radio.tick();
                }
                break;
            default:
                OUT.println("unknown line");
        }
    }

    /** A Firebase message, handed to the service the manifest declares for MESSAGING_EVENT. */
    @SuppressWarnings("unchecked")
    private void fcm(JSONObject message) throws Exception {
        // Each top-level key except notification becomes a string data entry; notification's
        // fields go in as gcm.n.<key>, and gcm.n.e set to 1 marks the message as carrying a
        // notification, the key layout RemoteMessage reads. A message
        // {"a":1,"notification":{"title":"t"}} gives a=1, gcm.n.e=1 and gcm.n.title=t.
        Bundle data = new Bundle();
        for (java.util.Iterator<String> keys = message.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!"notification".equals(key)) {
                data.putString(key, message.getString(key));
            }
        }
        JSONObject notification = message.optJSONObject("notification");
        if (notification != null) {
            data.putString("gcm.n.e", "1");
            for (java.util.Iterator<String> keys = notification.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.putString("gcm.n." + key, notification.getString(key));
            }
        }
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(mApp.getPackageName());
        // Each service in this package that resolves the MESSAGING_EVENT intent is built, created
        // and handed the message directly.
        for (android.content.pm.ResolveInfo info : mApp.getPackageManager().queryIntentServices(event, 0)) {
            Class<? extends FirebaseMessagingService> service =
                    (Class<? extends FirebaseMessagingService>) Class.forName(info.serviceInfo.name);
            Robolectric.buildService(service, event).create().get().onMessageReceived(new RemoteMessage(data));
        }
    }

    /** The camera of the shown scanner reads a code: its decoder hands the result to the view. */
    private void scan(String text) {
        // Only a shown BarcodeView counts, searched from the top activity's window.
        BarcodeView scanner = findShown(top().getWindow().getDecorView(), BarcodeView.class);
        if (scanner == null) {
            OUT.println("no scanner");
            return;
        }
        // The view's private resultHandler gets a decode-succeeded message holding a QR result
        // with the given text, as the decoder would post it; settle then runs it on the main
        // looper.
        Handler handler = ReflectionHelpers.getField(scanner, "resultHandler");
        Message.obtain(handler, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
    }

    /** On Wi-Fi SSID BSSID IP FREQ_MHZ, with a DHCP lease for IP's /24 whose gateway is its .1. */
    private void wifi(String[] network) throws Exception {
        WifiManager wifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(network[0]);
        shadowOf(info).setBSSID(network[1]);
        InetAddress address = InetAddress.getByName(network[2]);
        shadowOf(info).setInetAddress(address);
        byte[] ip = address.getAddress();
        shadowOf(info).setFrequency(Integer.parseInt(network[3]));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // little-endian, as the system keeps IPv4 addresses
        dhcp.gateway = (ip[0] & 0xFF) | (ip[1] & 0xFF) << 8 | (ip[2] & 0xFF) << 16 | 1 << 24;
        dhcp.netmask = 0x00FFFFFF;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    private void dart(String channel, String method, Object args) {
        // The channels live on the engine cached under GotoGsFlutterEngine's default key; before
        // the app has cached it, get returns null and the line prints an error.
        DartExecutor dart = FlutterEngineCache.getInstance().get(GotoGsFlutterEngine.FLUTTER_ENGINE_DEFAULT).getDartExecutor();
        // listen and cancel subscribe to an event channel instead of calling a method: listen
        // passes a sink that prints each event, end and error, cancel passes null, and the value
        // listen returns is printed as the reply.
        if ("listen".equals(method) || "cancel".equals(method)) {
            EventChannel.EventSink sink = "cancel".equals(method) ? null : new EventChannel.EventSink() {
                @Override
                public void success(Object event) {
                    OUT.println("event " + channel + " " + event);
                }

                @Override
                public void error(String code, String message, Object details) {
                    OUT.println("event-error " + channel + " " + code + " " + message);
                }

                @Override
                public void endOfStream() {
                    OUT.println("event-end " + channel);
                }
            };
            OUT.println("reply " + channel + "." + method + " " + dart.listen(channel, args, sink));
            return;
        }
        // Results are printed with fastjson, so a string comes out quoted, a boolean as false or
        // true, and a map as JSON.
        dart.call(channel, method, args, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                OUT.println("reply " + channel + "." + method + " " + JSON.toJSONString(result));
            }

            @Override
            public void error(String code, String message, Object details) {
                OUT.println("reply-error " + channel + "." + method + " " + code + " " + message);
            }

            @Override
            public void notImplemented() {
                OUT.println("reply " + channel + "." + method + " notImplemented");
            }
        });
    }

    /** The page navigates to url, as the web view would tell its client. */
    void navigate(Activity activity, String url) {
        WebView webView = findShown(activity.getWindow().getDecorView(), WebView.class);
        if (webView == null) {
            OUT.println("no web view");
            return;
        }
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A main-frame GET with a gesture and no redirect, the shape of a tap on a link.
        WebResourceRequest request = new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return new java.util.HashMap<>();
            }
        };
        // When the client takes the URL, nothing loads; otherwise the view loads it and, if there
        // is a client, page start and finish are reported to it straight away.
        if (client == null || !client.shouldOverrideUrlLoading(webView, request)) {
            webView.loadUrl(url);
            if (client != null) {
                client.onPageStarted(webView, url, null);
                client.onPageFinished(webView, url);
            }
        }
    }

    /** The first shown view of that type under view. */
    private static <T extends View> T findShown(View view, Class<T> type) {
        // Depth first in child order, a view before its children; a hidden match is skipped while
        // its children are still searched.
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findShown(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Another app: a package with a launcher and a VIEW handler of its scheme (the package's last part). */
    private void install(String pkg, String signatureHex) {
        // The package gets a bare ApplicationInfo; with a hex signature, both the signatures array
        // and the signing info carry it.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        if (signatureHex != null) {
            Signature signature = new Signature(signatureHex);
            info.signatures = new Signature[]{signature};
            info.signingInfo = new SigningInfo();
            ((ShadowSigningInfo) Shadow.extract(info.signingInfo)).setSignatures(info.signatures);
        }
        ShadowPackageManager pm = shadowOf(mApp.getPackageManager());
        pm.installPackage(info);
        // The activity is pkg plus .MainActivity; it lies outside the app, so launch prints an
        // intent that resolves to it as a system request.
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        // The scheme is the part after the last dot: installing com.example.mail gives scheme
        // mail.
        view.addDataScheme(pkg.substring(pkg.lastIndexOf('.') + 1));
        pm.addIntentFilterForActivity(main, view);
    }

    /** The system back button: the activity's back callbacks if it has any enabled, else it finishes. */
    void back(Activity activity) {
        // With no enabled back callback, the activity finishes and settle pops it from the stack.
        if (activity instanceof ComponentActivity
                && ((ComponentActivity) activity).getOnBackPressedDispatcher().hasEnabledCallbacks()) {
            ((ComponentActivity) activity).getOnBackPressedDispatcher().onBackPressed();
        } else {
            activity.finish();
        }
    }

    private void answerPermissions(boolean grant) {
        // From the top down, the first activity whose last request is unanswered is answered; one
        // line answers one request, so two pending requests need two lines.
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Activity activity = mStack.get(i).controller.get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null || mAnswered.containsKey(request)) {
                continue;
            }
            mAnswered.put(request, true);
            int[] results = new int[request.requestedPermissions.length];
            for (int j = 0; j < results.length; j++) {
                results[j] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            if (grant) {
                // On grant, the app's permissions are granted before the result is dispatched, so
                // a permission check made in the callback agrees with it; deny leaves them as they
                // were.
                shadowOf(mApp).grantPermissions(request.requestedPermissions);
            }
            // as the system's permission screen answers: the activity's own dispatch ends the request
            Intent data = new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
            // Activity's dispatchRequestPermissionsResult is not public, so it is called by
            // reflection with the request's own code.
            ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                    ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                    ReflectionHelpers.ClassParameter.from(Intent.class, data));
            return;
        }
        OUT.println("no pending permission request");
    }

    /** Runs what is due, launches the app's started activities and closes the finished ones. */
    private void settle() {
        // Each round idles the main looper, ticks Radio, idles again so work Radio posted runs,
        // launches every started activity and pops a finishing top. The first round with no change
        // ends it, and twenty rounds bound a chain of starts.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Radio.tick();
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent started;
            // The started intent is matched against every entry's next for-result start by
            // filterEquals; a match takes that record off the entry so its code reaches launch,
            // and when several entries match, the highest one wins.
            while ((started = shadowOf(mApp).getNextStartedActivity()) != null) {
                Activity requester = null;
                ShadowActivity.IntentForResult forResult = null;
                for (Entry entry : mStack) {
                    ShadowActivity.IntentForResult next = shadowOf(entry.controller.get()).peekNextStartedActivityForResult();
                    if (next != null && next.intent.filterEquals(started)) {
                        requester = entry.controller.get();
                        forResult = shadowOf(requester).getNextStartedActivityForResult();
                    }
                }
                changed |= launch(requester, started, forResult == null ? -1 : forResult.requestCode, forResult);
            }
            Entry last = mStack.get(mStack.size() - 1);
            // Only a finishing top is popped, never the launcher. The one below is restarted and
            // resumed before the finished one stops and is destroyed, and its result, read through
            // the shadow kept before teardown, goes to a requester that waits with a code of zero
            // or more.
            if (mStack.size() > 1 && last.controller.get().isFinishing()) {
                mStack.remove(last);
                ShadowActivity shadow = shadowOf(last.controller.get());
                last.controller.pause();
                mStack.get(mStack.size() - 1).controller.restart().resume();
                last.controller.stop().destroy();
                if (last.requester != null && last.requestCode >= 0) {
                    shadowOf(last.requester).receiveResult(last.intent, shadow.getResultCode(), shadow.getResultIntent());
                }
                changed = true;
            }
            if (!changed) {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private boolean launch(Activity requester, Intent intent, int requestCode, ShadowActivity.IntentForResult forResult) {
        // name is the class to run inside this app: an explicit component's class when it is in
        // this package, else the resolved activity when it belongs to this package; any other
        // start leaves name null.
        android.content.pm.ResolveInfo info = mApp.getPackageManager().resolveActivity(intent, 0);
        String name = intent.getComponent() != null
                ? mApp.getPackageName().equals(intent.getComponent().getPackageName()) ? intent.getComponent().getClassName() : null
                : info != null && info.activityInfo != null && mApp.getPackageName().equals(info.activityInfo.packageName)
                ? info.activityInfo.name : null;
        // The system permission screen is only announced; a grant or deny line answers the request
        // through the requesting activity.
        if (name == null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            OUT.println("system asks for permissions " + String.join(", ",
                    intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")) + " (answer with: grant|deny)");
            return false;
        }
        if (name == null) {
            // Outside starts are printed, and only one sent for a result with a code of zero or
            // more becomes the request a result line answers.
            boolean answered = forResult != null && requestCode >= 0;
            OUT.println("system asked: " + intent + (answered ? " (answer with: result ok|cancel)" : ""));
            if (answered) {
                mRequester = requester;
                mPendingResult = forResult;
            }
            return false;
        }
        // Starting the launcher's own class delivers the intent to it through newIntent instead of
        // stacking a second copy.
        if (name.equals(mStack.get(0).controller.get().getClass().getName())) {
            mStack.get(0).controller.newIntent(intent);
            return true;
        }
        try {
            Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(name);
            // The covered top is paused before the new activity is set up and stopped after it, as
            // in a real switch of activities.
            Entry covered = mStack.get(mStack.size() - 1);
            covered.controller.pause();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(clazz, intent);
            // Started from the app's task: not its root, so back finishes it.
            shadowOf(controller.get()).setIsTaskRoot(false);
            mStack.add(new Entry(controller.setup(), requester, intent, requestCode));
            covered.controller.stop();
        } catch (ClassNotFoundException e) {
            OUT.println("no activity " + name);
            return false;
        }
        return true;
    }

    /**
     * Printed from the content view down, so the window decor is left out.
     */
    private void show() {
        Activity top = top();
        OUT.println("activity " + top.getClass().getName());
        print(top.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    private void print(View view, String indent) {
        // A view that is not VISIBLE is skipped along with its children, so GONE and INVISIBLE
        // subtrees do not print.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder sb = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Only positive ids are looked up by their resource entry name; when the lookup throws,
        // the view is printed without one.
        if (view.getId() > 0) {
            try {
                sb.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id with no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof android.webkit.WebView && ((android.webkit.WebView) view).getUrl() != null) {
            sb.append(" url=").append(((android.webkit.WebView) view).getUrl());
        }
        OUT.println(sb);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
