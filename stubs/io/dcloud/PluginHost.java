package io.dcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;

import io.dcloud.common.DHInterface.IFeature;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;

import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the uni-app (DCloud) host's plug-in bridge: finds the native plug-ins through the
 * assets dcloud_uniplugins.json (modules, components) and dcloud_properties.xml (features), makes
 * each once, calls its JS methods, hands activity and permission results on, and prints each
 * answer to JS as one line: {@code callback NAME.METHOD <status> <keepAlive> <JSON>}.
 */
public final class PluginHost {
    public static PrintStream out = System.out;
    private static final Map<String, Object> PLUGINS = new HashMap<>();
    private static final Map<String, String> CALLBACK_NAMES = new HashMap<>();
    private static final List<StandardFeature> RESULT_LISTENERS = new ArrayList<>();
    private static final Map<Activity, IWebview> WEBVIEWS = new WeakHashMap<>();
    private static int sCallbackId;

    private PluginHost() {
    }

    public static void reset() {
        PLUGINS.clear();
        CALLBACK_NAMES.clear();
        RESULT_LISTENERS.clear();
        WEBVIEWS.clear();
        sCallbackId = 0;
    }

    /**
     * A JS call: METHOD of the plug-in registered as NAME, with a JSON array of arguments; a
     * feature gets a fresh callback id (cb1, cb2, ...) before them.
     */
    public static void call(Activity activity, String name, String method, String args) throws Exception {
        call(activity, name, method, args, true);
    }

    /** A JS call that hands a feature exactly the array of arguments given. */
    public static void exec(Activity activity, String name, String method, String args) throws Exception {
        call(activity, name, method, args, false);
    }

    private static void call(Activity activity, String name, String method, String args, boolean newCallbackId) throws Exception {
        Object plugin = plugin(activity, name);
        String label = name + "." + method;
        JSONArray jsArgs = args == null || args.trim().isEmpty() ? new JSONArray() : new JSONArray(args);
        if (plugin instanceof StandardFeature) {
            JSONArray array = newCallbackId ? new JSONArray().put(newCallbackId(label)) : new JSONArray();
            for (int i = 0; i < jsArgs.length(); i++) {
                array.put(jsArgs.get(i));
            }
            plugin.getClass().getMethod(method, IWebview.class, JSONArray.class).invoke(plugin, webview(activity), array);
        } else if (plugin instanceof IFeature) {
            String[] strings = new String[jsArgs.length()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = jsArgs.isNull(i) ? null : jsArgs.get(i).toString();
            }
            ((IFeature) plugin).execute(webview(activity), method, strings);
        } else {
            Method target = null;
            for (Method m : plugin.getClass().getMethods()) {
                if (m.getName().equals(method) && m.isAnnotationPresent(UniJSMethod.class)) {
                    target = m;
                }
            }
            if (target == null) {
                throw new NoSuchMethodException(label);
            }
            Class<?>[] types = target.getParameterTypes();
            Object[] values = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == UniJSCallback.class) {
                    values[i] = callback(label);
                } else {
                    Object value = next < jsArgs.length() ? jsArgs.get(next++) : null;
                    values[i] = value == null ? null : convert(String.valueOf(value), types[i]);
                }
            }
            target.invoke(plugin, values);
        }
    }

    private static Object convert(String value, Class<?> type) {
        if (type == String.class) {
            return value;
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(value);
        }
        if (type == int.class || type == Integer.class) {
            return Integer.parseInt(value);
        }
        return JSON.parseObject(value, type);
    }

    private static Object plugin(Activity activity, String name) throws Exception {
        Object plugin = PLUGINS.get(name);
        if (plugin != null) {
            return plugin;
        }
        Context context = activity.getApplicationContext();
        JSONObject registry = new JSONObject(read(context, "dcloud_uniplugins.json"));
        JSONArray groups = registry.getJSONArray("nativePlugins");
        for (int i = 0; i < groups.length() && plugin == null; i++) {
            JSONArray plugins = groups.getJSONObject(i).getJSONArray("plugins");
            for (int j = 0; j < plugins.length(); j++) {
                JSONObject entry = plugins.getJSONObject(j);
                if (!name.equals(entry.getString("name"))) {
                    continue;
                }
                Class<?> clazz = Class.forName(entry.getString("class"));
                UniSDKInstance instance = new UniSDKInstance(activity);
                if ("component".equals(entry.getString("type"))) {
                    // The component gets null for its parent container and its component data,
                    // which the uni-app host supplies from the page.
                    UniVContainer<?> component = (UniVContainer<?>) clazz.getConstructors()[0].newInstance(instance, null, null);
                    component.createViewImpl();
                    ((PandoraEntryActivity) activity).addViewToContentView(component.getHostView());
                    component.onActivityCreate();
                    component.onActivityStart();
                    component.onActivityResume();
                    plugin = component;
                } else {
                    UniModule module = (UniModule) clazz.getConstructor().newInstance();
                    module.mUniSDKInstance = instance;
                    plugin = module;
                }
                break;
            }
        }
        if (plugin == null) {
            Matcher m = Pattern.compile("<feature\\s+name=\"" + Pattern.quote(name) + "\"\\s+value=\"([^\"]+)\"")
                    .matcher(read(context, "dcloud_properties.xml"));
            if (!m.find()) {
                throw new ClassNotFoundException("no plug-in registered as " + name);
            }
            plugin = Class.forName(m.group(1)).getConstructor().newInstance();
            // init gets null here, where the uni-app host passes its feature manager.
            if (plugin instanceof IFeature) {
                ((IFeature) plugin).init(null, name);
            }
        }
        PLUGINS.put(name, plugin);
        return plugin;
    }

    private static String read(Context context, String asset) throws Exception {
        try (InputStream in = context.getAssets().open(asset)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The page's web view in the activity: one for each. */
    public static IWebview webview(Activity activity) {
        return WEBVIEWS.computeIfAbsent(activity, a -> new IWebview() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public Context getContext() {
                return activity;
            }

            @Override
            public io.dcloud.common.DHInterface.IFrameView obtainFrameView() {
                return () -> activity::getPackageName;
            }
        });
    }

    private static String newCallbackId(String label) {
        String id = "cb" + (++sCallbackId);
        CALLBACK_NAMES.put(id, label);
        return id;
    }

    /** A JS callback as a module method gets it. */
    public static UniJSCallback callback(String label) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                // Unlike uni-app, where invoke releases the JS callback so later answers are
                // dropped, this stub prints every call; only the keepAlive flag of false marks it
                // as final.
                print(label, 1, false, data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                print(label, 1, true, data);
            }
        };
    }

    /** An answer to the JS callback with this id. */
    public static void callback(String callbackId, int status, boolean keepAlive, String json) {
        String label = CALLBACK_NAMES.get(callbackId);
        out.println("callback " + (label == null ? callbackId : label) + " " + status + " " + keepAlive + " " + json);
    }

    private static void print(String label, int status, boolean keepAlive, Object data) {
        out.println("callback " + label + " " + status + " " + keepAlive + " " + JSON.toJSONString(data));
    }

    /** An event a component sends to the page. */
    public static void event(String label, Map<String, Object> params) {
        out.println("event " + label + " " + JSON.toJSONString(params));
    }

    public static void listenActivityResult(StandardFeature feature) {
        if (!RESULT_LISTENERS.contains(feature)) {
            RESULT_LISTENERS.add(feature);
        }
    }

    static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Object plugin : PLUGINS.values()) {
            if (plugin instanceof UniModule) {
                ((UniModule) plugin).onActivityResult(requestCode, resultCode, data);
            }
        }
        for (StandardFeature feature : new ArrayList<>(RESULT_LISTENERS)) {
            StandardFeature.dispatchActivityResult(feature, requestCode, resultCode, data);
        }
    }

    static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (Object plugin : PLUGINS.values()) {
            if (plugin instanceof UniModule) {
                ((UniModule) plugin).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
