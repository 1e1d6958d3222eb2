/*
 * Ten no-argument callbacks that a protocol object calls on link and exchange events; IRSER fills
 * in only onTimeout.
 */
package com.galberio.nsio;

public interface CommStatus{
    public void onTimeout();
    public void onResponse();
    public void onSync();
    public void onReady();
    public void onStop();
    public void onDisconnect();
    public void onConnect();
    public void onError();
    public void onStart();
    public void onReset();
    
 }
