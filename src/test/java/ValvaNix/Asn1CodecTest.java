/*
 * Tests the ASN.1 codec classes against DER from a real PKCS#12 keystore and its certificate, and
 * against short hand-written encodings. The @BeforeAll method runs keytool once and fills the
 * static p12 bytes, store and cert that the tests read. Each test decodes, checks the fields and
 * the bytes consumed, and encodes again expecting the same bytes. It also checks the
 * ProviderException codes for data a codec rejects.
 */
package ValvaNix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import javax.crypto.EncryptedPrivateKeyInfo;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Asn1CodecTest {
    static byte[] p12;
    static X509Certificate cert;
    static KeyStore store;

    @BeforeAll
    static void keystore(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("k.p12");
        // Certificates left unencrypted, so that the safe contents holding the cert bag can be read.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
            "-J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE", "-genkeypair", "-alias", "k", "-keyalg", "EC",
            "-dname", "CN=test", "-ext", "san=dns:example.com", "-ext", "bc:c=ca:true", "-keystore", file.toString(),
            "-storetype", "PKCS12", "-storepass", "changeit").redirectErrorStream(true).start();
        // Reading all of keytool's merged output before waitFor keeps the process from stalling on
        // a full pipe. Exit code 0 means the store was written.
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        p12 = Files.readAllBytes(file);
        store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(file.toFile()), "changeit".toCharArray());
        cert = (X509Certificate) store.getCertificate("k");
    }

    /** The SafeContents of each data ContentInfo in the PFX's AuthenticatedSafe. */
    static List<byte[]> safeContents() throws Exception {
        DerReader pfx = new DerReader(p12);
        pfx.parse();
        // This skips the first element, the version. The second element is the AuthenticatedSafe
        // ContentInfo, which must be of the data type.
        pfx.nextElement();
        DerReader authSafe = pfx.nextElement();
        assertEquals("1.2.840.113549.1.7.1", authSafe.readOid());
        DerReader infos = DerReader.decode(DerReader.decode(authSafe.getContent()).getContent());
        infos.parse();
        List<byte[]> list = new ArrayList<>();
        // Each tag 48 is one more SEQUENCE, a ContentInfo. The certificate-protection option in
        // keystore is what lets every one be a data ContentInfo.
        while (infos.getTag() == 48) {
            DerReader info = infos.nextElement();
            assertEquals("1.2.840.113549.1.7.1", info.readOid());
            list.add(DerReader.decode(info.getContent()).getContent());
        }
        return list;
    }

    @Test
    void pkcs12SafeBagsDecodeIntoKeyAndCertBagAndEncodeBack() throws Exception {
        List<Asn1Element> values = new ArrayList<>();
        for (byte[] safe : safeContents()) {
            SafeContentsType contents = new SafeContentsType();
            // decode returns the offset it ended on, so starting at 0 it must equal the whole
            // length.
            assertEquals(safe.length, contents.decode(safe, 0));
            assertTrue(contents.decoded);
            for (Asn1Element bag : contents.elements) {
                EncryptedContentDecoder b = (EncryptedContentDecoder) bag;
                assertTrue(b.attributes.isPresent()); // friendlyName, localKeyId
                values.add(b.bagValue.value);
            }
            Asn1Writer out = new Asn1Writer();
            contents.encode(out);
            // Re-encoding must give back keytool's bytes exactly, which shows no field was lost or
            // reordered.
            assertArrayEquals(safe, out.toByteArray());
        }
        // The key bag is expected first and the cert bag second.
        assertEquals(2, values.size());
        KeyBagContent key = (KeyBagContent) values.get(0);
        Asn1Writer der = new Asn1Writer();
        key.encode(der);
        // The JDK's own parser, run on the re-encoded key bag, must find the same encrypted bytes
        // that the codec holds.
        assertArrayEquals(new EncryptedPrivateKeyInfo(der.toByteArray()).getEncryptedData(), key.encryptedData.content);
        CertBagContent certBag = (CertBagContent) values.get(1);
        assertEquals("1.2.840.113549.1.9.22.1", certBag.certId.oid);
        assertArrayEquals(cert.getEncoded(), certBag.certValue.value.content);
    }

    @Test
    void safeBagErrors() throws Exception {
        // A secretBag (10.1.5) is not one of the two bag types read.
        byte[] bag = HexFormat.of().parseHex("300f060b2a864886f70d010c0a0105a000");
        // Code 224 is what an unread type id gives, here and in the OtherName test.
        ProviderException e = assertThrows(ProviderException.class, () -> new EncryptedContentDecoder().decode(bag, 0));
        assertEquals(224, e.getCode());
        // A key bag whose [0] value runs past the data is left undecoded.
        EncryptedContentDecoder cut = new EncryptedContentDecoder();
        // The length byte claims more content than follows, and decode marks the element undecoded
        // instead of throwing.
        cut.decode(HexFormat.of().parseHex("300f060b2a864886f70d010c0a0102a07f"), 0);
        assertFalse(cut.decoded);
        SafeContentsType contents = new SafeContentsType();
        contents.elements.add(new Extension());
        // Encoding a SafeContents that holds an element other than a safe bag fails with 222.
        assertEquals(222, assertThrows(ProviderException.class, () -> contents.encode(new Asn1Writer())).getCode());
    }

    @Test
    void extensionListReadsTheCertificateExtensions() throws Exception {
        DerReader tbs = new DerReader(cert.getEncoded());
        tbs.parse();
        // Enters the TBSCertificate, then skips its fields until the [3] tag (0xA3) that holds the
        // extensions.
        tbs = tbs.nextElement();
        while (tbs.getTag() != 0xA3)
            tbs.nextElement();
        byte[] der = tbs.getContent();
        ExtensionList list = new ExtensionList();
        list.decode(der, 0);
        Set<String> critical = cert.getCriticalExtensionOIDs();
        Set<String> all = new java.util.HashSet<>(critical);
        all.addAll(cert.getNonCriticalExtensionOIDs());
        // The critical and non-critical OID sets together name every extension once, so their
        // union's size is the count the list must read.
        assertEquals(all.size(), list.elements.size());
        for (Asn1Element e : list.elements) {
            Extension x = (Extension) e;
            assertEquals(critical.contains(x.extnId.oid), x.critical, x.extnId.oid);
            Asn1Writer value = new Asn1Writer();
            x.extnValue.encode(value);
            // getExtensionValue returns the OCTET STRING encoding, so extnValue must encode to it
            // byte for byte.
            assertArrayEquals(cert.getExtensionValue(x.extnId.oid), value.toByteArray());
        }
        Asn1Writer out = new Asn1Writer();
        list.write(out);
        assertArrayEquals(der, out.toByteArray());
    }

    @Test
    void otherNameDecodesByItsTypeId() throws Exception {
        // OtherName { 1.3.6.1.4.1.311.20.2.3 (UPN), [0] UTF8String "a@b" }
        byte[] upn = HexFormat.of().parseHex("3013060a2b060104018237140203a0050c03614062");
        AuthenticodeAttributes name = new AuthenticodeAttributes();
        assertEquals(upn.length, name.decode(upn, 0));
        assertTrue(name.decoded);
        assertEquals("1.3.6.1.4.1.311.20.2.3", name.contentType.oid);
        assertEquals("a@b", new String(name.content.value.content, "UTF-8"));
        Asn1Writer out = new Asn1Writer();
        name.encode(out);
        assertArrayEquals(upn, out.toByteArray());
        // Only the type id changes and the rest still parses, so the 224 comes from the unknown id
        // alone.
        upn[11] = 4; // 1.3.6.1.4.1.311.20.2.4
        ProviderException e = assertThrows(ProviderException.class, () -> new AuthenticodeAttributes().decode(upn, 0));
        assertEquals(224, e.getCode());
    }

    @Test
    void sequenceOfIntegersRoundTrips() throws Exception {
        SequenceCodec seq = new SequenceCodec();
        seq.first.value = 0;
        seq.second.value = -129;
        seq.third.value = Integer.MAX_VALUE;
        Asn1Writer out = new Asn1Writer();
        seq.encode(out);
        byte[] der = out.toByteArray();
        // -129 needs two bytes (ff7f) because one byte only reaches -128. Integer.MAX_VALUE takes
        // four bytes and 0 takes one.
        assertEquals("300d0201000202ff7f02047fffffff", HexFormat.of().formatHex(der));
        SequenceCodec back = new SequenceCodec();
        assertEquals(der.length, back.decode(der, 0));
        assertTrue(back.decoded);
        assertEquals(-129, back.second.value);
        assertEquals(Integer.MAX_VALUE, back.third.value);
        // Data that ends inside the element leaves it undecoded, at the offset it started from.
        assertEquals(0, back.decode(java.util.Arrays.copyOf(der, 10), 0));
        assertFalse(back.decoded);
        byte[] five = HexFormat.of().parseHex("02050100000000");
        // IntegerCodec rejects this INTEGER with 446, while DefaultIntegerValue keeps its raw
        // content and writes it back unchanged.
        assertEquals(446, assertThrows(ProviderException.class, () -> new IntegerCodec().decode(five, 0)).getCode());
        DefaultIntegerValue raw = new DefaultIntegerValue();
        raw.decode(five, 0);
        Asn1Writer copy = new Asn1Writer();
        raw.encode(copy);
        assertArrayEquals(five, copy.toByteArray());
    }

    @Test
    void chainedCodecRoundTripsThreeElements() throws Exception {
        byte[] der = HexFormat.of().parseHex("300b0201050603550403040100");
        ChainedCodec codec = new ChainedCodec(new CodecConfig(4));
        assertEquals(der.length, codec.decode(der, 0));
        Asn1Writer out = new Asn1Writer();
        codec.encode(out);
        assertArrayEquals(der, out.toByteArray());
        // The third element is read with the tag the CodecConfig names, so a config naming a tag
        // the data does not hold makes decode throw.
        assertThrows(ProviderException.class, () -> new ChainedCodec(new CodecConfig(5)).decode(der, 0));
    }
}
