/*
 * Creates a new resettable gateway that starts at the full primary rate.
 */
package kd.bos.flowbend.gateway;

public class FlowGatewayFactory {

    private FlowGatewayFactory(){}

    public static ResettableFlowGateway createResettable(){
        return new ResettableFlowGatewayImpl();
    }
}
