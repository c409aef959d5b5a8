/*
 * Checks network connectivity and probes two server endpoints, reporting reachability through
 * shared volatile flags. Each probe method starts a CheckAvailabilityServerTask, blocks its caller
 * for 3000 ms, then returns the matching flag. The task writes the flags from its background
 * thread, and volatile makes those writes visible to the waiting thread. getUserCountry reads a
 * country code from telephony state.
 */
package com.mitavik.mobile.lingvo.tools.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.shop.model.LingvoServerClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Class that provides network utility methods.
 */
public final class NetworkUtils
{
    /**
     * Both flags start true. A probe that never writes a flag keeps the previous value, which is
     * true at first; this happens when there is no connected network or the URL cannot be built.
     */
    public static volatile boolean isLingvoServerReachable = true;
    public static volatile boolean isArsServerReachable = true;


    public static boolean networkIsAvailable()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)LingvoApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if( connectivityManager == null )
        {
            return false;
        }

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if( networkInfo == null )
        {
            return false;
        }

        return networkInfo.isConnected();
    }

    /**
     * Blocks the calling thread for 3000 ms with Thread.sleep. It then returns whatever the flag
     * holds, which may still come from an earlier probe if this task has not finished.
     */
    public static boolean isLingvoServerReachable() throws InterruptedException
    {
        try
        {
            CheckAvailabilityServerTask checkAvailabilityServerTask = new CheckAvailabilityServerTask( new URL( LingvoServerClient.createRootUriBuilder().build().toString() ) );
            checkAvailabilityServerTask.execute();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }

        Thread.sleep( 3000 );
        return isLingvoServerReachable;
    }

    /**
     * Works like isLingvoServerReachable but for the ARS endpoint.
     */
    public static boolean isArsServerReachable() throws InterruptedException
    {
        try
        {
            CheckAvailabilityServerTask checkAvailabilityServerTask = new CheckAvailabilityServerTask( new URL( LingvoServerClient.createArsUriBuilder().build().toString() ) );
            checkAvailabilityServerTask.execute();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }

        Thread.sleep( 3000 );
        return isArsServerReachable;
    }

    public static class CheckAvailabilityServerTask extends AsyncTask< Void, Void, Void >
    {
        public NetworkInfo netInfo;
        public ConnectivityManager connectivityManager;
        public URL url;


        /**
         * Network state is read once here, on the constructing thread. doInBackground relies on
         * this snapshot and does not check again.
         */
        private CheckAvailabilityServerTask( URL url )
        {
            this.url                 = url;
            connectivityManager      = (ConnectivityManager)LingvoApplication.getContext().getSystemService( Context.CONNECTIVITY_SERVICE );
            netInfo                  = connectivityManager.getActiveNetworkInfo();
        }

        @Override
        public Void doInBackground( Void... params )
        {
            // With no connected network, the task returns without writing either flag.
            if( netInfo != null && netInfo.isConnected() )
            {
                HttpURLConnection urlc = null;
                try
                {
                    urlc = (HttpURLConnection)url.openConnection();
                    // The 2000 ms connect timeout fits inside the 3000 ms wait. The read timeout is
                    // also 2000 ms.
                    urlc.setConnectTimeout( 2000 );
                    urlc.setReadTimeout( 2000 );
                    urlc.connect();

                    // The target URL is rebuilt and compared with each endpoint so one task class
                    // can update the right flag. Only an exact 200 counts as reachable, so a 206
                    // gives false.
                    if( url.equals( new URL( LingvoServerClient.createArsUriBuilder().build().toString() ) ) )
                    {
                        isArsServerReachable = ( urlc.getResponseCode() == 200 );
                    }

                    if( url.equals( new URL( LingvoServerClient.createRootUriBuilder().build().toString() ) ) )
                    {
                        isLingvoServerReachable = (urlc.getResponseCode() == 200);
                    }
                }
                catch( IOException e )
                {
                    // Any IO failure, such as a timeout, marks both servers unreachable, not just
                    // the one being probed.
                    isLingvoServerReachable = false;
                    isArsServerReachable    = false;
                    e.printStackTrace();
                }
                finally
                {
                    if( urlc != null )
                    {
                        urlc.disconnect();
                    }
                }
            }

            return null;
        }
    }

    /**
     * Returns the SIM's ISO country code if it is non-empty. Otherwise, on a phone that is not
     * CDMA, it falls back to the network country code, even if that is empty. Any exception yields
     * null, including one from a missing telephony service.
     */
    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && !simCountry.isEmpty()) {
                return simCountry;
            }
            else if(tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                final String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null) {
                    return networkCountry;
                }
            }
        }
        catch (Exception ignored) {}
        return null;
    }


}
