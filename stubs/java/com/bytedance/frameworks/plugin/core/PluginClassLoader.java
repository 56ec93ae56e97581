/* Stand-in for the plugin framework's dex class loader (not served): dex code cannot be loaded here, so
 * classes come from the parent loader; native libraries are looked up in the plugin's lib folder. */
package com.bytedance.frameworks.plugin.core;

import java.io.File;

public class PluginClassLoader extends ClassLoader {
    private final String mLibDir;

    public PluginClassLoader(String dexPath, String optimizedDir, String libDir, ClassLoader parent) {
        super(parent);
        mLibDir = libDir;
    }

    @Override
    protected String findLibrary(String name) {
        File f = new File(mLibDir, System.mapLibraryName(name));
        return f.exists() ? f.getAbsolutePath() : null;
    }
}
