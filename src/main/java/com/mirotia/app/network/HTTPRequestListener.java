package com.mirotia.app.network;

//This interface hands the result of an HttpRequestWrapper request back on the main thread
public interface HTTPRequestListener {
    /**
     * Called once for every request, on the main thread. It is called on failure too, so check
     * isAPIResponseSuccess first.
     */
    void OnRequestDone(HttpResponseWrapper httpResponseWrapper);
}
