/*
 * Splits a topic's raw content into display text, an image link and quoted-reply details.
 * getValues finds the [img] and [mob] sections by plain index search. It keeps the text in front
 * of them, strips a leading [quote] block, and decodes the [mob] body as JSON with Gson into
 * ReferGson. The results come back in a map under the keys text, imgURL, referId, referName and
 * referText, each an empty string when nothing is found.
 */
package com.zendatra.healthy.healthcircle;

import com.google.gson.Gson;
import com.zendatra.healthy.log.Logger;

import java.util.HashMap;

public class TopicTextUtil {

    /**
     * Gson fills fields by field name, so the JSON keys are referId, referUserName and referText,
     * even though the getter for the user name is called getReferName.
     */
    private static class ReferGson {

        String referId = "";
        String referUserName = "";

        String referText = "";

        public String getReferId() {
            return referId;
        }

        public void setReferId(String referId) {
            this.referId = referId;
        }

        public String getReferName() {
            return referUserName;
        }

        public void setReferName(String referName) {
            this.referUserName = referName;
        }

        public String getReferText() {
            return referText;
        }

        public void setReferText(String referText) {
            this.referText = referText;
        }
    }

    public static HashMap<String, String> getValues(String contentStr) {
        Logger.e("reply", "___________________________");

        String imgTagStart = "[img]";
        String imgTagEnd = "[/img]";

        String hideTagStart = "[mob]";
        String hideTagEnd = "[/mob]";

        int imgStart;
        int imgEnd;
        String imgURL = "";

        int hideStart;
        int hideEnd;
        String mobGson = "";

        // Only the first occurrence of each tag pair is read.
        imgStart = contentStr.indexOf(imgTagStart);
        if (imgStart != -1) {
            imgEnd = contentStr.indexOf(imgTagEnd);
            imgURL = contentStr.substring(imgStart + imgTagStart.length(), imgEnd);
        }

        hideStart = contentStr.indexOf(hideTagStart);
        if (hideStart != -1) {
            hideEnd = contentStr.indexOf(hideTagEnd);
            mobGson = contentStr.substring(hideStart + hideTagStart.length(), hideEnd);
        }


        // Text is whatever comes before the first tag found. When both tags are present, it is cut
        // at the [img] start. For example, "hi[img]pic.png[/img]" gives text "hi" and imgURL
        // "pic.png".
        String text = "";
        if (imgStart == -1 && hideStart == -1)
            text = contentStr;
        else if (imgStart == -1 && hideStart != -1) {
            text = contentStr.substring(0, hideStart);
        } else if (imgStart != -1 && hideStart == -1) {
            text = contentStr.substring(0, imgStart);
        } else {
            text = contentStr.substring(0, imgStart);
        }


        // Drops everything up to the end of the quote block. For example, "[quote]abc[/quote]ok"
        // becomes "ok".
        if (text.startsWith("[quote]")) {
            text = text.substring(text.indexOf("[/quote]") + "[/quote]".length(), text.length());
        }

        String referId = "";
        String referName = "";
        String referText = "";

        // If the JSON fails to parse, the error is logged with the raw content and the three refer
        // values stay empty.
        if (mobGson != null && !mobGson.isEmpty()) {
            Gson gson = new Gson();
            try {
                ReferGson mReferGson = gson.fromJson(mobGson, ReferGson.class);

                referId = mReferGson.getReferId();
                referName = mReferGson.getReferName();
                referText = mReferGson.getReferText();
            } catch (Exception exp) {
                Logger.e("ERROR", "TopicTextUtil getValues " + contentStr);
            }
        }


        HashMap<String, String> values = new HashMap<String, String>();
        values.put("text", text);
        values.put("imgURL", imgURL);
        values.put("referId", referId);
        values.put("referName", referName);
        values.put("referText", referText);


        return values;

    }
}
