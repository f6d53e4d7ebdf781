/*
 * Builds small HTML pages that show images by URL at full width, with all margins and padding
 * zeroed.
 */
package com.zendatra.healthy.utils;

import java.util.ArrayList;

public class HtmlHelper {
    public static String makeImageHTMLText(String url) {

        // A single image fills the whole width, with no border.
        String html = "<!DOCTYPE html><html lang='en'><head><meta charset='UTF-8'><title></title><meta name='viewport' content='width=device-width, initial-scale=1.0'><style>*{margin: 0;padding: 0;}body{width: 100%;}.contain, .imgDiv{width:100%;}.imgDiv img{width: 100%;}</style></head><body><div class='contain'><div class='imgDiv'><img src='" + url + "' alt=''></div></div></body></html>";


        return html;
    }


    public static String makeImageHTMLText(ArrayList<String> urls) {

        // Each URL adds its own imgDiv inside a 98%-wide container, with a 2px bottom margin and a
        // light grey border; an empty list yields the container with no images.
        String html1 = "<!DOCTYPE html><html lang='en'><head><meta charset='UTF-8'><title></title><meta name='viewport' content='width=device-width, initial-scale=1.0'><style>*{margin: 0;padding: 0;}body{width: 100%;}.contain, .imgDiv{width:98%;}.imgDiv{margin: 0 auto 2px ; border:1px solid #ccc; boder-style: none none solid none;}.imgDiv img{width: 100%;}</style></head><body><div class='contain'>";
        String html2 = "</div></body></html>";
        StringBuffer html3 = new StringBuffer();
        for (String url : urls) {
            html3.append("<div class='imgDiv'><img src='" + url + "' alt=''></div>");
        }
        return html1 + html3 + html2;
    }
}
