/*
 * Builds and signs request XML messages and reads result status from responses. execute wraps a
 * caller-built body and a head from createHead in a document/request structure. It adds a sign
 * element, which Crypto.signBizParams computes over the string format builds from the chosen body
 * fields. Crypto.addSignature then adds an XML signature over the whole document, and execute
 * returns it as text. getResponse and getResultInfo work the other way, pulling the response
 * element and its resultInfo fields.
 */
package kd.ebg.receipt.banks.zjws.opa.service.receipt.utils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.receipt.business.receipt.utils.ShowTipUtil;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * 交易报文XML构造工具
 *
 */

public class AntUtils {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(AntUtils.class);

    /**
     * Used both as the head's inputCharset value and as the charset in the Content-Type header.
     */
    public static final String CHARSET = "UTF-8";


    public static Element createBody() {
        return JDomUtils.createRoot("body");
    }

    /**
     * appid comes from the "app_id" bank parameter in the current request context. reqTime has no
     * separators in the time part. reqMsgId takes a new sequence value on each call, so every
     * message gets its own id.
     */
    public static Element createHead(String function) {
        Element head = JDomUtils.createRoot("head");
        JDomUtils.addChild(head, "version", "1.0.0");
        JDomUtils.addChild(head, "appid", RequestContextUtils.getBankParameterValue("app_id"));
        JDomUtils.addChild(head, "function", function);
        String reqTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HHmmss"));
        JDomUtils.addChild(head, "reqTime", reqTime);
        JDomUtils.addChild(head, "reqTimeZone", ZoneId.systemDefault().getId());
        JDomUtils.addChild(head, "reqMsgId", Sequence.genSequence());
        JDomUtils.addChild(head, "signType", "RSA");
        JDomUtils.addChild(head, "inputCharset", AntUtils.CHARSET);
        return head;
    }


    /**
     * The steps must run in this order. The sign string reads the body's fields as they are now,
     * so the sign element itself is not part of it. addSignature runs last, so its enveloped
     * signature also covers the sign element and the head.
     */
    public static String execute(Element body, String function, List<String> signFields) {
        Element document = JDomUtils.createRoot("document");
        Element request = JDomUtils.addChild(document, "request");
        request.setAttribute("id", "request");
        JDomUtils.addChild(request, AntUtils.createHead(function));
        JDomUtils.addChild(request, body);
        // Fields are read from body, not head. A field missing from body still appears in the
        // string, as "name=null".
        JDomUtils.addChild(body, "sign", Crypto.signBizParams(AntUtils.format(body, signFields)));
        try {
            return Crypto.addSignature(new Document(document));
        } catch (Exception e) {
            logger.error("签名异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * @param element    业务报文
     * @param signFields 业务报文内需要签名的字段
     * @return
     */
    public static String format(Element element, List<String> signFields) {
        // Joins name=value pairs with "||" in list order. Fields [a, b] with texts "1" and " 2 "
        // give "a=1||b=2" (values are trimmed); an empty list gives "".
        StringBuilder signMessage = new StringBuilder();
        for (int i = 0; i < signFields.size(); i++) {
            String signField = signFields.get(i);
            signMessage.append(signField).append("=").append(element.getChildTextTrim(signField));
            if (i != signFields.size() - 1) {
                signMessage.append("||");
            }
        }
        return signMessage.toString();
    }


    /**
     * 获取response节点
     *
     * @param doc
     * @return
     */
    public static Element getResponse(String doc) {
        // Parsed with the request context's charset, not CHARSET. Returns null when the root has
        // no response child.
        Element document = JDomUtils.string2Root(doc, RequestContextUtils.getCharset());
        return document.getChild("response");
    }

    /**
     * 获取resultInfo
     *
     * @param body
     * @return
     */
    public static ResultInfo getResultInfo(Element body) {
        Element resultInfo = body.getChild("resultInfo");
        // A body without resultInfo yields a failure result instead of an exception.
        if (resultInfo == null) {
            return ResultInfo.failResultInfo();
        }
        String resultStatus = resultInfo.getChildTextTrim("resultStatus");
        String resultCode = resultInfo.getChildTextTrim("resultCode");
        String resultMsg = resultInfo.getChildTextTrim("resultMsg");
        return new ResultInfo(resultStatus, resultCode, resultMsg);
    }

    /**
     * 当失败时抛出错误
     *
     * @param body
     * @param throwOnError
     * @return
     */
    public static ResultInfo getResultInfo(Element body, boolean throwOnError) {
        ResultInfo resultInfo = getResultInfo(body);
        // Throws only when the caller asks for it and the result is not a success; the message
        // combines status, code and resultMsg.
        if (throwOnError && !resultInfo.isSuccess()) {
            throw EBExceiptionUtil.serviceException(ShowTipUtil.getResponseErrorTips(resultInfo.getStatusAndCode(), resultInfo.getResultMsg()));
        }
        return resultInfo;
    }

    public static String getHashAlg() {
        // Crypto appends "withRSA" to this, giving SHA1withRSA for the CMS signature in the sign
        // field.
        return "SHA1";
    }

    public static void setURI(ConnectionFactory factory) {
        // Only sets the Content-Type header to application/xml with the UTF-8 charset.
        factory.setHttpHeader("Content-Type", "application/xml;charset=" + AntUtils.CHARSET);
    }

}
