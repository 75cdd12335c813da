/*
 * Stands in for the platform's certificate record: the file as Base64 text, and its password.
 */
package kd.ebg.receipt.common.model;

public class CertInfo {

    private final String fileContent;
    private final String certPassword;

    public CertInfo(String fileContent, String certPassword) {
        this.fileContent = fileContent;
        this.certPassword = certPassword;
    }

    public String getFileContent() {
        return fileContent;
    }

    public String getCertPassword() {
        return certPassword;
    }
}
