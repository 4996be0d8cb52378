/*
 * Static factory that hands out new ElectedSchedulerImpl instances; the class itself cannot be
 * instantiated.
 */
package kd.bos.flowbend.elect;

public class ElectedSchedulerFactory {

    private ElectedSchedulerFactory(){}

    public static ElectedScheduler createElectedScheduler(String name, int threadCount){
        return new ElectedSchedulerImpl(name, threadCount);
    }

}
