package com.cynozo.srickers.model;

import java.util.ArrayList;

/**
 * A store server reply: {"result":{...}}. The home page fills status, word, adcounttag and
 * categories; a category page fills stickers (the key a Category writes, so a saved Category can
 * be read back as a result); a pack page fills info, trayImageUrl and stickers.
 */
public class GetData {
    public Result result;

    public static class Result {
        public String status;
        public String word;
        public String adcounttag;
        public ArrayList<Category> categories;
        public ArrayList<Data> stickers;
        public Sticker_packs info;
        public String trayImageUrl;
    }
}
