package kd.bos.flowbend.elect;

/**
 * Invoked on every node each period. masterNode is true only where the elector reports this node
 * as master for that run.
 */
public interface ElectorTask {

    /**
     * run the task.
     * @param masterNode true, the node will applied in the task ; otherwise.
     */
    void run(boolean masterNode);
}
