/*
 * Marker for events that FlowBender routes to handlers by exact runtime class.
 */
package kd.bos.flowbend.bender;

import java.io.Serializable;

public interface FlowBendEvent extends Serializable {
}
