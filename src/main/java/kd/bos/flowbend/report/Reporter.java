package kd.bos.flowbend.report;

/**
 * Report the primary/secondary switching logs.
 */
public interface Reporter {


    /**
     * Report message.
     * @param message
     */
    void report(String message);
}
