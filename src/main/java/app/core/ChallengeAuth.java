package app.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 challenge-response handshake over length-prefixed strings. Each side sends a
 * random 32-byte nonce as hex and proves that it knows the shared key by signing both nonces.
 */
public final class ChallengeAuth
{
  public static final SecureRandom RANDOM = new SecureRandom();

  // 64 lowercase hex chars only.
  public static final RegexHolder TOKEN_PATTERN = new RegexHolder("[0-9a-f]{64}");

  /**
   * Starts the handshake: sends the magic number and a nonce, checks the peer's signature and
   * then signs back. Returns false when the peer's reply is missing, malformed or wrongly signed.
   */
  public static final boolean issueChallenge(final DataInputStream in, final DataOutputStream out,
      final String key) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
    // 32 bytes give 64 hex chars, which is the shape TOKEN_PATTERN demands of the peer. "%02x"
    // writes a negative byte as its unsigned two-digit value.
    final byte[] nonce = new byte[32];
    RANDOM.nextBytes(nonce);
    final StringBuilder nonceHex = new StringBuilder();
    for (final byte value : nonce) {
      nonceHex.append(String.format("%02x", value));
    }
    final String clientNonce = nonceHex.toString();
    // The magic number 100 goes first. answerChallenge stops unless it reads exactly this value.
    out.writeInt(100);
    writeString(out, clientNonce);
    out.flush();
    // The peer's nonce and signature must each be at most 128 bytes. readString turns a negative
    // length into null, which ends the handshake here.
    final String token = readString(in, 128);
    if (token == null) {
      return false;
    } else {
      final String serverHmac = ChallengeAuth.readString(in, 128);
      if (serverHmac == null) {
        return false;
      } else {
        boolean valid;
        // The token shape is checked before any HMAC is computed over it.
        if (!ChallengeAuth.TOKEN_PATTERN.pattern.matcher(token).matches()) {
          valid = false;
        } else {
          valid = true;
        }

        if (!valid) {
          return false;
        } else {
          // The role label makes the two signatures differ over the same nonces, so the server's
          // value cannot be sent back as the client's.
          final String expectedServer = ChallengeAuth.hmacHex(key, "server", clientNonce, token);
          final Charset charset = Charsets.UTF_8;
          final byte[] actualBytes = serverHmac.getBytes(charset);
          final byte[] expectedBytes = expectedServer.getBytes(charset);
          // MessageDigest.isEqual checks every byte rather than stopping at the first mismatch.
          if (!MessageDigest.isEqual(actualBytes, expectedBytes)) {
            valid = false;
          } else {
            valid = true;
          }

          if (!valid) {
            return false;
          } else {
            // This side signs only after the peer's signature has checked out.
            ChallengeAuth.writeString(out, ChallengeAuth.hmacHex(key, "client", clientNonce, token));
            out.flush();
            return true;
          }
        }
      }
    }
  }

  /**
   * Answers a handshake started by {@link #issueChallenge}: reads the peer's nonce, sends its own
   * nonce with a signature and checks the peer's signature in return.
   */
  public static final boolean answerChallenge(final DataInputStream in, final DataOutputStream out,
      final String key) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
    if (in.readInt() != 100) {
      return false;
    } else {
      final String clientToken = ChallengeAuth.readString(in, 128);
      if (clientToken == null) {
        return false;
      } else {
        boolean valid;
        if (!ChallengeAuth.TOKEN_PATTERN.pattern.matcher(clientToken).matches()) {
          valid = false;
        } else {
          valid = true;
        }

        if (!valid) {
          return false;
        } else {
          // Mint the peer's response nonce ONLY after the magic + token-format checks pass.
          final byte[] nonce = new byte[32];
          RANDOM.nextBytes(nonce);
          final StringBuilder nonceHex = new StringBuilder();
          for (final byte value : nonce) {
            nonceHex.append(String.format("%02x", value));
          }
          final String serverNonce = nonceHex.toString();
          ChallengeAuth.writeString(out, serverNonce);
          // The answering side signs before it has seen any proof from the other side.
          ChallengeAuth.writeString(out, ChallengeAuth.hmacHex(key, "server", clientToken, serverNonce));
          out.flush();
          final String clientHmac = ChallengeAuth.readString(in, 128);
          if (clientHmac == null) {
            return false;
          } else {
            final String expectedClient = ChallengeAuth.hmacHex(key, "client", clientToken, serverNonce);
            final Charset charset = Charsets.UTF_8;
            final byte[] actualBytes = clientHmac.getBytes(charset);
            final byte[] expectedBytes = expectedClient.getBytes(charset);
            if (!MessageDigest.isEqual(actualBytes, expectedBytes)) {
              valid = false;
            } else {
              valid = true;
            }

            // The handshake succeeds here only when the client's signature matches.
            return valid;
          }
        }
      }
    }
  }

  /** Hex-encoded HMAC-SHA256 of "role|clientToken|serverToken" under the given key. */
  public static final String hmacHex(final String key, final String role, final String clientToken,
      final String serverToken) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
    // A new Mac is made on each call. The result is 32 bytes, shown as 64 lowercase hex chars.
    final Mac mac = Mac.getInstance("HmacSHA256");
    final Charset charset = Charsets.UTF_8;
    final byte[] keyBytes = key.getBytes(charset);
    mac.init(new SecretKeySpec(keyBytes, "HmacSHA256"));

    // Both tokens are hex and the roles are fixed words, so "|" cannot appear inside a field.
    final byte[] message = (new StringBuilder(role)).append('|').append(clientToken).append('|').
        append(serverToken).toString().getBytes(charset);

    final byte[] raw = mac.doFinal(message);
    final StringBuilder sb = new StringBuilder();
    for (final byte value : raw) {
      sb.append(String.format("%02x", value));
    }
    return sb.toString();
  }

  /**
   * Writes a string as an int length followed by its bytes; null is written as length -1.
   */
  public static final void writeString(final DataOutputStream out, final String value) throws IOException {
    // -1 is the length readString maps back to null.
    if (value == null) {
      out.writeInt(-1);
    } else {
      final byte[] bytes = value.getBytes(Charsets.UTF_8);
      out.writeInt(bytes.length);
      out.write(bytes);
    }
  }

  /**
   * Reads a string written by {@link #writeString}. Returns null for a negative length or one
   * above max.
   */
  public static final String readString(final DataInputStream in, final int max) throws IOException {
    // A length of 0 gives "". readFully throws if the stream ends before len bytes arrive.
    final int len = in.readInt();
    if (len < 0) {
      return null;
    } else if (len > max) {
      ThrowUtil.throwIoUnchecked(Helpers.concatStringInt("too big: ", len));
      return null;
    } else {
      final byte[] bytes = new byte[len];
      in.readFully(bytes);
      return new String(bytes, Charsets.UTF_8);
    }
  }

}
