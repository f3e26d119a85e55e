package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

/**
 * Stand-in for the Flutter embedding: an activity that shows a cached engine and tells the
 * engine's ActivityAware plug-ins of itself.
 */
public class FlutterActivity extends Activity {
    static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";
    static final String EXTRA_BACKGROUND_MODE = "background_mode";
    private FlutterEngine mEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike Flutter, which starts a new engine when no cached engine id is given, this stub
        // throws. It also shows no FlutterView and never reads the background mode extra.
        mEngine = FlutterEngineCache.getInstance().get(getIntent().getStringExtra(EXTRA_CACHED_ENGINE_ID));
        if (mEngine == null) {
            throw new IllegalStateException("no cached engine");
        }
        mEngine.getPlugins().attachToActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mEngine != null) {
            mEngine.getPlugins().detachFromActivity();
        }
    }

    public static class CachedEngineIntentBuilder {
        private final Class<? extends FlutterActivity> mActivityClass;
        private final String mEngineId;
        private FlutterActivityLaunchConfigs.BackgroundMode mBackgroundMode = FlutterActivityLaunchConfigs.BackgroundMode.opaque;

        public CachedEngineIntentBuilder(Class<? extends FlutterActivity> activityClass, String engineId) {
            mActivityClass = activityClass;
            mEngineId = engineId;
        }

        public CachedEngineIntentBuilder backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode mode) {
            mBackgroundMode = mode;
            return this;
        }

        public Intent build(Context context) {
            return new Intent(context, mActivityClass)
                    .putExtra(EXTRA_CACHED_ENGINE_ID, mEngineId)
                    .putExtra(EXTRA_BACKGROUND_MODE, mBackgroundMode.name());
        }
    }
}
