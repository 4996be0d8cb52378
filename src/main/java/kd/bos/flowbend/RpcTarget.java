/*
 * Receiving end of a rate-reset RPC: looks up the module's existing bender and applies the rate,
 * re-broadcasting to other nodes only when broadcast is true; a null broadcast counts as false.
 */
package kd.bos.flowbend;

import kd.bos.flowbend.bender.FlowBender;

public class RpcTarget {
    private RpcTarget() {
    }

    public static void resetRate(String module,Integer rate,String reason,Boolean broadcast){
        FlowBender flowBender = FlowBenders.get().findFlowBender(module);
        if(broadcast != null && broadcast) {
            flowBender.resetGateWayRate(rate, reason);
        } else {
            flowBender.resetGateWayRateWithoutBroadcast(rate,reason);
        }
    }
}
