/*
 * Resolves one module's lock, rate and dual-mode keys and reads them as JVM system properties on
 * every call, so no value is cached here. dualModeCheck is the gate that, unless dual mode is on,
 * lets only full cutoff rates through.
 */
package kd.bos.flowbend.bender;

import kd.bos.flowbend.FlowBendConfig;
import kd.bos.flowbend.gateway.FlowGateway;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlowRateConfig {
    private final static Logger logger = LoggerFactory.getLogger(FlowRateConfig.class);

    private final String flowLockProperty;
    private final String flowRateProperty;
    private final String flowRateDualModeProperty;

    public FlowRateConfig(String module) {
        // For module "mq" this gives "bos.flowbend.mq.flowlock", "bos.flowbend.mq.flowrate" and
        // "bos.flowbend.mq.dualmode".
        this.flowLockProperty = String.format(FlowBendConfig.FLOWBEND_FLOWLOCK_FORMAT, module);
        this.flowRateProperty = String.format(FlowBendConfig.FLOWBEND_FLOWRATE_FORMAT, module);
        this.flowRateDualModeProperty = String.format(FlowBendConfig.FLOWBEND_DUAL_MODE_FORMAT, module);
    }

    public boolean isLockMode() {
        // Boolean.getBoolean is true only when the system property exists and equals "true"
        // ignoring case; a missing key means unlocked.
        return Boolean.getBoolean(flowLockProperty);
    }

    public Integer getLockedFlowRate() {
        // Null when the property is missing or not a valid integer.
        return Integer.getInteger(flowRateProperty, null);
    }
    public boolean isDualMode() {
        return Boolean.getBoolean(flowRateDualModeProperty);
    }

    public String getFlowLockProperty() {
        return flowLockProperty;
    }

    public String getFlowRateProperty() {
        return flowRateProperty;
    }

    private boolean isCutoffRate(int rate) {
        return rate == FlowGateway.RATE_OF_ALL || rate == FlowGateway.RATE_OF_NONE;
    }

    /**
     * With dual mode off, a rate equal to RATE_OF_ALL or RATE_OF_NONE passes, while any rate in
     * between is logged and refused.
     */
    public boolean dualModeCheck(int rate) {
        if (isDualMode()) {
            return true;
        }
        if (!isCutoffRate(rate)) {
            logger.warn(String.format("Dual mode only support cutoff action, rate need to be %s or %s", FlowGateway.RATE_OF_NONE, FlowGateway.RATE_OF_ALL));
            return false;
        }
        return true;
    }
}
