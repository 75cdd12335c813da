package kd.ebg.receipt.banks.zjws.opa.service.receipt.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import example.PlatformExample;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class AntUtilsTest {

    private static final String PASSWORD = "secret";
    private static final List<String> FIELDS = List.of("accNo", "date");
    private static final KeyPair[] keys = new KeyPair[2];
    private static final X509Certificate[] certs = new X509Certificate[2];

    @BeforeAll
    static void makeKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        for (int i = 0; i < keys.length; i++) {
            keys[i] = generator.generateKeyPair();
            X500Name name = new X500Name("CN=key" + i);
            certs[i] = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(),
                    new Date(System.currentTimeMillis() + 86_400_000L), name, keys[i].getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys[i].getPrivate())));
        }
    }

    /** Signs through the example with a PKCS12 store of the first storeEntries keys, opened with password. */
    private static Element sign(int storeEntries, String password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        for (int i = 0; i < storeEntries; i++) {
            store.setKeyEntry("key" + i, keys[i].getPrivate(), PASSWORD.toCharArray(), new Certificate[] {certs[i]});
        }
        ByteArrayOutputStream p12 = new ByteArrayOutputStream();
        store.store(p12, PASSWORD.toCharArray());
        String pem = "-----BEGIN PRIVATE KEY-----\n" + Base64.encodeBase64String(keys[0].getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n";
        String xml = PlatformExample.sign("app-1", p12.toByteArray(), password, pem.getBytes(UTF_8), "receipt.query",
                List.of("accNo=6200", "date= 20261216 "));
        validateXmlSignature(xml);
        return new SAXBuilder().build(new StringReader(xml)).getRootElement().getChild("request");
    }

    private static void validateXmlSignature(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(UTF_8)));
        DOMValidateContext context = new DOMValidateContext(keys[0].getPublic(), doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0));
        // The reference digest is SHA-1, which the JDK's secure validation refuses by default.
        context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
        assertTrue(XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context).validate(context));
    }

    /** Verifies the body's detached CMS signature over the sign string and answers the certificate it carries. */
    private static X509CertificateHolder verifiedSigner(Element body) throws Exception {
        byte[] content = AntUtils.format(body, FIELDS).getBytes(UTF_8);
        CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(content), Base64.decodeBase64(body.getChildText("sign")));
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        X509CertificateHolder cert = (X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next();
        assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
        return cert;
    }

    private static Element responseBody(String resultInfo) {
        return AntUtils.getResponse("<document><response><body>" + resultInfo + "</body></response></document>").getChild("body");
    }

    @Test
    void executeSignsTheBodyAndTheWholeDocument() throws Exception {
        Element request = sign(1, PASSWORD);
        Element head = request.getChild("head");
        assertEquals("app-1", head.getChildText("appid"));
        assertEquals("receipt.query", head.getChildText("function"));
        assertFalse(head.getChildText("reqMsgId").isEmpty());
        Element body = request.getChild("body");
        assertEquals("6200", body.getChildText("accNo"));
        assertEquals(new X509CertificateHolder(certs[0].getEncoded()), verifiedSigner(body));
    }

    @Test
    void successResponseGivesItsCodeAndMessage() {
        ResultInfo result = AntUtils.getResultInfo(responseBody("<resultInfo><resultStatus>S</resultStatus>"
                + "<resultCode>0000</resultCode><resultMsg>ok</resultMsg></resultInfo>"), true);
        assertTrue(result.isSuccess());
        assertEquals("S:0000", result.getStatusAndCode());
        assertEquals("ok", result.getResultMsg());
    }

    @Test
    void formatJoinsTrimmedFieldsInListOrder() {
        Element body = AntUtils.createBody();
        JDomUtils.addChild(body, "a", "1");
        JDomUtils.addChild(body, "b", " 2 ");
        assertEquals("b=2||a=1", AntUtils.format(body, List.of("b", "a")));
        assertEquals("", AntUtils.format(body, List.of()));
    }

    @Test
    void aliasParameterPicksThatStoreEntry() throws Exception {
        // With no alias this store lists key1 first.
        RequestContextUtils.setBankParameterValue("alias", "key0");
        try {
            assertEquals(new X509CertificateHolder(certs[0].getEncoded()), verifiedSigner(sign(2, PASSWORD).getChild("body")));
        } finally {
            RequestContextUtils.setBankParameterValue("alias", null);
        }
    }

    @Test
    void wrongStorePasswordEndsInTheServiceException() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> sign(1, "wrong"));
        assertInstanceOf(IOException.class, e.getCause());
    }

    @Test
    void failedResultsAndThrowOnError() {
        assertFalse(AntUtils.getResultInfo(responseBody(""), false).isSuccess());
        RuntimeException e = assertThrows(RuntimeException.class, () -> AntUtils.getResultInfo(responseBody("<resultInfo>"
                + "<resultStatus>F</resultStatus><resultCode>E100</resultCode><resultMsg>no account</resultMsg></resultInfo>"), true));
        assertTrue(e.getMessage().contains("F:E100") && e.getMessage().contains("no account"), e.getMessage());
    }

    @Test
    void setUriSetsTheXmlContentType() {
        ConnectionFactory factory = new ConnectionFactory();
        AntUtils.setURI(factory);
        assertEquals("application/xml;charset=UTF-8", factory.getHttpHeaders().get("Content-Type"));
    }
}
