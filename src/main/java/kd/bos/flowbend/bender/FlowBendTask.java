/*
 * Periodic task given its bender and whether this node is the elected master.
 */
package kd.bos.flowbend.bender;

public interface FlowBendTask {
    void run(FlowBender flowBender, boolean isMaster);
}
