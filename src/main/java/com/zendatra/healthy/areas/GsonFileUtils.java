/*
 * Reads a JSON text file and prints it, then parses it with Gson into a Provinces object. The main
 * method is the only shown caller of fileParser. The lazily created singleton returned by
 * getInstance is separate from the static methods, which do not use it.
 */
package com.zendatra.healthy.areas;

import cn.hcure.entity.Provinces;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class GsonFileUtils {
    private static final String PATH = "D:\\json\\test.json";
    private static GsonFileUtils fileUtils = null;
    private GsonFileUtils() {}

    /**
     * Creates the single instance on first call, checking again inside the class lock so that two
     * threads racing past the first null check do not each build one.
     */
    public static GsonFileUtils getInstance(){
        if(fileUtils == null){
            synchronized (GsonFileUtils.class){
                if(fileUtils == null){
                    fileUtils = new GsonFileUtils();
                }
            }
        }
        return fileUtils;
    }

    /**
     * Concatenates every line with no separator, so line breaks are dropped. Any exception is
     * printed and the text read so far is returned, which is "" if the file cannot be opened.
     */
    public static String fileParser(String path){
        String result = "";
        BufferedReader reader = null;
        try{
            FileInputStream fileInputStream = new FileInputStream(path);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            reader = new BufferedReader(inputStreamReader);
            String temp = null;
            while ((temp = reader.readLine()) != null){
                result += temp;
            }
            // Closing in the finally block as well is still fine, because closing an already
            // closed BufferedReader has no effect.
            reader.close();
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if(reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static void main(String[] args) {
        String json = fileParser(PATH);
        // Spaces are removed only from the printed copy; json keeps them for parsing.
        System.out.println(json.replaceAll(" ", ""));
        Gson gson = new Gson();
        // Gson skips whitespace between tokens itself, so spaces inside JSON string values
        // are kept as read.
        Provinces provinces = gson.fromJson(json, Provinces.class);
        // Gson returns null for empty input, so a failed read prints null.
        System.out.println(provinces);
    }
}
