/*
 * Produces the two signatures a request carries. signBizParams loads a PKCS12 keystore from a
 * Base64-encoded certificate record and signs the field string with SHA1withRSA. It returns a
 * detached CMS SignedData, DER-encoded then Base64-encoded, which AntUtils puts into the body's
 * sign element. addSignature reads a PEM private key from a second certificate record and converts
 * the JDOM document to DOM. It then adds an enveloped XML signature under the root element and
 * serializes the result through convertDomToString. The static block registers Bouncy Castle,
 * which the "BC" keystore lookup needs.
 */
package kd.ebg.receipt.banks.zjws.opa.service.receipt.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.receipt.common.model.CertInfo;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;
import org.jdom2.Document;
import org.jdom2.output.DOMOutputter;

/**
 * 交易报文签名工具
 */
public class Crypto {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(Crypto.class);

    static {
        // Runs once when the class loads, so the "BC" provider is in place before any
        // KeyStore.getInstance(..., "BC") call.
        Security.addProvider(new BouncyCastleProvider());
    }

    public static String signBizParams(String oriContent) {
        logger.info("待签名的业务参数：{}", oriContent);
        // The record's file content is a Base64-encoded PKCS12 store, and its password opens both
        // the store and the key.
        CertInfo twPrivateCert = Dao.getTWPrivateCert();
        String fileContent = twPrivateCert.getFileContent();
        String certPassword = twPrivateCert.getCertPassword();
        // The "alias" bank parameter picks the keystore entry.
        String alias = RequestContextUtils.getBankParameterValue("alias");
        try (InputStream is = new ByteArrayInputStream(Base64.decodeBase64(fileContent))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
            keyStore.load(is, certPassword.toCharArray());

            // When no alias is configured, the first alias the keystore lists is used. An empty
            // keystore makes get(0) throw, which the generic catch wraps as a service exception.
            if (StringUtils.isEmpty(alias)) {
                ArrayList<String> aliasesList = Collections.list(keyStore.aliases());
                alias = aliasesList.get(0);
            }
            X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, certPassword.toCharArray());
            // Yields "SHA1withRSA".
            String hashAlg = AntUtils.getHashAlg() + "withRSA";
            ContentSigner contentSigner = new JcaContentSignerBuilder(hashAlg).build(privateKey);

            DigestCalculatorProvider digestCalculator = new JcaDigestCalculatorProviderBuilder().build();
            JcaSignerInfoGeneratorBuilder signerInfoBuilder = new JcaSignerInfoGeneratorBuilder(digestCalculator);
            // 不添加签名属性，直接对原文签名
            signerInfoBuilder.setDirectSignature(true);
            // The signer is identified by this certificate, converted to a Bouncy Castle holder.
            SignerInfoGenerator signerInfo = signerInfoBuilder.build(contentSigner, new X509CertificateHolder(cert.getEncoded()));
            List<X509Certificate> certificateList = new ArrayList<>(1);
            certificateList.add(cert);
            Store certs = new JcaCertStore(certificateList);
            CMSSignedDataGenerator cmsGenerator = new CMSSignedDataGenerator();
            cmsGenerator.addSignerInfoGenerator(signerInfo);
            // Puts the signing certificate into the SignedData so a verifier can find the public
            // key without other input.
            cmsGenerator.addCertificates(certs);
            // The content is signed as its UTF-8 bytes, whatever charset the request context uses.
            CMSTypedData msg = new CMSProcessableByteArray(oriContent.getBytes(StandardCharsets.UTF_8));
            // detached模式，签名结果不封装原文
            CMSSignedData cmsSignedData = cmsGenerator.generate(msg, false);
            // DER bytes are Base64-encoded into one string with no line breaks, ready to use as
            // element text.
            byte[] signedData = cmsSignedData.getEncoded("DER");
            return Base64.encodeBase64String(signedData);
        } catch (NoSuchAlgorithmException | IOException | KeyStoreException | NoSuchProviderException | CertificateException
                | UnrecoverableKeyException | OperatorCreationException | CMSException e) {
            // Checked crypto and IO failures are logged at info and any other exception at error.
            // Both are rethrown as service exceptions, so callers see one exception type.
            logger.info("签名异常{}", e.getClass().getName(), e);
            throw EBExceiptionUtil.serviceException(e);
        } catch (Exception e) {
            logger.error("签名其他异常:", e);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public static String addSignature(Document jdomDoc) throws Exception {
        // 获取证书信息
        CertInfo userPrivate = Dao.getUserPrivate();
        // 解析私钥
        String privateKeyPem = new String(Base64.decodeBase64(userPrivate.getFileContent()), StandardCharsets.UTF_8);
        StringReader reader = new StringReader(privateKeyPem);
        PEMParser pemParser = new PEMParser(reader);
        PrivateKeyInfo privateKeyInfo = (PrivateKeyInfo) pemParser.readObject();
        PrivateKey privateKey = new JcaPEMKeyConverter().getPrivateKey(privateKeyInfo);

        // 创建一个 DOMOutputter 实例
        DOMOutputter domOutputter = new DOMOutputter();

        // 将 JDOM 文档转换为 DOM 文档
        org.w3c.dom.Document domDoc = domOutputter.output(jdomDoc);


        // 创建XML签名工厂
        XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");

        // 创建签名链接
        Reference ref = fac.newReference("", fac.newDigestMethod("http://www.w3.org/2000/09/xmldsig#sha1", null), Collections.singletonList(fac.newTransform("http://www.w3.org/2000/09/xmldsig#enveloped-signature", (TransformParameterSpec) null)), null, null);

        // 创建签名信息
        SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod("http://www.w3.org/TR/2001/REC-xml-c14n-20010315", (C14NMethodParameterSpec) null), fac.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null), Collections.singletonList(ref));

        // 创建签名上下文
        DOMSignContext dsc = new DOMSignContext(privateKey, domDoc.getDocumentElement());
        // 设置签名元素的命名空间前缀
        dsc.setDefaultNamespacePrefix("ds");

        // 创建签名
        XMLSignature signature = fac.newXMLSignature(si, null);

        // 签名
        signature.sign(dsc);

        // 序列化DOM文档
        return convertDomToString(domDoc);
    }

    /**
     * Serializes the whole DOM without an XML declaration, using the transformer's default
     * settings for encoding and indentation.
     */
    public static String convertDomToString(org.w3c.dom.Document domDoc) throws Exception {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        transformer.setOutputProperty("omit-xml-declaration", "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(domDoc), new StreamResult(writer));
        return writer.toString();
    }
}
