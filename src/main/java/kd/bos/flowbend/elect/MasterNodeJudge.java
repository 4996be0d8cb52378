/*
 * Reports whether the current node is master; ElectedSchedulerImpl binds it to its elector.
 */
package kd.bos.flowbend.elect;

public interface MasterNodeJudge {

    boolean isMaster();
}
