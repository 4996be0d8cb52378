/*
 * Forwards both gateway queries to a wrapped FlowGateway and exposes no resetRate, even when the
 * wrapped gateway is resettable.
 */
package kd.bos.flowbend.gateway;

public class FlowGatewayFacade implements FlowGateway {

    private FlowGateway flowGateway;

    public FlowGatewayFacade(FlowGateway flowGateway){
        this.flowGateway = flowGateway;
    }

    @Override
    public boolean isUsingPrimary() {
        return this.flowGateway.isUsingPrimary();
    }

    @Override
    public int currentRate() {
        return this.flowGateway.currentRate();
    }
}
