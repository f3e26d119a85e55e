/*
 * Tests the JS utilities that hand a login over to a companion package and receive params from
 * other apps. The answers of isAllowAutoLoginGdms and autoLoginGdms change once the companion is
 * installed. autoLoginGdms asks the system to view an autologin URI, or launches the companion's
 * main activity when nothing handles that. Params opened through the app's own URI scheme are kept
 * until read.
 */
package com.cynonex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.cynonex.gwn.run.App;
import com.cynonex.gwn.run.Radio;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Radio.Device.class)
public class GsAppUtilsTest {

    @Test
    public void autoLoginNeedsTheCompanionInstalledAndSigned() {
        App app = App.started();
        // With nothing installed, all four flags are 0 and autoLoginGdms answers -1 along with the
        // project passed in.
        assertEquals(Arrays.asList("callback GsAppUtils.isAllowAutoLoginGdms 1 false [0,0,0,0]",
                        "callback GsAppUtils.autoLoginGdms 1 false [-1,\"p1\"]"),
                app.play("callback", "js GsAppUtils isAllowAutoLoginGdms", "js GsAppUtils autoLoginGdms [\"p1\"]"));

        // After the install line, the second and third flags become 1 and autoLoginGdms answers -2
        // instead.
        app.play("", "install com.cynonex.gdms 3082");
        assertEquals(Arrays.asList("callback GsAppUtils.isAllowAutoLoginGdms 1 false [0,1,1,0]",
                        "callback GsAppUtils.autoLoginGdms 1 false [-2,\"p1\"]"),
                app.play("callback", "js GsAppUtils isAllowAutoLoginGdms", "js GsAppUtils autoLoginGdms [\"p1\"]"));

        // With a second argument of 1, the call answers 1 and asks the system to view a gdms
        // autologin URI inside the companion. The URI's query is elided in the printed intent.
        // subList keeps the second and third printed lines.
        assertEquals(Arrays.asList("callback GsAppUtils.autoLoginGdms 1 false [1,\"p1\"]",
                        "system asked: Intent { act=android.intent.action.VIEW cat=[android.intent.category.DEFAULT] "
                                + "dat=gdms://autologin/... flg=0x10400000 pkg=com.cynonex.gdms }"),
                app.play("", "js GsAppUtils autoLoginGdms [\"p1\",1]").subList(1, 3));
    }

    @Test
    public void withoutAViewHandlerTheCompanionIsLaunched() {
        App app = App.started();
        // Installs the companion by hand with only a launcher activity, so nothing takes the VIEW
        // intent and the call falls back to that activity.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.cynonex.gdms";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(info.packageName, "com.cynonex.gdms.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);

        // contains is used rather than list equality because other lines are printed around these
        // two.
        List<String> printed = app.play("", "js GsAppUtils autoLoginGdms [\"p1\",1]");
        assertTrue(printed.contains("callback GsAppUtils.autoLoginGdms 1 false [1,\"p1\"]"));
        assertTrue(printed.contains("system asked: Intent { cmp=com.cynonex.gdms/.Main }"));
    }

    @Test
    public void paramsHandedOverByAnotherAppAreKeptUntilRead() {
        App app = App.started();
        // A read with 0 leaves the params in place. The plain read then returns the same pair, and
        // after it the params are gone. Each pair is the params and a 36-character id of hex
        // digits and dashes.
        List<String> login = app.play("callback", "open gwn://autologin/?params=abc", "js GsAppUtils getLoginParams [0]",
                "js GsAppUtils getLoginParams");
        assertTrue(login.get(0), login.get(0).matches("callback GsAppUtils.getLoginParams 1 false \\[\"abc\",\"[0-9a-f-]{36}\"]"));
        assertEquals(login.get(0), login.get(1));
        assertEquals(Arrays.asList("callback GsAppUtils.getLoginParams 1 false [null,null]"),
                app.play("callback", "js GsAppUtils getLoginParams"));

        // A device URI fills the open-app params instead, which are read with the same pair shape.
        List<String> open = app.play("callback", "open gwn://device/?params=xyz", "js GsAppUtils getOpenAppParams");
        assertTrue(open.get(0), open.get(0).matches("callback GsAppUtils.getOpenAppParams 1 false \\[\"xyz\",\"[0-9a-f-]{36}\"]"));
    }
}
