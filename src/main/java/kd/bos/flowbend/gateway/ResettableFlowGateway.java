/*
 * A FlowGateway whose percentage rate can be replaced at run time.
 */
package kd.bos.flowbend.gateway;

public interface ResettableFlowGateway extends FlowGateway{

    void resetRate(int rate);
}
