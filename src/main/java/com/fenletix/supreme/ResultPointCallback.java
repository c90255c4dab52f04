package com.fenletix.supreme;

/**
 * Callback which is invoked when a possible result point (significant
 * point in the barcode image such as a corner) is found.
 */
public interface ResultPointCallback {
    /**
     * May fire for candidates that are later discarded, so the point is not final.
     */
    void foundPossibleResultPoint(ResultPoint point);
}
