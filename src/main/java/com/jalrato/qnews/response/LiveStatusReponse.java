/*
 * Reply whose Data describes a live item: a YouTube URL, an int liveStatus, title, time, id, a
 * push flag string and thumbnail files.
 */
package com.jalrato.qnews.response;

public class LiveStatusReponse {

public Data data;
public String message;
public boolean status;
public int statuscode;



public class Data {

    public String youtubeURL;
    public int liveStatus;
    public String title;
    public String dateTime;
    public String _id;
    public String sendPushNot;


/**
 * Each Thumnail entry describes one stored file with its own _id.
 */
public Thumnail [] thumbnail;


    public class Thumnail {
        public String fileNewName;
        public String originalName;
        public String mimeType;
        public String filePath;
        public String _id;

    }


}


}
