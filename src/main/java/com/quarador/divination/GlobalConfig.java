/*
 * Holds a notification flag and a poem number for the whole app, in memory only; both reset to
 * false and 0 whenever a new process starts.
 */
package com.quarador.divination;

import android.app.Application;

public class GlobalConfig extends Application {
    private boolean NOTIFICATION = false;
    private int POEM_NUM = 0;

    public void setNOTIFICATION(boolean setting) {
        NOTIFICATION = setting;
    }

    public boolean getNOTIFICATION() {
        return NOTIFICATION;
    }

    public void setPOEM_NUM(int num) {
        POEM_NUM = num;
    }

    public int getPOEM_NUM() {
        return POEM_NUM;
    }
}
