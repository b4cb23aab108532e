/*
 * Holds the RSA identity used to authenticate with ADB, and manages a single protocol connection
 * built from that identity. The constructor reads a PKCS#8 private key and a DER certificate from
 * an "adb" folder under the no-backup files directory. If either cannot be read, it generates a
 * 2048-bit RSA key and a self-signed certificate and writes both back. connect, disconnect and
 * open all work on the shared connection field while holding lock. connect keeps a live connection
 * that has finished its handshake and otherwise replaces it. open needs a connected socket, and
 * close destroys the key and closes the connection.
 */
package app.core;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.security.auth.DestroyFailedException;

public final class AdbConnection implements Closeable {
    /**
     * The certificate sent with the key during the handshake; it is either loaded from cert.der or
     * freshly generated and self-signed.
     */
    public final Certificate certificate;
    /**
     * The current protocol connection, or null. connect replaces it, and disconnect and close
     * clear it.
     */
    public AdbProtocolConnection connection;
    public final PrivateKey privateKey;
    /**
     * Defaults to 1, but the constructor overwrites it with the device's SDK level. connect passes
     * it to each new connection.
     */
    public int sdkVersion = 1;
    /**
     * Monitor taken by connect, disconnect and open so that checking and replacing connection
     * happen as one step.
     */
    public final Object lock = new Object();
    /**
     * Upper bound for waitForConnection in connect. The constructor lowers it from Long.MAX_VALUE
     * to 10, paired with timeUnit set to seconds.
     */
    public long timeout = Long.MAX_VALUE;
    public TimeUnit timeUnit = TimeUnit.MILLISECONDS;

    /**
     * Sets the SDK level and a 10-second timeout, then loads or creates the key pair and
     * certificate. Any throwable from these steps, checked or not, is rethrown unwrapped through
     * sneakyThrow.
     */
    public AdbConnection(Context context) {
        try {
            this.sdkVersion = Build.VERSION.SDK_INT;
            this.timeout = 10L;
            this.timeUnit = TimeUnit.SECONDS;
            File noBackupFilesDir = context.getNoBackupFilesDir();
            File file = new File(noBackupFilesDir, "adb");
            // The result of mkdirs is not checked. If the folder is missing, the reads below fail,
            // and the writes at the end throw FileNotFoundException.
            file.mkdirs();
            File file2 = new File(file, "key.pk8");
            File file3 = new File(file, "cert.der");
            // Reuse the stored key and certificate when both can be read
            Object stored;
            // Any throwable here, whether from a missing file, a malformed key or an unparsable
            // certificate, becomes a Failure. The whole pair is then regenerated even if only one
            // of the two files was bad.
            try {
                PrivateKey storedKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(FileUtils.readBytes(file2)));
                FileInputStream fileInputStream = new FileInputStream(file3);
                Certificate storedCertificate;
                try {
                    storedCertificate = CertificateFactory.getInstance("X.509").generateCertificate(fileInputStream);
                } catch (Throwable th) {
                    DeviceDiagnostics.closeFinally(fileInputStream, th);
                    throw th;
                }
                fileInputStream.close();
                stored = new Pair(storedKey, storedCertificate);
            } catch (Throwable th) {
                stored = new Failure(th);
            }
            // A Failure maps to null, which selects the generate-and-save branch. A successful
            // read keeps the Pair of key and certificate.
            Pair pair = (Pair) (stored instanceof Failure ? null : stored);
            if (pair == null) {
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
                keyPairGenerator.initialize(2048);
                KeyPair generateKeyPair = keyPairGenerator.generateKeyPair();
                NameStyle style = DistinguishedName.DEFAULT_TYPE;
                // Used as a plain pair here: first holds the name style, and second collects the
                // parsed RDNs in order.
                KeyHolder nameBuilder = new KeyHolder();
                nameBuilder.second = new Vector<>();
                nameBuilder.first = style;
                // Split the directory string into RDNs at commas outside quotes and escapes
                String directoryName = "CN=TrueTrace";
                // Trace for a name with no comma or '+': index starts at -1, so start is 0. The
                // inner loop runs to the end without meeting a separator, the whole string becomes
                // one RDN, and index ends at length. On the next pass, index < length is false,
                // rdn becomes null and the loop stops.
                int index = -1;
                while (true) {
                    String rdn;
                    if (index < directoryName.length()) {
                        int start = index + 1;
                        boolean escaped = false;
                        boolean quoted = false;
                        while (true) {
                            if (++index < directoryName.length()) {
                                char ch = directoryName.charAt(index);
                                if (escaped) {
                                    escaped = false;
                                    continue;
                                }
                                if (ch == '"') {
                                    quoted = !quoted;
                                    continue;
                                }
                                if (quoted) {
                                    continue;
                                }
                                if (ch == '\\') {
                                    escaped = true;
                                    continue;
                                }
                                if (ch != ',') {
                                    continue;
                                }
                            } else if (escaped || quoted) {
                                // An unclosed quote or a trailing backslash at the end of the
                                // input is rejected, not silently accepted.
                                ThrowUtil.throwIllegalArgument("badly formatted directory string");
                                throw null;
                            }
                            rdn = directoryName.substring(start, index);
                            break;
                        }
                    } else {
                        rdn = null;
                    }
                    if (rdn == null) {
                        break;
                    }
                    // A '+' in the RDN means it may hold several type=value pairs that share one
                    // RDN.
                    if (rdn.indexOf('+') >= 0) {
                        NameTokenizer tokenizer = new NameTokenizer(rdn, '+');
                        String part = tokenizer.nextToken();
                        if (part == null) {
                            ThrowUtil.throwIllegalArgument("badly formatted directory string");
                            throw null;
                        }
                        // When the first token already ends at the end of rdn, the RDN is handled
                        // as a single pair by addRdn instead.
                        if (tokenizer.index < rdn.length()) {
                            // Multi-valued RDN
                            Vector types = new Vector<>();
                            Vector values = new Vector<>();
                            do {
                                NameTokenizer pairTokenizer = new NameTokenizer(part, '=');
                                // Splits one part at '=' into its type and its value. The type is
                                // then looked up by its trimmed name in the style, and the value
                                // is unescaped.
                                String type = DeviceDiagnostics.readAttributePart(pairTokenizer, true);
                                String value = DeviceDiagnostics.readAttributePart(pairTokenizer, false);
                                ObjectIdentifier oid = style.lookupAttribute(type.trim());
                                String unescaped = DeviceDiagnostics.unescape(value);
                                types.addElement(oid);
                                values.addElement(unescaped);
                                part = tokenizer.nextToken();
                            } while (part != null);
                            int size = types.size();
                            ObjectIdentifier[] oids = new ObjectIdentifier[size];
                            // Types and values were collected in the same loop, so index j in
                            // oids, strings and encodedValues refers to the same pair.
                            for (int j = 0; j != size; j++) {
                                oids[j] = (ObjectIdentifier) types.elementAt(j);
                            }
                            int valueCount = values.size();
                            String[] strings = new String[valueCount];
                            for (int j = 0; j != valueCount; j++) {
                                strings[j] = (String) values.elementAt(j);
                            }
                            ValueProvider[] encodedValues = new ValueProvider[valueCount];
                            for (int j = 0; j != valueCount; j++) {
                                // Each value is encoded according to its own attribute OID before
                                // being paired with that OID.
                                encodedValues[j] = DeviceDiagnostics.encodeValue(strings[j], oids[j]);
                            }
                            AttributeTypeValue[] attributes = new AttributeTypeValue[size];
                            for (int j = 0; j != size; j++) {
                                attributes[j] = new AttributeTypeValue(oids[j], encodedValues[j]);
                            }
                            Vector rdns = (Vector) nameBuilder.second;
                            RelativeDistinguishedName relativeName = new RelativeDistinguishedName();
                            Asn1Set set = new Asn1Set(attributes, (byte) 0);
                            set.state = -1;
                            relativeName.data = set;
                            rdns.addElement(relativeName);
                        } else {
                            DeviceDiagnostics.addRdn(style, nameBuilder, part);
                        }
                        // Skips the single-pair addRdn below, because this RDN has already been
                        // added.
                        continue;
                    }
                    DeviceDiagnostics.addRdn(style, nameBuilder, rdn);
                }
                // Copies the collected RDNs into an array, keeping the order in which they
                // appeared in the string.
                Vector rdnList = (Vector) nameBuilder.second;
                int rdnCount = rdnList.size();
                RelativeDistinguishedName[] relativeNames = new RelativeDistinguishedName[rdnCount];
                for (int j = 0; j != rdnCount; j++) {
                    relativeNames[j] = (RelativeDistinguishedName) rdnList.elementAt(j);
                }
                NameStyle builderStyle = (NameStyle) nameBuilder.first;
                RelativeDistinguishedName[] copiedNames = new DistinguishedName(builderStyle, relativeNames).elements.clone();
                DistinguishedName distinguishedName = new DistinguishedName(style, copiedNames);
                distinguishedName.converter = style;
                long currentTimeMillis = System.currentTimeMillis();
                // Masking with Long.MAX_VALUE clears the sign bit, so the serial number is always
                // between 0 and Long.MAX_VALUE.
                BigInteger bigInteger = BigInteger.valueOf(new SecureRandom().nextLong() & Long.MAX_VALUE);
                // Validity starts 86400000 ms (24 hours) before now, so a clock up to a day behind
                // still sees the certificate as valid.
                Date date = new Date(currentTimeMillis - 86400000L);
                // Validity ends 946080000000 ms after now, which is 10950 days, or 30 years of 365
                // days.
                Date date2 = new Date(currentTimeMillis + 946080000000L);
                // The generated public key's encoded form is used as the subject public key info.
                TwoPartSequence publicKeyInfo = TwoPartSequence.fromObject(generateKeyPair.getPublic().getEncoded());
                Asn1Time asn1Time = new Asn1Time(date);
                Asn1Time asn1Time2 = new Asn1Time(date2);
                TbsCertificateGenerator generator = new TbsCertificateGenerator();
                generator.serialNumber = new Asn1Integer(bigInteger);
                generator.issuer = distinguishedName;
                generator.startDate = asn1Time;
                generator.endDate = asn1Time2;
                // Issuer and subject are the same name, and the certificate is signed with its own
                // private key, so it is self-signed.
                generator.subject = distinguishedName;
                generator.subjectPublicKeyInfo = publicKeyInfo;
                ExtensionsBuilder extensionsBuilder = new ExtensionsBuilder();
                SignatureFactory signatureFactory = new SignatureFactory();
                PrivateKey privateKey2 = generateKeyPair.getPrivate();
                AlgorithmId algorithmId;
                SignatureOutputStream signatureOutputStream;
                Signature signature;
                try {
                    // If the post-quantum name set contains "SHA256WITHRSA", the algorithm is
                    // looked up by the key's own algorithm name. Otherwise it is looked up as
                    // SHA256withRSA.
                    boolean known = PostQuantumNames.names.contains(AsciiStrings.toUpperCase("SHA256withRSA"));
                    if (known) {
                        algorithmId = AlgorithmRegistry.find(privateKey2.getAlgorithm());
                    } else {
                        algorithmId = AlgorithmRegistry.find("SHA256withRSA");
                    }
                    // Creates the signer and initialises it with the new private key. A lookup or
                    // init failure is rethrown as SigningException with the original as its cause.
                    signature = signatureFactory.create(algorithmId);
                    signature.initSign(privateKey2);
                    signatureOutputStream = new SignatureOutputStream();
                    // Bytes written to this stream feed the signature, so the TBS encoding can be
                    // signed while it is being written.
                    signatureOutputStream.signature = signature;
                } catch (GeneralSecurityException e9) {
                    SigningException signingException = new SigningException("cannot create signer: " + e9.getMessage());
                    signingException.cause = e9;
                    throw signingException;
                }
                // The same algorithm identifier goes into the to-be-signed structure, so the
                // signed bytes name the algorithm that signs them.
                generator.signature = algorithmId;
                // Extensions are processed only when the builder holds at least one. In that case
                // a delta certificate descriptor, if present, is rewritten first.
                if (!extensionsBuilder.order.isEmpty()) {
                    Extension deltaExtension = (Extension) extensionsBuilder.extensions.get(Extension.DELTA_CERTIFICATE_DESCRIPTOR);
                    if (deltaExtension != null) {
                        Asn1Object deltaValue;
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            deltaValue = Asn1Object.fromBytes(deltaExtension.value.octets);
                        } catch (IOException e2) {
                            ThrowUtil.throwIllegalArgumentAppend(e2, "can't convert extension: ");
                            throw null;
                        }
                        DeltaCertificateDescriptor descriptor;
                        if (deltaValue != null) {
                            Asn1Sequence sequence = Asn1Sequence.getInstance(deltaValue);
                            descriptor = new DeltaCertificateDescriptor(sequence);
                        } else {
                            descriptor = null;
                        }
                        TbsCertificate tbsCertificate = generator.generate();
                        Extensions builtExtensions = extensionsBuilder.build();
                        // Keep only the descriptor fields that differ from the base certificate
                        Asn1Integer serialNumber = descriptor.serialNumber;
                        AlgorithmId deltaSignature = descriptor.signature;
                        // Each descriptor field that equals the base certificate's field is set to
                        // null, so that only the differences are kept.
                        AlgorithmId signatureOrNull = deltaSignature != null && deltaSignature.equals(tbsCertificate.signature) ? null : deltaSignature;
                        DistinguishedName deltaIssuer = descriptor.issuer;
                        DistinguishedName issuerOrNull = deltaIssuer != null && deltaIssuer.equals(tbsCertificate.issuer) ? null : deltaIssuer;
                        TimeRange deltaValidity = descriptor.validity;
                        TimeRange validityOrNull = deltaValidity != null && deltaValidity.equals(tbsCertificate.validity) ? null : deltaValidity;
                        DistinguishedName deltaSubject = descriptor.subject;
                        DistinguishedName subjectOrNull = deltaSubject != null && deltaSubject.equals(tbsCertificate.subject) ? null : deltaSubject;
                        TwoPartSequence deltaKeyInfo = descriptor.subjectPublicKeyInfo;
                        Extensions deltaExtensions = descriptor.extensions;
                        if (deltaExtensions != null) {
                            ExtensionsBuilder differing = new ExtensionsBuilder();
                            Enumeration elements = builtExtensions.ordering.elements();
                            while (elements.hasMoreElements()) {
                                ObjectIdentifier oid = (ObjectIdentifier) elements.nextElement();
                                // The descriptor's own extension is skipped. Any other extension
                                // is kept only when the descriptor has it and its content differs
                                // from the base.
                                if (!Extension.DELTA_CERTIFICATE_DESCRIPTOR.sameAs(oid)) {
                                    Extension deltaEntry = (Extension) deltaExtensions.extensionTable.get(oid);
                                    if (deltaEntry != null && !deltaEntry.equals((Extension) builtExtensions.extensionTable.get(oid))) {
                                        ObjectIdentifier entryOid = deltaEntry.oid;
                                        Hashtable entries = differing.extensions;
                                        if (entries.containsKey(entryOid)) {
                                            // Adding the same OID twice is rejected, so each
                                            // extension appears at most once.
                                            throw new IllegalArgumentException("extension " + entryOid + " already added");
                                        }
                                        differing.order.addElement(entryOid);
                                        entries.put(entryOid, deltaEntry);
                                    }
                                }
                            }
                            // When no extension differs, the descriptor carries no extensions
                            // field at all.
                            deltaExtensions = differing.order.isEmpty() ? null : differing.build();
                        }
                        ByteContainer signatureValue = descriptor.signatureValue;
                        DeltaCertificateDescriptor replacement = new DeltaCertificateDescriptor(serialNumber, signatureOrNull, issuerOrNull,
                                validityOrNull, subjectOrNull, deltaKeyInfo, deltaExtensions, signatureValue);
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            // Puts the trimmed descriptor back under the same OID, keeping the
                            // original extension's criticality flag.
                            extensionsBuilder.addExtension(Extension.DELTA_CERTIFICATE_DESCRIPTOR, deltaExtension.critical, replacement);
                        } catch (IOException e4) {
                            ThrowUtil.throwIllegalStateWith(e4.getMessage(), "unable to replace deltaCertificateDescriptor: ");
                            throw null;
                        }
                    }
                    Extensions extensions = generator.extensions = extensionsBuilder.build();
                    Extension altName = (Extension) extensions.extensionTable.get(Extension.SUBJECT_ALT_NAME);
                    // A critical subject-alternative-name extension is mirrored into a generator
                    // flag.
                    if (altName != null && altName.critical) {
                        generator.subjectAltNameCritical = true;
                    }
                }
                CertificateHolder certificateHolder;
                try {
                    TbsCertificate tbsCertificate = generator.generate();
                    // The TBS structure is DER-encoded straight into the signing stream. The
                    // stream is closed before sign() reads the result.
                    tbsCertificate.toPrimitive().encodeTo(signatureOutputStream);
                    signatureOutputStream.close();
                    byte[] sign;
                    try {
                        sign = signature.sign();
                    } catch (SignatureException e7) {
                        throw new WrappedException("exception obtaining signature: " + e7.getMessage(), e7);
                    }
                    // Combines the TBS data, the algorithm identifier and the signature bytes into
                    // the final certificate.
                    certificateHolder = CertificateAssembler.assemble(tbsCertificate, algorithmId, sign);
                    Extensions issuedExtensions = certificateHolder.structure.extensions;
                } catch (IOException e8) {
                    // IOExceptions from encoding are rethrown as IllegalArgumentException, keeping
                    // the original as the cause.
                    throw new IllegalArgumentException("cannot produce certificate signature", e8);
                }
                PrivateKey generatedKey = generateKeyPair.getPrivate();
                // The key field is set only after the certificate has been signed, so a signing
                // failure leaves neither field assigned.
                this.privateKey = generatedKey;
                Certificate x509Cert;
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    if (false) {
                        throw (NoSuchProviderException) null;
                    }
                    CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                    byte[] encodedCertificate = certificateHolder.getEncoded();
                    // Round-trips the encoded certificate through the platform's X.509 factory to
                    // obtain a standard X509Certificate object.
                    x509Cert = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(encodedCertificate));
                } catch (IOException e5) {
                    CertificateIoException parseException = new CertificateIoException("exception parsing certificate: " + e5.getMessage());
                    parseException.ioCause = e5;
                    throw parseException;
                } catch (NoSuchProviderException e6) {
                    ProviderCertificateException providerException = new ProviderCertificateException("cannot find required provider:" + e6.getMessage());
                    providerException.providerException = e6;
                    throw providerException;
                }
                this.certificate = x509Cert;
                byte[] encoded = generatedKey.getEncoded();
                // The key is written before the certificate. If the second write fails, the next
                // read of cert.der fails too, and both files are regenerated.
                FileOutputStream fileOutputStream = new FileOutputStream(file2);
                try {
                    fileOutputStream.write(encoded);
                } catch (Throwable th) {
                    DeviceDiagnostics.closeFinally(fileOutputStream, th);
                    throw th;
                }
                fileOutputStream.close();
                byte[] encoded2 = x509Cert.getEncoded();
                FileOutputStream fileOutputStream2 = new FileOutputStream(file3);
                try {
                    fileOutputStream2.write(encoded2);
                } catch (Throwable th) {
                    DeviceDiagnostics.closeFinally(fileOutputStream2, th);
                    throw th;
                }
                fileOutputStream2.close();
                // Returns early so that the loaded-pair assignments below are skipped.
                return;
            }
            this.privateKey = (PrivateKey) pair.first;
            this.certificate = (Certificate) pair.second;
        } catch (Throwable thrown) {
            // sneakyThrow rethrows checked exceptions such as IOException without wrapping them,
            // even though the constructor declares none.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns false without doing anything when the current connection's socket is open and its
     * handshake has completed. Otherwise it closes any old connection, builds a new one with the
     * stored key and certificate, sends CNXN and returns whether the handshake finished within
     * timeout.
     */
    public final boolean connect(int i) throws IOException {
        // The outer lock is held for the whole method, so another thread cannot swap connection
        // between the liveness check and the replacement.
        synchronized (this.lock) {
            boolean connected;
            boolean alive;
            // Taking the same monitor again is allowed because Java monitors are re-entrant.
            synchronized (this.lock) {
                AdbProtocolConnection current = this.connection;
                connected = false;
                if (current != null) {
                    Socket socket = current.socket;
                    // A connection counts as live only if its socket is open and connected and its
                    // handshake has completed.
                    alive = !socket.isClosed() && socket.isConnected() && this.connection.established;
                } else {
                    alive = false;
                }
            }
            if (!alive) {
                int sdk = this.sdkVersion;
                PrivateKey privateKey = this.privateKey;
                Objects.requireNonNull(privateKey);
                Certificate certificate = this.certificate;
                Objects.requireNonNull(certificate);
                // Here the holder carries the private key and the certificate for the new
                // connection.
                KeyHolder keyHolder = new KeyHolder();
                keyHolder.first = privateKey;
                keyHolder.second = certificate;
                AdbProtocolConnection previous = this.connection;
                if (previous != null) {
                    // The old connection is closed and cleared before the new one is built. If the
                    // constructor below throws, connection is left null.
                    previous.close();
                    this.connection = null;
                }
                AdbProtocolConnection newConnection = new AdbProtocolConnection(i, keyHolder, sdk);
                newConnection.deviceName = "TrueTrace";
                this.connection = newConnection;
                long timeout = this.timeout;
                TimeUnit timeUnit = this.timeUnit;
                // Throws IllegalStateException if the new connection reports itself as already
                // established before CNXN has been sent.
                if (!newConnection.established) {
                    int api = newConnection.api;
                    // CNXN message; protocol version and max payload depend on the API level
                    newConnection.send(PacketEncoder.encodeFrame(1314410051, api >= 28 ? 16777217 : 16777216,
                            api >= 28 ? 1048576 : api >= 24 ? 262144 : 4096, PacketEncoder.HOST_PREFIX));
                    newConnection.connectionAttempted = true;
                    newConnection.connectionFailed = false;
                    // The flags are reset before the reader thread starts, so it begins from a
                    // clean attempt state.
                    newConnection.connectionThread.start();
                    Objects.requireNonNull(timeUnit);
                    // Waits up to the configured timeout, 10 seconds after construction. A
                    // timed-out connection stays in the field and is replaced on the next call
                    // because it is not established.
                    connected = newConnection.waitForConnection(timeout, timeUnit);
                } else {
                    ThrowUtil.throwIllegalState("Already connected");
                }
                return connected;
            }
        }
        // Returning false here means the existing connection was kept, so false covers both a live
        // connection and a failed handshake.
        return false;
    }

    public final void disconnect() throws IOException {
        synchronized (this.lock) {
            AdbProtocolConnection current = this.connection;
            if (current != null) {
                current.close();
                this.connection = null;
            }
        }
    }

    public final ChannelStream open(String str) throws IOException, InterruptedException {
        synchronized (this.lock) {
            AdbProtocolConnection current = this.connection;
            if (current != null) {
                Socket socket = current.socket;
                // Only the socket state is checked here, not whether the handshake has completed.
                if (!socket.isClosed() && socket.isConnected()) {
                    try {
                        if (false) {
                            throw (AdbStreamException) null;
                        }
                        return this.connection.open(str);
                    } catch (AdbStreamException e) {
                        // A stream failure is rethrown as an unchecked IllegalStateException
                        // wrapping it.
                        throw new IllegalStateException(e);
                    }
                }
            }
            // Reached both when there is no connection and when its socket is closed or not
            // connected.
            throw new IOException("Not connected to ADB.");
        }
    }

    @Override
    public final void close() throws IOException {
        // Destroy failures are printed and ignored, so the connection below is still closed.
        try {
            this.privateKey.destroy();
        } catch (DestroyFailedException | NoSuchMethodError e) {
            e.printStackTrace();
        }
        AdbProtocolConnection current = this.connection;
        if (current != null) {
            current.close();
            this.connection = null;
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged. The
        // RuntimeException return type lets callers write throw, which tells the compiler the path
        // ends there.
        throw (T) thrown;
    }
}
