/*
 * Ties a scheduled thread pool to a cluster elector. Each scheduled ElectorTask runs on this node
 * every period, wrapped in an adapter that asks the elector at run time whether this node is
 * master and passes that answer to the task. The master and node queries go to the same elector.
 * The constructor starts the elector at once, and close stops the elector and then shuts the pool
 * down immediately.
 */
package kd.bos.flowbend.elect;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kd.bos.elect.ElectFactory;
import kd.bos.elect.Elector;
import kd.bos.elect.Node;
import kd.bos.flowbend.common.NamedDaemonThreadFactory;

public class ElectedSchedulerImpl implements AutoCloseable, ElectedScheduler{

    public static final String NAME_PREFIX = "elected_schedule_service_";

    final ScheduledExecutorService service;

    private final Elector elector;

    private final MasterNodeJudge masterNodeJudge;


    ElectedSchedulerImpl(String name, int threadCount){
        // The elector key is NAME_PREFIX plus the name, so the name "mq" gives
        // "elected_schedule_service_mq".
        this(name, threadCount, ElectFactory.getElector(NAME_PREFIX + name));
    }

    ElectedSchedulerImpl(String name, int threadCount, Elector elector){
        this.elector = elector;
        // Thread names start with this prefix; for the name "mq" that is
        // "elected_schedule_service_mq_executor_".
        this.service = createExecutor(String.format("%s%s_executor_", NAME_PREFIX, name), threadCount);
        // The method reference asks the elector again on every call, so each run sees the master
        // status at that moment rather than the status when the task was scheduled.
        this.masterNodeJudge = elector::isMaster;

        // This must come after the elector field is assigned, because start uses it; start is
        // final, so a subclass cannot override it while the object is still being constructed.
        start();
    }

    static ScheduledExecutorService createExecutor(String namePrefix, int threadCount){
        return Executors.newScheduledThreadPool(threadCount, NamedDaemonThreadFactory.create(namePrefix));
    }


    @Override
    public ScheduledFuture<?> scheduleWithFixedDelay(ElectorTask task,
                                                     long initialDelay,
                                                     long period,
                                                     TimeUnit timeUnit){
        // The adapter catches task exceptions; without it, one failing run would suppress every
        // later run of a fixed-delay schedule.
        RunnableTaskAdapter adapter = new RunnableTaskAdapter(task, this.masterNodeJudge);
        return service.scheduleWithFixedDelay(adapter,
                initialDelay,
                period,
                timeUnit);
    }



    @Override
    public boolean isMaster() {
        return this.elector.isMaster();
    }

    @Override
    public Node masterNode() {
        return this.elector.getMaster();
    }

    @Override
    public List<Node> allNodes() {
        List<Node> nodes = this.elector.getNodes();
        // A null node list from the elector becomes an empty list, so callers can iterate without
        // a null check.
        return nodes == null ? Collections.emptyList() : nodes;
    }


    final void start(){
        this.elector.start();
    }


    @Override
    public void close() {
        // The elector is closed first; shutdownNow then interrupts running tasks and drops any
        // pending runs.
        this.elector.close();
        this.service.shutdownNow();
    }
}
