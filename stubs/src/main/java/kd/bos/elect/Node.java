package kd.bos.elect;

/**
 * Stand-in for the host platform's cluster node, known by its host.
 */
public class Node {
    private final String host;

    public Node(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
