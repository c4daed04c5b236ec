// Stand-in for com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions (Mapbox annotation plugin v9),
// built on the Mapbox map, which can't run here.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class SymbolOptions extends Options<Symbol> {
    private LatLng latLng;
    private String iconImage;
    private Float iconOpacity;
    private String textField;
    private String[] textFont;
    private Float textSize;
    private Float[] textOffset;
    private Float textOpacity;
    private String textHaloColor;
    private Float textHaloWidth;
    private Float textHaloBlur;

    public SymbolOptions() {
    }

    public SymbolOptions withLatLng(LatLng latLng) {
        this.latLng = latLng;
        return this;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public SymbolOptions withIconImage(String iconImage) {
        this.iconImage = iconImage;
        return this;
    }

    public String getIconImage() {
        return iconImage;
    }

    public SymbolOptions withIconOpacity(Float iconOpacity) {
        this.iconOpacity = iconOpacity;
        return this;
    }

    public Float getIconOpacity() {
        return iconOpacity;
    }

    public SymbolOptions withTextField(String textField) {
        this.textField = textField;
        return this;
    }

    public String getTextField() {
        return textField;
    }

    public SymbolOptions withTextFont(String[] textFont) {
        this.textFont = textFont;
        return this;
    }

    public String[] getTextFont() {
        return textFont;
    }

    public SymbolOptions withTextSize(Float textSize) {
        this.textSize = textSize;
        return this;
    }

    public Float getTextSize() {
        return textSize;
    }

    public SymbolOptions withTextOffset(Float[] textOffset) {
        this.textOffset = textOffset;
        return this;
    }

    public Float[] getTextOffset() {
        return textOffset;
    }

    public SymbolOptions withTextOpacity(Float textOpacity) {
        this.textOpacity = textOpacity;
        return this;
    }

    public Float getTextOpacity() {
        return textOpacity;
    }

    public SymbolOptions withTextHaloColor(String textHaloColor) {
        this.textHaloColor = textHaloColor;
        return this;
    }

    public String getTextHaloColor() {
        return textHaloColor;
    }

    public SymbolOptions withTextHaloWidth(Float textHaloWidth) {
        this.textHaloWidth = textHaloWidth;
        return this;
    }

    public Float getTextHaloWidth() {
        return textHaloWidth;
    }

    public SymbolOptions withTextHaloBlur(Float textHaloBlur) {
        this.textHaloBlur = textHaloBlur;
        return this;
    }

    public Float getTextHaloBlur() {
        return textHaloBlur;
    }

    @Override
    Symbol build(long id) {
        if (latLng == null) {
            throw new RuntimeException("geometry field is required");
        }
        Symbol symbol = new Symbol(id, latLng);
        symbol.setIconImage(iconImage);
        symbol.setIconOpacity(iconOpacity);
        symbol.setTextField(textField);
        symbol.setTextFont(textFont);
        symbol.setTextSize(textSize);
        if (textOffset != null && textOffset.length == 2) {
            symbol.setTextOffset(new android.graphics.PointF(textOffset[0], textOffset[1]));
        }
        symbol.setTextOpacity(textOpacity);
        symbol.setTextHaloColor(textHaloColor);
        symbol.setTextHaloWidth(textHaloWidth);
        symbol.setTextHaloBlur(textHaloBlur);
        return symbol;
    }
}
