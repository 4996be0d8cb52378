package kd.bos.govern.eventdata.reporter;

import kd.bos.govern.eventdata.EventType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host platform's governance reporter: the governance server is not rebuilt, so
 * each event is written to the log.
 */
public class EventDataReporter {
    private static final Logger logger = LoggerFactory.getLogger(EventDataReporter.class);

    private EventDataReporter() {
    }

    public static void report(EventType eventType, String message) {
        logger.info("[{}] {}", eventType.getName(), message);
    }
}
