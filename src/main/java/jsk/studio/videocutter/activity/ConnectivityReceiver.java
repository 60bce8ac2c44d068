/*
 * Wakeful broadcast receiver that, when a broadcast arrives while a network is connected or
 * connecting, calls onNetworkAvailable on the SplashActivity given to its constructor. Built with
 * no argument or another context, it does nothing.
 */
package jsk.studio.videocutter.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import jsk.studio.videocutter.util.Storage;

public class ConnectivityReceiver extends WakefulBroadcastReceiver {
  public ConnectivityReceiver(){}
    Context context;
  public  ConnectivityReceiver(Context con){
        this.context=con;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
       if(Storage.isNetworkConnected(context)){
           if(this.context instanceof SplashActivity){
               ((SplashActivity) this.context).onNetworkAvailable();
           }
       }
    }
}
