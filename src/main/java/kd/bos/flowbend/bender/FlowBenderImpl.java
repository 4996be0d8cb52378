/*
 * Per-module controller around a resettable flow gateway whose rate is the primary component's
 * share of traffic, with the rest going to the standby. A non-master node forwards a rate change,
 * whether from a caller or an incoming RPC, to the elected master. The master applies it and
 * pushes it to every other node with broadcast off, and it also re-sends its current rate every 10
 * seconds. Each applied change is clamped, checked against dual mode and lock mode, and reported
 * before the gateway is reset. Events go to handlers keyed by exact class and run on the shared
 * executor, which also carries the outbound RPCs.
 */
package kd.bos.flowbend.bender;

import java.io.Serializable;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.elect.Node;
import kd.bos.exception.KDException;
import kd.bos.flowbend.elect.ElectedScheduler;
import kd.bos.flowbend.event.EventHandler;
import kd.bos.flowbend.exception.FlowBendErrorCodes;
import kd.bos.flowbend.flowlock.FlowChangeListener;
import kd.bos.flowbend.gateway.FlowGateway;
import kd.bos.flowbend.gateway.FlowGatewayFacade;
import kd.bos.flowbend.gateway.FlowGatewayFactory;
import kd.bos.flowbend.gateway.ResettableFlowGateway;
import kd.bos.flowbend.report.Reporter;
import kd.bos.flowbend.report.ReporterFactory;
import kd.bos.flowbend.rpc.RpcInvokerFactory;
import kd.bos.util.ConfigurationUtil;
import kd.bos.util.NetAddressUtils;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlowBenderImpl implements FlowBender {
    private final static Logger logger = LoggerFactory.getLogger(FlowBenderImpl.class);
    private final String module;
    private final ComponentNames componentNames;
    private final ElectedScheduler electedScheduler;
    private final ResettableFlowGateway flowGateway;
    private final String currentHost;
    private final Reporter reporter;
    private final Executor eventExecutor;

    /**
     * Values are wrapped in Optional because ConcurrentHashMap rejects null values; an empty
     * Optional stands for a key set to null.
     */
    final Map<String, Optional<Serializable>> attributes = new ConcurrentHashMap<>();
    /**
     * Keyed by the exact event class; onEvent does not look up superclasses or interfaces.
     */
    final Map<Class, EventHandler> eventHandlers = new ConcurrentHashMap<>();
    private final FlowRateConfig flowRateConfig;

    public FlowBenderImpl(String module, ComponentNames componentNames, ElectedScheduler electedScheduler, Executor eventExecutor) {
        this.module = module;
        this.componentNames = componentNames;
        this.currentHost = NetAddressUtils.getLocalIpAddress();
        this.flowGateway = FlowGatewayFactory.createResettable();
        this.electedScheduler = electedScheduler;
        this.eventExecutor = eventExecutor;
        this.reporter = ReporterFactory.createReporter(module);
        this.flowRateConfig = new FlowRateConfig(module);
        initAndListenConfig();
        scheduleBroadcastRateTask();
    }

    private void scheduleBroadcastRateTask() {
        // Runs on each node every 10 seconds after a 10-second delay; the scheduler passes
        // isMaster so that only the master acts.
        electedScheduler.scheduleWithFixedDelay(this::broadCastCurrentRate, 10, 10, TimeUnit.SECONDS);
    }

    void broadCastCurrentRate(boolean isMaster) {
        if (!isMaster) {
            return;
        }
        // Pushed with broadcast=false so receiving nodes apply it without forwarding again. A node
        // already at this rate returns early in resetGateWayRateWithoutBroadcast and reports
        // nothing.
        broadCastToOtherHost(flowGateway.currentRate(), "Sync from master node");
    }


    private void initAndListenConfig() {
        FlowChangeListener listener = new FlowChangeListener(flowRateConfig, flowGateway, reporter, componentNames);
        // The listener is invoked once here at construction and is then registered for changes of
        // both the rate key and the lock key. The dual-mode key is not observed; it is read fresh
        // on each check instead.
        listener.updateRate(true);
        ConfigurationUtil.observeChange(flowRateConfig.getFlowRateProperty(), listener);
        ConfigurationUtil.observeChange(flowRateConfig.getFlowLockProperty(), listener);
    }

    @Override
    public <T extends FlowBendEvent> void registerEventHandler(Class<T> eventType, EventHandler<T> handler) {
        if (eventHandlers.containsKey(eventType)) {
            // A second registration for the same class fails, and the exception names the class of
            // the handler already registered.
            throw new KDException(FlowBendErrorCodes.EVENT_TYPE_HANDLER_DUPLICATE, eventType, eventHandlers.get(eventType).getClass().getName());
        }
        eventHandlers.put(eventType, handler);
    }

    @Override
    public void onEvent(FlowBendEvent event) {
        Class eventType = event.getClass();
        // Checked on the caller's thread, so a missing handler surfaces as an exception to the
        // caller, while later handler failures are only logged.
        if (!eventHandlers.containsKey(eventType)) {
            throw new KDException(FlowBendErrorCodes.EVENT_TYPE_HAS_NO_HANDLER, eventType);
        }
        eventExecutor.execute(() -> {
            try {
                doOnEvent(event);
            } catch (Exception ex) {
                logger.warn("Error when handle event " + eventType, ex);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void doOnEvent(FlowBendEvent event) {
        eventHandlers.get(event.getClass())
                .handle(event, this);
    }


    private String getMasterHost() {
        Node masterNode = electedScheduler.masterNode();
        // Null when no master is elected or its host is blank, which makes resetGateWayRate apply
        // the rate locally.
        if (null != masterNode && !StringUtils.isBlank(masterNode.getHost())) {
            return masterNode.getHost();
        }
        return null;
    }

    private Set<String> getOtherHost() {
        // The Set removes duplicate hosts. Nodes without a host and this node's own address are
        // dropped, so a broadcast never targets the sender.
        return electedScheduler.allNodes().stream()
                .map(Node::getHost)
                .filter(h -> h != null && !currentHost.equals(h))
                .collect(Collectors.toSet());
    }

    @Override
    public void setAttribute(String key, Serializable value) {
        attributes.put(key, Optional.ofNullable(value));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Serializable> T setAttributeIfAbsent(String key, T initValue) {
        // If the key is absent, the initial value is stored (null as empty). An existing entry,
        // even an empty one, is returned unchanged and initValue is ignored.
        Optional<T> value = (Optional<T>) attributes.computeIfAbsent(key, k -> Optional.ofNullable(initValue));
        return value.orElse(null);
    }

    @Override
    public FlowGateway getGateWay() {
        // Creates a new facade on each call over the same gateway, so callers don't receive the
        // ResettableFlowGateway itself.
        return new FlowGatewayFacade(flowGateway);
    }

    @Override
    public boolean resetGateWayRate(int rate, String reason) {
        String masterHost = getMasterHost();
        // A non-master node with a known master forwards the change. The master itself, or any
        // node when no master host is known, applies it locally and broadcasts.
        if (!electedScheduler.isMaster() && null != masterHost) {
            return resetRateFromMasterNode(rate, reason, masterHost);
        }
        return resetRateFromThisNode(rate, reason);
    }

    private boolean resetRateFromMasterNode(int rate, String reason, String masterHost) {
        // broadcast=true asks the master to apply the rate and then fan it out to the other nodes.
        executeRateRPCAsync(masterHost, rate, reason, true);
        // Returns false because the change happens later and asynchronously on the master; the
        // caller cannot tell from this whether it took effect.
        return false;
    }

    private boolean resetRateFromThisNode(int rate, String reason) {
        // Broadcasts only when this node actually changed its gateway; unchanged, refused or
        // locked resets stay local.
        boolean isChanged = resetGateWayRateWithoutBroadcast(rate, reason);
        if (isChanged) {
            //做出更改则广播，否则跳过
            broadCastToOtherHost(rate, reason);
        }
        return isChanged;
    }


    private void broadCastToOtherHost(int rate, String reason) {
        for (String host : getOtherHost()) {
            executeRateRPCAsync(host, rate, reason, false);
        }
    }


    private void executeRateRPCAsync(String host, int rate, String reason, boolean broadcast) {
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Sending %s rate reset request to %s; Rate: %s, Reason: %s .", module, host, rate, reason));
        }
        // Runs on the same executor as event handling; a failed call is logged and not retried.
        eventExecutor.execute(() -> {
            try {
                // The invoker is created per call for this module and the target host.
                RpcInvokerFactory.createInvoker(module, host).resetGateWayRate(rate, reason, broadcast);
            }catch (Exception e) {
                logger.warn(String.format("Error when sending %s rate reset request to %s; Rate: %s, Reason: %s .", module, host, rate, reason),e);
            }
        });
    }



    private void reportResetEvent(int rate, boolean isLockMode, String reason) {
        /**
         * [[ LOCK MODE, Action Skipped!]]
         * CUTOFF B flow, all flow switch to A.
         * UPDATE A flow rate: {}% → {}%
         * REASON: {}
         */
        StringBuilder messageBuilder = new StringBuilder();
        // Lock mode still reports, with this prefix, so a blocked change is visible even though
        // the gateway is untouched.
        if (isLockMode) {
            messageBuilder.append("[[ LOCK MODE, Action Skipped!]]\n");
        }
        // Full and zero rates get an extra cutoff line. RATE_OF_ALL sends all flow to the primary
        // and RATE_OF_NONE sends all flow to the standby, as the message states.
        if (FlowGateway.RATE_OF_ALL == rate) {
            messageBuilder.append(String.format("CUTOFF %s flow, all flow switch to %s.\n", componentNames.standby(), componentNames.primary()));
        } else if (FlowGateway.RATE_OF_NONE == rate) {
            messageBuilder.append(String.format("CUTOFF %s flow, all flow switch to %s.\n", componentNames.primary(), componentNames.standby()));
        }
        // currentRate() still holds the old value here because the caller reports before
        // resetting, which gives an old → new line.
        messageBuilder.append(String.format("UPDATE %s flow rate: %s%% → %s%%\nREASON: %s",
                        componentNames.primary(), flowGateway.currentRate(), rate, reason));
        String message = messageBuilder.toString();
        reporter.report(message);
        if (logger.isDebugEnabled()) {
            logger.debug(message);
        }
    }


    @Override
    public boolean resetGateWayRateWithoutBroadcast(int rate, String reason) {
        // Clamps into [MIN_RATE, MAX_RATE] before any comparison: a request below MIN_RATE becomes
        // MIN_RATE, and one above MAX_RATE becomes MAX_RATE.
        rate = Math.min(Math.max(rate, FlowGateway.MIN_RATE), FlowGateway.MAX_RATE);
        // The checks run in order: no change, then dual-mode refusal (logged, not reported), then
        // lock mode (reported, not applied). Only a change that passes all three resets the
        // gateway and returns true.
        if (rate == flowGateway.currentRate()) {
            return false;
        }
        if (!flowRateConfig.dualModeCheck(rate)) {
            return false;
        }
        boolean isLockMode = flowRateConfig.isLockMode();
        reportResetEvent(rate, isLockMode, reason);
        if (isLockMode) {
            return false;
        }
        flowGateway.resetRate(rate);
        return true;
    }

    @Override
    public void scheduleWithFixedDelay(FlowBendTask task, long initialDelay, long period, TimeUnit unit) {
        // The adapter binds this bender so the task receives it together with the master flag on
        // each run.
        electedScheduler.scheduleWithFixedDelay(new FlowBendTaskAdapter(this, task), initialDelay, period, unit);
    }

}
