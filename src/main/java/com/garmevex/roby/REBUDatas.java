/*
 * Eagerly created process-wide singleton, extending Observable, whose public mutable fields hold a
 * type-image string, a run request and a selected date.
 */
package com.garmevex.roby;

import com.garmevex.roby.service.api.model.RunRequest;

import java.util.Calendar;
import java.util.Observable;

public class REBUDatas extends Observable {
    private static REBUDatas ourInstance = new REBUDatas();
    public String typeImage;
    public RunRequest runRequest;
    public Calendar dateSelected;

    public static REBUDatas getInstance() {
        return ourInstance;
    }

    private REBUDatas() {
    }
}
