// Stands in for org.tensorflow.lite.Tensor (TFLite; no model runs here).
package org.tensorflow.lite;

/** A tensor's shape, the only member SegmentationProcessor reads. */
public final class Tensor {
    private final int[] shape;

    Tensor(int[] shape) {
        this.shape = shape;
    }

    public int[] shape() {
        return shape;
    }
}
