/*
 * Process-wide registry that hands out one FlowBender per module, created lazily through a
 * holder-class singleton. Every bender built here shares one elected scheduler and one event
 * executor, so the scheduled tasks, event handling and rate-reset RPCs of all modules run through
 * the same resources. Only the MQ module has a public entry point here.
 */
package kd.bos.flowbend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kd.bos.flowbend.bender.ComponentNames;
import kd.bos.flowbend.bender.FlowBender;
import kd.bos.flowbend.bender.FlowBenderImpl;
import kd.bos.flowbend.common.NamedDaemonThreadFactory;
import kd.bos.flowbend.elect.ElectedScheduler;
import kd.bos.flowbend.elect.ElectedSchedulerFactory;

public class FlowBenders {

    private final ElectedScheduler scheduler = ElectedSchedulerFactory.createElectedScheduler("flowbend", 1);
    private final ExecutorService eventExecutor = getExecutor("flowbend_event_executor_", 1000);


    private ExecutorService getExecutor(String namePrefix, int maxQueueSize) {
        // One worker thread with a queue bounded at maxQueueSize. Under ThreadPoolExecutor's
        // default policy, a task offered while the queue is full is rejected with an exception.
        return new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(maxQueueSize),NamedDaemonThreadFactory.create(namePrefix));
    }

    private FlowBenders() {

    }

    static FlowBenders get() {
        return SingletonHelper.INSTANCE;
    }

    public static FlowBender getMQ(ComponentNames componentNames) {
        return get().getOrCreateFlowBender(FlowBendConfig.MODULE_MQ, componentNames);
    }


    final Map<String, FlowBender> modules = new ConcurrentHashMap<>();

    private FlowBender getOrCreateFlowBender(String moduleName,ComponentNames componentNames) {
        // computeIfAbsent creates the bender once per module, so the componentNames of the first
        // call win and later calls get the existing bender.
        return modules.computeIfAbsent(moduleName, k -> new FlowBenderImpl(moduleName, componentNames,scheduler,eventExecutor));
    }

    FlowBender findFlowBender(String moduleName) {
        // Returns null when no bender has been created for the module yet.
        return modules.get(moduleName);
    }

    private static class SingletonHelper {
        private static final FlowBenders INSTANCE = new FlowBenders();
    }


}
