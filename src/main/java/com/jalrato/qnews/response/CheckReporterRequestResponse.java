/*
 * Reply whose Data reports a submitted flag and a nested record with account status and review
 * strings, beside message, boolean status and statuscode.
 */
package com.jalrato.qnews.response;

public class CheckReporterRequestResponse {


public Data data;
public String message;
public boolean status;
public int statuscode;




public class Data {

    public boolean submitted;

    public USerD data;

    public class USerD{
        public String accountStatusMsg ;
        public String isReviewed ;
        
    }
}
}
