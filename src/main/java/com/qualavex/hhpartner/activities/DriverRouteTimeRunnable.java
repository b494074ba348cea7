/*
 * On the main thread, plays the accept sound and opens the booking dialog, but only while time
 * remains in the route booking's response window.
 */
package com.qualavex.hhpartner.activities;

class DriverRouteTimeRunnable implements Runnable{
    final DriverRouteTimeCallback callback;
    final long timetoken;
    DriverRouteTimeRunnable(DriverRouteTimeCallback callback, long timetoken){
        this.callback = callback;
        this.timetoken = timetoken;
    }

    @Override
    public void run() {
        // Time left for the booking, from the server time and the message's timetoken
        int remainingTime = (int)((callback.count*100000000L - ((timetoken - callback.sentTime)))/10000);
        // Timetokens count 100 ns ticks, so count×10⁸ is count×10 s. For example, count 3 with 31
        // s elapsed gives a negative value, and nothing is shown.
        if(remainingTime > 0) {
            callback.listener.activity.acceptSound.start();
            callback.listener.activity.showBookingDialog(remainingTime);
        }
    }
}
