/*
 * Stands in for the bank's SFTP server: serves one folder over SFTP on 127.0.0.1, on a free port,
 * to one user and password. Apache MINA SSHD does the work.
 */
package example;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

public class BankSftpServer implements AutoCloseable {

    public static final String HOST = "127.0.0.1";

    private final SshServer server = SshServer.setUpDefaultServer();

    public BankSftpServer(Path root, String user, String password) throws IOException {
        server.setHost(HOST);
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(root.toAbsolutePath()));
        server.start();
    }

    public int getPort() {
        return server.getPort();
    }

    public int getSessionCount() {
        return server.getActiveSessions().size();
    }

    @Override
    public void close() throws IOException {
        server.stop();
    }
}
