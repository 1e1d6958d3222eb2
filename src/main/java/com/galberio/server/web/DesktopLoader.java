/*
 * Loads a fixed set of icons once, when the class is first used. Each is re-encoded as PNG and
 * cached as a Base64 string under its relative path, so pages can embed it in a data URI. Getters
 * read only this cache, so a path that failed to load, or was never loaded, returns null.
 */
package com.galberio.server.web;

import com.galberio.util.Base64;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Loads the desktop images and caches them as Base64 strings.
 */
public class DesktopLoader {

    /**
     * Keys are the path strings exactly as passed to loadImage, so lookups must use the same
     * spelling.
     */
    private static Hashtable<String, String> imageCache = new Hashtable<String, String>();
    static {
        // These run when the class is first used, before any getter can return.
        loadImage("html/v4/info.png");
        loadImage("html/v4/folder.png");
        loadImage("html/v4/warning_folder.png");
        loadImage("html/v4/error_folder.png");
        loadImage("html/v4/bignormal.png");
        loadImage("html/v4/bigwarning.png");
        loadImage("html/v4/bigemergency.png");
        loadImage("html/v4/irmsnormal.png");
        loadImage("html/v4/irmswarning.png");
        loadImage("html/v4/irmsemergency.png");
    }

    /**
     * Used for arbitrary paths such as a node's image path; it returns null unless that exact path
     * was loaded.
     */
    public static String getImage(String path) {
        return imageCache.get(path);
    }

    public static String getInfoImage() {
        return imageCache.get("html/v4/info.png");
    }

    public static String getFolderImage() {
        return imageCache.get("html/v4/folder.png");
    }

    public static String getWarningFolderImage() {
        return imageCache.get("html/v4/warning_folder.png");
    }

    public static String getErrorFolderImage() {
        return imageCache.get("html/v4/error_folder.png");
    }

    public static String getBigNormalImage() {
        return imageCache.get("html/v4/bignormal.png");
    }

    public static String getBigWarningImage() {
        return imageCache.get("html/v4/bigwarning.png");
    }

    public static String getBigEmergencyImage() {
        return imageCache.get("html/v4/bigemergency.png");
    }


    public static void loadImage(String path) {
        // The literal text "null" is ignored, so nothing is read or cached for it.
        if (path.equals("null")) {
            return;
        }
        try {


            // Resolved against the working directory in user.dir, not the classpath.
            File f = new File(System.getProperty("user.dir"), path);
            BufferedImage image = ImageIO.read(f);
            // ImageIO.read gives null for a format it cannot decode, and then no entry is cached.
            if (image != null) {
                ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
                // Whatever the source format, the cached bytes are PNG.
                ImageIO.write(image, "png", byteArrayStream);
                byte[] imageBytes = byteArrayStream.toByteArray();
                imageCache.put(path, Base64.encode(imageBytes));
            }

        } catch (Exception ex) {
            // A failure is only logged, so getters return null for that path.
            Logger.getLogger(DesktopLoader.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
}
