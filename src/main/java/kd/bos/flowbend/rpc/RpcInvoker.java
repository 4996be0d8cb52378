package kd.bos.flowbend.rpc;

public interface RpcInvoker {
    /**
     * Asks the remote host to reset the gateway rate, giving the reason; broadcast asks it to relay
     * the rate to the other nodes.
     */
    void resetGateWayRate(int rate, String reason, boolean broadcast);
}
