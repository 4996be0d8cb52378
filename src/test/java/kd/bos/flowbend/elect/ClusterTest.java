/*
 * Checks how a reset of the mq rate travels between two nodes: a node that is not master forwards
 * it to the master, while the master, or a node that knows no master, applies it and pushes it to
 * the others. The master also resends its rate on a timer. The second node's bender runs on its
 * own scheduler over TestElector, whose master flag and master host each test sets by hand, and
 * every call reaches this node through the listener on loopback.
 */
package kd.bos.flowbend.elect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.elect.Elector;
import kd.bos.elect.Node;
import kd.bos.flowbend.FlowBenders;
import kd.bos.flowbend.RpcTarget;
import kd.bos.flowbend.TestSupport;
import kd.bos.flowbend.bender.FlowBender;
import kd.bos.flowbend.bender.FlowBenderImpl;
import kd.bos.service.invoke.endpoint.EndPointInvokeServiceHelper;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * This JVM's mq bender, at 127.0.0.1, is the only node of its stand-in election, and so master.
 * The test plays a second node at 127.0.0.2 with an elector of its own; it reaches the first
 * node through the RPC stand-in on loopback.
 */
class ClusterTest {

    /**
     * Static because FlowBenders returns the same mq bender on every call; each test reads this
     * node's rate from it.
     */
    private static FlowBender thisNode;

    private final TestElector elector = new TestElector();
    private ElectedSchedulerImpl scheduler;
    private FlowBender otherNode;

    /**
     * An elector whose answers the test sets; start and close do nothing, and getNodes lists both
     * loopback hosts, so pushes from the other node reach this one.
     */
    static class TestElector implements Elector {
        volatile boolean master;
        volatile String masterHost;

        @Override
        public void start() {
        }

        @Override
        public void close() {
        }

        @Override
        public boolean isMaster() {
            return master;
        }

        @Override
        public Node getMaster() {
            return masterHost == null ? null : new Node(masterHost);
        }

        @Override
        public List<Node> getNodes() {
            return Arrays.asList(new Node("127.0.0.1"), new Node("127.0.0.2"));
        }
    }

    @BeforeAll
    static void startThisNode() throws IOException {
        EndPointInvokeServiceHelper.startListener();
        thisNode = FlowBenders.getMQ(TestSupport.NAMES);
    }

    @BeforeEach
    void startOtherNode() {
        // Puts this node back at 100 before each test, without broadcasting, so an earlier test's
        // reset does not carry over.
        thisNode.resetGateWayRateWithoutBroadcast(100, "test start");
        System.setProperty("bos.node.ip", "127.0.0.2");
        scheduler = new ElectedSchedulerImpl("other", 1, elector);
        otherNode = new FlowBenderImpl("mq", TestSupport.NAMES, scheduler, Runnable::run);
        System.setProperty("bos.node.ip", "127.0.0.1");
    }

    @AfterEach
    void stopOtherNode() {
        // Closes the other node's scheduler so its timed work stops before the next test builds a
        // fresh one.
        scheduler.close();
    }

    private static int thisRate() {
        return thisNode.getGateWay().currentRate();
    }

    @Test
    void aNodeThatIsNotMasterSendsTheResetToTheMaster() {
        elector.masterHost = "127.0.0.1";
        // The forwarding node returns false and keeps its own rate at 100; only the master, this
        // node, takes the new rate.
        assertFalse(otherNode.resetGateWayRate(0, "asked of the master"));
        assertEquals(0, thisRate());
        assertEquals(100, otherNode.getGateWay().currentRate());
    }

    @Test
    void theMasterOrANodeWithNoMasterAppliesTheResetAndSendsItToTheOthers() {
        elector.master = true;
        // The other node believes it is master, so it applies 0 itself and sends it to this node.
        elector.masterHost = "127.0.0.2";
        assertTrue(otherNode.resetGateWayRate(0, "from the master"));
        assertEquals(0, thisRate());

        elector.master = false;
        // With no master known, the node acts as a master would: it returns true and sends the
        // rate on.
        elector.masterHost = null;
        assertTrue(otherNode.resetGateWayRate(100, "no master known"));
        assertEquals(100, thisRate());
    }

    @Test
    void aResetFromAnotherNodeWithNoBroadcastFlagIsAppliedHere() {
        // The same call the other node makes, sent by hand; the last argument, the broadcast flag,
        // is null, and the rate is still applied.
        EndPointInvokeServiceHelper.invoke("127.0.0.1", null, RpcTarget.class.getName(), "resetRate",
                new Object[]{"mq", 0, "from another node", null});
        assertEquals(0, thisRate());
    }

    @Test
    void theMasterSendsItsRateToTheOthersEveryTenSeconds() throws Exception {
        elector.master = true;
        // The change is applied on the other node alone; this node gets it only when the master's
        // periodic sync runs, hence the wait of up to 15 s.
        otherNode.resetGateWayRateWithoutBroadcast(0, "missed by the others");
        TestSupport.await(() -> thisRate() == 0);
    }

    @Test
    void electedSchedulerOverTheStandInElection() {
        // Uses the file-based election: alone in election "solo", this JVM takes the master lock
        // and lists only itself.
        ElectedScheduler first = ElectedSchedulerFactory.createElectedScheduler("solo", 1);
        assertTrue(first.isMaster());
        assertEquals("127.0.0.1", first.masterNode().getHost());
        assertEquals(Collections.singletonList("127.0.0.1"),
                first.allNodes().stream().map(Node::getHost).collect(Collectors.toList()));
        // Closing drops the lock and the node entry, so a second scheduler under the same name can
        // become master; try-with-resources closes that one.
        first.close();
        try (ElectedScheduler second = ElectedSchedulerFactory.createElectedScheduler("solo", 1)) {
            assertTrue(second.isMaster());
        }
    }
}
