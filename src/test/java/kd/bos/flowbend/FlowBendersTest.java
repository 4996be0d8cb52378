/*
 * Tests the mq bender that FlowBenders hands out: that it is built once and shared, that events
 * reach a handler registered for their exact class and run on the event executor's thread, how
 * attributes treat present and null values, and that a periodic task keeps running after a failed
 * run. Every test gets the same bender through the field, so a handler registered in one test
 * stays registered for the rest, and registering Ping a second time fails.
 */
package kd.bos.flowbend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.exception.KDException;
import kd.bos.flowbend.bender.FlowBendEvent;
import kd.bos.flowbend.bender.FlowBender;
import kd.bos.flowbend.exception.FlowBendErrorCodes;

import org.junit.jupiter.api.Test;

class FlowBendersTest {

    private final FlowBender mq = FlowBenders.getMQ(TestSupport.NAMES);

    static class Ping implements FlowBendEvent {
    }

    static class SubPing extends Ping {
    }

    @Test
    void getMQCreatesTheBenderOnce() {
        // A later call, even with null names, returns the instance already built rather than a new
        // one.
        assertSame(mq, FlowBenders.getMQ(null));
        assertSame(mq, FlowBenders.get().findFlowBender(FlowBendConfig.MODULE_MQ));
    }

    @Test
    void eventsRunOnTheEventExecutorByExactClass() throws Exception {
        CompletableFuture<String> handledOn = new CompletableFuture<>();
        mq.registerEventHandler(Ping.class, (event, bender) -> handledOn.complete(Thread.currentThread().getName()));
        mq.onEvent(new Ping());
        // The expected name holds only while the event executor has started a single thread,
        // numbered 0 by its name format.
        assertEquals("flowbend_event_executor_0", handledOn.get(5, TimeUnit.SECONDS));

        KDException duplicate = assertThrows(KDException.class,
                () -> mq.registerEventHandler(Ping.class, (event, bender) -> { }));
        assertSame(FlowBendErrorCodes.EVENT_TYPE_HANDLER_DUPLICATE, duplicate.getErrorCode());
        // The message's tail names the handler already held, a lambda class with no stable name,
        // so only its start is checked.
        assertTrue(duplicate.getMessage().startsWith("Event type [" + Ping.class + "] already has handler ["));

        // SubPing extends Ping, yet lookup is by exact class, so the subclass finds no handler and
        // onEvent throws on the calling thread.
        KDException unhandled = assertThrows(KDException.class, () -> mq.onEvent(new SubPing()));
        assertEquals("bos.flowbend.eventTypeHasNoHandler", unhandled.getErrorCode().getCode());
        assertEquals("Event type [" + SubPing.class + "] has no handler, please register it in FlowBender", unhandled.getMessage());
    }

    @Test
    void attributesKeepTheFirstValueAndNulls() {
        assertEquals("x", mq.setAttributeIfAbsent("kept", "x"));
        assertEquals("x", mq.setAttributeIfAbsent("kept", "y"));
        mq.setAttribute("kept", null);
        assertNull(mq.getAttribute("kept"));
        // An absent key returns the value just stored, as "x" shows above; a null return here
        // means a stored null counts as present.
        assertNull(mq.setAttributeIfAbsent("kept", "z"));
        mq.setAttribute("kept", "w");
        assertEquals("w", mq.getAttribute("kept"));
    }

    @Test
    void periodicTasksRunWithTheMasterFlagAfterAFailedRun() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        CompletableFuture<Boolean> secondRun = new CompletableFuture<>();
        mq.scheduleWithFixedDelay((bender, isMaster) -> {
            // The first run throws on purpose; the test passes only if the scheduler goes on to a
            // second run.
            if (runs.incrementAndGet() == 1) {
                throw new IllegalStateException("first run fails");
            }
            // True only when the task is told this node is master and receives the same bender it
            // was scheduled on.
            secondRun.complete(isMaster && bender == mq);
        }, 0, 10, TimeUnit.MILLISECONDS);
        assertTrue(secondRun.get(5, TimeUnit.SECONDS));
    }
}
