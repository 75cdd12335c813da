package kd.ebg.receipt.banks.zjws.opa.service.receipt.download;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import example.BankSftpServer;
import example.PlatformExample;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BankReceiptDownloadImplTest {

    private static final int DOWNLOADING = TaskStatus.DOWNLOADING.getId();

    @TempDir
    Path sftpRoot;

    @TempDir
    Path backupRoot;

    private Path today;

    @BeforeEach
    void bankHasTwoFiles() throws Exception {
        today = Files.createDirectories(sftpRoot.resolve(LocalDateUtil.formatDate(LocalDate.now())));
        Files.writeString(today.resolve("a.pdf"), "receipt a");
        Files.writeString(today.resolve("b.pdf"), "receipt b");
    }

    private List<String> download(String... pairs) throws Exception {
        return PlatformExample.download(sftpRoot, backupRoot.toString(), DOWNLOADING, pairs).getData().stream()
                .map(DownloadListDetail::getFileName).collect(Collectors.toList());
    }

    @Test
    void downloadsEachListedFileIntoTheBackupFolderUnderItsName() throws Exception {
        assertEquals(List.of("A.pdf", "B.pdf"), download("a.pdf=A.pdf", "b.pdf=B.pdf"));
        Path backup = Paths.get(PlatformExample.backupFolder(backupRoot.toString()));
        assertEquals("receipt a", Files.readString(backup.resolve("A.pdf")));
        assertEquals("receipt b", Files.readString(backup.resolve("B.pdf")));
    }

    @Test
    void matchRefusesAnotherTaskStatus() throws Exception {
        assertNull(PlatformExample.download(sftpRoot, backupRoot.toString(), DOWNLOADING + 1, "a.pdf=A.pdf"));
    }

    @Test
    void missingRemoteFileIsLeftOutWhileTheOthersArrive() throws Exception {
        assertEquals(List.of("B.pdf"), download("x.pdf=X.pdf", "b.pdf=B.pdf"));
    }

    @Test
    void fileAlreadyInTheBackupFolderCountsWithoutADownload() throws Exception {
        Files.delete(today.resolve("a.pdf"));
        Path kept = Paths.get(PlatformExample.backupFolder(backupRoot.toString()), "A.pdf");
        Files.writeString(kept, "kept");
        assertEquals(List.of("A.pdf"), download("a.pdf=A.pdf"));
        assertEquals("kept", Files.readString(kept));
    }

    @Test
    void connectionOpenedForEachFileIsClosed() throws Exception {
        try (BankSftpServer server = new BankSftpServer(sftpRoot, PlatformExample.SFTP_USER, PlatformExample.SFTP_PASSWORD)) {
            assertEquals(2, PlatformExample.download(server, "ftp", backupRoot.toString(), DOWNLOADING, "a.pdf=A.pdf", "b.pdf=B.pdf").getData().size());
            for (int wait = 0; wait < 50 && server.getSessionCount() > 0; wait++) {
                Thread.sleep(100);
            }
            assertEquals(0, server.getSessionCount());
        }
    }
}
