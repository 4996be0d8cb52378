package kd.bos.elect;

import java.util.List;

/**
 * Stand-in for the host platform's elector: one node of a named election.
 */
public interface Elector {
    void start();

    void close();

    boolean isMaster();

    Node getMaster();

    List<Node> getNodes();
}
