/*
 * Shared fixtures for the tests: component names "A" as primary and "B" as standby, and a polling
 * wait for conditions that settle on other threads.
 */
package kd.bos.flowbend;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import kd.bos.flowbend.bender.ComponentNames;

public class TestSupport {

    public static final ComponentNames NAMES = new ComponentNames() {
        @Override
        public String primary() {
            return "A";
        }

        @Override
        public String standby() {
            return "B";
        }
    };

    /**
     * Waits up to 15 s, long enough for one master sync.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 100 ms for at most 150 rounds, then checks once more, so a timeout fails the
        // test.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
