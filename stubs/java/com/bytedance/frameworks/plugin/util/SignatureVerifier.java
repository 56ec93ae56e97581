/* Stand-in for the plugin framework (not served): only the members PluginPackageManagerProvider calls. */
package com.bytedance.frameworks.plugin.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.bytedance.frameworks.plugin.PluginApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.cert.CertificateEncodingException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SignatureVerifier {
    /** A plugin archive passes only when it is signed with exactly the host's set of signatures. */
    @SuppressWarnings("deprecation")
    public static boolean verify(String apkPath) {
        try {
            Context ctx = PluginApplication.getAppContext();
            PackageManager pm = ctx.getPackageManager();
            PackageInfo host = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archive = collectSignatures(new File(apkPath));
            if (host == null || archive == null || host.signatures == null
                    || host.signatures.length == 0 || archive.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(host.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive)));
        } catch (Exception e) {
            PluginLog.error("verify signature of " + apkPath + " failed", e);
            return false;
        }
    }

    /**
     * The archive's signatures as its jar signature (APK signing v1) holds them: one per signer, its
     * certificate. Every entry outside META-INF must be read through (a changed entry fails its digest)
     * and be signed by the same signers; otherwise, or when unsigned, null.
     */
    public static Signature[] collectSignatures(File apk) throws IOException {
        Set<Signature> signatures = null;
        byte[] buffer = new byte[8192];
        try (JarFile jar = new JarFile(apk, true)) {
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    while (in.read(buffer) != -1) {
                        // the signers are known once the entry is read to its end
                    }
                }
                CodeSigner[] signers = entry.getCodeSigners();
                if (signers == null || signers.length == 0) {
                    return null;
                }
                Set<Signature> own = new HashSet<Signature>();
                for (CodeSigner signer : signers) {
                    try {
                        own.add(new Signature(signer.getSignerCertPath().getCertificates().get(0).getEncoded()));
                    } catch (CertificateEncodingException e) {
                        throw new IOException(e);
                    }
                }
                if (signatures != null && !signatures.equals(own)) {
                    return null;
                }
                signatures = own;
            }
        } catch (SecurityException e) {
            PluginLog.error("bad signature in " + apk, e);
            return null;
        }
        return signatures == null ? null : signatures.toArray(new Signature[0]);
    }
}
