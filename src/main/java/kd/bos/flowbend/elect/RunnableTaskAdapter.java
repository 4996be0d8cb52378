/*
 * Adapts an ElectorTask to Runnable for the executor, reading the master flag anew on each run and
 * catching and logging any Exception the task throws.
 */
package kd.bos.flowbend.elect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RunnableTaskAdapter implements Runnable{

    private final static Logger logger = LoggerFactory.getLogger(RunnableTaskAdapter.class);

    private final ElectorTask realTask;
    private final MasterNodeJudge masterNodeJudge;

    public RunnableTaskAdapter(ElectorTask realTask,
                               MasterNodeJudge masterNodeJudge){
        this.realTask = realTask;
        this.masterNodeJudge = masterNodeJudge;
    }

    @Override
    public void run() {
        try {
            // The judge is queried on every execution, so a task can see master status change
            // between two runs.
            realTask.run(masterNodeJudge.isMaster());
        } catch (Exception e){
            // Only Exception is caught, so an Error still escapes and ends the periodic schedule.
            logger.warn(String.format("Error when execute task %s", this.getClass().getSimpleName()), e);
        }
    }
}
