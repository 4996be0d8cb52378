package kd.bos.flowbend.gateway;

/**
 * Rate is the percentage of traffic sent to the primary: RATE_OF_NONE (0) sends none and
 * RATE_OF_ALL (100) sends all.
 */
public interface FlowGateway {

    int MIN_RATE = 0;

    int MAX_RATE = 100;

    int RATE_OF_NONE = MIN_RATE;

    int RATE_OF_ALL = MAX_RATE;

    /**
     * whether is using primary sub-component or not.
     * @return
     */
    boolean isUsingPrimary();

    int currentRate();
}
