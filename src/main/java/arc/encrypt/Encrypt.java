package arc.encrypt;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Encrypts or decrypts data with a password-based cipher (JDK only). The key comes from the
 * password (PBKDF2WithHmacSHA256) and a random salt; the data is AES/GCM with a random IV. The
 * output is salt, IV and then the ciphertext; GCM's tag makes a wrong password fail instead of
 * giving garbage. The whole input is held in memory: the plainest form, and nothing is written
 * before a decryption has been verified.
 */
public class Encrypt {
  private static final int SALT = 16, IV = 12, ITERATIONS = 65536;

  public static void main(String[] args) {
    int i = 0;
    char[] password = null;
    boolean encrypt = args.length > 0 && args[0].equals("encrypt");
    if (!encrypt && (args.length == 0 || !args[0].equals("decrypt"))) {
      printUsage(System.err);
      System.exit(1);
    }
    if (args.length > 1 && args[1].startsWith("-password=")) {
      password = args[1].substring("-password=".length()).toCharArray();
      i = 1;
    }
    if (args.length > i + 3) {
      printUsage(System.err);
      System.exit(1);
    }
    try {
      if (password == null) {
        if (System.console() == null) {
          throw new Exception("no password: give -password=<password> (there is no console to ask on)");
        }
        password = System.console().readPassword("Password: ");
      }
      byte[] data;
      try (InputStream in = args.length > i + 1 && !args[i + 1].equals("-") ? new FileInputStream(args[i + 1]) : System.in) {
        data = in.readAllBytes();
      }
      byte[] result = encrypt ? encrypt(password, data) : decrypt(password, data);
      try (OutputStream out = args.length > i + 2 && !args[i + 2].equals("-") ? new FileOutputStream(args[i + 2]) : System.out) {
        out.write(result);
      }
    } catch (AEADBadTagException e) {
      System.err.println("encrypt: error: wrong password, or the data is not what this tool encrypted");
      System.exit(1);
    } catch (Throwable t) {
      System.err.println("encrypt: error: " + t.getMessage());
      System.exit(1);
    }
  }

  private static byte[] encrypt(char[] password, byte[] data) throws Exception {
    SecureRandom random = new SecureRandom();
    byte[] out = new byte[SALT + IV];
    random.nextBytes(out);
    byte[] cipher = cipher(Cipher.ENCRYPT_MODE, password, out).doFinal(data);
    out = Arrays.copyOf(out, SALT + IV + cipher.length);
    System.arraycopy(cipher, 0, out, SALT + IV, cipher.length);
    return out;
  }

  private static byte[] decrypt(char[] password, byte[] data) throws Exception {
    if (data.length < SALT + IV) {
      throw new AEADBadTagException();
    }
    return cipher(Cipher.DECRYPT_MODE, password, data).doFinal(data, SALT + IV, data.length - SALT - IV);
  }

  // head: the salt then the IV.
  private static Cipher cipher(int mode, char[] password, byte[] head) throws Exception {
    byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        .generateSecret(new PBEKeySpec(password, Arrays.copyOf(head, SALT), ITERATIONS, 256)).getEncoded();
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, head, SALT, IV));
    return cipher;
  }

  private static void printUsage(PrintStream ps) {
    ps.println("Usage: encrypt encrypt|decrypt [-password=<password>] [<in> [<out>]]");
    ps.println("  Encrypts or decrypts <in> (default or -: standard input) into <out> (default or -:");
    ps.println("  standard output) with a password-based cipher (AES-256/GCM, key from PBKDF2). Without");
    ps.println("  -password the password is asked on the console. Decrypting with a wrong password fails.");
  }
}
