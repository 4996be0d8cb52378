/*
 * Each call creates a new GovernEventReporter for the given module.
 */
package kd.bos.flowbend.report;

public class ReporterFactory {

    private ReporterFactory(){}


    public static Reporter createReporter(String module){
        return new GovernEventReporter(module);
    }
}
