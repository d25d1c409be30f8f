/*
 * Tests rolling file output driven by a date pattern down to the second. It covers gzip rolls
 * trimmed by maxHistory with zip backups, a rollover that cannot write its target, concurrent
 * writers across rolls, and RollingCalendar and TimeBasedRollingPolicy on their own. The shared
 * YAML rolls the active <type>.log into a name built from the pattern, keeps two rolled files, and
 * backs Log up under dataDir/backup/Log. Tests that go through the factory wait for second
 * boundaries, so each message lands in a known period.
 */
package com.ai.aif.log4x.message.producer.impl.rolling;

import com.ai.aif.log4x.TestSupport;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.RawMsg;
import com.ai.aif.log4x.message.transport.TransporterFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Rolling by a date pattern: RollingFileProducer, TimeBasedRollingPolicy, RollingCalendar. */
class RollingFileProducerTest {

    /**
     * Seconds resolution allows a roll every second; the .gz suffix gives gzip-compressed rolled
     * files, as the first test checks.
     */
    private static final String PATTERN = "%d{yyyyMMddHHmmss}.gz";
    private static Path dataDir;

    @BeforeAll
    static void configure() throws Exception {
        dataDir = Files.createTempDirectory("log4x-rolling");
        TestSupport.useYaml("""
                producerType: file
                file:
                  dataDir: %s
                  fileNamePattern: '%s'
                  maxHistory: 2
                message:
                  log: {backupPolicy: file}
                """.formatted(dataDir, PATTERN));
    }

    /** Waits for the first 400 ms of the next second, so a message sent now stays in it. */
    private static long nextSecond() {
        // Worked example: called at 12.700 s, second is 12, and await returns once the time is
        // between 13.000 and 13.399, leaving at least 600 ms before the next boundary.
        long second = System.currentTimeMillis() / 1000;
        TestSupport.await(() -> System.currentTimeMillis() / 1000 > second && System.currentTimeMillis() % 1000 < 400);
        return System.currentTimeMillis();
    }

    private static Set<String> names(Path dir) throws IOException {
        try (Stream<Path> files = Files.list(dir)) {
            return files.map(f -> f.getFileName().toString()).collect(Collectors.toSet());
        }
    }

    /**
     * Polled by await, so a missing or unreadable file simply does not hold the line yet.
     */
    private static boolean holds(Path file, String line) {
        try {
            return Files.exists(file) && Files.readAllLines(file).contains(line);
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    void aNewSecondRollsCompressesAndTrimsTheFiles() throws Exception {
        Path logDir = dataDir.resolve("Log");
        Path backupDir = dataDir.resolve("backup").resolve("Log");
        long[] sent = new long[5];
        // Each message goes in its own second and is seen in Log.log before the next is sent, so
        // each new second's message rolls out the previous one. After five sends there have been
        // four rolls, and Log.log holds only m4.
        for (int i = 0; i < sent.length; i++) {
            sent[i] = nextSecond();
            Log log = new Log();
            log.setContent("{\"m\":" + i + "}");
            TransporterFactory.dispatch("Log").load(log);
            TestSupport.await(() -> holds(logDir.resolve("Log.log"), log.getContent()));
        }
        assertEquals(List.of("{\"m\":4}"), Files.readAllLines(logDir.resolve("Log.log")));

        // PatternProcessor rebuilds the names the producer gave its rolled files from a time.
        // sent[i] lies inside the second that message i was written in, and that second names its
        // rolled file.
        PatternProcessor gz = new PatternProcessor(logDir.resolve("Log.log").toString(), PATTERN);
        PatternProcessor zip = new PatternProcessor(backupDir.resolve("Log.log").toString(), "%d{yyyyMMddHHmmss}.zip");
        Path gz2 = Path.of(gz.getFullFileName(new Date(sent[2])));
        Path gz3 = Path.of(gz.getFullFileName(new Date(sent[3])));
        Path zip3 = Path.of(zip.getFullFileName(new Date(sent[3])));
        // Four rolls were made (m0 to m3), but maxHistory 2 leaves only those holding m2 and m3.
        assertEquals(Set.of("Log.log", gz2.getFileName().toString(), gz3.getFileName().toString()), names(logDir),
                "older rolls are trimmed by maxHistory 2");
        assertEquals(3, names(backupDir).size());
        assertTrue(gz3.toString().endsWith(".log.gz") && zip3.toString().endsWith(".log.zip"));
        try (InputStream in = new GZIPInputStream(Files.newInputStream(gz3))) {
            assertEquals("{\"m\":3}", new String(in.readAllBytes()).trim());
        }
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip3))) {
            ZipEntry entry = in.getNextEntry();
            // The zip holds one entry named like the rolled file without the .zip suffix.
            assertEquals(zip3.getFileName().toString().replace(".zip", ""), entry.getName());
            assertEquals("{\"m\":3}", new String(in.readAllBytes()).trim());
        }
    }

    @Test
    void aFailedRolloverKeepsWritingToTheActiveFile() throws Exception {
        Path active = dataDir.resolve("Metric").resolve("Metric.log");
        PatternProcessor gz = new PatternProcessor(active.toString(), PATTERN);
        RawMsg first = new RawMsg("Metric", "{\"roll\":1}");
        TransporterFactory.dispatch("Metric").load(first);
        TestSupport.await(() -> holds(active, first.toString()));
        // A folder where the rolled file of this second would go makes the rollover fail.
        Files.createDirectories(Path.of(gz.getFullFileName(new Date(first.getTimestamp()))));
        // Moves into a new second, so the next send triggers the rollover that fails.
        nextSecond();
        RawMsg second = new RawMsg("Metric", "{\"roll\":2}");
        TransporterFactory.dispatch("Metric").load(second);
        TestSupport.await(() -> holds(active, second.toString()));
        // Both lines stay in the active file: the failed roll neither lost the first line nor
        // stopped later writes.
        assertEquals(List.of(first.toString(), second.toString()), Files.readAllLines(active));
    }

    @Test
    void writersOnOtherThreadsLoseNothingWhileTheFileRolls() throws Exception {
        // Built directly with the same seconds pattern, so three seconds of writing from eight
        // threads crosses at least two roll boundaries.
        RollingFileProducer producer = RollingFileProducer.getFileProducer("race", dataDir.resolve("race").toString(),
                true, false, false, 8192, PATTERN, "race", null);
        long end = System.currentTimeMillis() + 3000;
        AtomicInteger failed = new AtomicInteger();
        List<Thread> writers = Stream.generate(() -> new Thread(() -> {
            while (System.currentTimeMillis() < end) {
                // Every produce that does not report success is counted, including a write that
                // meets the stream while a roll replaces it.
                if (!producer.produce(new RawMsg("race", "{\"w\":1}")).isSuccess()) {
                    failed.incrementAndGet();
                }
            }
        })).limit(8).toList();
        writers.forEach(Thread::start);
        for (Thread writer : writers) {
            writer.join();
        }
        assertEquals(0, failed.get(), "writes that met the stream closed by a rollover");
    }

    @Test
    void theCalendarStartsTheNextPeriodOfThePatternsSmallestUnit() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date now = f.parse("2024-12-31 13:45:30.500");
        // Worked examples: the seconds pattern triggers next at 13:45:31.000, the minute pattern
        // at 13:46:00.000, and the day pattern at the next midnight. The quoted 'Thms' is a
        // literal, so its letters are not hour, minute or second units and the day stays the
        // smallest unit.
        String[][] cases = {
                {"yyyyMMddHHmmss", "2024-12-31 13:45:31.000"},
                {"yyyy-MM-dd_HH-mm", "2024-12-31 13:46:00.000"},
                {"yyyy-MM-dd-HH", "2024-12-31 14:00:00.000"},
                {"yyyy-MM-dd", "2025-01-01 00:00:00.000"},
                {"yyyy-MM-dd'Thms'", "2025-01-01 00:00:00.000"},
                {"yyyy-MM", "2025-01-01 00:00:00.000"},
                {"yyyy", "2025-01-01 00:00:00.000"}};
        for (String[] c : cases) {
            assertEquals(c[1], f.format(new RollingCalendar(c[0]).getNextTriggeringDate(now)), c[0]);
        }
        // The start of a week depends on the default locale, so the check is relative: the result
        // falls on the calendar's first day of the week, at hour 0, no more than seven days ahead.
        Calendar week = Calendar.getInstance();
        week.setTime(new RollingCalendar("yyyy-ww").getNextTriggeringDate(now));
        long ahead = week.getTimeInMillis() - now.getTime();
        assertEquals(week.getFirstDayOfWeek(), week.get(Calendar.DAY_OF_WEEK));
        assertTrue(ahead > 0 && ahead <= 7 * 24 * 3600_000L && week.get(Calendar.HOUR_OF_DAY) == 0, "the next week start");
    }

    @Test
    void thePolicyRollsOnlyOnANewPeriodAndKeepsMaxHistoryRolledFiles() throws Exception {
        Path dir = Files.createTempDirectory("log4x-policy");
        Path active = dir.resolve("a.log");
        TimeBasedRollingPolicy policy = new TimeBasedRollingPolicy(new PatternProcessor(active.toString(), "%d{yyyyMMddHH}"));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        RawMsg msg = new RawMsg("x");
        // The send times lie far in the future, so they are always later than the period the
        // policy starts in.
        msg.setSendTime(f.parse("2030-01-01 10:30").getTime());
        assertTrue(policy.isTriggeringEvent(msg), "a later hour than the start");
        // After 10:30 has triggered, 10:59 is still in the same hour, so it does not trigger;
        // 11:00 starts a new hour and triggers exactly once.
        msg.setSendTime(f.parse("2030-01-01 10:59").getTime());
        assertFalse(policy.isTriggeringEvent(msg));
        msg.setSendTime(f.parse("2030-01-01 11:00").getTime());
        assertTrue(policy.isTriggeringEvent(msg));
        assertFalse(policy.isTriggeringEvent(msg), "the same period triggers once");

        // Only a.log and the dated a files match the rolled names; a.old.log and the b file stay
        // untouched, while the oldest dated a file is removed.
        for (String name : List.of("a.log", "a.2020010100.log", "a.2020010101.log", "a.old.log", "b.2020010100.log")) {
            Files.writeString(dir.resolve(name), name);
        }
        policy.rollover(active.toString());
        // The rolled name carries hour 10, the period before the 11:00 trigger, not the trigger's
        // own hour.
        String rolled = "a.2030010110.log";
        assertEquals(Set.of(rolled, "a.2020010101.log", "a.old.log", "b.2020010100.log"), names(dir));
        assertEquals("a.log", Files.readString(dir.resolve(rolled)));
        // The first rollover moved a.log away, so a second one has no active file and throws
        // RolloverFailure.
        assertThrows(RolloverFailure.class, () -> policy.rollover(active.toString()), "no active file to roll");
    }
}
