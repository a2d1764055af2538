/*
 * Gathers watermark settings (text or image, text and shade colors, size, position, padding, font)
 * from three sources: Intent extras, a JSON "watermarkcontext" object, or "key=value" argument
 * strings. All three paths write the same fields, so a later call overwrites values set by an
 * earlier one. In the Intent and JSON paths, an image is read only when no text is present.
 * Padding is stored as an "x,y" string and parsed when it is read. The color getters turn the
 * stored hex into a "#"-prefixed string.
 */
package app.player;

import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import app.selriza.Logger;

public class WatermarkConfig {
    private boolean watermarkEnabled = false;
    private boolean initialized = false;
    
    // wm_size=
    private int textSize = 0;
    
    // wm_pos=
    private int position = 2;
    
    // wm_text=
    private String text = null;
    
    // wm_color=
    private String color = "FFFFFF";
    
    // wm_shade_color=
    private String shadeColor = "000000";
    
    // wm_image=
    private String image = null;
    
    // wm_padding=
    private String padding = "0,0";

    // wm_font=
    private String font = null;

    ///////////////////////////////////////////////////////////////////////////////////////////
    ////// [Constructors and initializers] //////
    public WatermarkConfig() {
        setWatermarkEnabled(false);
    }

    /**
     * The other extras are read only when "waterMark" is true; otherwise every field keeps its
     * default.
     */
    public WatermarkConfig(Intent intent) {
        setWatermarkEnabled(intent.getBooleanExtra("waterMark", false));
        if (isWatermarkEnabled()) {
            applyIntent(intent);
        }
    }
    
    // [private/protected methods] //////
    private void applyIntent(Intent intent) {
        // With non-empty text, the color, size and shade extras are read and the image is ignored;
        // otherwise only the image extra is read.
        setText(intent.getStringExtra("wmText"));
        if (hasText()) {
            String color = intent.getStringExtra("wmColor");
            // A missing color, or one shorter than six characters such as "FFF", falls back to
            // white.
            setColor(color == null || (color != null && color.length() < 6) ? "FFFFFF" : color);
            
            int textSize = intent.getIntExtra("wmSize", 0);
            setTextSize(textSize);
            
            String shadeColor = intent.getStringExtra("shadeColor");
            setShadeColor(shadeColor == null || (shadeColor != null && shadeColor.length() < 6) ? "000000" : shadeColor);
        } else {
            setImage(intent.getStringExtra("wmImage"));
        }
        // Padding and position are read in both branches. A missing wmPadding stores null, which
        // the padding getters turn into 0 offsets. A missing wmPos gives 2.
        setPadding(intent.getStringExtra("wmPadding"));
        setPosition(intent.getIntExtra("wmPos", 2));
    }
    
    /**
     * Splits the padding string on commas and parses the first piece, so "10,20" gives 10. A parse
     * failure is logged and the result stays 0.
     */
    public int getPaddingX() {
        String pad = getPadding();
        int paddingX = 0;
        if (pad != null) {
            try {
                String[] pads = pad.split(",");
                paddingX = Integer.parseInt(pads[0]);
                if (!pads[0].isEmpty())
                    paddingX = Integer.parseInt(pads[0]);
            } catch (Exception e) {
                Logger.logError("getPaddingX", e);
            }
        }
        return paddingX;
    }
    
    /**
     * Parses the second comma-separated piece, so "10,20" gives 20. A value without a comma, such
     * as "10", leaves Y at 0.
     */
    public int getPaddingY() {
        String pad = getPadding();
        int paddingY = 0;
        if (pad != null) {
            try {
                String[] pads = pad.split(",");
                if (pads.length > 1)
                    paddingY = Integer.parseInt(pads[1]);
            } catch (Exception e) {
                Logger.logError("getPaddingY", e);
            }
        }
        return paddingY;
    }
    
    //////////////////////////////////////////////////////////////////
    // [getters] //////
    public String getColor() {
        // A null or one-character color becomes "FFFFFF". One leading '#' is stripped, and the
        // stripped value is written back to the field. Both "#FF0000" and "FF0000" therefore
        // return "#FF0000".
        Logger.info("getWmColor==" + color);
        color = (color != null && color.length() > 1) ? color : "FFFFFF";
        if (color.charAt(0) == '#') {
            color = color.substring(1);
        }
        return "#" + color;
    }

    public String getImage() {
        return image;
    }

    public String getPadding() {
        return padding;
    }

    public String getFont() {
        return font;
    }

    public int getPosition() {
        return position;
    }

    public String getShadeColor() {
        Logger.info("getWmShadeColor==" + shadeColor);
        // Same normalization as getColor, with black as the fallback.
        shadeColor = (shadeColor != null && shadeColor.length() > 1) ? shadeColor : "000000";
        if (shadeColor.charAt(0) == '#') {
            shadeColor = shadeColor.substring(1);
        }
        return "#" + shadeColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public String getText() {
        return text;
    }

    public boolean isWatermarkEnabled() {
        return watermarkEnabled;
    }
    
    //////////////////////////////////////////////////////////////////
    // [public methods] //////
    
    /**
     * validate text value
     * @return true if text is neither null nor an empty string
     */
    public boolean hasText() {
        return (text != null) && !"".equals(text);
    }
    
    //////////////////////////////////////////////////////////////////
    // [setters] //////
    public boolean isActive() {
        return this.watermarkEnabled;
    }
    
    public void setWatermarkEnabled(boolean watermarkEnabled) {
        this.watermarkEnabled = watermarkEnabled;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPadding(String padding) {
        this.padding = padding;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setShadeColor(String shadeColor) {
        this.shadeColor = shadeColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setText(String text) {
        this.text = text;
    }
    
    //////////////////////////////////////////////////////////////////
    // [public methods] //////
    
    public void parseJsonConfig(JSONObject jsonData) {
        // Without "watermarkcontext" the watermark is disabled and nothing else is read.
        JSONObject wm = null;
        try {
            wm = jsonData.getJSONObject("watermarkcontext");
        } catch (JSONException e) {
            e.printStackTrace();
            setWatermarkEnabled(false);
            return;
        }

        JSONObject txt = null;
        // Failures in the text block are printed and ignored. Keys read before the failing one
        // stay set, so a missing "size" still keeps the text and color.
        try {
            txt = wm.getJSONObject("wm_text");
            setText(txt.getString("text"));
            setColor(txt.getString("color"));
            setTextSize(txt.getInt("size"));
            setShadeColor(txt.getString("shade_color"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Enabled first, so any JSONException below turns it off again. Without text,
            // "wm_image" is required. "wm_padding" and "wm_pos" are always required, even when
            // text was read.
            setWatermarkEnabled(true);
            
            if (!hasText()) {
                String image = wm.getString("wm_image");
                if (image != null && !"".equals(image)) {
                    setImage(image);
                    setWatermarkEnabled(true);
                }
            }

            setPadding(wm.getString("wm_padding"));
            setPosition(wm.getInt("wm_pos"));
        } catch (JSONException e) {
            e.printStackTrace();
            setWatermarkEnabled(false);
        }
    }
    
    /**
     * Each argument is matched by prefix, and each substring offset equals its prefix length; for
     * example, "wm_pos=3" takes substring(7), giving "3". Arguments with no matching prefix are
     * ignored, and a repeated key keeps its last value. Only wm_text and wm_image enable the
     * watermark. A non-numeric wm_size or wm_pos throws NumberFormatException to the caller, and
     * the arguments after it are not processed.
     */
    public void parseArgs(String[] dlcArgs) {
        for (String arg : dlcArgs) {
            if (arg.startsWith("wm_text=")) {
                setWatermarkEnabled(true);
                text = arg.substring(8);
                Logger.verbose("WMTEXT : " + text);
            } else if (arg.startsWith("wm_color=")) {
                color = arg.substring(9);
                // Colors shorter than six characters fall back to white.
                if (color == null || (color != null && color.length() < 6)) {
                    color = "FFFFFF";
                }
                Logger.verbose("WMCOLOR : " + color);
            } else if (arg.startsWith("wm_size=")) {
                textSize = Integer.parseInt(arg.substring(8));
                Logger.verbose("WMSIZE : " + textSize);
            }else if (arg.startsWith("wm_shade_color=")) {
                shadeColor = arg.substring(15);
                Logger.verbose("WMSHADECOLOR : " + shadeColor);
                // Shade colors shorter than six characters fall back to black.
                if (shadeColor == null || (shadeColor != null && shadeColor.length() < 6)) {
                    shadeColor = "000000";
                }
            } else if (arg.startsWith("wm_padding=")) {
                padding = arg.substring(11);
                Logger.verbose("WMPADDING : " + padding);
            } else if (arg.startsWith("wm_font=")) {
                font = arg.substring(8);
                Logger.verbose("WMFONT : " + font);
            } else if (arg.startsWith("wm_pos=")) {
                position = Integer.parseInt(arg.substring(7));
                Logger.verbose("WMPOS : " + position);
            } else if (arg.startsWith("wm_image=")) {
                try {
                    // The value is URL-decoded as EUC-KR. The watermark is enabled only when
                    // decoding succeeds; on failure the error is logged and the image keeps its
                    // previous value.
                    image = URLDecoder.decode(arg.substring(9), "EUC-KR");
                    setWatermarkEnabled(true);
                    Logger.verbose("WMIMAGE : " + image);
                } catch (UnsupportedEncodingException e) {
                    Logger.logError("WM_IMAGE : ", e);
                }
            }
        }
    }
}
