package io.elvetec.ads.xwiread_sdk.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The Elvetec server's direction for the ad list: which IDs to show and in what order
 * (priorities), which to drop (ignorances) and which to rewrite (replaces). ElvetecAdService reads
 * data, priorities and replaces without null checks, so they start empty.
 */
public class Modifier {

    public Data data = new Data();

    public static class Data {
        public List<String> priorities = new ArrayList<>();
        public List<String> ignorances = null;
        public List<Replace> replaces = new ArrayList<>();
    }

    /**
     * New text and cushion page for the ad with this id.
     */
    public static class Replace {
        public String id;
        public String cushionPageUrl;
        public String title;
        public String description;
        public String fullDescription;
    }
}
