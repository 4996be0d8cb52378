package kd.bos.flowbend.elect;

/**
 * Invoked on every node each period. isMaster is true only where the elector reports this node
 * as master for that run.
 */
public interface ElectorTask {

    /**
     * run the task.
     * @param isMaster true, the node will applied in the task ; otherwise.
     */
    void run(boolean isMaster);
}
