/*
 * Tests the plugin package manager through its content provider under Robolectric. setUp makes the
 * host app carry the certificate of a freshly generated key "host" and seeds the saved plugin list
 * with an entry for the demo package. plugin() builds a real APK with aapt and signs it with
 * jarsigner. The tests then call the provider's methods through ContentResolver.call and read the
 * "result" entry of the returned Bundle. The tests need keytool and jarsigner from the running
 * JDK, plus aapt on the path and the framework resources at the path given below.
 */
package com.bytedance.frameworks.plugin.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.bytedance.frameworks.plugin.PluginApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

@RunWith(RobolectricTestRunner.class)
public class PluginPackageManagerProviderTest {
    /**
     * This must match the package in MANIFEST and the entry seeded in the preferences.
     */
    private static final String PKG = "com.mitanex.plugin.demo";
    /**
     * versionCode 3 is what getPackageVersionCode is expected to report, and it names the
     * version-3 install directory.
     */
    private static final String MANIFEST = "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
            + " package=\"" + PKG + "\" android:versionCode=\"3\">"
            + "<uses-sdk android:minSdkVersion=\"16\" android:targetSdkVersion=\"35\"/>"
            + "<uses-permission android:name=\"android.permission.INTERNET\"/><application/></manifest>";
    /**
     * Every call() goes to this authority.
     */
    private final Uri uri = Uri.parse("content://com.mitanex.android.plugin.pm");
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PluginApplication.setAppContext(app); // as the host sets it at start; the holder outlives a test
        // the host as installed: signed with the key "host"
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // Each run generates a new "host" key, so the host certificate differs from run to run;
        // plugin("host") reuses this same store file so its signature matches.
        try (FileInputStream in = new FileInputStream(keyStore("host"))) {
            keys.load(in, "secret".toCharArray());
        }
        // Giving Robolectric's package info the host certificate means a plugin signed with "host"
        // matches the app and one signed with any other key does not.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(keys.getCertificate("host").getEncoded())};
        // commit() writes synchronously, so the entry is on disk before the provider reads the
        // list.
        app.getSharedPreferences("plugin_list", 0).edit()
                .putString("plugins", "[{\"packageName\":\"" + PKG + "\",\"stage\":3}]").commit();
    }

    private void run(String... command) throws Exception {
        // Standard error is merged into the output, so a failing tool's messages become the
        // assertion text.
        Process p = new ProcessBuilder(command).directory(dir.getRoot()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, p.waitFor());
    }

    private File keyStore(String alias) throws Exception {
        File store = new File(dir.getRoot(), alias + ".p12");
        // The store password must equal the one used by KeyStore.load and by jarsigner.
        run(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(),
                "-storetype", "PKCS12", "-storepass", "secret", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=" + alias, "-validity", "2");
        return store;
    }

    /** A plugin as its build leaves it: aapt packs the manifest and a native library, jarsigner signs it. */
    private File plugin(String alias) throws Exception {
        // TemporaryFolder.newFile fails if the file exists, so plugin() can run only once per
        // test.
        Files.write(dir.newFile("AndroidManifest.xml").toPath(), MANIFEST.getBytes(StandardCharsets.UTF_8));
        // The library goes under the first ABI the runtime reports, and the install test expects
        // it to come out as lib/libdemo.so.
        File lib = new File(dir.getRoot(), "raw/lib/" + Build.SUPPORTED_ABIS[0] + "/libdemo.so");
        lib.getParentFile().mkdirs();
        Files.write(lib.toPath(), new byte[]{0x7f, 'E', 'L', 'F'});
        // Packs the manifest and everything under raw into demo.apk in the folder root, compiled
        // against the framework resources at this fixed path.
        run("aapt", "package", "-M", "AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-F", "demo.apk", "raw");
        // Only a non-host alias gets a new key; making a new "host" key here would not match the
        // certificate set in setUp.
        File store = alias.equals("host") ? new File(dir.getRoot(), "host.p12") : keyStore(alias);
        run(System.getProperty("java.home") + "/bin/jarsigner", "-keystore", store.getPath(), "-storepass", "secret",
                "demo.apk", alias);
        return new File(dir.getRoot(), "demo.apk");
    }

    private Bundle call(String method, String arg) {
        return app.getContentResolver().call(uri, method, arg, null);
    }

    @Test
    public void installedPluginIsReportedWithItsVersionAndLibraries() throws Exception {
        File apk = plugin("host");
        // 1 is the code expected for an accepted install, where the refusal test expects 4.
        assertEquals(1, call("installPackage", apk.getAbsolutePath()).getInt("result"));
        assertTrue(call("isPackageInstalled", PKG).getBoolean("result"));
        assertEquals(3, call("getPackageVersionCode", PKG).getInt("result"));
        assertTrue(call("getInstalledPackages", null).getStringArrayList("result").contains(PKG));
        File plugins = app.getDir("plugins", 0);
        // Installed files are laid out as PKG/version-<versionCode>/apk and lib under the app's
        // "plugins" directory.
        assertTrue(new File(plugins, PKG + "/version-3/apk/base-1.apk").exists());
        assertTrue(new File(plugins, PKG + "/version-3/lib/libdemo.so").exists());
    }

    @Test
    public void pluginSignedWithAnotherKeyIsRefused() throws Exception {
        File apk = plugin("other");
        assertEquals(4, call("installPackage", apk.getAbsolutePath()).getInt("result"));
        assertFalse(call("isPackageInstalled", PKG).getBoolean("result"));
        // A refused APK is also gone from the path it was installed from.
        assertFalse(apk.exists());
    }
}
