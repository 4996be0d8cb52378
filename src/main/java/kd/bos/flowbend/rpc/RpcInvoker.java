package kd.bos.flowbend.rpc;

public interface RpcInvoker {
    /**
     * Asks the remote host to reset the gateway rate for one slot.
     */
    void resetGateWayRate(int rate, String slot, boolean hitLimit);
}
