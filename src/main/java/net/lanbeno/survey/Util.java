/*
 * Groups static helpers for four jobs: a license file bound to the device, background image
 * decoding scaled to a view's size, finding a ysurvey folder on a USB mount, and root shell file
 * copy, apk install and reboot. saveLicense writes the key that checkLicense later compares with a
 * value derived from the device's Android ID. The USB helpers share usbPath, which setUsbDir sets
 * and which is tried before scanning /proc/mounts; copyToUsbDir relies on checkUsbDir to find its
 * target. Every shell step runs through su and treats exit code zero as success.
 */
package net.lanbeno.survey;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Objects;

public class Util {

    /**
     * Overwrites the license file in App.DIR_DATA with the key in upper case, so checkLicense can
     * compare without caring about the case the user typed. Any failure, including a null key, is
     * only printed.
     */
    public static void saveLicense(String licenseKey) {
        File file = new File(App.DIR_DATA, "license");
        try (BufferedWriter bufWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
            bufWriter.write(licenseKey.toUpperCase());
            bufWriter.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when the first line of the license file equals the expected key. A missing
     * file gives false, and so does an empty file or any other exception, because everything after
     * the file check is caught.
     */
    public static boolean checkLicense(Context context) {
        File file = new File(App.DIR_DATA, "license");
        if (!file.isFile()) {
            return false;
        }

        try (BufferedReader bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            // Upper-casing and left-padding to at least 16 characters make the input stable; for
            // example, a 15-character ID gets one leading "0", and longer IDs are left unchanged.
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
            while (androidId.length() < 16) {
                androidId = "0" + androidId;
            }
            // The license is every 4th hex digit of the MD5 of the zero-padded Android ID
            return Objects.equals(bufReader.readLine().toUpperCase(), skip(getDigest(androidId, "MD5"), 4));
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Keeps the characters at indices 0, n, 2n and so on; a 32-digit MD5 hex string with n of 4
     * gives 8 characters (indices 0 to 28). Empty text gives an empty string, and n must be
     * positive for the loop to end.
     */
    private static String skip(String text, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i += n) {
            sb.append(text.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Hex-encodes the digest with two digits per byte and returns it in upper case, or null if the
     * algorithm or encoding is unavailable. For example, byte -1 masks to 255 and becomes "ff",
     * while byte 10 becomes "a" and is padded to "0a".
     */
    private static String getDigest(String text, String algorithm) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] b = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte v : b) {
                String s = Integer.toHexString(v & 0xFF);
                if (s.length() == 1)
                    sb.append("0");
                sb.append(s);
            }
            return sb.toString().toUpperCase();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Takes the view's current size; before layout both values are 0, so the image is decoded at
     * full size.
     */
    public static void lazyLoad(ImageView view, File image, Runnable r) {
        lazyLoad(view, view.getWidth(), view.getHeight(), image, r);
    }

    /**
     * Decodes on a new thread and posts the results to the view's UI thread. r is posted after the
     * bitmap, so it runs after the image is set, and it still runs when decoding fails.
     */
    public static void lazyLoad(ImageView view, int width, int height, File image, Runnable r) {
        new Thread(() -> {
            Bitmap bitmap = loadBitmap(image, width, height);
            if (bitmap != null) {
                view.post(() -> view.setImageBitmap(bitmap));
            }
            if (r != null) {
                view.post(r);
            }
        }).start();
    }

    /**
     * Decodes in two passes: the first only fills outWidth and outHeight, and the second decodes
     * using the sample size computed from them. Returns null when the file cannot be decoded.
     */
    private static Bitmap loadBitmap(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Doubles the sample size while the halved dimensions divided by it still reach both requested
     * sizes. For example, a 4000x3000 image requested at 500x500 has halves 2000x1500: 1 gives
     * 2000 and 1500, so it becomes 2; 1000 and 750 give 4; 500 and 375 fail, so it stops at 4 and
     * decodes 1000x750. If one requested size is 0, only the other one limits the loop.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        // A view that is not laid out yet has no size: the image is loaded whole.
        if ((reqHeight > 0 || reqWidth > 0) && (height > reqHeight || width > reqWidth)) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Mount path given by setUsbDir; while it is null, the lookups go straight to the /proc/mounts
     * scan.
     */
    private static String usbPath;

    public static void setUsbDir(String path) {
        usbPath = path;
    }

    /**
     * First tries the ysurvey folder under usbPath, then scans the mount table. It returns the
     * first candidate whose root listing exits with zero, or null if none does.
     */
    public static File checkUsbDir() {
        try {
            if (usbPath != null) {
                File src = new File(usbPath + "/ysurvey/");
                // Existence is tested by listing the folder in a root shell; exit code zero means
                // the listing succeeded.
                Process process = Runtime.getRuntime().exec(new String[] { "su", "-l -c", "ls \"" + src.getAbsolutePath() + "\"" });
                if (process.waitFor() == 0) {
                    return src;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            Process process = Runtime.getRuntime().exec("cat /proc/mounts");
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = bufReader.readLine()) != null) {
                // Drops lines containing secure or asec, and any line that mentions neither fat
                // nor fuse.
                if (line.contains("secure") || line.contains("asec") || (!line.contains("fat") && !line.contains("fuse"))) {
                    continue;
                }
                Log.e("*****survey", "checkUsbDir : " + line);
                if (!line.contains("internal_sd") && line.contains("usb")) {
                    Log.e("*****survey", "checkUsbDir : " + line + " found");
                    // In /proc/mounts the second space-separated field is the mount point, which
                    // becomes the base of the ysurvey path.
                    String[] tokens = line.split(" ");
                    if (tokens.length > 1) {
                        File src = new File(tokens[1] + "/ysurvey/");
                        Process process2 = Runtime.getRuntime().exec(new String[] { "su", "-l -c", "ls \"" + src.getAbsolutePath() + "\"" });
                        if (process2.waitFor() == 0) {
                            bufReader.close();
                            return src;
                        } else {
                            Log.e("*****survey", "checkUsbDir : ysurvey dir err");
                        }
                    }
                } else {
                    Log.e("*****survey", "checkUsbDir : " + line + " skip");
                }
            }
            bufReader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Runs the same search as checkUsbDir() but targets ysurvey/subPath; a null subPath targets
     * ysurvey itself.
     */
    public static File checkUsbDir(String subPath) {
        try {
            if (usbPath != null) {
                File src = new File(usbPath + "/ysurvey" + (subPath == null ? "" : ("/" + subPath)) + "/");
                Process process = Runtime.getRuntime().exec(new String[] { "su", "-l -c", "ls \"" + src.getAbsolutePath() + "\"" });
                if (process.waitFor() == 0) {
                    return src;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            Process process = Runtime.getRuntime().exec("cat /proc/mounts");
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = bufReader.readLine()) != null) {
                if (line.contains("secure") || line.contains("asec") || (!line.contains("fat") && !line.contains("fuse"))) {
                    continue;
                }
                if (line.contains("internal_sd")) {
                    continue;
                }
                if (line.contains("usb")) {
                    String[] tokens = line.split(" ");
                    if (tokens.length > 1) {
                        Log.e("*****survey", "checkUsbDir mount: " + line);
                        File src = new File(tokens[1] + "/ysurvey" + (subPath == null ? "" : ("/" + subPath)) + "/");
                        Process process2 = Runtime.getRuntime().exec(new String[] { "su", "-l -c", "ls \"" + src.getAbsolutePath() + "\"" });
                        if (process2.waitFor() == 0) {
                            Log.e("*****survey", "checkUsbDir ok");
                            bufReader.close();
                            return src;
                        } else {
                            Log.e("*****survey", "checkUsbDir skip");
                        }
                    }
                }
            }
            bufReader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Mirrors the contents of usbDir into a folder of the same name under App.DIR. An existing
     * destination has its contents removed first; otherwise it is created. Returns the
     * destination, or null if either shell step exits with a nonzero code or throws.
     */
    public static File copyFromUsbDir(File usbDir) {
        File destDir = new File(App.DIR, usbDir.getName());
        try {
            if (destDir.isDirectory()) {
                Log.e("*****survey", "copyFromUsbDir rm");
                // The wildcard sits outside the quotes, so the shell expands it to the folder's
                // entries and the folder itself is kept.
                Process process = Runtime.getRuntime().exec(new String[] { "su", "-l -c", "rm -rf \"" + destDir.getAbsolutePath() + "\"/*" });
                if (process.waitFor() != 0) {
                    Log.e("*****survey", "copyFromUsbDir rm ng");
                    return null;
                }
                Log.e("*****survey", "copyFromUsbDir rm ok");
            } else {
                destDir.mkdirs();
            }
            Log.e("*****survey", "copyFromUsbDir cp");
            Process process = Runtime.getRuntime().exec(new String[] { "su", "-l -c", "cp -r \"" + usbDir.getAbsolutePath() + "\"/* \"" + destDir.getAbsolutePath() + "/\"" });
            if (process.waitFor() != 0) {
                Log.e("*****survey", "copyFromUsbDir cp ng");
                return null;
            } else {
                Log.e("*****survey", "copyFromUsbDir cp ok");
            }
            return destDir;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the file into the folder found by checkUsbDir(), replacing any file with the same
     * name, and returns the new path. Throws when no folder is found or when either shell step
     * fails.
     */
    public static File copyToUsbDir(File file) throws Exception {
        File usb = checkUsbDir();
        if (usb == null) {
            Log.e("*****survey", "copyToUsbDir no usb");
            throw new Exception("copyToUsbDir no usb");
        }
        File newFile = new File(usb, file.getName());
        Log.e("*****survey", "copyToUsbDir " + file.getAbsolutePath() + " -> " + newFile.getAbsolutePath());
        try {
            // rm -f exits with zero even when nothing is there, so only a real removal error stops
            // the copy.
            Process process = Runtime.getRuntime().exec(new String[] { "su", "-l -c", "rm -f \"" + newFile.getAbsolutePath() + "\"" });
            if (process.waitFor() != 0) {
                Log.e("*****survey", "copyToUsbDir ng 0");
                throw new Exception("copyToUsbDir ng 0");
            }
            Process process2 = Runtime.getRuntime().exec(new String[] { "su", "-l -c", "cp \"" + file.getAbsolutePath() + "\" \"" + newFile.getAbsolutePath() + "\"" });
            if (process2.waitFor() != 0) {
                Log.e("*****survey", "copyToUsbDir ng 1");
                throw new Exception("copyToUsbDir ng 1");
            } else {
                Log.e("*****survey", "copyToUsbDir ok");
            }
        } catch (Exception ex) {
            Log.e("*****survey", "copyToUsbDir ng 2");
            ex.printStackTrace();
            throw ex;
        }
        return newFile;
    }

    /**
     * Needs ysurvey.apk in appDir. Returns true only if writing the script and running it both
     * exit with zero; any exception or nonzero exit returns false.
     */
    public static boolean install(File appDir) {
        File apk = new File(appDir, "ysurvey.apk");
        if (!apk.isFile()) {
            Log.e("*****survey", "install ng 1");
            return false;
        }
        try {
            // Writes a script that installs the apk, clears the directory and reboots
            Process process = Runtime.getRuntime().exec(new String[] { "su", "-l -c", "echo \"pm install -r \"" + apk.getAbsolutePath() + "\" && rm -rf \"" + appDir.getAbsolutePath() + "\"/* && reboot\" > \"" + appDir.getAbsolutePath() + "/temp\"" });
            if (process.waitFor() != 0) {
                Log.e("*****survey", "install ng 2");
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("*****survey", "install ng 3");
            return false;
        }
        try {
            // Runs the saved script by feeding it as input to a login root shell.
            Process process2 = Runtime.getRuntime().exec(new String[] { "su", "-l -c", "su -l < \"" + appDir.getAbsolutePath() + "/temp\"" });
            if (process2.waitFor() != 0) {
                Log.e("*****survey", "install ng 4");
                return false;
            } else {
                Log.e("*****survey", "install ok");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("*****survey", "install ng 5");
            return false;
        }
        return true;
    }

    /**
     * Asks a root shell to reboot and waits for it; the exit code is ignored and exceptions are
     * only printed.
     */
    public static void reboot() {
        try {
            Process process = Runtime.getRuntime().exec(new String[] { "su", "-c", "reboot" });
            process.waitFor();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
