// Stand-in for com.mapbox.mapboxsdk.plugins.annotation.Symbol (Mapbox annotation plugin v9), built on
// the Mapbox map, which can't run here. Changes show after SymbolManager.update, as with the real one.
package com.mapbox.mapboxsdk.plugins.annotation;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Symbol extends Annotation {
    private LatLng latLng;
    private String iconImage;
    private Float iconOpacity;
    private String textField;
    private String[] textFont;
    private Float textSize;
    private PointF textOffset;
    private Float textOpacity;
    private String textHaloColor;
    private Float textHaloWidth;
    private Float textHaloBlur;

    Symbol(long id, LatLng latLng) {
        super(id);
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public String getIconImage() {
        return iconImage;
    }

    public void setIconImage(String value) {
        this.iconImage = value;
    }

    public Float getIconOpacity() {
        return iconOpacity;
    }

    public void setIconOpacity(Float value) {
        this.iconOpacity = value;
    }

    public String getTextField() {
        return textField;
    }

    public void setTextField(String value) {
        this.textField = value;
    }

    public String[] getTextFont() {
        return textFont;
    }

    public void setTextFont(String[] value) {
        this.textFont = value;
    }

    public Float getTextSize() {
        return textSize;
    }

    public void setTextSize(Float value) {
        this.textSize = value;
    }

    public PointF getTextOffset() {
        return textOffset;
    }

    public void setTextOffset(PointF pointF) {
        this.textOffset = pointF;
    }

    public Float getTextOpacity() {
        return textOpacity;
    }

    public void setTextOpacity(Float value) {
        this.textOpacity = value;
    }

    public String getTextHaloColor() {
        return textHaloColor;
    }

    public void setTextHaloColor(String value) {
        this.textHaloColor = value;
    }

    public Float getTextHaloWidth() {
        return textHaloWidth;
    }

    public void setTextHaloWidth(Float value) {
        this.textHaloWidth = value;
    }

    public Float getTextHaloBlur() {
        return textHaloBlur;
    }

    public void setTextHaloBlur(Float value) {
        this.textHaloBlur = value;
    }

    @Override
    public String toString() {
        return "Symbol{id=" + getId() + ", latLng=" + latLng + ", iconImage=" + iconImage
                + ", textField=" + textField + "}";
    }
}
