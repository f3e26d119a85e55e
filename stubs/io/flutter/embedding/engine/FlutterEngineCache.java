package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Flutter embedding: engines kept by id. */
public class FlutterEngineCache {
    private static final FlutterEngineCache INSTANCE = new FlutterEngineCache();
    private final Map<String, FlutterEngine> mEngines = new HashMap<>();

    public static FlutterEngineCache getInstance() {
        return INSTANCE;
    }

    public void put(String id, FlutterEngine engine) {
        mEngines.put(id, engine);
    }

    public FlutterEngine get(String id) {
        return mEngines.get(id);
    }

    public void remove(String id) {
        mEngines.remove(id);
    }
}
