/*
 * Stands in for the platform's request for one receipt task.
 */
package kd.ebg.receipt.business.receipt.bank.task;

import java.time.LocalDate;

public class BankReceiptHandleRequest {

    private final long taskId;
    private final int taskStatus;
    private final String bankLoginId;
    private final String bankVersionId;
    private final String accNo;
    private final LocalDate transDate;

    public BankReceiptHandleRequest(long taskId, int taskStatus, String bankLoginId, String bankVersionId, String accNo, LocalDate transDate) {
        this.taskId = taskId;
        this.taskStatus = taskStatus;
        this.bankLoginId = bankLoginId;
        this.bankVersionId = bankVersionId;
        this.accNo = accNo;
        this.transDate = transDate;
    }

    public long getTaskId() {
        return taskId;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public String getBankLoginId() {
        return bankLoginId;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public String getAccNo() {
        return accNo;
    }

    public LocalDate getTransDate() {
        return transDate;
    }
}
