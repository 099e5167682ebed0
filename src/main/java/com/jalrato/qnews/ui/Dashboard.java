package com.jalrato.qnews.ui;

import com.jalrato.qnews.netwrok.UserSession;

/**
 * The signed-in user's own news, listed by the same code as UserNews.
 */
public class Dashboard extends UserNews {

    @Override
    protected String newsUserId() {
        getSupportActionBar().setTitle("Dashboard");
        return UserSession.id;
    }
}
