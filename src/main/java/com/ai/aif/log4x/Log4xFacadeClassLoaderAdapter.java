/*
 * Chooses, once per instance, the class loader for the transport client. When the JVM runs with a
 * single jar as its class path, that jar is searched for an entry naming log4x-assembly, and a
 * SpringBootLauncher over the outer jar builds the loader. In every other case the loader of this
 * class is used. loadLauncher caches the result under the instance lock.
 */
package com.ai.aif.log4x;

import com.ai.aif.log4x.extend.archive.JarFileArchive;
import com.ai.aif.log4x.extend.jar.JarFile;
import com.ai.aif.log4x.launcher.SpringBootLauncher;
import org.pmw.tinylog.Logger;

import java.io.File;
import java.util.Enumeration;
import java.util.jar.JarEntry;

/**
 * Gives the class loader that loads the transport client: inside a Spring Boot fat jar, a loader
 * over the jars of the nested log4x assembly; otherwise the loader of this class.
 */
public class Log4xFacadeClassLoaderAdapter {

    private static final Log4xFacadeClassLoaderAdapter INSTANCE = new Log4xFacadeClassLoaderAdapter();

    private ClassLoader launcher;

    private Log4xFacadeClassLoaderAdapter() {
    }

    public static Log4xFacadeClassLoaderAdapter getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the loader on the first call and hands back the same one afterwards.
     */
    public synchronized ClassLoader loadLauncher() {
        // A failed build leaves the field null, so the next call tries again.
        if (launcher == null) {
            try {
                launcher = buildLauncher();
            } catch (Exception e) {
                throw new IllegalStateException("Failed to build the launcher class loader", e);
            }
        }
        return launcher;
    }

    private ClassLoader buildLauncher() throws Exception {
        String classPath = System.getProperty("java.class.path", "");
        // A lone jar such as app.jar counts as a fat jar; a class path of two jars joined by the
        // path separator does not.
        if (!classPath.contains(File.pathSeparator) && classPath.endsWith(".jar")) {
            JarFile jar = new JarFile(new File(classPath));
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.contains("log4x-assembly") && name.endsWith(".jar")) {
                    Logger.info("Loading the transport from {} in {}", name, classPath);
                    return new SpringBootLauncher(new JarFileArchive(jar), jar).createClassLoader();
                }
            }
            // When a launcher is returned the jar stays open, because the archive reads from it;
            // it is closed only when no assembly entry was found.
            jar.close();
        }
        return Log4xFacadeClassLoaderAdapter.class.getClassLoader();
    }
}
