/*
 * Tests SpringBootLauncher, which builds a class loader for a Spring Boot style fat jar whose
 * BOOT-INF/lib holds a log4x-assembly jar with further jars nested inside it. The first test
 * builds such a jar in memory and checks that the launcher loader serves classes from the nested
 * jars only. The second packs the compiled classes into a runnable fat jar, starts a child JVM on
 * it, and checks from the child's output that the transport behind TransporterFactory was loaded
 * by the launcher loader. Both tests share a temporary directory and a console-producer YAML set
 * up once before all tests.
 */
package com.ai.aif.log4x.launcher;

import com.ai.aif.log4x.Log4xFacadeClassLoaderAdapter;
import com.ai.aif.log4x.TestSupport;
import com.ai.aif.log4x.client.TransportAPI;
import com.ai.aif.log4x.extend.archive.JarFileArchive;
import com.ai.aif.log4x.extend.jar.JarFile;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.transport.TransporterFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javax.tools.ToolProvider;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SpringBootLauncherTest {

    /**
     * Configuration file from useYaml; its path is also handed to the child JVM.
     */
    private static Path yaml;

    /**
     * Working directory for compiled classes, built jars, the child's log and the file producer's
     * dataDir.
     */
    private static Path dir;

    @BeforeAll
    static void configure() throws Exception {
        // Created before the YAML is written because its path goes into file.dataDir.
        dir = Files.createTempDirectory("log4x-launcher");
        yaml = TestSupport.useYaml("""
                logEnabled: true
                producerType: console
                kafka:
                  default:
                    bootstrap.servers: 127.0.0.1:1
                file:
                  dataDir: %s
                """.formatted(dir));
    }

    /** Entries, by name, in a new jar's bytes; a manifest first when given. */
    private static byte[] jar(Manifest manifest, Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // When a manifest is given, JarOutputStream writes it as the first entry. Closing the
        // stream at the end of the try block finishes the archive before toByteArray reads the
        // bytes.
        try (JarOutputStream out = manifest == null ? new JarOutputStream(bytes) : new JarOutputStream(bytes, manifest)) {
            // Entries are written in the map's iteration order: unspecified for Map.of, sorted by
            // name for the TreeMap callers.
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                out.putNextEntry(new JarEntry(e.getKey()));
                out.write(e.getValue());
            }
        }
        return bytes.toByteArray();
    }

    @Test
    void theLoaderServesTheJarsInsideTheAssemblyOnly() throws Exception {
        Path src = Files.createDirectories(dir.resolve("src"));
        Files.writeString(src.resolve("Probe.java"), "package inner; public class Probe {}");
        Files.writeString(src.resolve("Hidden.java"), "package other; public class Hidden {}");
        // The system compiler returns 0 on success and writes the classes under dir by package, as
        // inner/Probe.class and other/Hidden.class.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(),
                src.resolve("Probe.java").toString(), src.resolve("Hidden.java").toString()));
        byte[] probe = Files.readAllBytes(dir.resolve("inner/Probe.class"));
        byte[] hidden = Files.readAllBytes(dir.resolve("other/Hidden.class"));
        // Two levels of nesting: probe.jar sits in lib/ of the assembly jar, which itself sits in
        // BOOT-INF/lib of the fat jar.
        byte[] assembly = jar(null, Map.of("lib/probe.jar", jar(null, Map.of("inner/Probe.class", probe))));
        Path fat = dir.resolve("app.jar");
        // other-1.0.jar is an ordinary dependency jar beside the assembly, so its class must stay
        // invisible to the launcher loader.
        Files.write(fat, jar(null, Map.of("BOOT-INF/lib/log4x-assembly-1.0.jar", assembly,
                "BOOT-INF/lib/other-1.0.jar", jar(null, Map.of("other/Hidden.class", hidden)))));

        JarFile jarFile = new JarFile(fat.toFile());
        ClassLoader loader = new SpringBootLauncher(new JarFileArchive(jarFile), jarFile).createClassLoader();
        // assertSame on the defining loader shows that Probe was defined by the launcher loader
        // itself and not by a parent.
        assertSame(loader, loader.loadClass("inner.Probe").getClassLoader());
        // Hidden exists only in a BOOT-INF/lib jar outside the assembly, which the launcher loader
        // must not search.
        assertThrows(ClassNotFoundException.class, () -> loader.loadClass("other.Hidden"));
    }

    @Test
    void inAFatJarTheTransportIsBuiltThroughTheLauncherLoader() throws Exception {
        // In the test JVM, which is not running from a fat jar, loadLauncher returns the loader
        // that defined the adapter.
        assertSame(Log4xFacadeClassLoaderAdapter.class.getClassLoader(),
                Log4xFacadeClassLoaderAdapter.getInstance().loadLauncher());

        // The fat jar's root holds log4x and the child's main; the transport classes sit only in
        // a jar inside the assembly; the dependency jars come through the manifest's Class-Path.
        Path classes = Path.of(Log4xFacadeClassLoaderAdapter.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Map<String, byte[]> root = new TreeMap<>();
        Map<String, byte[]> transport = new TreeMap<>();
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Relative paths are rewritten with '/' whatever the platform separator, as jar
                // entry names require.
                String name = classes.relativize(f).toString().replace(File.separatorChar, '/');
                // TransportClient and its inner classes, matched by prefix, plus everything under
                // an impl/disruptor package go to the nested jar; every other file stays at the
                // jar root.
                boolean nested = name.startsWith("com/ai/aif/log4x/client/TransportClient") || name.contains("/impl/disruptor/");
                (nested ? transport : root).put(name, Files.readAllBytes(f));
            }
        }
        // Child is not among the walked classes, so its bytes are read through its own loader and
        // placed at the root where the child JVM will look for its main class.
        String child = Child.class.getName().replace('.', '/') + ".class";
        try (InputStream in = Child.class.getClassLoader().getResourceAsStream(child)) {
            root.put(child, in.readAllBytes());
        }
        // Same nesting as in the first test: an assembly jar in BOOT-INF/lib that holds
        // lib/transport.jar.
        root.put("BOOT-INF/lib/log4x-assembly-1.0.jar", jar(null, Map.of("lib/transport.jar", jar(null, transport))));
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // Class-Path lists every .jar on this JVM's class path as a space-separated file URI, so
        // the child reaches the dependencies; directory entries are left out.
        manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, Stream.of(System.getProperty("java.class.path").split(File.pathSeparator))
                .filter(p -> p.endsWith(".jar")).map(p -> Path.of(p).toUri().toString()).collect(Collectors.joining(" ")));
        Path fat = dir.resolve("boot.jar");
        Files.write(fat, jar(manifest, root));

        Path log = dir.resolve("child.log");
        // The child uses the same java.home, reads the same YAML through -Dlog4xYmlFilePath, and
        // has only the fat jar on its class path.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dlog4xYmlFilePath=" + yaml, "-cp", fat.toString(), Child.class.getName())
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // Waits at most 30 seconds; ended records whether the child finished in time, and
        // destroyForcibly then stops it either way.
        boolean ended = process.waitFor(30, TimeUnit.SECONDS);
        process.destroyForcibly();
        String out = Files.readString(log);
        assertTrue(ended, out);
        // The child prints "launcher" only when the transport's loader is the one loadLauncher
        // returned, and in the fat jar that loader must be a URLClassLoader.
        assertTrue(out.contains("transport from launcher " + java.net.URLClassLoader.class.getName()), out);
        // The log content reaches the output through the console producer, showing the transport
        // really sent it.
        assertTrue(out.contains("{\"event\":\"via-launcher\"}"), out);
    }

    /** The child JVM's main: sends a log through TransporterFactory and names the transport's loader. */
    public static final class Child {

        /**
         * Running from the fat jar, loadLauncher is expected to return the launcher loader rather
         * than the application loader.
         */
        public static void main(String[] args) {
            ClassLoader loader = Log4xFacadeClassLoaderAdapter.getInstance().loadLauncher();
            Log log = new Log();
            log.setContent("{\"event\":\"via-launcher\"}");
            // dispatch picks the transport for the "Log" type, and load hands it the message.
            TransportAPI transport = TransporterFactory.dispatch("Log");
            transport.load(log);
            System.out.println("transport from " + (transport.getClass().getClassLoader() == loader ? "launcher " : "elsewhere ")
                    + loader.getClass().getName());
        }
    }
}
