package com.mirotia.app.api;

//This interface is used for controlling APIJobHandler class
public interface APIJobListener {
    //Will be called when all responses are done
    void OnJobDone();
}
