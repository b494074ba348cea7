package com.qualavex.hhpartner.activities;

class DriverTimeRunnable implements Runnable{
    final DriverTimeCallback callback;
    final long timetoken;
    DriverTimeRunnable(DriverTimeCallback callback, long timetoken){
        this.callback = callback;
        this.timetoken = timetoken;
    }

    @Override
    public void run() {
        // Time left for the booking, from the server time and the message's timetoken
        int remainingTime = (int)((callback.count*100000000L - ((timetoken - callback.sentTime)))/10000);
        // The result is in ms. Timetokens tick every 100 ns, so each count adds 10 s: count 3 with
        // 5 s elapsed gives 25000. An expired offer shows nothing.
        if(remainingTime > 0) {
            callback.listener.activity.acceptSound.start();
            callback.listener.activity.showBookingDialog(remainingTime);
        }
    }
}
