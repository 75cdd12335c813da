/*
 * Stands in for the platform's download list row.
 */
package kd.ebg.receipt.common.model.receipt;

public class DownloadListDetail {

    private final long refId;
    private final String fileLink;
    private final String fileName;

    public DownloadListDetail(long refId, String fileLink, String fileName) {
        this.refId = refId;
        this.fileLink = fileLink;
        this.fileName = fileName;
    }

    public long getRefId() {
        return refId;
    }

    public String getFileLink() {
        return fileLink;
    }

    public String getFileName() {
        return fileName;
    }
}
