package com.mirotia.app.interfaces;

//Will be called when the connection time limit has been raised
public interface SetTimerListener {
    void setTimer();
}
