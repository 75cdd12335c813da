/*
 * Plays the platform's part, and no more, so that the plug-in can be tried here: it sets up what
 * the platform would and calls the plug-in's own classes as the platform does.
 *
 *   download SFTP_ROOT BACKUP_ROOT LINK=NAME ...
 */
package example;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Arrays;

import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.banks.zjws.opa.service.receipt.download.BankReceiptDownloadImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class PlatformExample {

    private static final String BANK_LOGIN = "zjws-example";
    private static final String BANK_VERSION = "zjws";
    private static final String ACC_NO = "6200000000000001";
    private static final String SFTP_USER = "receipt";
    private static final String SFTP_PASSWORD = "receipt";

    private static long lastTaskId;

    public static void main(String[] args) throws Exception {
        if (args.length > 2 && args[0].equals("download")) {
            String[] pairs = Arrays.copyOfRange(args, 3, args.length);
            BankReceiptHandleResponseEB response = download(Paths.get(args[1]), args[2], TaskStatus.DOWNLOADING.getId(), pairs);
            System.out.println(backupFolder(args[2]));
            for (DownloadListDetail row : response.getData()) {
                System.out.println(row.getFileLink() + " " + row.getFileName());
            }
        } else {
            System.err.println("usage: download SFTP_ROOT BACKUP_ROOT LINK=NAME ...");
            System.exit(2);
        }
    }

    /**
     * Serves sftpRoot as the bank's SFTP server, lists one row per LINK=NAME pair for a new task in
     * the given state, and runs the download handler on it; null when match refuses the task.
     */
    public static BankReceiptHandleResponseEB download(Path sftpRoot, String backupRoot, int taskStatus, String... pairs) throws IOException {
        try (BankSftpServer server = new BankSftpServer(sftpRoot, SFTP_USER, SFTP_PASSWORD)) {
            backupFolder(backupRoot);
            BankFtpProperties ftp = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, BANK_LOGIN);
            ftp.setReceiptAchieveWay("sftp");
            ftp.setFtpPath("");
            ftp.setHost(BankSftpServer.HOST);
            ftp.setPort(server.getPort());
            ftp.setUsername(SFTP_USER);
            ftp.setPassword(SFTP_PASSWORD);
            long taskId = ++lastTaskId;
            DownloadListDetailService details = SpringContextUtil.getBean(DownloadListDetailService.class);
            for (String pair : pairs) {
                String[] linkAndName = pair.split("=", 2);
                details.save(new DownloadListDetail(taskId, linkAndName[0], linkAndName[1]));
            }
            BankReceiptHandleRequest request = new BankReceiptHandleRequest(taskId, taskStatus, BANK_LOGIN, BANK_VERSION, ACC_NO, LocalDate.now());
            IBankReceiptHandle handle = new BankReceiptDownloadImpl();
            return handle.match(request) ? handle.doBiz(request) : null;
        }
    }

    /** Points the storage root at backupRoot and answers today's backup folder of the account. */
    public static String backupFolder(String backupRoot) {
        System.setProperty(FileStorageUtil.ROOT_PROPERTY, backupRoot);
        return FileStorageUtil.getFileBakPathByAccNoAndDate(BANK_VERSION, ACC_NO, LocalDateUtil.formatDate(LocalDate.now()));
    }
}
