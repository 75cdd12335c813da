/*
 * Downloads the receipt files listed for one download task over SFTP into a backup directory keyed
 * by account and date, and reports which list entries ended up there. match accepts only requests
 * in the DOWNLOADING state. doBiz runs init to look up the service bean, then loads the task's
 * detail rows and the FTP settings for the bank login. It calls download once per row, sharing one
 * SFTP channel that is closed in a finally block. download skips files already present, fetches
 * the rest from a folder named by today's date, and renames each from its link name to its file
 * name; a channel that it has to open itself it closes after that file.
 */
package kd.ebg.receipt.banks.zjws.opa.service.receipt.download;

import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.receipt.business.receipt.atom.AbstractBankReceiptHandleImpl;
import kd.ebg.receipt.business.receipt.atom.IBankReceiptHandle;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleRequest;
import kd.ebg.receipt.business.receipt.bank.task.BankReceiptHandleResponseEB;
import kd.ebg.receipt.business.receipt.entity.TaskStatus;
import kd.ebg.receipt.common.core.utils.EBGStringUtils;
import kd.ebg.receipt.common.core.utils.ErrorMsgUtil;
import kd.ebg.receipt.common.framework.receipt.bank.BankFtpProperties;
import kd.ebg.receipt.common.framework.receipt.exception.ReceiptException;
import kd.ebg.receipt.common.framework.receipt.util.EBConfigBuilder;
import kd.ebg.receipt.common.framework.receipt.util.FileStorageUtil;
import kd.ebg.receipt.common.framework.receipt.util.SFTPUtils;
import kd.ebg.receipt.common.framework.services.receipt.DownloadListDetailService;
import kd.ebg.receipt.common.model.receipt.DownloadListDetail;
import kd.ebg.receipt.common.utils.FileCommonUtils;
import kd.ebg.receipt.common.utils.SpringContextUtil;

public class BankReceiptDownloadImpl extends AbstractBankReceiptHandleImpl implements IBankReceiptHandle {


    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadImpl.class);

    /**
     * Stays null until init assigns it from the Spring context, which doBiz does at the start of
     * every call.
     */
    public DownloadListDetailService downloadListDetailService;

    public void init(BankReceiptHandleRequest request) {
        downloadListDetailService = SpringContextUtil.getBean(DownloadListDetailService.class);
    }

    @Override
    public boolean match(BankReceiptHandleRequest request) {
        // True only when the task status id equals the DOWNLOADING id; every other status is left
        // to other handlers.
        if (request.getTaskStatus() != TaskStatus.DOWNLOADING.getId()) {
            return false;
        }
        return true;
    }

    @Override
    public BankReceiptHandleResponseEB doBiz(BankReceiptHandleRequest request) {
        // Must run before the service lookup below, because downloadListDetailService is null
        // until init sets it.
        init(request);
        long taskId = request.getTaskId();
        ChannelSftp sftp = null;
        String bankLogin = request.getBankLoginId();
        String bankVersionId = request.getBankVersionId();
        String accNo = request.getAccNo();
        LocalDate transDate = request.getTransDate();
        // Rows whose reference id is this task's id. Each row supplies a remote link name
        // (getFileLink) and a final local name (getFileName).
        List<DownloadListDetail> downloadListDetails = downloadListDetailService.selectByRefId(taskId);
        BankFtpProperties bankFtpProperties = EBConfigBuilder.getInstance().buildConfig(BankFtpProperties.class, bankLogin);
        // The channel is opened here only when the setting is exactly "sftp" (case-sensitive).
        // Otherwise sftp stays null, and download checks isAbort again for each file.
        if (bankFtpProperties.getReceiptAchieveWay().equals("sftp")) {
            //如果sftp出现问题，需要重新连接
            if (SFTPUtils.getInstance().isAbort(sftp)) {
                sftp = SFTPUtils.getInstance().getSftp(bankLogin);
            }
        }
        // Set to true only on the last index (with 3 rows, at i == 2) and passed to download.
        boolean isLastFile = false;
        // 成功下载几张回单
        List<DownloadListDetail> result = new ArrayList<>(downloadListDetails.size());
        // One backup directory per bank version, account number and transaction date (formatted by
        // LocalDateUtil) holds all files of this task.
        String bakFilePath = FileStorageUtil.getFileBakPathByAccNoAndDate(bankVersionId, accNo, LocalDateUtil.formatDate(transDate));
        try {
            for (int i = 0; i < downloadListDetails.size(); i++) {
                if (i == downloadListDetails.size() - 1) {
                    isLastFile = true;
                }
                //逐个下载回单，成功的放入List
                DownloadListDetail downloadListDetail = downloadListDetails.get(i);
                // A failed file is only left out of result; download catches every Throwable, so
                // one bad file never stops the loop.
                if (download(downloadListDetail, bakFilePath, bankLogin, isLastFile, bankFtpProperties, sftp)) {
                    result.add(downloadListDetail);
                }
            }
        } finally {
            // Closes the channel on both normal exit and exception.
            SFTPUtils.getInstance().close(sftp);
        }
        // Reported as success however many files were fetched; an empty list means none arrived.
        return BankReceiptHandleResponseEB.success(result);
    }

    //单张回单下载
    public boolean download(DownloadListDetail downloadListDetail, String bakFilePath, String bankLogin, boolean isLastFile, BankFtpProperties bankFtpProperties, ChannelSftp sftp) {
        boolean result = true;
        String ftpPath = "/";
        // The remote folder is named by today's date from the system clock (yyyyMMdd), not by the
        // task's transaction date.
        String nowLocalPath = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        // The file is fetched under its link name, and only renamed to getFileName after it
        // arrives.
        String fileName = downloadListDetail.getFileLink();
        // A channel opened here, not the shared one, is closed before returning.
        ChannelSftp opened = null;
        try {
            File receiptFile = FileCommonUtils.getFileByPath(bakFilePath + File.separator + downloadListDetail.getFileName());
            //文件已存在则跳过下载
            if (receiptFile.exists()) {
                return true;
            }
            //如果sftp出现问题，需要重新连接
            if (SFTPUtils.getInstance().isAbort(sftp)) {
                sftp = opened = SFTPUtils.getInstance().getSftp(bankLogin);
            }
            ftpPath = bankFtpProperties.getFtpPath();
            // For a configured path "/recv" this gives "/recv/" plus today's yyyyMMdd; an empty
            // path gives "/" plus the date.
            ftpPath = EBGStringUtils.isEmpty(ftpPath) ? "/" + nowLocalPath : ftpPath + "/" + nowLocalPath;
            // Writes the file into bakFilePath under its remote name (the link).
            result = SFTPUtils.getInstance().downloadSingleFile(ftpPath, fileName, bakFilePath, sftp);
            if (!result) {
                // A false result is turned into an exception so the catch below logs it and
                // returns false.
                throw new ReceiptException(String.format(ResManager.loadKDString("回单文件下载失败:%s。", "BankReceiptDownloadImpl_3", "ebg-receipt-banks-cbhb-dc", new Object[0]), downloadListDetail.getFileLink()));
            }
            File file = FileCommonUtils.getFileByPath(bakFilePath + File.separator + downloadListDetail.getFileLink());
            if (file.exists()) {
                // Renaming to getFileName is what makes the existence check above find this file
                // on a later run.
                FileCommonUtils.moveFile(file, bakFilePath, downloadListDetail.getFileName());
            } else {
                // A reported success with no file on disk still counts as a failure.
                result = false;
            }
            return result;
        } catch (Throwable e) {
            String msg = ErrorMsgUtil.getSFTPErrorMSG(downloadListDetail.getFileLink(), e.getMessage());
            logger.error(msg, e);
            return false;
        } finally {
            SFTPUtils.getInstance().close(opened);
        }
    }


    /**
     * These three members return empty strings.
     */
    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "";
    }

    public String getBizDesc() {
        return "";
    }
}
