/*
 * Serializable value holding one account entry for the user center: two identifiers, a title,
 * whether it is the current account, and a long time value, all set only in the constructor.
 */
package com.zaldetra.funnysdk.user.center.entity;

import java.io.Serializable;

public class FunnyUserCenterAccountBean implements Serializable {

    private String id;
    private String identity;
    private String title;
    private boolean current;
    private long timeMills;

    public FunnyUserCenterAccountBean(String id, String identity, String title, boolean current, long timeMills) {
        this.id = id;
        this.identity = identity;
        this.title = title;
        this.current = current;
        this.timeMills = timeMills;
    }

    public String getId() {
        return id;
    }

    public String getIdentity() {
        return identity;
    }

    public long getTimeMills() {
        return timeMills;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCurrent() {
        return current;
    }

    /**
     * Builds JSON-style text in which every value, the boolean and the long included, is a quoted
     * string; for example, current true gives "current":"true".
     */
    @Override
    public String toString() {
        return "{" +
                "\"id\":\""+id+"\"," +
                " \"identity\":\""+identity+"\"," +
                " \"title\":\""+title+"\"," +
                " \"current\":\""+current+"\"," +
                " \"timeMills\":\""+timeMills+"\"" +
                '}';
    }
}
