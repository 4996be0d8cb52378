/*
 * Holds the configuration key templates for the flow-bend feature. Each template takes a module
 * name through String.format, and the class also holds the module name "mq" with its keys already
 * formatted.
 */
package kd.bos.flowbend;

public class FlowBendConfig {
    private FlowBendConfig() {
    }

    public static final String MODULE_MQ = "mq";
    /**
     * 单个module是否生效
     */
    public static final String FLOWBEND_ENABLE_FORMAT = "bos.flowbend.%s.enable";
    /**
     * 单个module是否锁定，锁定则flowrate指定流量分配比例，变更不生效但是会有报警
     */
    public static final String FLOWBEND_FLOWLOCK_FORMAT = "bos.flowbend.%s.flowlock";

    /**
     * 单个module的流量分配比例
     */
    public static final String FLOWBEND_FLOWRATE_FORMAT = "bos.flowbend.%s.flowrate";
    /**
     * 是否允许在不锁定的情况下修改模块流量至非全0或者全100,范例：bos.flowbend.event.dualmode
     */
    public static final String FLOWBEND_DUAL_MODE_FORMAT = "bos.flowbend.%s.dualmode";

    /**
     * Resolves to "bos.flowbend.mq.enable"; the next line gives "bos.flowbend.mq.dualmode" the
     * same way.
     */
    public static final String FLOWBEND_ENABLE_MQ = String.format(FLOWBEND_ENABLE_FORMAT, MODULE_MQ);
    public static final String FLOWBEND_DUAL_MODE_OF_MQ = String.format(FLOWBEND_DUAL_MODE_FORMAT, MODULE_MQ);
}
