/*
 * Thumbnail sizes used by YoutubeChannelVideoResponse snippets, high and standard, each giving
 * height, width and url as strings.
 */
package com.jalrato.qnews.response;

public class Thumbnail {
    public High high;
    public Standard standard;


    public class Standard{

        public String height;
        public String width;
        public String url;

    }

    public class High{

        public String height;
        public String width;
        public String url;

    }

}
