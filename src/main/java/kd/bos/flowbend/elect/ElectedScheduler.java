package kd.bos.flowbend.elect;

import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kd.bos.elect.Node;

/**
 * Elected-schedule-service
 * supply elected-capability in cluster. when a task is scheduled, it is executed
 * by each node in the cluster. but only the task executed in node is judged master
 * will really applied.
 */
public interface ElectedScheduler extends AutoCloseable{

    /**
     * Every node runs the task each period. The task is told whether this node was master at the
     * moment of that run, and only the master's run should take effect.
     */
    ScheduledFuture<?> scheduleWithFixedDelay(ElectorTask task, long initialDelay, long period, TimeUnit timeUnit);

    /**
     * whether the current node is master or not.
     * @return
     */
    boolean isMaster();

    /**
     *
     * @return current master node.
     */
    Node masterNode();

    /**
     * Get all nodes in the cluster
     */
    List<Node> allNodes();

    /**
     * Narrows AutoCloseable.close to throw no checked exception, so try-with-resources needs no
     * catch.
     */
    @Override
    void close();
}
