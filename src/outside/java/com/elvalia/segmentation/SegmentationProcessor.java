package com.elvalia.segmentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import app.segmentation.raw.RawModels;

import com.elvalia.securitylib.SecurityLib;

import java.nio.MappedByteBuffer;

import l.r.m_2;

import u.c.a.b;

/**
 * Dimensions are read from the loaded model once in the constructor, so they follow that model
 * file rather than fixed sizes.
 */
public final class SegmentationProcessor implements m_2 {

    public int inputHeight;
    public int inputWidth;
    public int outputHeight;
    public int outputWidth;
    public int outputChannels;
    public int inputBufferSize;
    public final Matrix matrix;
    public b interpreter;

    public final class SegmentedBitmap {

        public final Bitmap bitmap;

        public SegmentedBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    public SegmentationProcessor(Context context) {
        MappedByteBuffer model = SecurityLib.Companion.getModel(context, RawModels.sample_segment_3);
        b.a options = new b.a();
        options.a = 2;
        b interpreter = new b(model, options);
        this.interpreter = interpreter;
        interpreter.a();
        // Input tensor shape: [batch, height, width, channels]
        int[] inputShape = interpreter.o.a(0).c;
        int batch = inputShape[0];
        int height = inputShape[1];
        this.inputHeight = height;
        int width = inputShape[2];
        this.inputWidth = width;
        int inputChannels = inputShape[3];
        b outputInterpreter = this.interpreter;
        outputInterpreter.a();
        // Output tensor shape: [batch, height, width, channels]
        int[] outputShape = outputInterpreter.o.b(0).c;
        int outHeight = outputShape[1];
        this.outputHeight = outHeight;
        int outWidth = outputShape[2];
        this.outputWidth = outWidth;
        int outChannels = outputShape[3];
        this.outputChannels = outChannels;
        // 4 bytes per float, 3 colour channels per pixel
        this.inputBufferSize = 4 * height * width * 3;
        this.matrix = new Matrix();
    }
}
