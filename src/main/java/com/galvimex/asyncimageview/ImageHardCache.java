/*
 * A static disk cache that writes bitmaps as PNG files under path plus "/image/". Each file is
 * named by the MD5 hex of the URL plus the sample size, matching ImageCache's key. init must run
 * first to set the root, the expiry period and the size cap. get gives null for an empty URL, a
 * missing file, an expired file or a failed decode. put empties the folder once it exceeds the cap
 * and then writes the file. Exceptions are printed and swallowed.
 */
package com.galvimex.asyncimageview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

public class ImageHardCache {
    private static final String MD5 = "MD5";
    private static final String PNG = ".png";
    private static final String FOLDER = "/image/";

    /**
     * 1000*60*60*24*3 = 259,200,000, which fits in an int, so the product does not overflow before
     * it widens to long.
     */
    public static final long DEFAULT_CACHE_PERIOD = 1000 * 60 * 60 * 24 * 3; // 3 days in millisecond
    public static final long DEFAULT_MAX_SIZE = 20000000; // 20Mb
    
    private static String sPath;
    private static long sCachePeriod;
    private static long sMaxSize;

    public static void init(String path, long cachePeriod, long maxSize) {
        sPath = path;
        File folder = new File(sPath + FOLDER);
        if (!folder.exists()) {
            // mkdir creates only the last folder level, so sPath itself must already exist.
            folder.mkdir();
        }
        sCachePeriod = cachePeriod;
        sMaxSize = maxSize;
    }

    public static void init(String path, long cachePeriod) {
        init(path, cachePeriod, DEFAULT_MAX_SIZE);
    }

    public static void init(String path) {
        init(path, DEFAULT_CACHE_PERIOD, DEFAULT_MAX_SIZE);
    }

    public static Bitmap get(String url, BitmapFactory.Options options) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            final String idKey = url + getIdOptions(options);
            // get the hash code for the url string
            final String hashCode = md5(idKey);

            final String path = sPath + FOLDER + hashCode + PNG;
            final File file = new File(path);
            if (file.exists()) {
                final long modifiedTime = file.lastModified();
                final long currentTime = Calendar.getInstance().getTime().getTime();
                // With the default period, a file modified four days ago gives a difference above
                // 259,200,000 ms and counts as a miss. The stale file stays on disk until a later
                // put overwrites it.
                if (currentTime - modifiedTime > sCachePeriod) {
                    Log.e("Cache expired for : " + idKey, "Hash : " + hashCode);
                    return null;
                } else {
                    Log.e("Got in hard cache : " + idKey, "Hash : " + hashCode);
                    try {
                        // BitmapFactory.decodeFile returns null for a file it cannot decode.
                        return BitmapFactory.decodeFile(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return null;
    }

    private static int getIdOptions(BitmapFactory.Options options) {
        return (options != null) ? options.inSampleSize : 0;
    }

    public static void put(String url, Bitmap bitmap, BitmapFactory.Options options) {
        if (TextUtils.isEmpty(url)) {
            return;
        } else {
            final String idKey = url + getIdOptions(options);
            // get the hash code for the url string
            final String hashCode = md5(idKey);

            try {
                final String path = sPath + FOLDER;
                final File folder = new File(path);

                // Size is measured before the new file is written, so the folder can go over the
                // cap by one image. Reaching the cap deletes every file, not just the oldest.
                final long size = dirSize(folder);
                if (size > sMaxSize) {
                	Log.e("MAX SIZE REACHED", "FLUSHING");
                    flush(folder);
                }

                final String fullPath = sPath + FOLDER + hashCode + PNG;
                final File localFile = new File(fullPath);
                // FileOutputStream truncates an existing file, so a repeat put for the same key
                // replaces the old image.
                if (!localFile.exists()) {
                    localFile.createNewFile();
                }
                final BufferedOutputStream ostream =
                    new BufferedOutputStream(new FileOutputStream(localFile));
                try {
                    // PNG is lossless, so the quality value 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                } finally {
                    // The stream is closed even if compress throws.
                    ostream.close();
                }
                Log.e("Stored in hard cache : " + idKey, "Hash : " + hashCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void flush(File folder) {
        // listFiles returns null when the folder is not a directory or cannot be read. File.delete
        // removes a subdirectory only when it is empty.
        if (folder.exists() && folder.listFiles() != null && folder.listFiles().length > 0) {
            for (File file : folder.listFiles()) {
                try {
                    file.delete();
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Sums file lengths in bytes, descending into subdirectories. A missing folder counts as 0.
     */
    private static long dirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        long result = 0;
        File[] fileList = dir.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            // Recursive call if it's a directory
            if (fileList[i].isDirectory()) {
                result += dirSize(fileList[i]);
            } else {
                // Sum the file size in bytes
                result += fileList[i].length();
            }
        }
        return result; // return the file size
    }

    private static String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(MD5);
            digest.reset();
            // getBytes uses the platform's default charset.
            digest.update(in.getBytes());
            byte[] a = digest.digest();
            int len = a.length;
            // A 16-byte MD5 digest gives a 32-character string.
            StringBuilder sb = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                // Each byte is written high nibble first, so 0x3A becomes "3a". The mask drops
                // sign extension for negative bytes.
                sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(a[i] & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
}
