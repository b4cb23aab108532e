package app.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.conscrypt.Conscrypt;

public abstract class PairingUtils {
    public static final byte[] CLIENT_INFO = "adb pair client\u0000".getBytes(Charsets.UTF_8);
    public static final byte[] SERVER_INFO = "adb pair server\u0000".getBytes(Charsets.UTF_8);
    public static final byte[] AES_KEY_INFO = "adb pairing_auth aes-128-gcm key".getBytes(Charsets.UTF_8);
    public static final PairingTrustManager TRUST_MANAGER = new PairingTrustManager((byte) 0);

    public static byte[] encodePublicKey(RSAPublicKey key) {
        BigInteger modulus = key.getModulus();
        BigInteger r = BigInteger.ONE.shiftLeft(32);
        BigInteger minusModInv = r.subtract(modulus.mod(r).modInverse(r));
        BigInteger rr = BigInteger.ONE.shiftLeft(2048).modPow(BigInteger.valueOf(2L), modulus);
        ByteBuffer buffer = ByteBuffer.allocate(524).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(64);
        buffer.putInt(minusModInv.intValue());
        byte[] modulusBytes = modulus.toByteArray();
        byte[] encodedModulus = new byte[256];
        for (int i = 0; i < 256; i++) {
            int j = (modulusBytes.length - 1) - i;
            encodedModulus[i] = j >= 0 ? modulusBytes[j] : (byte) 0;
        }
        buffer.put(encodedModulus);
        byte[] rrBytes = rr.toByteArray();
        byte[] encodedRr = new byte[256];
        for (int i = 0; i < 256; i++) {
            int j = (rrBytes.length - 1) - i;
            encodedRr[i] = j >= 0 ? rrBytes[j] : (byte) 0;
        }
        buffer.put(encodedRr);
        buffer.putInt(key.getPublicExponent().intValue());
        byte[] encoded = Base64.getEncoder().encode(buffer.array());
        encoded.getClass();
        byte[] result = " TrueTrace\u0000".getBytes(Charsets.UTF_8);
        return ArrayUtils.concatBytes(encoded, result);
    }

    public static byte[] aesGcm(byte[] key, int mode, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, new byte[12]));
        byte[] doFinal = cipher.doFinal(data);
        doFinal.getClass();
        return doFinal;
    }

    public static byte[] deriveKey(byte[] input, byte[] info) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(new byte[32], "HmacSHA256"));
        byte[] prk = mac.doFinal(input);
        mac.init(new SecretKeySpec(prk, "HmacSHA256"));
        mac.update(info);
        mac.update((byte) 1);
        byte[] okm = mac.doFinal();
        okm.getClass();
        return Arrays.copyOf(okm, 16);
    }

    public static void pair(int port, String password, PrivateKey privateKey, X509Certificate certificate) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyManagementException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SSLContext context = SSLContext.getInstance("TLSv1.3", Conscrypt.newProvider());
        context.init(new KeyManager[]{new SingleKeyManager(certificate, privateKey)}, new TrustManager[]{TRUST_MANAGER}, new SecureRandom());
        Socket socket = new Socket("127.0.0.1", port);
        try {
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(3000);
            Socket createdSocket = context.getSocketFactory().createSocket(socket, "127.0.0.1", port, true);
            createdSocket.getClass();
            SSLSocket sslSocket = (SSLSocket) createdSocket;
            try {
                sslSocket.startHandshake();
                sslSocket.setSoTimeout(15000);
                InputStream inputStream = sslSocket.getInputStream();
                DataInputStream dataInputStream = new DataInputStream(inputStream);
                OutputStream outputStream = sslSocket.getOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                byte[] exportedKeyingMaterial = Conscrypt.exportKeyingMaterial(sslSocket, "adb-label\u0000", null, 64);
                Spake2Session session = new Spake2Session(CLIENT_INFO, SERVER_INFO, ArrayUtils.concatBytes(password.getBytes(Charsets.UTF_8), exportedKeyingMaterial));
                writePacket(dataOutputStream, (byte) 0, session.message);
                byte[] msgValueOrNull = session.processMessage(readPacket(dataInputStream, (byte) 0));
                if (msgValueOrNull == null) {
                    throw new IOException("bad SPAKE2 message");
                }
                byte[] aesKey = deriveKey(msgValueOrNull, AES_KEY_INFO);
                byte[] peerInfo = new byte[8192];
                PublicKey publicKey = certificate.getPublicKey();
                publicKey.getClass();
                byte[] encodedKey = encodePublicKey((RSAPublicKey) publicKey);
                System.arraycopy(encodedKey, 0, peerInfo, 1, Math.min(encodedKey.length, peerInfo.length - 1));
                byte[] encrypted = aesGcm(aesKey, 1, peerInfo);
                writePacket(dataOutputStream, (byte) 1, encrypted);
                byte[] response;
                try {
                    response = readPacket(dataInputStream, (byte) 1);
                } catch (IOException ioException) {
                    throw new PairingRejectedException();
                }
                byte[] peerInfo2;
                try {
                    peerInfo2 = aesGcm(aesKey, 2, response);
                } catch (Exception exception) {
                    throw new PairingRejectedException();
                }
                if (peerInfo2.length != 8192) {
                    throw new IOException("bad peer info");
                }
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    DeviceDiagnostics.closeFinally(sslSocket, th);
                    throw th2;
                }
            }
            sslSocket.close();
        } catch (Throwable th3) {
            DeviceDiagnostics.closeFinally(socket, th3);
            throw th3;
        }
        socket.close();
    }

    public static byte[] readPacket(DataInputStream inputStream, byte expectedType) throws IOException {
        byte[] header = new byte[6];
        inputStream.readFully(header);
        ByteBuffer bufferWrap = ByteBuffer.wrap(header).order(ByteOrder.BIG_ENDIAN);
        byte version = bufferWrap.get();
        byte type = bufferWrap.get();
        int length = bufferWrap.getInt();
        if (version == 1 && type == expectedType && length > 0 && length <= 16384) {
            byte[] payload = new byte[length];
            inputStream.readFully(payload);
            return payload;
        }
        ThrowUtil.throwIoUnchecked("bad pairing packet");
        return null;
    }

    public static void writePacket(DataOutputStream outputStream, byte type, byte[] payload) throws IOException {
        outputStream.write(ByteBuffer.allocate(6).order(ByteOrder.BIG_ENDIAN).put((byte) 1).put(type).putInt(payload.length).array());
        outputStream.write(payload);
        outputStream.flush();
    }
}
