/*
 * Gson model of a paged YouTube video listing: kind and etag strings, a token for the next page,
 * page counts and an items array. Each item has an Id with a videoId and a Snippet with publish
 * time, channel id, title, description and Thumbnail sizes.
 */
package com.jalrato.qnews.response;

public class YoutubeChannelVideoResponse {
public String kind;
public String etag;
public String nextPageToken;
public PageInfo pageInfo;


public Items[] items;



    public class Items{

        public String kind;
        public String etag;
        public Id id;
        public Snippet snippet;
        /**
         * id and snippet are joined through their default toString, since neither Id nor Snippet
         * overrides it, so they print as class name and hash.
         */
        @Override
        public String toString() {
            return "Items{" +
                    "kind='" + kind + '\'' +
                    ", etag='" + etag + '\'' +
                    ", id='" + id + '\'' +
                    ", snippet=" + snippet +

                    '}';
        }
    }

    public class Id{

        public String kind;
        public String videoId;

    }

    public class Snippet{

        public String publishedAt;
        public String channelId;

        public String title;
        public String description;
        public Thumbnail thumbnails;
    }


    public class PageInfo{

        /**
         * Both counts arrive as strings and must be parsed before any arithmetic.
         */
        public String totalResults;
        public String resultsPerPage;

    }

}
