/*
 * Maps each preview size option to a dimension resource id, which getStickerSize returns.
 */
package net.elvalia.stickerkeyboardlib.util.binding;

import resources.DimenIds;

public enum ImagePreviewSize {

    SMALL(DimenIds.size_image_small),
    MEDIUM(DimenIds.size_image_medium),
    LARGE(DimenIds.size_image_large),
    /**
     * Reuses the large dimension id, so ORIGINAL resolves to the same size as LARGE.
     */
    ORIGINAL(DimenIds.size_image_large);

    // Dimension resource id of the sticker preview size
    private final int stickerSize;

    ImagePreviewSize(int stickerSize) {
        this.stickerSize = stickerSize;
    }

    public final int getStickerSize() {
        return stickerSize;
    }

}
