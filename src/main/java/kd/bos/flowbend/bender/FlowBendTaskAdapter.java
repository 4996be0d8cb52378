/*
 * Bridges a FlowBendTask to the elected scheduler's ElectorTask, passing the bound bender along
 * with the master flag the scheduler supplies on each run.
 */
package kd.bos.flowbend.bender;

import kd.bos.flowbend.elect.ElectorTask;

public class FlowBendTaskAdapter implements ElectorTask {
    private final FlowBender flowBender;
    private final FlowBendTask task;

    public FlowBendTaskAdapter(FlowBender flowBender, FlowBendTask task) {
        this.flowBender = flowBender;
        this.task = task;
    }

    @Override
    public void run(boolean isMaster) {
        task.run(flowBender, isMaster);
    }
}
