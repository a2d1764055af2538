/*
 * Two small helpers. One reads a JSON boolean and falls back to a default. The other maps ISO
 * 639-2 bibliographic three-letter language codes to their terminology forms and leaves other
 * codes unchanged.
 */
package app.util;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageUtil {

    /**
     * JSONObject.getBoolean throws JSONException when the key is missing or its value cannot be
     * read as a boolean. Either case returns defaultValue instead of propagating.
     */
    public static boolean getBooleanOrDefault(final JSONObject jsonObject, final String key, final boolean defaultValue) {
        try {
            return jsonObject.getBoolean(key);
        } catch (JSONException ex) {
            return defaultValue;
        }
    }

    /**
     * Matching ignores case, but every mapped result is lower case, so "GER" becomes "deu". An
     * unmatched code such as "ENG" comes back exactly as given, case included. A null code throws
     * NullPointerException at the first comparison.
     */
    public static String normalizeLanguageCode(String code) {
        if (code.equalsIgnoreCase("alb"))   return "sqi";
        if (code.equalsIgnoreCase("arm"))   return "hye";
        if (code.equalsIgnoreCase("tib"))   return "bod";
        if (code.equalsIgnoreCase("bur"))   return "mya";
        if (code.equalsIgnoreCase("cze"))   return "ces";
        if (code.equalsIgnoreCase("chi"))   return "zho";
        if (code.equalsIgnoreCase("wel"))   return "cym";
        if (code.equalsIgnoreCase("cze"))   return "ces";
        if (code.equalsIgnoreCase("ger"))   return "deu";
        if (code.equalsIgnoreCase("dut"))   return "nld";
        if (code.equalsIgnoreCase("gre"))   return "ell";
        if (code.equalsIgnoreCase("baq"))   return "eus";
        if (code.equalsIgnoreCase("per"))   return "fas";
        if (code.equalsIgnoreCase("fre"))   return "fra";
        if (code.equalsIgnoreCase("geo"))   return "kat";
        if (code.equalsIgnoreCase("ice"))   return "isl";
        if (code.equalsIgnoreCase("mac"))   return "mkd";
        if (code.equalsIgnoreCase("mao"))   return "mri";
        if (code.equalsIgnoreCase("may"))   return "msa";
        if (code.equalsIgnoreCase("rum"))   return "ron";
        if (code.equalsIgnoreCase("slo"))   return "slk";

        return code;
    }
}
