/*
 * Produces a foreground mask for an image with a TensorFlow Lite segmentation model loaded through
 * SecurityLib. The constructor builds the interpreter once and stores the input and output tensor
 * sizes in fields. Each process call reads those fields to size its buffers, runs the model, and
 * turns the scores into a mask at the original image size.
 */
package com.elvalia.segmentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.lifecycle.LifecycleObserver;

import com.elvalia.securitylib.SecurityLib;
import com.elvalia.sticker_maker.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.MappedByteBuffer;

import org.tensorflow.lite.Interpreter;

public final class SegmentationProcessor implements LifecycleObserver {

    public int inputHeight;
    public int inputWidth;
    public int outputHeight;
    public int outputWidth;
    public int outputChannels;
    /**
     * Size in bytes of the float input. For example, a 224×224 input gives 4×224×224×3 = 602112
     * bytes.
     */
    public int inputBufferSize;
    public final Matrix matrix;
    public Interpreter interpreter;

    public final class SegmentationResult {

        public final Bitmap bitmap;

        public SegmentationResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    public SegmentationProcessor(Context context) {
        MappedByteBuffer model = SecurityLib.Companion.getModel(context, R.raw.sample_segment_3);
        Interpreter.Options options = new Interpreter.Options();
        // The interpreter runs inference on two threads.
        options.setNumThreads(2);
        Interpreter interpreter = new Interpreter(model, options);
        this.interpreter = interpreter;
        // Input tensor shape: [batch, height, width, channels]
        int[] inputShape = interpreter.getInputTensor(0).shape();
        int batch = inputShape[0];
        int height = inputShape[1];
        this.inputHeight = height;
        int width = inputShape[2];
        this.inputWidth = width;
        int inputChannels = inputShape[3];
        // Output tensor shape: [batch, height, width, channels]
        int[] outputShape = this.interpreter.getOutputTensor(0).shape();
        this.outputHeight = outputShape[1];
        this.outputWidth = outputShape[2];
        this.outputChannels = outputShape[3];
        // 4 bytes per float, 3 colour channels per pixel
        this.inputBufferSize = 4 * height * width * 3;
        this.matrix = new Matrix();
    }

    /**
     * Runs the model on the image scaled to the input size (RGB floats in 0..1) and returns an
     * ALPHA_8 mask at the image's size: opaque where the highest-scoring class is not the
     * background (class 0), or where a one-channel output is over 0.5.
     */
    public SegmentationResult process(Bitmap bitmap) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, inputWidth, inputHeight, true);
        int[] pixels = new int[inputWidth * inputHeight];
        // A stride of inputWidth packs the rows back to back, matching the tensor's
        // height-then-width order.
        scaled.getPixels(pixels, 0, inputWidth, 0, 0, inputWidth, inputHeight);
        ByteBuffer input = ByteBuffer.allocateDirect(inputBufferSize).order(ByteOrder.nativeOrder());
        for (int pixel : pixels) {
            // Bits 16–23 of the ARGB int are red, and alpha is dropped. For example, 0xFF8040C0
            // gives 128/255, 64/255 and 192/255.
            input.putFloat(((pixel >> 16) & 0xFF) / 255f);
            input.putFloat(((pixel >> 8) & 0xFF) / 255f);
            input.putFloat((pixel & 0xFF) / 255f);
        }
        // The puts advanced the position to the end, so the interpreter would see no data without
        // the rewind.
        input.rewind();
        ByteBuffer output = ByteBuffer.allocateDirect(4 * outputHeight * outputWidth * outputChannels)
                .order(ByteOrder.nativeOrder());
        interpreter.run(input, output);
        output.rewind();
        // The view keeps the native byte order of output. Scores are channels-last, so class c of
        // pixel i is at i×outputChannels+c.
        FloatBuffer scores = output.asFloatBuffer();
        int[] maskPixels = new int[outputWidth * outputHeight];
        for (int i = 0; i < maskPixels.length; i++) {
            boolean foreground;
            if (outputChannels == 1) {
                foreground = scores.get(i) > 0.5f;
            } else {
                int best = 0;
                for (int c = 1; c < outputChannels; c++) {
                    // Strict greater-than keeps the lower class on a tie, so a tie with the
                    // background stays background. For example, scores [0.2, 0.7, 0.1] pick class
                    // 1, which is foreground.
                    if (scores.get(i * outputChannels + c) > scores.get(i * outputChannels + best)) {
                        best = c;
                    }
                }
                foreground = best != 0;
            }
            // Only alpha matters, because extractAlpha later keeps just that channel.
            maskPixels[i] = foreground ? 0xFF000000 : 0;
        }
        Bitmap small = Bitmap.createBitmap(maskPixels, outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
        // Filtered upscaling blends edge pixels, so the mask edges get partial alpha instead of
        // hard steps.
        Bitmap full = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
        return new SegmentationResult(full.extractAlpha());
    }
}
