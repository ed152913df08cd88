/*
 * Enumerates deep link kinds and pairs each constant with a fixed string name, which the
 * constructor stores in a final field. The name is usually the constant name in lowercase, with
 * underscores kept as they are. Because every value is set once and never reassigned, each
 * constant's name cannot change.
 */
package com.elvalia.deeplinklib.model;

public enum DeepLinkType {

    SEGMENTATION("segmentation"),
    DRIP("drip"),
    PORTRAIT("portrait"),
    COLLAGE("collage"),
    EDIT("edit"),
    FILTER("filter"),
    MIRROR("mirror"),
    SKETCH("sketch"),
    STICKER("sticker"),
    /**
     * This string is shorter than the constant name, so lowercasing name() would not produce it.
     */
    LIGHT_FX("fx"),
    CROP("crop"),
    CONTRAST("contrast"),
    MAGIC("magic"),
    PIP("pip"),
    DOUBLE_EXPOSURE("double_exposure"),
    SCRAP_BOOK("scrap_book"),
    COLLAGE_BLUR("collage_blur"),
    SQUARE("square"),
    TEXT("text"),
    FIT("fit"),
    TRANSFORM("transform"),
    POP_ART("pop_art"),
    POSTER("poster"),
    DUOTONE("duotone"),
    SUBSCRIPTION("subscription"),
    MAKE_UP("make_up"),
    FACE_CAMERA("face_camera"),
    CAMERA("camera"),
    TOONIFY("toonify"),
    BG_BLUR("bg_blur"),
    BG_MIXER("bg_mixer"),
    CROSS_PROMO("cross_promo"),
    COLOR_EFFECT("color_effect"),
    BG_ERASER("bg_eraser"),
    COLOR_SPLASH("color_splash"),
    COLOR_SESSION("color_session"),
    APP_SETTINGS("app_settings"),
    NATIVE_GALLERY("native_gallery"),
    CARTOON_LIB("cartoon_lib"),
    REMOVE_OBJECT("remove_object"),
    BODY_EDITOR("body_editor"),
    FACE_EDITOR("face_editor"),
    ENHANCEMENT("enhancement"),
    UNDEFINED("");

    /**
     * Assigned only in the constructor, so each constant keeps the string it was declared with.
     */
    private final String deepLinkTypeName;

    DeepLinkType(String deepLinkTypeName) {
        this.deepLinkTypeName = deepLinkTypeName;
    }

}
