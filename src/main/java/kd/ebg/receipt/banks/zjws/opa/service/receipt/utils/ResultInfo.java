/*
 * The resultInfo of a bank response. The bank answers resultStatus S for success, F for failure
 * and U for unknown.
 */
package kd.ebg.receipt.banks.zjws.opa.service.receipt.utils;

public class ResultInfo {

    private final String resultStatus;
    private final String resultCode;
    private final String resultMsg;

    public ResultInfo(String resultStatus, String resultCode, String resultMsg) {
        this.resultStatus = resultStatus;
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    /** A failure for a response that held no resultInfo. */
    public static ResultInfo failResultInfo() {
        return new ResultInfo("F", "", "the response holds no resultInfo");
    }

    public boolean isSuccess() {
        return "S".equals(resultStatus);
    }

    public String getStatusAndCode() {
        return resultStatus + ":" + resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
