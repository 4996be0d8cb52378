/*
 * Pushes the locked flow rate from FlowRateConfig into the resettable gateway. Any configuration
 * change, whatever its key, triggers updateRate, which re-reads the configuration. It stops unless
 * lock mode is on, a locked rate is set, the clamped rate passes dualModeCheck and that rate
 * differs from the gateway's current one. When the rate does change, the message is logged at
 * debug level and reported, and only then is the gateway reset. updateRate is public and takes an
 * isInit flag, so it can also be run at startup.
 */
package kd.bos.flowbend.flowlock;

import kd.bos.flowbend.bender.ComponentNames;
import kd.bos.flowbend.bender.FlowRateConfig;
import kd.bos.flowbend.gateway.FlowGateway;
import kd.bos.flowbend.gateway.ResettableFlowGateway;
import kd.bos.flowbend.report.Reporter;
import kd.bos.util.ConfigurationChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlowChangeListener implements ConfigurationChangeListener {

    private static final Logger logger = LoggerFactory.getLogger(FlowChangeListener.class);

    private final FlowRateConfig flowRateConfig;
    private final ResettableFlowGateway flowGateway;
    private final Reporter reporter;
    private final ComponentNames names;

    public FlowChangeListener(FlowRateConfig flowRateConfig,
                              ResettableFlowGateway flowGateway,
                              Reporter reporter,
                              ComponentNames names){
        this.flowRateConfig = flowRateConfig;
        this.flowGateway = flowGateway;
        this.reporter = reporter;
        this.names = names;

    }

    /**
     * just update rate whatever key and newValue are.
     */
    @Override
    public void onChange(Object key, Object newValue) {
        updateRate(false);
    }

    public void updateRate(boolean isInit){
        if (!flowRateConfig.isLockMode()){
            return;
        }

        // A null rate means no locked rate is configured, and the gateway keeps its rate.
        Integer lockRate = flowRateConfig.getLockedFlowRate();
        if (lockRate == null){
            return;
        }

        //Clamp illegal rate values into [0, 100].
        int rate = Math.min(Math.max(lockRate, FlowGateway.MIN_RATE), FlowGateway.MAX_RATE);

        //dual mode check!
        if (!flowRateConfig.dualModeCheck(rate)){
            // After clamping, a configured 150 becomes 100 and -5 becomes 0; if dualModeCheck
            // rejects the clamped value, the gateway is left unchanged.
            return;
        }

        int currentRate = flowGateway.currentRate();
        // If the configuration says 60 and the gateway is already at 60, nothing is reported, so
        // repeated notifications with the same value stay silent.
        if (rate == currentRate){
            return;
        }

        // The two reasons differ only in whether the call came with isInit set.
        String reason = isInit
                ? "Lock mode, initialize with configuration"
                : "Lock mode, configuration updated";

        // The doubled %% prints a literal percent sign, for example "Updated flow rate: 100% → 40%
        // (...)"; currentRate was read before the reset, so it shows the old value.
        String message = String.format(
                "Updated flow rate: %s%% → %s%% (%s / total)\n Reason: %s",
                currentRate, rate, names.primary(), reason
        );

        if (logger.isDebugEnabled()){
            logger.debug(message);
        }

        reporter.report(message);

        // The reset comes last, so the report always describes a change that is about to be
        // applied.
        flowGateway.resetRate(rate);
    }

}
