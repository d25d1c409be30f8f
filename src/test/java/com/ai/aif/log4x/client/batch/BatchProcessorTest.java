/*
 * Exercises BatchProcessor through a recording BatchConsumer: each consume call stores a copy of
 * its batch and the calling thread's name, and onFailure stores what reached it. The tests check
 * the retry loop, driven either by what consume hands back or by an exception. They also check
 * when a batch is handed off, at full size or by the periodic checker, and that no item is lost or
 * doubled under concurrent flushing or after close. State lives in per-instance lists, cleared by
 * hand between the two processors of the first test.
 */
package com.ai.aif.log4x.client.batch;

import com.ai.aif.log4x.TestSupport;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** BatchProcessor's rules; it reads no configuration. */
class BatchProcessorTest {

    /**
     * Copies are stored so that later changes to a batch list cannot alter what was recorded.
     */
    private final List<List<String>> consumed = new CopyOnWriteArrayList<>();
    private final List<String> threads = new CopyOnWriteArrayList<>();
    private final List<List<String>> failed = new CopyOnWriteArrayList<>();

    /** Records each call, then hands back what the function returns for the batch. */
    private BatchConsumer<String> consumer(UnaryOperator<List<String>> handBack) {
        return new BatchConsumer<String>() {
            public List<String> consume(List<String> batch) {
                consumed.add(List.copyOf(batch));
                threads.add(Thread.currentThread().getName());
                // The returned list is what the processor is expected to try again.
                return handBack.apply(batch);
            }

            public void onFailure(List<String> batch) {
                failed.add(List.copyOf(batch));
            }
        };
    }

    /**
     * Trace: the first try gets a, b, c and hands back b, c; the second hands back c; the one-item
     * batch c is handed back unchanged, so after the third try it reaches onFailure.
     */
    @Test
    void whatConsumeHandsBackIsRetriedAndWhatOutlivesTheLastTryGoesToOnFailure() {
        // Each try takes the first item; "c" is never taken.
        BatchProcessor<String> processor = new BatchProcessor<>("retry", 0, 10, 1, 1, 2, 1, null, 0,
                consumer(batch -> new ArrayList<>(batch.size() > 1 ? batch.subList(1, batch.size()) : batch)));
        List.of("a", "b", "c").forEach(processor::add);
        // flush must run the whole retry chain before returning, because the asserts follow
        // without waiting.
        processor.flush();
        assertEquals(List.of(List.of("a", "b", "c"), List.of("b", "c"), List.of("c")), consumed);
        assertEquals(List.of(List.of("c")), failed, "retryTimes 2: three tries, then onFailure");
        processor.close();

        // A consume that throws has the whole batch retried; a later success calls no onFailure.
        consumed.clear();
        failed.clear();
        processor = new BatchProcessor<>("throws", 0, 10, 1, 1, 2, 1, null, 0, consumer(batch -> {
            // consumed already holds this call when the lambda runs, so a size of 1 means the
            // first try, which throws; the second try returns nothing left.
            if (consumed.size() == 1) {
                throw new IllegalStateException("proxy down");
            }
            return List.of();
        }));
        processor.add("x");
        processor.flush();
        // Two calls with the same single item show that the exception put the whole batch back.
        assertEquals(List.of(List.of("x"), List.of("x")), consumed);
        assertTrue(failed.isEmpty());
        processor.close();
    }

    @Test
    void aFullBatchIsConsumedAtOnceAndTheRestOnTheFlushInterval() {
        // Two items form a full batch here, so a and b go out together; c alone never fills a
        // batch, so only the timed flush can deliver it, hence the awaits.
        BatchProcessor<String> processor = new BatchProcessor<>("size", 300, 2, 1, 1, 1, 1, null, 50,
                consumer(batch -> List.of()));
        processor.add("a");
        processor.add("b");
        TestSupport.await(() -> consumed.size() == 1);
        processor.add("c");
        TestSupport.await(() -> consumed.size() == 2);

        assertEquals(List.of(List.of("a", "b"), List.of("c")), consumed);
        assertTrue(threads.get(0).startsWith("BatchProcessor-size-"), "a full batch goes to a send thread");
        // Different thread names show that the last batch came from a thread other than the one
        // that sent the full batch.
        assertNotEquals(threads.get(0), threads.get(1), "the rest is flushed by the interval checker");
        processor.close();
    }

    @Test
    void everyItemIsConsumedOnceWhileTheCheckerFlushesAndAfterClose() {
        List<String> taken = new CopyOnWriteArrayList<>();
        BatchConsumer<String> taker = new BatchConsumer<String>() {
            public List<String> consume(List<String> batch) {
                taken.addAll(batch);
                return List.of();
            }

            public void onFailure(List<String> batch) {
            }
        };
        // Two million adds race against the checker's frequent flushes; an item appended to a list
        // the checker already took would be lost or counted twice, and the exact count catches
        // both.
        BatchProcessor<String> processor = new BatchProcessor<>("race", 1, 1_000_000, 1, 1, 1, 1, null, 1, taker);
        for (int i = 0; i < 2_000_000; i++) {
            processor.add("i");
        }
        // flush delivers whatever the adds left pending before the count is checked.
        processor.flush();
        assertEquals(2_000_000, taken.size(), "no item is added to a list the checker already took");
        processor.close();

        // A fresh processor closed before any add.
        BatchProcessor<String> closed = new BatchProcessor<>("closed", 0, 2, 1, 1, 1, 1, null, 0, taker);
        closed.close();
        // The preemptive timeout fails the test if add blocks on the closed processor instead of
        // returning.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> List.of("a", "b").forEach(closed::add));
        // taken still holds the two million items from above, so the new items sit at its end.
        assertEquals(List.of("a", "b"), taken.subList(2_000_000, taken.size()), "a full batch after close is still consumed");
    }
}
