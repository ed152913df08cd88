// Stands in for org.tensorflow.lite.Interpreter (TFLite; its JNI natives are Android-only, so no model runs here).
package org.tensorflow.lite;

import java.nio.ByteBuffer;

/**
 * Only the members SegmentationProcessor uses. Like the real one, it loads the native library
 * first; on this host that fails with an UnsatisfiedLinkError, an Error and not an Exception.
 */
public final class Interpreter {

    public static class Options {
        int numThreads = -1;

        public Options setNumThreads(int numThreads) {
            this.numThreads = numThreads;
            return this;
        }
    }

    public Interpreter(ByteBuffer model, Options options) {
        System.loadLibrary("tensorflowlite_jni");
    }

    public Tensor getInputTensor(int index) {
        throw noNative();
    }

    public Tensor getOutputTensor(int index) {
        throw noNative();
    }

    public void run(Object input, Object output) {
        throw noNative();
    }

    private static UnsatisfiedLinkError noNative() {
        return new UnsatisfiedLinkError("no tensorflowlite_jni in java.library.path");
    }
}
