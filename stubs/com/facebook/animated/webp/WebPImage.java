// Stands in for Fresco's com.facebook.animated.webp.WebPImage (animated-webp; its native decoder does not load on this JVM): reads size and frame count from the WebP header.
package com.facebook.animated.webp;

import com.facebook.imagepipeline.common.ImageDecodeOptions;

public class WebPImage {
    private final int width;
    private final int height;
    private final int frameCount;

    private WebPImage(int width, int height, int frameCount) {
        this.width = width;
        this.height = height;
        this.frameCount = frameCount;
    }

    /** Throws IllegalArgumentException when the bytes are not a WebP image. */
    public static WebPImage createFromByteArray(byte[] source, ImageDecodeOptions options) {
        // Only the container header and chunk tags are read here, and no pixel data is decoded;
        // Fresco's WebPImage hands the bytes to its native library.
        if (source == null || source.length < 30 || !tag(source, 0, "RIFF") || !tag(source, 8, "WEBP")) {
            throw new IllegalArgumentException("not a WebP image");
        }
        if (tag(source, 12, "VP8 ")) {
            // lossy: the key frame header holds 14-bit width and height after the start code
            return new WebPImage(le16(source, 26) & 0x3fff, le16(source, 28) & 0x3fff, 1);
        }
        if (tag(source, 12, "VP8L")) {
            // lossless: 14 bits width - 1, then 14 bits height - 1, after the signature byte
            int bits = le16(source, 21) | (le16(source, 23) << 16);
            return new WebPImage((bits & 0x3fff) + 1, ((bits >> 14) & 0x3fff) + 1, 1);
        }
        if (tag(source, 12, "VP8X")) {
            // extended: 24-bit canvas width - 1 and height - 1; animated files count their ANMF chunks
            int width = (le16(source, 24) | ((source[26] & 0xff) << 16)) + 1;
            int height = (le16(source, 27) | ((source[29] & 0xff) << 16)) + 1;
            int frames = 0;
            for (int pos = 12; pos + 8 <= source.length; pos += 8 + ((le32(source, pos + 4) + 1) & ~1)) {
                if (tag(source, pos, "ANMF")) frames++;
            }
            return new WebPImage(width, height, Math.max(frames, 1));
        }
        throw new IllegalArgumentException("unknown WebP chunk");
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameCount() {
        return frameCount;
    }

    private static boolean tag(byte[] b, int at, String tag) {
        for (int i = 0; i < 4; i++) {
            if (b[at + i] != (byte) tag.charAt(i)) return false;
        }
        return true;
    }

    private static int le16(byte[] b, int at) {
        return (b[at] & 0xff) | ((b[at + 1] & 0xff) << 8);
    }

    private static int le32(byte[] b, int at) {
        return le16(b, at) | (le16(b, at + 2) << 16);
    }
}
