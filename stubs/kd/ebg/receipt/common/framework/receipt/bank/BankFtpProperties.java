/*
 * Stands in for the platform's receipt settings of one bank login.
 */
package kd.ebg.receipt.common.framework.receipt.bank;

public class BankFtpProperties {

    private String receiptAchieveWay;
    private String ftpPath;
    private String host;
    private int port;
    private String username;
    private String password;

    public String getReceiptAchieveWay() {
        return receiptAchieveWay;
    }

    public void setReceiptAchieveWay(String receiptAchieveWay) {
        this.receiptAchieveWay = receiptAchieveWay;
    }

    public String getFtpPath() {
        return ftpPath;
    }

    public void setFtpPath(String ftpPath) {
        this.ftpPath = ftpPath;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
