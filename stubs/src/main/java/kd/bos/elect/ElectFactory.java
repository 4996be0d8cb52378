package kd.bos.elect;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.util.NetAddressUtils;

/**
 * Stand-in for the host platform's election, among the processes of this machine. The nodes of
 * one elector name share a folder under the setting bos.elect.dir (by default under the temp
 * folder): each registers its host there, and the node that holds the file lock on "master.lock" is
 * master and writes its host into "master". The host is kept apart from the lock, since closing
 * any other handle on a locked file gives the lock up. Once the master closes or its process
 * ends, the next node to ask isMaster takes the lock over.
 */
public class ElectFactory {
    private ElectFactory() {
    }

    public static Elector getElector(String name) {
        String root = System.getProperty("bos.elect.dir", System.getProperty("java.io.tmpdir") + "/bos-elect");
        return new FileElector(Paths.get(root, name), NetAddressUtils.getLocalIpAddress());
    }

    private static class FileElector implements Elector {
        private final Path nodes;
        private final Path master;
        private final Path masterLock;
        private final String host;
        private FileChannel channel;
        private FileLock lock;

        FileElector(Path dir, String host) {
            this.nodes = dir.resolve("nodes");
            this.master = dir.resolve("master");
            this.masterLock = dir.resolve("master.lock");
            this.host = host;
        }

        @Override
        public synchronized void start() {
            try {
                Files.createDirectories(nodes);
                Files.write(nodes.resolve(host), new byte[0]);
                channel = FileChannel.open(masterLock, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            isMaster();
        }

        @Override
        public synchronized boolean isMaster() {
            try {
                if (lock == null && channel != null && (lock = channel.tryLock()) != null) {
                    Files.write(master, host.getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return lock != null;
        }

        @Override
        public Node getMaster() {
            isMaster();
            try {
                String masterHost = new String(Files.readAllBytes(master), StandardCharsets.UTF_8);
                return masterHost.isEmpty() ? null : new Node(masterHost);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public List<Node> getNodes() {
            try (Stream<Path> files = Files.list(nodes)) {
                return files.map(f -> new Node(f.getFileName().toString())).collect(Collectors.toList());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public synchronized void close() {
            try {
                Files.deleteIfExists(nodes.resolve(host));
                if (lock != null) {
                    Files.write(master, new byte[0]);
                }
                channel.close();
                lock = null;
                channel = null;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
