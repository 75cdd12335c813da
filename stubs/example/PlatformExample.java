/*
 * Plays the platform's part, and no more, so that the plug-in can be tried here: it sets up what
 * the platform would and calls the plug-in's own classes as the platform does.
 *
 *   download SFTP_ROOT BACKUP_ROOT LINK=NAME ...
 *   sign APP_ID P12_FILE P12_PASSWORD PEM_FILE FUNCTION FIELD=VALUE ...
 *   result RESPONSE_FILE
 */
package example;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.banks.zjws.opa.service.receipt.download.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.zjws.opa.service.receipt.utils.AntUtils;
import kd.ebg.receipt.banks.zjws.opa.service.receipt.utils.Dao;
import kd.ebg.receipt.banks.zjws.opa.service.receipt.utils.ResultInfo;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.services.cert.CertInfoService;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.CertInfo;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.SpringContextUtil;

import org.apache.commons.codec.binary.Base64;
import org.jdom2.Element;

public class PlatformExample {

    private static final String BANK_LOGIN = "zjws-example";
    private static final String BANK_VERSION = "zjws";
    private static final String ACC_NO = "6200000000000001";
    public static final String SFTP_USER = "receipt";
    public static final String SFTP_PASSWORD = "receipt";

    private static long lastTaskId;

    public static void main(String[] args) throws Exception {
        if (args.length > 2 && args[0].equals("download")) {
            String[] pairs = Arrays.copyOfRange(args, 3, args.length);
            BankReceiptHandleResponseEB response = download(Paths.get(args[1]), args[2], TaskStatus.DOWNLOADING.getId(), pairs);
            System.out.println(backupFolder(args[2]));
            for (DownloadListDetail row : response.getData()) {
                System.out.println(row.getFileLink() + " " + row.getFileName());
            }
        } else if (args.length > 5 && args[0].equals("sign")) {
            List<String> pairs = Arrays.asList(args).subList(6, args.length);
            System.out.println(sign(args[1], Files.readAllBytes(Paths.get(args[2])), args[3], Files.readAllBytes(Paths.get(args[4])), args[5], pairs));
            ConnectionFactory factory = new ConnectionFactory();
            AntUtils.setURI(factory);
            System.out.println("Content-Type: " + factory.getHttpHeaders().get("Content-Type"));
        } else if (args.length == 2 && args[0].equals("result")) {
            try {
                Element body = AntUtils.getResponse(Files.readString(Paths.get(args[1]))).getChild("body");
                ResultInfo result = AntUtils.getResultInfo(body, true);
                System.out.println(result.getStatusAndCode() + " " + result.getResultMsg());
            } catch (RuntimeException e) {
                System.out.println(e.getMessage());
            }
        } else {
            System.err.println("usage: download SFTP_ROOT BACKUP_ROOT LINK=NAME ... | sign APP_ID P12_FILE P12_PASSWORD PEM_FILE FUNCTION FIELD=VALUE ... | result RESPONSE_FILE");
            System.exit(2);
        }
    }

    /**
     * Serves sftpRoot as the bank's SFTP server, lists one row per LINK=NAME pair for a new task in
     * the given state, and runs the download handler on it; null when match refuses the task.
     */
    public static BankReceiptHandleResponseEB download(Path sftpRoot, String backupRoot, int taskStatus, String... pairs) throws IOException {
        try (BankSftpServer server = new BankSftpServer(sftpRoot, SFTP_USER, SFTP_PASSWORD)) {
            return download(server, "sftp", backupRoot, taskStatus, pairs);
        }
    }

    /** The same on a running server, with the given receipt retrieval way. */
    public static BankReceiptHandleResponseEB download(BankSftpServer server, String way, String backupRoot, int taskStatus, String... pairs) {
        backupFolder(backupRoot);
        BankFtpProperties ftp = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, BANK_LOGIN);
        ftp.setReceiptAchieveWay(way);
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

    /** Points the storage root at backupRoot and answers today's backup folder of the account. */
    public static String backupFolder(String backupRoot) {
        System.setProperty(FileStorageUtil.ROOT_PROPERTY, backupRoot);
        return FileStorageUtil.getFileBakPathByAccNoAndDate(BANK_VERSION, ACC_NO, LocalDateUtil.formatDate(LocalDate.now()));
    }

    /**
     * Sets the request context and the bank login's two certificate records, and signs a body with
     * one field per FIELD=VALUE pair, all of them in the sign string.
     */
    public static String sign(String appId, byte[] p12, String p12Password, byte[] pem, String function, List<String> pairs) {
        RequestContextUtils.setBankLoginId(BANK_LOGIN);
        RequestContextUtils.setBankParameterValue("app_id", appId);
        CertInfoService certs = SpringContextUtil.getBean(CertInfoService.class);
        certs.save(BANK_LOGIN, Dao.TW_PRIVATE_CERT, new CertInfo(Base64.encodeBase64String(p12), p12Password));
        certs.save(BANK_LOGIN, Dao.USER_PRIVATE, new CertInfo(Base64.encodeBase64String(pem), null));
        Element body = AntUtils.createBody();
        List<String> fields = new ArrayList<>();
        for (String pair : pairs) {
            String[] fieldAndValue = pair.split("=", 2);
            JDomUtils.addChild(body, fieldAndValue[0], fieldAndValue[1]);
            fields.add(fieldAndValue[0]);
        }
        return AntUtils.execute(body, function, fields);
    }
}
