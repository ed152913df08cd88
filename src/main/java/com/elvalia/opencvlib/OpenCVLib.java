/*
 * Pure-Java contour finder for selection masks. getContours turns the bitmap's alpha into a
 * boolean mask; traceContours labels each 8-connected region by breadth-first search and passes
 * its first scanned pixel to traceBorder, which walks the outer edge clockwise using the shared DX
 * and DY table.
 */
package com.elvalia.opencvlib;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Contours of a selection mask, on the JVM (the way OpenCV's findContours gives outer borders).
 */
public final class OpenCVLib {

    /** Neighbour offsets, clockwise from east (y grows downwards). */
    private static final int[] DX = {1, 1, 0, -1, -1, -1, 0, 1};
    /**
     * Index d is a direction: 0 east, 2 south, 4 west, 6 north, odd values diagonal, so (d + 4) %
     * 8 is the reverse direction.
     */
    private static final int[] DY = {0, 1, 1, 1, 0, -1, -1, -1};

    private OpenCVLib() {
    }

    /**
     * The outer border of every 8-connected region of pixels with a non-zero alpha, one flat
     * x0,y0,x1,y1,... array of border pixels per region, in the order the regions start in a
     * row-by-row scan. An empty mask gives an empty list.
     */
    public static List<int[]> getContours(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        boolean[] mask = new boolean[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Only alpha counts: the unsigned shift keeps the top byte, so a fully transparent
            // pixel is background whatever its colour.
            mask[i] = (pixels[i] >>> 24) != 0;
        }
        return traceContours(mask, width, height);
    }

    static List<int[]> traceContours(boolean[] mask, int width, int height) {
        List<int[]> contours = new ArrayList<>();
        // Region numbers start at 1, so 0 in label marks a pixel not yet reached.
        int[] label = new int[width * height];
        // Each pixel is labelled when it is queued and queued only once, so width * height slots
        // always suffice.
        int[] queue = new int[width * height];
        int regions = 0;
        for (int start = 0; start < mask.length; start++) {
            if (!mask[start] || label[start] != 0) {
                continue;
            }
            // Marks the whole region, so each region is traced once, from its first pixel.
            regions++;
            int head = 0;
            int tail = 0;
            queue[tail++] = start;
            label[start] = regions;
            while (head < tail) {
                int p = queue[head++];
                int px = p % width;
                int py = p / width;
                for (int d = 0; d < 8; d++) {
                    int nx = px + DX[d];
                    int ny = py + DY[d];
                    if (nx >= 0 && ny >= 0 && nx < width && ny < height) {
                        int n = ny * width + nx;
                        if (mask[n] && label[n] == 0) {
                            label[n] = regions;
                            queue[tail++] = n;
                        }
                    }
                }
            }
            contours.add(traceBorder(mask, width, height, start % width, start / width));
        }
        return contours;
    }

    /**
     * Moore-neighbour trace of the outer border that starts at (x0, y0), the region's first pixel
     * in a row scan (so its west neighbour is background). It stops when it is back at the start
     * pixel about to take the same first step again.
     */
    private static int[] traceBorder(boolean[] mask, int width, int height, int x0, int y0) {
        // Search clockwise around the start, beginning at its west neighbour.
        int first = -1;
        for (int k = 0; k < 8; k++) {
            // (4 + k) % 8 visits west, north-west, north, north-east, east, south-east, south and
            // south-west. The first four are background, since an earlier set neighbour would
            // already have labelled the start, so the first hit is east or below.
            int d = (4 + k) % 8;
            if (isSet(mask, width, height, x0 + DX[d], y0 + DY[d])) {
                first = d;
                break;
            }
        }
        // An isolated pixel has no set neighbour, and its contour is that single point.
        if (first < 0) {
            return new int[]{x0, y0};
        }
        int[] points = new int[64];
        int count = 0;
        int x = x0;
        int y = y0;
        int dir = first;
        while (true) {
            if (count + 2 > points.length) {
                int[] grown = new int[points.length * 2];
                System.arraycopy(points, 0, grown, 0, count);
                points = grown;
            }
            points[count++] = x;
            points[count++] = y;
            x += DX[dir];
            y += DY[dir];
            // Next step: search clockwise, starting just after the neighbour we came from turned
            // back by one (the pixel left of the way in is background).
            int back = (dir + 4) % 8;
            int next = -1;
            // k runs up to 8, so the pixel just left is checked last and a next step is always
            // found.
            for (int k = 1; k <= 8; k++) {
                int d = (back + k) % 8;
                if (isSet(mask, width, height, x + DX[d], y + DY[d])) {
                    next = d;
                    break;
                }
            }
            // Returning to the start alone is not enough, since a border can pass its start pixel
            // more than once; the walk ends only when the first step would repeat. Example: in a
            // 2x1 mask with both pixels set, the first step is east, only west is set from (1,0),
            // and back at (0,0) east is found again, giving 0,0,1,0.
            if (x == x0 && y == y0 && next == first) {
                break;
            }
            dir = next;
        }
        int[] contour = new int[count];
        System.arraycopy(points, 0, contour, 0, count);
        return contour;
    }

    private static boolean isSet(boolean[] mask, int width, int height, int x, int y) {
        return x >= 0 && y >= 0 && x < width && y < height && mask[y * width + x];
    }
}
