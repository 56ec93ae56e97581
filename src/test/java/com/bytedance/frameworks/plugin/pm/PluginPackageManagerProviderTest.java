package com.bytedance.frameworks.plugin.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.bytedance.frameworks.plugin.PluginApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PluginPackageManagerProviderTest {
    private static final String PKG = "com.mitanex.plugin.demo";
    private final Uri uri = Uri.parse("content://com.mitanex.android.plugin.pm");
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PluginApplication.setAppContext(app); // as the host sets it at start; the holder outlives a test
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c")};
        app.getSharedPreferences("plugin_list", 0).edit()
                .putString("plugins", "[{\"packageName\":\"" + PKG + "\",\"stage\":3}]").commit();
    }

    /** A plugin file as a download leaves it: a zip with a native library, read by the package manager. */
    private File pluginFile(String signature) throws Exception {
        File apk = new File(app.getCacheDir(), "demo.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(new byte[]{3, 0, 8, 0});
            zip.putNextEntry(new ZipEntry("lib/" + Build.SUPPORTED_ABIS[0] + "/libdemo.so"));
            zip.write(new byte[]{0x7f, 'E', 'L', 'F'});
        }
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        info.versionCode = 3;
        info.signatures = new Signature[]{new Signature(signature)};
        info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info);
        return apk;
    }

    private Bundle call(String method, String arg) {
        return app.getContentResolver().call(uri, method, arg, null);
    }

    @Test
    public void installedPluginIsReportedWithItsVersionAndLibraries() throws Exception {
        File apk = pluginFile("0a0b0c");
        assertEquals(1, call("installPackage", apk.getAbsolutePath()).getInt("result"));
        assertTrue(call("isPackageInstalled", PKG).getBoolean("result"));
        assertEquals(3, call("getPackageVersionCode", PKG).getInt("result"));
        assertTrue(call("getInstalledPackages", null).getStringArrayList("result").contains(PKG));
        File plugins = app.getDir("plugins", 0);
        assertTrue(new File(plugins, PKG + "/version-3/apk/base-1.apk").exists());
        assertTrue(new File(plugins, PKG + "/version-3/lib/libdemo.so").exists());
    }

    @Test
    public void pluginSignedWithAnotherKeyIsRefused() throws Exception {
        File apk = pluginFile("0d0e0f");
        assertEquals(4, call("installPackage", apk.getAbsolutePath()).getInt("result"));
        assertFalse(call("isPackageInstalled", PKG).getBoolean("result"));
        assertFalse(apk.exists());
    }
}
