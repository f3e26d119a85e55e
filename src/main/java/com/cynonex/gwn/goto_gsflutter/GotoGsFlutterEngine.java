/*
 * Keeps one pre-warmed Flutter engine in FlutterEngineCache under a fixed ID, with a route
 * EventChannel on it, shared through a single instance. init stores the context and builds the
 * engine, and it must run before startFlutterActivity or sendRouteEvent, which use the engine.
 * startFlutterActivity opens GsFlutterActivity on the cached engine, then pushes the params as a
 * JSON string through sendRouteEvent. The event sink exists only between Flutter's onListen and
 * onCancel, so an event sent outside that window is dropped and the channel is registered again.
 * OnGotTrigger and OnFlutterFinish forward to the listener stored by the latest
 * startFlutterActivity call.
 */
package com.cynonex.gwn.goto_gsflutter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSONObject;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.FlutterActivityLaunchConfigs;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;

public class GotoGsFlutterEngine implements EventChannel.StreamHandler {

    /**
     * Name of the route EventChannel; the Dart side must listen on exactly this name to receive
     * route events.
     */
    private static final String ROUTE_CHANNEL = "com.cynonex.gwn.flutter.io/route";
    private Context context;

    private GotoGsFlutterEngine() {
    }

    /**
     * The holder class is loaded on first call, so the JVM creates the single instance lazily and
     * only once, without explicit locking.
     */
    public static GotoGsFlutterEngine getInstance() {
        return Holder.instance;
    }

    private static class Holder {
        private static GotoGsFlutterEngine instance = new GotoGsFlutterEngine();
    }

    /**
     * The context is kept for creating the engine and is also used to register the locale
     * receiver.
     */
    public void init(Context context) {
        this.context = context;
        // 预先生成引擎
        initFlutter();
        // 注册系统语言改变广播
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver only matches the locale action and takes no action on it.
                if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                    // 语言变化时暂无处理
                }
            }
        }, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
    }

    private EventChannel eventChannel = null;
    /**
     * Non-null only while Flutter is listening, from onListen until onCancel; sendRouteEvent uses
     * it to decide between sending and re-registering.
     */
    private EventChannel.EventSink routeEventSink = null;

    /**
     * 缓存中默认引擎的ID
     */
    public static final String FLUTTER_ENGINE_DEFAULT = "gwn_engine_id_default";

    private FlutterEngine flutterEngineDefault;

    /**
     * 创建Flutter引擎并放入缓存,已有的引擎先销毁.
     * 初始化方法加锁防止并发处理.
     */
    private synchronized void initFlutter() {
        // Removing the cache entry before destroying the old engine stops a launch from picking up
        // an engine that is being torn down.
        FlutterEngineCache.getInstance().remove(FLUTTER_ENGINE_DEFAULT);
        if (flutterEngineDefault != null) {
            flutterEngineDefault.destroy();
        }
        flutterEngineDefault = new FlutterEngine(context);
        // Starting the default Dart entrypoint now warms the engine, so the activity opened later
        // shows Flutter content without a cold start.
        flutterEngineDefault.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        FlutterEngineCache.getInstance().put(FLUTTER_ENGINE_DEFAULT, flutterEngineDefault);

        // The channel is bound to the new engine's executor, because a channel on the destroyed
        // engine would never reach Dart.
        eventChannel = new EventChannel(flutterEngineDefault.getDartExecutor(), ROUTE_CHANNEL);
        eventChannel.setStreamHandler(this);
    }

    @Override
    public synchronized void onListen(Object arguments, EventChannel.EventSink events) {
        // Flutter监听,准备成功
        this.routeEventSink = events;
    }

    @Override
    public synchronized void onCancel(Object arguments) {
        // 不再进行Flutter监听
        this.routeEventSink = null;
    }

    /**
     * 打开Flutter的Activity
     */
    public synchronized void startFlutterActivity(Activity activity, JSONObject params, OnGoGsTriggerListener listener) {
        // The cached-engine intent makes the activity attach to the warmed engine by ID instead of
        // creating one; transparent background lets the caller show through.
        activity.startActivity(new FlutterActivity.CachedEngineIntentBuilder(GsFlutterActivity.class, FLUTTER_ENGINE_DEFAULT)
                .backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode.transparent)
                .build(activity)
        );
        // The event is sent right after the launch request; if Dart has not yet called onListen,
        // it is dropped and only the channel is re-registered.
        if (params != null) {
            sendRouteEvent(params.toString());
        }
        // Each call replaces the listener, so triggers and finish callbacks reach only the most
        // recent caller.
        mListener = listener;
    }

    private OnGoGsTriggerListener mListener;

    public synchronized void sendRouteEvent(String routeValues) {
        // With no sink, routeValues is not queued; a fresh channel and handler are set so a later
        // onListen can deliver the next event.
        if (routeEventSink == null) {
            // 尚未监听时重新注册EventChannel
            eventChannel = new EventChannel(flutterEngineDefault.getDartExecutor(), ROUTE_CHANNEL);
            eventChannel.setStreamHandler(this);
        } else {
            routeEventSink.success(routeValues);
        }
    }

    /**
     * Does nothing when no listener has been stored yet.
     */
    public void OnGotTrigger(String result) {
        if (mListener != null) {
            mListener.startDeviceManagement(result);
        }
    }

    public void OnFlutterFinish() {
        if (mListener != null) {
            mListener.onFlutterFinish();
        }
    }

    public interface OnGoGsTriggerListener {
        void startDeviceManagement(String result);

        void onFlutterFinish();
    }
}
