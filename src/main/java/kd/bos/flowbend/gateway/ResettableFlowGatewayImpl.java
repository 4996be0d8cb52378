/*
 * Holds a percentage rate in a volatile field and decides on each call whether to use the primary
 * component. A rate at or below 0 never does, one at or above 100 always does, and anything in
 * between decides by a random draw. resetRate clamps the new value and replaces the rate; volatile
 * makes the new rate visible to threads calling isUsingPrimary.
 */
package kd.bos.flowbend.gateway;

import java.security.SecureRandom;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResettableFlowGatewayImpl implements ResettableFlowGateway {

    private static final Logger logger = LoggerFactory.getLogger(ResettableFlowGatewayImpl.class);

    private volatile int rate;

    private final Random random = initRandom();


    static Random initRandom(){
        return new SecureRandom();
    }

    ResettableFlowGatewayImpl(){
        //default all send primary...
        this.rate = RATE_OF_ALL;
    }

    /**
     * nextInt(100) yields 0 to 99, so with rate 30 the draws 0 to 29 return true, which is 30 of
     * 100 values; the bounds checks skip the draw at 0 and 100.
     */
    @Override
    public boolean isUsingPrimary() {
        if (rate <= RATE_OF_NONE){
            return false;
        }

        if (rate >= RATE_OF_ALL){
            return true;
        }

        //Use primary with a probability of rate percent.
        return random.nextInt(MAX_RATE) < this.rate;
    }


    @Override
    public void resetRate(int rate){
        //Clamp into [MIN_RATE, MAX_RATE].
        this.rate = Math.min(Math.max(rate, MIN_RATE), MAX_RATE);

        // The log shows the clamped value, so resetRate(120) logs 100.
        if (logger.isDebugEnabled()){
            logger.debug("FlowGateWay rate has been reset to : {}", this.rate);
        }

    }

    @Override
    public int currentRate() {
        return this.rate;
    }

}
