/*
 * Helpers for the log4x tests: they write a config, swap the context class loader or tee
 * System.out, so a test can steer log4x through JVM-wide settings and then poll for its side
 * effects. useYaml and useClasspath must run before log4x reads its configuration, and
 * captureConsole before the output to be checked is printed. The console buffer is shared static
 * state guarded by the TestSupport class lock, which both the tee and consoleLines take.
 */
package com.ai.aif.log4x;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URLClassLoader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: each test class runs in a JVM of its own and points log4x at its own
 * configuration before the first log4x class is touched.
 */
public final class TestSupport {

    /** Console producer output is read from here once {@link #captureConsole()} ran. */
    private static ByteArrayOutputStream console;

    private TestSupport() {
    }

    /** Writes the YAML to a new temp folder and points -Dlog4xYmlFilePath at it. */
    public static Path useYaml(String yaml) throws IOException {
        Path file = Files.createTempDirectory("log4x-test").resolve("log4x.yml");
        // Files.writeString writes UTF-8 and creates or truncates the file.
        Files.writeString(file, yaml);
        // A JVM-wide property, so every later read in this JVM sees this path.
        System.setProperty("log4xYmlFilePath", file.toString());
        return file;
    }

    /** Puts the folder on the class path that log4x searches (the thread's context loader). */
    public static void useClasspath(Path dir) throws IOException {
        URL[] urls = {dir.toUri().toURL()};
        // The parent is the test class loader, which a URLClassLoader asks first, so resources in
        // dir are found only where the parent has none.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(urls, TestSupport.class.getClassLoader()));
    }

    /** Tees System.out so the console producer's lines can be read. */
    public static synchronized void captureConsole() {
        // Runs only once; later calls keep the first tee, so output is never captured twice.
        if (console == null) {
            console = new ByteArrayOutputStream();
            PrintStream original = System.out;
            System.setOut(new PrintStream(new java.io.OutputStream() {
                public void write(int b) {
                    // Same lock as consoleLines, so a read never sees a half-written byte
                    // sequence.
                    synchronized (TestSupport.class) {
                        console.write(b);
                    }
                    // Every byte still reaches the real console.
                    original.write(b);
                }
            }, true, StandardCharsets.UTF_8));
        }
    }

    /** The complete lines printed so far. */
    public static synchronized List<String> consoleLines() {
        // Requires captureConsole to have run first, since console starts out null.
        String text = console.toString(StandardCharsets.UTF_8);
        // Text after the last newline is a line still being printed and is left out; with no
        // newline at all, lastIndexOf gives -1 and the result is empty.
        return text.substring(0, text.lastIndexOf('\n') + 1).lines().toList();
    }

    /** The first console line containing all the parts, waiting up to ten seconds. */
    public static String awaitConsoleLine(String... parts) {
        // A one-element array lets the lambda hand out its match, since captured locals must be
        // effectively final.
        String[] found = new String[1];
        await(() -> {
            for (String line : consoleLines()) {
                if (java.util.Arrays.stream(parts).allMatch(line::contains)) {
                    found[0] = line;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits up to ten seconds for the condition; fails when it stays false. */
    public static void await(BooleanSupplier condition) {
        // Polls every 50 ms; the deadline is tested only after a false result, so a condition that
        // becomes true at the last check still passes.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before failing, so callers can still see it.
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
