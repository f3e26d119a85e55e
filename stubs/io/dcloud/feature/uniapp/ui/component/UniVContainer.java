package io.dcloud.feature.uniapp.ui.component;

import android.content.Context;
import android.view.ViewGroup;

import io.dcloud.PluginHost;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;

import java.util.Map;

/**
 * Stand-in for the uni-app (DCloud) SDK: a native component. createViewImpl makes its host view,
 * fireEvent sends an event to the page.
 */
public abstract class UniVContainer<T extends ViewGroup> extends AbsVContainer {
    private final UniSDKInstance mInstance;
    private T mHost;

    public UniVContainer(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        mInstance = instance;
    }

    protected abstract T initComponentHostView(Context context);

    public void createViewImpl() {
        mHost = initComponentHostView(mInstance.getContext());
        onCreate();
    }

    protected void onCreate() {
    }

    public T getHostView() {
        return mHost;
    }

    public void fireEvent(String type, Map<String, Object> params) {
        // Unlike the SDK, which delivers the event to the component's listener on the page, this
        // stub passes it to PluginHost.event named SimpleName.type.
        PluginHost.event(getClass().getSimpleName() + "." + type, params);
    }

    public void onActivityCreate() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }

    public void destroy() {
    }

    public void recycled() {
    }
}
