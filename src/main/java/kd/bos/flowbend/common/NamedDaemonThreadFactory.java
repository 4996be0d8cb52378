package kd.bos.flowbend.common;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ThreadFactory;

public class NamedDaemonThreadFactory {

    private NamedDaemonThreadFactory(){}

    /**
     * Daemon threads named namePrefix plus a running number, for example "flowbend_event_executor_0".
     */
    public static ThreadFactory create(String namePrefix){
        return new ThreadFactoryBuilder()
                .setNameFormat(namePrefix + "%d")
                .setDaemon(true)
                .build();
    }
}
