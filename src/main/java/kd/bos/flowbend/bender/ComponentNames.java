/*
 * Names the primary and standby components whose traffic a module's rate splits.
 */
package kd.bos.flowbend.bender;

import java.io.Serializable;

public interface ComponentNames extends Serializable {
    String primary();

    String standby();
}
