/*
 * Gathers static helpers for an e-reader's on-disk storage: reading streams into memory, copying
 * and writing files through AES in CBC mode with PKCS7 padding, reading them back through a
 * matching decryptor, laying out per-issue directories and interactive asset paths, plus display,
 * sharing and preference helpers. Every encrypt and decrypt path builds a fresh cipher from
 * createEncryptor or createDecryptor, which pick one of two lazily derived keys cached in static
 * fields. The device key also mixes in the app id and the current user id, so a file must be read
 * with the same useDeviceKey flag, and the same user id, it was written with. Writes go to a
 * sibling .obtemp file that is then renamed over the target.
 */
package melnevex.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Debug;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import keygen.KeyDeriver;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.data.listener.ProgressListener;
import melnevex.lib.ookbeeme.storage.StorageDirs;
import melnevex.lib.ui.content.model.Issue;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.storage.SettingsPrefs;

/**
 * Purely static; the cached keys and cache path live in static fields for the life of the process.
 */
public class BookFileUtils
{
  /**
   * Derived on first use by getDeviceKey through loadDeviceKey; getDeviceKey derives only while
   * this is null, so call loadDeviceKey again to rebuild it for a different user id.
   */
  private static byte[] deviceKey;
  /**
   * Derived from the seed alone, so it is the same for every user of the app.
   */
  private static byte[] fixedKey;
  private static long bytesPerMegabyte = 1000000L;
  private static DecimalFormat decimalFormat = new DecimalFormat("#.#");
  private static int sequence = 1;

  /**
   * Drains the stream without progress callbacks; the caller still owns inputStream and must close
   * it.
   */
  public static byte[] readAllBytes(InputStream inputStream)
    throws IOException
  {
    return readAllBytesWithProgress(inputStream, null);
  }

  /**
   * Reads 1000-byte chunks until read returns 0 or -1. With a listener, onProgress gets the
   * running total after each chunk (for a 2500-byte stream: 1000, 2000, 2500) and onDone once at
   * the end. The input stream is not closed here.
   */
  public static byte[] readAllBytesWithProgress(InputStream inputStream, ProgressListener progressListener)
    throws IOException
  {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    byte[] buffer = new byte[1000];
    int read;
    if (progressListener == null)
    {
      while (true)
      {
        read = inputStream.read(buffer, 0, buffer.length);
        if (read <= 0)
          break;
        byteArrayOutputStream.write(buffer, 0, read);
      }
    }
    else
    {
      while (true)
      {
        read = inputStream.read(buffer, 0, buffer.length);
        if (read <= 0)
          break;
        byteArrayOutputStream.write(buffer, 0, read);
        progressListener.onProgress(byteArrayOutputStream.size());
      }
      progressListener.onDone();
    }
    byte[] result = byteArrayOutputStream.toByteArray();
    byteArrayOutputStream.close();
    return result;
  }

  /**
   * Copies inputStream to outputStream in 1 KB chunks, optionally through an AES encryptor chosen
   * by useDeviceKey, and closes both streams itself. onProgress reports plaintext bytes read,
   * which differ from bytes written once padding is added; onDone fires only after the streams are
   * closed.
   */
  public static void copyStream(FileOutputStream outputStream, InputStream inputStream, ProgressListener progressListener, boolean encrypt, boolean useDeviceKey)
    throws IOException
  {
    byte[] buffer = new byte[1024];
    int total;
    boolean encryptFile = encrypt;
    org.bouncycastle.crypto.io.CipherOutputStream cipherOutputStream;
    if (encryptFile)
    {
      cipherOutputStream = new org.bouncycastle.crypto.io.CipherOutputStream(outputStream, createEncryptor(useDeviceKey));
      if (progressListener != null)
      {
        total = 0;
        while (true)
        {
          int read = inputStream.read(buffer);
          if (read <= 0)
            break;
          cipherOutputStream.write(buffer, 0, read);
          total += read;
          progressListener.onProgress(total);
        }
      }
      else
      {
        while (true)
        {
          int read = inputStream.read(buffer);
          if (read <= 0)
            break;
          cipherOutputStream.write(buffer, 0, read);
        }
      }
      // Closing the cipher stream runs doFinal, which writes the last padded block; the final
      // partial block of plaintext is held in the cipher until then.
      cipherOutputStream.close();
      outputStream.close();
      inputStream.close();
    }
    else
    {
      if (progressListener != null)
      {
        total = 0;
        while (true)
        {
          int read = inputStream.read(buffer);
          if (read <= 0)
            break;
          outputStream.write(buffer, 0, read);
          total += read;
          progressListener.onProgress(total);
        }
      }
      else
      {
        while (true)
        {
          int read = inputStream.read(buffer);
          if (read <= 0)
            break;
          outputStream.write(buffer, 0, read);
        }
      }
      outputStream.close();
      inputStream.close();
    }
    if (progressListener != null)
      progressListener.onDone();
  }

  /**
   * Derives once and caches. The hard-coded seed is kept only if decoding the encoded one throws.
   * If deriveKey throws, fixedKey stays null, null is returned, and the next call tries again.
   */
  public static byte[] getFixedKey()
  {
    if (fixedKey == null)
    {
      // fallback seed, used when the encoded seed cannot be decoded
      String seed = "DEFAULT_KEY_SEED";
      try
      {
        // Both catches only log, so the fallback seed stays in place when decoding fails.
        seed = new String(Base64Decoder.decode("b2JyZXNvdXJjZQ=="), "UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        e.printStackTrace();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      try
      {
        byte[] deriveKey = deriveKey(seed);
        fixedKey = deriveKey;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    return fixedKey;
  }

  public static byte[] getDeviceKey()
  {
    if (deviceKey == null)
      loadDeviceKey();
    return deviceKey;
  }

  /**
   * Always re-derives and overwrites deviceKey from the seed followed by StorageConfig.appId and
   * the user id from ServiceManager's status. If derivation throws, the previous deviceKey is
   * kept.
   */
  public static void loadDeviceKey()
  {
    String seed = "DEFAULT_KEY_SEED";
    try
    {
      seed = new String(Base64Decoder.decode("b2JyZXNvdXJjZQ=="), "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    // String concatenation turns a null user id into the text "null", so derivation still runs in
    // that case.
    String keySource = seed + StorageConfig.appId + ServiceManager.getInstance().getStatus().getUserId();
    try
    {
      byte[] deriveKey = deriveKey(keySource);
      deviceKey = deriveKey;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Encodes source with the platform default charset and asks KeyDeriver for 16 bytes, which gives
   * an AES-128 key.
   */
  private static byte[] deriveKey(String source)
    throws Exception
  {
    return KeyDeriver.derive(source.getBytes(), 16);
  }

  /**
   * Encrypts the whole array in one pass. For encryption getOutputSize includes the padding block,
   * so the array is filled exactly and always holds whole 16-byte blocks: 20 input bytes give 32,
   * and 32 give 48.
   */
  public static byte[] encrypt(byte[] input, boolean useDeviceKey)
    throws Exception
  {
    org.bouncycastle.crypto.BufferedBlockCipher cipher = createEncryptor(useDeviceKey);
    byte[] output = new byte[cipher.getOutputSize(input.length)];
    int length = cipher.processBytes(input, 0, input.length, output, 0);
    cipher.doFinal(output, length);
    return output;
  }

  /**
   * Returns a new AES/CBC/PKCS7 cipher in encrypt mode on each call, because a buffered cipher
   * keeps chaining and buffer state between calls.
   */
  public static org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher createEncryptor(boolean useDeviceKey)
  {
    org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher bufferedBlockCipher = new org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher(new org.bouncycastle.crypto.modes.CBCBlockCipher(new org.bouncycastle.crypto.engines.AESEngine()), new org.bouncycastle.crypto.paddings.PKCS7Padding());
    byte[] key = useDeviceKey ? getDeviceKey() : getFixedKey();
    org.bouncycastle.crypto.params.KeyParameter keyParameter = new org.bouncycastle.crypto.params.KeyParameter(key);
    bufferedBlockCipher.init(true, keyParameter);
    return bufferedBlockCipher;
  }

  /**
   * Built exactly like createEncryptor but initialised for decryption; it only recovers data
   * written with the same useDeviceKey value.
   */
  public static org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher createDecryptor(boolean useDeviceKey)
  {
    org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher bufferedBlockCipher = new org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher(new org.bouncycastle.crypto.modes.CBCBlockCipher(new org.bouncycastle.crypto.engines.AESEngine()), new org.bouncycastle.crypto.paddings.PKCS7Padding());
    byte[] key = useDeviceKey ? getDeviceKey() : getFixedKey();
    org.bouncycastle.crypto.params.KeyParameter keyParameter = new org.bouncycastle.crypto.params.KeyParameter(key);
    bufferedBlockCipher.init(false, keyParameter);
    return bufferedBlockCipher;
  }

  /**
   * For decryption getOutputSize is only an upper bound, because the padding length is known only
   * after doFinal strips it. The real length is the processBytes count plus the doFinal count, and
   * the result is trimmed to that: a 32-byte ciphertext of 20 plaintext bytes yields 20. Empty
   * input, or a length that is not a multiple of 16, makes doFinal throw, and a wrong key usually
   * does too.
   */
  public static byte[] decrypt(byte[] input, boolean useDeviceKey)
    throws Exception
  {
    org.bouncycastle.crypto.BufferedBlockCipher cipher = createDecryptor(useDeviceKey);
    byte[] buffer = new byte[cipher.getOutputSize(input.length)];
    int offset = cipher.processBytes(input, 0, input.length, buffer, 0);
    int length = offset + cipher.doFinal(buffer, offset);
    byte[] output = new byte[length];
    System.arraycopy(buffer, 0, output, 0, output.length);
    return output;
  }

  /**
   * Encrypting shorthand for writeFileSafely; returns whether the final rename succeeded.
   */
  public static boolean writeFile(File file, byte[] data, boolean useDeviceKey)
  {
    return writeFileSafely(file, data, true, useDeviceKey);
  }

  // writes to a temporary file first, then renames it over the target
  public static boolean writeFileSafely(File file, byte[] data, boolean encrypt, boolean useDeviceKey)
  {
    // The temporary file sits in the same directory as the target, so renameTo never crosses
    // filesystems.
    File tempFile = new File(file.getParent(), file.getName() + ".obtemp");
    boolean renamed = false;
    try
    {
      // If the temporary file cannot be created, the outer catch logs it and false is returned
      // with the target untouched.
      FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
      org.bouncycastle.crypto.io.CipherOutputStream cipherOutputStream;
      if (encrypt)
      {
        // The rename runs only after the cipher stream is closed, so the last padded block is on
        // disk before the target is replaced. Any exception in this block returns false and leaves
        // the .obtemp file behind.
        cipherOutputStream = new org.bouncycastle.crypto.io.CipherOutputStream(fileOutputStream, createEncryptor(useDeviceKey));
        try
        {
          cipherOutputStream.write(data);
          cipherOutputStream.flush();
          cipherOutputStream.close();
          renamed = tempFile.renameTo(file);
        }
        catch (IOException e)
        {
          e.printStackTrace();
          return false;
        }
        catch (Exception e)
        {
          e.printStackTrace();
          return false;
        }
        try
        {
          fileOutputStream.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      else
      {
        try
        {
          // Plaintext path: data is written unchanged. A write failure is logged and skips the
          // rename, so false is returned.
          fileOutputStream.write(data);
          renamed = tempFile.renameTo(file);
          try
          {
            fileOutputStream.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    return renamed;
  }

  /**
   * Unencrypted variant that flushes and closes before renaming. Any IOException leaves the result
   * false and a partial .obtemp file on disk.
   */
  public static boolean writeFileAtomic(File file, byte[] data)
  {
    boolean renamed = false;
    try
    {
      File tempFile = tempFileFor(file);
      FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
      fileOutputStream.write(data);
      fileOutputStream.flush();
      fileOutputStream.close();
      renamed = tempFile.renameTo(file);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return renamed;
  }

  /**
   * Temporary file naming shared with writeFileSafely: the target's name plus .obtemp, in the
   * target's directory.
   */
  private static File tempFileFor(File file)
  {
    return new File(file.getParent(), file.getName() + ".obtemp");
  }

  /**
   * Passes false as the decrypted flag, meaning the stored bytes are ciphertext.
   */
  public static byte[] readFile(File file, boolean useDeviceKey)
  {
    return readFileDecrypted(file, false, useDeviceKey);
  }

  /**
   * Loads the whole file into memory. If decrypted is true the file is treated as already plain
   * and its raw bytes are returned; otherwise they go through decrypt. A missing file and a failed
   * decrypt both give null, so callers cannot tell them apart.
   */
  public static byte[] readFileDecrypted(File file, boolean decrypted, boolean useDeviceKey)
  {
    byte[] result = null;
    try
    {
      FileInputStream fileInputStream = new FileInputStream(file);
      byte[] encrypted = readAllBytes(fileInputStream);
      result = encrypted;
      fileInputStream.close();
      if (decrypted)
        return encrypted;
      byte[] decrypt = decrypt(encrypted, useDeviceKey);
      result = decrypt;
      fileInputStream.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      result = null;
    }
    return result;
  }

  /**
   * Stream counterpart of readFile; the bytes are treated as ciphertext.
   */
  public static InputStream openStream(File file, boolean useDeviceKey)
  {
    return openDecryptingStream(file, false, useDeviceKey);
  }

  /**
   * Returns the raw FileInputStream when decrypted is true, otherwise a stream that decrypts as it
   * is read, so padding errors appear during reads rather than here. Returns null if the file
   * cannot be opened. The caller must close the result.
   */
  public static InputStream openDecryptingStream(File file, boolean decrypted, boolean useDeviceKey)
  {
    InputStream result = null;
    try
    {
      FileInputStream fileInputStream = new FileInputStream(file);
      if (decrypted)
      {
        result = fileInputStream;
      }
      else
      {
        org.bouncycastle.crypto.io.CipherInputStream cipherInputStream = new org.bouncycastle.crypto.io.CipherInputStream(fileInputStream, createDecryptor(useDeviceKey));
        result = cipherInputStream;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Set from the first Context passed to copyToCache; later calls ignore their own context's cache
   * directory.
   */
  private static String cacheDirPath;
  /**
   * Writes a decrypted copy of file into the cache directory under the same name, replacing any
   * earlier copy. The cache File is returned even when the source could not be opened or the copy
   * failed, so a non-null result does not prove the copy completed.
   */
  public static File copyToCache(File file, Context context, boolean useDeviceKey)
  {
    if (cacheDirPath == null)
      cacheDirPath = context.getCacheDir().getPath();
    File cacheFile = new File(cacheDirPath, file.getName());
    InputStream inputStream = openStream(file, useDeviceKey);
    if (inputStream == null)
      return cacheFile;
    FileOutputStream outputStream = null;
    try
    {
      outputStream = new FileOutputStream(cacheFile);
      IOUtils.copy(inputStream, outputStream);
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      IOUtils.closeQuietly(outputStream);
      IOUtils.closeQuietly(inputStream);
    }
    return cacheFile;
  }

  /**
   * Builds root/obmagazines or root/obbooks, then the magazine code, then the issue code, creating
   * each level with mkdir because mkdir makes only the last segment. Types 0 and 2 go to
   * obmagazines and every other value goes to obbooks. A null code throws inside new File and
   * yields null. A failed mkdir is not checked, so the returned directory may not exist.
   */
  public static File getIssueDirectory(Issue issue, int issueType)
  {
    File dir = null;
    try
    {
      if ((issueType == 0) || (issueType == 2))
        dir = new File(StorageConfig.getRootDir(), "obmagazines");
      else
        dir = new File(StorageConfig.getRootDir(), "obbooks");
      if (!dir.exists())
        dir.mkdir();
      File magazineDir = new File(dir, issue.getMagazineCode());
      if (!magazineDir.exists())
        magazineDir.mkdir();
      dir = new File(magazineDir, issue.getIssueCode());
      if (!dir.exists())
        dir.mkdir();
    }
    catch (Exception e)
    {
      dir = null;
    }
    return dir;
  }

  /**
   * mediaType is ignored; both overloads check the same path.
   */
  public static boolean hasInteractiveAsset(File issueDir, String assetName, int mediaType)
  {
    return hasInteractiveAsset(issueDir, assetName);
  }

  /**
   * Keeps the asset name up to and including its last dot and swaps the extension for a per-type
   * suffix, then checks under interactive/video, img or sound; "clip.mp4" becomes
   * interactive/video/clip.ob4. Unknown extensions return false. The interactive directory is
   * created even though this only checks for existence.
   */
  public static boolean hasInteractiveAsset(File issueDir, String assetName)
  {
    boolean exists = false;
    File interactiveDir = new File(issueDir, "interactive");
    if (!interactiveDir.exists())
      interactiveDir.mkdir();
    // With no dot, lastIndexOf gives -1 and extensionStart is 0, so the whole name is taken as the
    // extension and the base is empty: "MP3" maps to "ob3".
    int extensionStart = assetName.lastIndexOf('.') + 1;
    String extension = assetName.substring(extensionStart).toUpperCase();
    String baseName = assetName.substring(0, extensionStart);
    if (extension.equals("AVI"))
    {
      String fileName = baseName + "obav";
      File mediaDir = new File(interactiveDir, "video");
      exists = new File(mediaDir, fileName).exists();
    }
    else if (extension.equals("JPG"))
    {
      String fileName = baseName + "objp";
      File mediaDir = new File(interactiveDir, "img");
      exists = new File(mediaDir, fileName).exists();
    }
    else if (extension.equals("PNG"))
    {
      String fileName = baseName + "obpn";
      File mediaDir = new File(interactiveDir, "img");
      exists = new File(mediaDir, fileName).exists();
    }
    else if (extension.equals("MP4"))
    {
      String fileName = baseName + "ob4";
      File mediaDir = new File(interactiveDir, "video");
      exists = new File(mediaDir, fileName).exists();
    }
    else if (extension.equals("MOV"))
    {
      String fileName = baseName + "obmo";
      File mediaDir = new File(interactiveDir, "video");
      exists = new File(mediaDir, fileName).exists();
    }
    else if (extension.equals("MP3"))
    {
      String fileName = baseName + "ob3";
      File mediaDir = new File(interactiveDir, "sound");
      exists = new File(mediaDir, fileName).exists();
    }
    return exists;
  }

  public static File interactiveAssetFile(File file, String assetName, int mediaType)
  {
    return interactiveAssetFile(file, assetName);
  }

  /**
   * Uses the same name mapping as hasInteractiveAsset but also creates the media subdirectory so
   * the result can be written to. For an extension outside the list, the interactive directory
   * itself is returned rather than a file path, so changes to one method's extension list should
   * be made in both.
   */
  public static File interactiveAssetFile(File dir, String assetName)
  {
    File interactiveDir = new File(dir, "interactive");
    if (!interactiveDir.exists())
      interactiveDir.mkdir();
    int extensionStart = assetName.lastIndexOf('.') + 1;
    String extension = assetName.substring(extensionStart).toUpperCase();
    String name = assetName.substring(0, extensionStart);
    File assetFile;
    if (extension.equals("AVI"))
    {
      dir = new File(interactiveDir, "video");
      if (!dir.exists())
        dir.mkdir();
      name += "obav";
      assetFile = new File(dir, name);
    }
    else if (extension.equals("JPG"))
    {
      dir = new File(interactiveDir, "img");
      if (!dir.exists())
        dir.mkdir();
      name += "objp";
      assetFile = new File(dir, name);
    }
    else if (extension.equals("PNG"))
    {
      dir = new File(interactiveDir, "img");
      if (!dir.exists())
        dir.mkdir();
      name += "obpn";
      assetFile = new File(dir, name);
    }
    else if (extension.equals("MP4"))
    {
      dir = new File(interactiveDir, "video");
      if (!dir.exists())
        dir.mkdir();
      name += "ob4";
      assetFile = new File(dir, name);
    }
    else if (extension.equals("MOV"))
    {
      dir = new File(interactiveDir, "video");
      if (!dir.exists())
        dir.mkdir();
      name += "obmo";
      assetFile = new File(dir, name);
    }
    else if (extension.equals("MP3"))
    {
      dir = new File(interactiveDir, "sound");
      if (!dir.exists())
        dir.mkdir();
      name += "ob3";
      assetFile = new File(dir, name);
    }
    else
    {
      assetFile = interactiveDir;
    }
    return assetFile;
  }

  /**
   * Returns {p1, i2*p1/i1} when p is true, otherwise {i1*p2/i2, p2}, keeping the ratio of i1 to i2
   * with integer division truncating. For i1=800 and i2=600, p true with p1=400 gives {400, 300},
   * and p false with p2=100 gives {133, 100}. A zero divisor throws ArithmeticException.
   */
  public static int[] scaleDimensions(int i1, int i2, int p1, int p2, boolean p)
  {
    int[] size = new int[2];
    if (p)
    {
      size[0] = p1;
      size[1] = (i2 * size[0] / i1);
    }
    else
    {
      size[1] = p2;
      size[0] = (i1 * size[1] / i2);
    }
    return size;
  }

  /**
   * True only for strings of at least 10 characters whose first character is '0'; null or shorter
   * input gives false. subSequence on a String returns a String, so equals compares text.
   */
  public static boolean isLocalNumber(String number)
  {
    if ((number != null) && (number.length() >= 10))
    {
      CharSequence firstChar = number.subSequence(0, 1);
      boolean equals = firstChar.equals("0");
      if (equals)
        return true;
    }
    return false;
  }

  /**
   * "connectivity" is the value of Context.CONNECTIVITY_SERVICE. The result is true only when an
   * active network exists and its type is 0, the value of ConnectivityManager.TYPE_MOBILE; no
   * active network gives false.
   */
  public static boolean isMobileConnected(Context context)
  {
    ConnectivityManager manager = (ConnectivityManager)context.getSystemService("connectivity");
    NetworkInfo info = manager.getActiveNetworkInfo();
    boolean mobile = false;
    if (info == null)
      return mobile;
    int type = info.getType();
    if (type == 0)
      mobile = true;
    return mobile;
  }

  /**
   * Saves StorageConfig's four screen dimensions as plaintext JSON in config.txt under the root
   * directory, which readConfig reads back with its plaintext flag. The writeFileSafely result is
   * not checked, so true only means the JSON was built.
   */
  public static boolean writeConfig()
  {
    File configFile = new File(StorageConfig.getRootDir(), "config.txt");
    org.json.JSONObject json = new org.json.JSONObject();
    try
    {
      json.put("verti_screen_width", StorageConfig.vertiScreenWidth);
      json.put("verti_screen_height", StorageConfig.vertiScreenHeight);
      json.put("hori_screen_width", StorageConfig.horiScreenWidth);
      json.put("hori_screen_height", StorageConfig.horiScreenHeight);
    }
    catch (org.json.JSONException e)
    {
      e.printStackTrace();
      return false;
    }
    writeFileSafely(configFile, json.toString().getBytes(), false, false);
    return true;
  }

  /**
   * Reads the file as plaintext and restores the four dimensions; a missing or unreadable file
   * returns false. Fields are assigned one at a time, so a missing or non-int key leaves the
   * earlier ones updated, and it deletes the file.
   */
  public static boolean readConfig(File file)
  {
    byte[] config = readFileDecrypted(file, true, false);
    if (config == null)
      return false;
    String text = new String(config);
    try
    {
      org.json.JSONObject json = new org.json.JSONObject(text);
      StorageConfig.horiScreenWidth = json.getInt("hori_screen_width");
      StorageConfig.horiScreenHeight = json.getInt("hori_screen_height");
      StorageConfig.vertiScreenWidth = json.getInt("verti_screen_width");
      StorageConfig.vertiScreenHeight = json.getInt("verti_screen_height");
      return true;
    }
    catch (org.json.JSONException e)
    {
      file.delete();
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Builds a new StringCipher from key and iv on every call; a decryption error is logged and null
   * is returned.
   */
  public static String decryptString(String inputString, String key, String iv)
  {
    String decryptedString = null;
    StringCipher cryAlgorithm = new StringCipher(key);
    cryAlgorithm.setIv(iv);
    try
    {
      decryptedString = cryAlgorithm.decrypt(inputString);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return decryptedString;
  }

  /**
   * Epub issues use this StorageDirs location, keyed only by the issue code; deleteIssueFiles
   * relies on it.
   */
  public static File getIssueFile(Issue issue)
  {
    return StorageDirs.issueDir(issue.getIssueCode());
  }

  public static void notifyListener(Context context, String action, int i, Callback callback)
  {
  }

  /**
   * Compares w1/h1 with w2/h2 by cross-multiplying, so no division by a zero height can occur.
   * Against 4x3, 16x9 gives 16*3=48 > 9*4=36, so true.
   */
  public static boolean aspectCompare(int w1, int h1, int w2, int h2)
  {
    return w1 * h2 > h1 * w2;
  }

  public static abstract interface Callback
  {
  }

  /**
   * Makes one SEND intent per installed image/jpeg handler whose package or activity name contains
   * appFilter, and offers them in a chooser started with request code 14. The first collected
   * intent becomes the chooser's main intent and the rest become initial intents.
   */
  public static void shareImage(String appFilter, String imagePath, String text, Activity activity, int shareTarget)
  {
    try
    {
      List chooserIntents = new ArrayList();
      final Intent mainIntent = new Intent("android.intent.action.SEND");
      mainIntent.setType("image/jpeg");
      PackageManager packageManager = activity.getPackageManager();
      List<ResolveInfo> resInfos = packageManager.queryIntentActivities(mainIntent, 0);
      if (!resInfos.isEmpty())
      {
        Iterator<ResolveInfo> iterator = resInfos.iterator();
        while (iterator.hasNext())
        {
          ResolveInfo resInfo = iterator.next();
          Intent intent = new Intent("android.intent.action.SEND");
          intent.setType("image/jpeg");
          String packageName = resInfo.activityInfo.packageName;
          String activityName = resInfo.activityInfo.name;
          String lowPackName = packageName.toLowerCase();
          String lowActicName = activityName.toLowerCase();
          // Names are lowercased before the check, so appFilter only matches if it is lowercase
          // itself.
          if (lowPackName.contains(appFilter) || lowActicName.contains(appFilter))
          {
            if (!text.isEmpty())
              intent.putExtra("android.intent.extra.TEXT", text);
            // For shareTarget 3, packages containing twitter, com.facebook.katana or line are
            // dropped, and the image is attached only for instagram or pinterest. Every other
            // target attaches the image to each match.
            if (shareTarget != 3)
            {
              intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(imagePath)));
              intent.setPackage(packageName);
              chooserIntents.add(intent);
            }
            else if (!packageName.contains("twitter") && !packageName.contains("com.facebook.katana") && !packageName.contains("line"))
            {
              if ((packageName.contains("instagram")) || (packageName.contains("pinterest")))
                intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(imagePath)));
              intent.setPackage(packageName);
              chooserIntents.add(intent);
            }
          }
          Log.d("Utils", "" + resInfo.toString());
        }
        // If no handler matched, remove(0) throws IndexOutOfBoundsException, and the catch below
        // shows the application-not-found alert.
        Intent chooser = Intent.createChooser((Intent)chooserIntents.remove(0), "Select app to share");
        Parcelable[] initialIntents = (Parcelable[])chooserIntents.toArray(new Parcelable[0]);
        chooser.putExtra("android.intent.extra.INITIAL_INTENTS", initialIntents);
        activity.startActivityForResult(chooser, 14);
      }
      Log.i("Utils ALL", resInfos.toString());
    }
    catch (Exception e)
    {
      Log.v("VM", "Exception while sending image on " + appFilter + " " + e.getMessage());
      // shareTarget 0, 1 and 2 name the app shown in the alert; 3 and any other value leave it
      // empty.
      String appName = "";
      if (shareTarget == 0)
        appName = "Facebook";
      else if (shareTarget == 1)
        appName = "Twitter";
      else if (shareTarget == 2)
        appName = "Line";
      else if (shareTarget == 3)
        appName = "";
      Resources resources = activity.getResources();
      AlertHelper.showAlert(activity, false, "Application not found", resources.getString(AppResources.StringResources.installAppMessage) + " " + appName + " app", resources.getString(AppResources.StringResources.okLabel), "", true, false, new AlertHelper.AlertCallback() {
        @Override
        public void onConfirm() {
        }},
        new AlertHelper.CancelCallback() {
        @Override
        public void onCancel() {
        }
      });
    }
  }

  /**
   * Deletes both the download directory under folder and the format directory. getIssueDir creates
   * its directory if it is missing, so the exists check passes even for a freshly made empty
   * directory. Deletion failures are only logged.
   */
  public static void deleteIssueFiles(Issue issue, String folder)
  {
    File downloadDir = getIssueDir(issue, folder);
    File formatDir = issue.isEpubFormat() ? getIssueFile(issue) : getIssueDirectory(issue, issue.getMagazineIssueType());
    if ((downloadDir != null) && (downloadDir.exists()))
    {
      try
      {
        FileUtils.deleteDirectory(downloadDir);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    if ((formatDir != null) && (formatDir.exists()))
    {
      try
      {
        FileUtils.deleteDirectory(formatDir);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }

  // deletes the file or directory tree, keeping any config.txt entries
  public static void deleteRecursively(File file)
  {
    if (file == null)
      return;
    // Any path containing config.txt is skipped, including a directory whose name contains it. A
    // directory still holding a skipped child is not removed either, because File.delete fails on
    // a non-empty directory and its result is ignored.
    if (file.isDirectory())
    {
      // listFiles returns null when the directory cannot be read; the directory is then left in
      // place.
      if (file.listFiles() == null)
        return;
      File[] children = file.listFiles();
      int count = children.length;
      for (int j = 0; j < count; j++)
      {
        File child = children[j];
        if (child.toString().contains("config.txt"))
          continue;
        deleteRecursively(child);
      }
    }
    file.delete();
  }

  /**
   * Appends the issue code to the per-format base and uses mkdirs, which also creates any missing
   * parents that getBaseDir's single mkdir could not.
   */
  public static File getIssueDir(Issue issue, String folder)
  {
    File baseDir = getBaseDir(issue, folder);
    File issueDir = new File(baseDir, issue.getIssueCode());
    if (!issueDir.exists())
      issueDir.mkdirs();
    return issueDir;
  }

  /**
   * Epub format takes precedence over the issue type. Otherwise types 0 and 2 go to magazine, 3 to
   * audio_books, and anything else to books. folder may contain separators, but mkdir creates only
   * the last level.
   */
  private static File getBaseDir(Issue issue, String folder)
  {
    File baseDir = null;
    if (issue.isEpubFormat())
    {
      baseDir = new File(StorageConfig.getAppDir(), folder + "/epub");
    }
    else if ((issue.getMagazineIssueType() == 0) || (issue.getMagazineIssueType() == 2))
    {
      baseDir = new File(StorageConfig.getAppDir(), folder + "/magazine");
    }
    else if (issue.getMagazineIssueType() == 3)
    {
      baseDir = new File(StorageConfig.getAppDir(), folder + "/audio_books");
    }
    else
    {
      baseDir = new File(StorageConfig.getAppDir(), folder + "/books");
    }
    if (!baseDir.exists())
      baseDir.mkdir();
    return baseDir;
  }

  public static void showToast(Context context, int resId)
  {
    Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
  }

  public static boolean checkMemory(Context context, long leftMemory)
  {
    return checkMemory(context, leftMemory, true);
  }

  /**
   * Returns true, with an optional toast, when leftMemory exceeds the bytes currently allocated on
   * the native heap; it compares against allocated memory, not free memory.
   */
  public static boolean checkMemory(Context context, long leftMemory, boolean toast)
  {
    if (leftMemory > Debug.getNativeHeapAllocatedSize())
    {
      if (toast)
        showToast(context, AppResources.StringResources.lowMemoryMessage);
      return true;
    }
    return false;
  }

  public static String getDevaPath()
  {
    return "deva/" + StorageConfig.appId;
  }

  /**
   * Desaturates first, then scales red, green and blue by 1.0, 0.95 and 0.82 to tint the grey
   * toward brown. setConcat(cmBoost, cm) applies cm before cmBoost; the reverse order would let
   * desaturation erase the tint.
   */
  public static ColorMatrixColorFilter getSepiaFilter()
  {
    ColorMatrix cm = new ColorMatrix();
    cm.setSaturation(0);
    ColorMatrix cmBoost = new ColorMatrix();
    cmBoost.setScale(1.0f, 0.95f, 0.82f, 1.0f);
    cm.setConcat(cmBoost, cm);
    return new ColorMatrixColorFilter(cm);
  }

  /**
   * Each colour channel becomes alpha minus itself, so an opaque pixel with red 200 gets red 55.
   * The last row sets alpha to the sum of all four channels, clamped at 255, which keeps opaque
   * pixels opaque.
   */
  public static ColorMatrixColorFilter getInvertFilter()
  {
    ColorMatrix matrix = new ColorMatrix();
    matrix.set(new float[] {
      -1, 0, 0, 1, 0,
      0, -1, 0, 1, 0,
      0, 0, -1, 1, 0,
      1, 1, 1, 1, 0});
    return new ColorMatrixColorFilter(matrix);
  }

  /**
   * Reads the hashmap_etag string, falling back to defaultEtags, parses it with
   * SettingsPrefs.parseMap and returns the entry for issueCode.
   */
  public static String getEtag(String issueCode, String defaultEtags)
  {
    return (String) SettingsPrefs.parseMap(getPreference("hashmap_etag", defaultEtags)).get(issueCode);
  }

  /**
   * Takes the application context from LibraryManager, so callers need not pass a Context.
   */
  public static String getPreference(String key, String defaultValue)
  {
    LibraryManager libraryManager = LibraryManager.getInstance();
    Context appContext = libraryManager.getContext();
    SharedPreferences preferences = SettingsPrefs.getETagPreferences(appContext);
    return preferences.getString(key, defaultValue);
  }

  /**
   * commit writes synchronously and blocks the calling thread until the value is stored; its
   * success flag is ignored.
   */
  public static void putPreference(String key, String value)
  {
    LibraryManager libraryManager = LibraryManager.getInstance();
    Context appContext = libraryManager.getContext();
    SharedPreferences preferences = SettingsPrefs.getETagPreferences(appContext);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putString(key, value).commit();
  }
}
