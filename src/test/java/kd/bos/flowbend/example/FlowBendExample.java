/*
 * Runs one node: it gets the mq bender, optionally asks for a new rate, and counts how 1000
 * routing decisions split between the two components. It then prints the node's address, master
 * flag and rate each time they change, until the stay-up time ends.
 */
package kd.bos.flowbend.example;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kd.bos.flowbend.FlowBenders;
import kd.bos.flowbend.bender.ComponentNames;
import kd.bos.flowbend.bender.FlowBender;
import kd.bos.service.invoke.endpoint.EndPointInvokeServiceHelper;
import kd.bos.util.NetAddressUtils;

/**
 * One node of a cluster. Arguments: the seconds it stays up, then optionally a rate to ask for.
 */
public class FlowBendExample {

    static class MQNames implements ComponentNames {
        @Override
        public String primary() {
            return "primary-mq";
        }

        @Override
        public String standby() {
            return "standby-mq";
        }
    }

    public static void main(String[] args) throws Exception {
        // The host platform's runtime starts the listener in a real cluster.
        EndPointInvokeServiceHelper.startListener();
        FlowBender bender = FlowBenders.getMQ(new MQNames());

        if (args.length > 1) {
            int rate = Integer.parseInt(args[1]);
            // Prints true when this node applied the rate itself, and false when it handed the
            // rate to the master.
            System.out.printf("resetGateWayRate(%s) returned %s%n", rate, bender.resetGateWayRate(rate, "Asked by the example"));
        }

        int primary = 0;
        for (int i = 0; i < 1000; i++) {
            primary += bender.getGateWay().isUsingPrimary() ? 1 : 0;
        }
        System.out.printf("1000 calls: %s to primary-mq, %s to standby-mq%n", primary, 1000 - primary);

        AtomicReference<String> lastState = new AtomicReference<>();
        bender.scheduleWithFixedDelay((flowBender, isMaster) -> {
            String state = String.format("node %s, master %s, rate %s",
                    NetAddressUtils.getLocalIpAddress(), isMaster, flowBender.getGateWay().currentRate());
            // getAndSet stores the new line and returns the one before, so a line is printed only
            // when it differs, for example when this node becomes master.
            if (!state.equals(lastState.getAndSet(state))) {
                System.out.println(state);
            }
        }, 0, 1, TimeUnit.SECONDS);
        // Keeps the node up for args[0] seconds; with no arguments at all, this access throws.
        Thread.sleep(TimeUnit.SECONDS.toMillis(Integer.parseInt(args[0])));
    }
}
