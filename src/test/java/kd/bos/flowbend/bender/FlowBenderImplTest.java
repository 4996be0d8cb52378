/*
 * Drives FlowBenderImpl directly through its rate changes: splitting calls in dual mode, cut-offs
 * without it, lock mode, and a locked rate read from the settings. Settings are system properties
 * named bos.flowbend.<module>.<key>, set before or after the bender is built. Each outcome is
 * checked both on the gateway's current rate and in the text of the report.
 */
package kd.bos.flowbend.bender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import kd.bos.flowbend.TestSupport;
import kd.bos.flowbend.elect.ElectedScheduler;
import kd.bos.flowbend.elect.ElectedSchedulerFactory;
import kd.bos.flowbend.gateway.FlowGateway;
import kd.bos.flowbend.gateway.ResettableFlowGateway;
import kd.bos.flowbend.report.FlowBendedGovernEvent;
import kd.bos.flowbend.report.ReporterFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each test has a module of its own, so that its settings touch no other bender. Reports are read
 * from the log that the governance reporter writes to.
 */
class FlowBenderImplTest {

    /**
     * Built once for the class and passed to every bender these tests create.
     */
    private static final ElectedScheduler scheduler = ElectedSchedulerFactory.createElectedScheduler("test", 1);

    private final PrintStream err = System.err;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @BeforeEach
    void captureReports() throws UnsupportedEncodingException {
        // Each test instance has its own buffer, and the original stream is put back afterwards,
        // so one test's reports do not appear in the next one's capture.
        System.setErr(new PrintStream(log, true, "UTF-8"));
    }

    @AfterEach
    void restoreErr() {
        System.setErr(err);
    }

    private String reports() {
        return new String(log.toByteArray(), StandardCharsets.UTF_8);
    }

    private static FlowBenderImpl create(String module) {
        // Runnable::run runs any task handed to the executor on the calling thread, so its effects
        // are in place as soon as the call returns.
        return new FlowBenderImpl(module, TestSupport.NAMES, scheduler, Runnable::run);
    }

    /**
     * Counts how many of 1000 routing decisions pick the primary; at a rate of 30 about 300 are
     * expected.
     */
    private static int primaryCalls(FlowGateway gateway) {
        int primary = 0;
        for (int i = 0; i < 1000; i++) {
            primary += gateway.isUsingPrimary() ? 1 : 0;
        }
        return primary;
    }

    @Test
    void gatewaySendsRatePercentToThePrimary() {
        // Dual mode is set before the bender is built; the gateway it gets is not a resettable
        // one.
        System.setProperty("bos.flowbend.routing.dualmode", "true");
        FlowBenderImpl bender = create("routing");
        FlowGateway gateway = bender.getGateWay();
        assertFalse(gateway instanceof ResettableFlowGateway);
        assertEquals(1000, primaryCalls(gateway));
        bender.resetGateWayRateWithoutBroadcast(30, "split");
        assertEquals(30, gateway.currentRate());
        int primary = primaryCalls(gateway);
        // Routing is random, so the check accepts 300 give or take 70 rather than exactly 300.
        assertTrue(primary > 230 && primary < 370, "primary calls: " + primary);
        bender.resetGateWayRateWithoutBroadcast(0, "none");
        assertEquals(0, primaryCalls(gateway));
    }

    @Test
    void withoutDualModeOnlyCutoffsPassAndAreReported() {
        FlowBenderImpl bender = create("cutoff");
        // 150 is held to the current rate of 100, so nothing changes; 50 would split calls, which
        // this module without dual mode refuses.
        assertFalse(bender.resetGateWayRateWithoutBroadcast(150, "clamped to the current rate"));
        assertFalse(bender.resetGateWayRateWithoutBroadcast(50, "no dual mode"));
        assertEquals(100, bender.getGateWay().currentRate());
        // A negative rate ends at 0, a full cut-off, which is allowed and reported; the refused 50
        // left no report at all.
        assertTrue(bender.resetGateWayRateWithoutBroadcast(-5, "cut"));
        assertEquals(0, bender.getGateWay().currentRate());
        assertTrue(reports().contains("[FlowBendedGovernEvent] CUTOFF A flow, all flow switch to B.\n"
                + "UPDATE A flow rate: 100% → 0%\nREASON: cut"), reports());
        assertFalse(reports().contains("no dual mode"));
    }

    @Test
    void lockModeReportsTheChangeWithoutApplyingIt() {
        System.setProperty("bos.flowbend.dual.dualmode", "true");
        FlowBenderImpl bender = create("dual");
        assertTrue(bender.resetGateWayRateWithoutBroadcast(30, "half"));
        assertTrue(reports().contains("[FlowBendedGovernEvent] UPDATE A flow rate: 100% → 30%\nREASON: half"), reports());

        // With the lock on, the change from 30 to 100 is only reported, marked as skipped; the
        // call returns false and the rate stays 30.
        System.setProperty("bos.flowbend.dual.flowlock", "true");
        assertFalse(bender.resetGateWayRateWithoutBroadcast(100, "locked"));
        assertEquals(30, bender.getGateWay().currentRate());
        assertTrue(reports().contains("[[ LOCK MODE, Action Skipped!]]\nCUTOFF B flow, all flow switch to A.\n"
                + "UPDATE A flow rate: 30% → 100%\nREASON: locked"), reports());
    }

    @Test
    void lockedRateIsAppliedAtCreationAndWhenTheSettingsChange() throws Exception {
        System.setProperty("bos.flowbend.locked.flowlock", "true");
        // The locked rate is read at construction, so the gateway starts at 0 and the report names
        // the lock configuration as its reason.
        System.setProperty("bos.flowbend.locked.flowrate", "0");
        FlowBenderImpl bender = create("locked");
        assertEquals(0, bender.getGateWay().currentRate());
        assertTrue(reports().contains("Updated flow rate: 100% → 0% (A / total)\n Reason: Lock mode, initialize with configuration"), reports());

        // Neither "fifty", which is no number, nor 50, a split set while dual mode is off, moves
        // the rate; each sleep gives a settings watcher polling about once a second time to see
        // the value.
        System.setProperty("bos.flowbend.locked.flowrate", "fifty");
        Thread.sleep(1500);
        System.setProperty("bos.flowbend.locked.flowrate", "50");
        Thread.sleep(1500);
        assertEquals(0, bender.getGateWay().currentRate());

        System.setProperty("bos.flowbend.locked.dualmode", "true");
        System.setProperty("bos.flowbend.locked.flowrate", "40");
        // With dual mode on, 40 arrives through the settings change on another thread, so the test
        // polls instead of sleeping a fixed time.
        TestSupport.await(() -> bender.getGateWay().currentRate() == 40);
        assertTrue(reports().contains("Updated flow rate: 0% → 40% (A / total)\n Reason: Lock mode, configuration updated"), reports());
    }

    @Test
    void mqReportsAsItsOwnEventTypeAndOtherModulesAsTheDefault() {
        // Goes through ReporterFactory, since the GovernEventReporter constructor is
        // package-private.
        ReporterFactory.createReporter("mq").report("to mq");
        ReporterFactory.createReporter("event").report("to default");
        assertTrue(reports().contains("[MQFlowBendedGovernEvent] to mq"), reports());
        assertTrue(reports().contains("[FlowBendedGovernEvent] to default"), reports());

        // MQ_FLOW_BEND_EVENT hangs under the default type: its parent name is the default's name,
        // and the default lists it among its subtypes.
        assertEquals("FlowBendedGovernEvent", FlowBendedGovernEvent.MQ_FLOW_BEND_EVENT.getParentName());
        assertEquals("MQFlowBendedGovernEvent", FlowBendedGovernEvent.MQ_FLOW_BEND_EVENT.getDesc());
        assertEquals("", FlowBendedGovernEvent.DEFAULT.getParentName());
        assertTrue(FlowBendedGovernEvent.DEFAULT.getSubTypes().contains(FlowBendedGovernEvent.MQ_FLOW_BEND_EVENT));
    }
}
