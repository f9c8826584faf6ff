/*
 * Tracks a single round trip. It is created with a send time and later given a receive time and a
 * processing time. From these it derives latency as receive minus send minus processing, and
 * caches a display string such as "200ms". The string keeps its initial placeholder until
 * updateLatencyRecord sees both times positive.
 */
package com.zalvidor.wave512.thinclient.protocol;

import androidx.annotation.NonNull;

import com.zalvidor.wave512.thinclient.util.WaveUtils;

public class LatencyRecord
{
    private String mLatencyString;
    private long mTimeLatency;
    private long mTimeProcessed;
    private long mTimeReceived;
    private long mTimeSent;

    public LatencyRecord(long timeSent)
    {
        this.mTimeSent = timeSent;
        this.mLatencyString = "0000ms";
    }

    public String getLatencyString()
    {
        return this.mLatencyString;
    }

    public long getTimeLatency()
    {
        // Processing time is taken out of the round trip. For example, sent 1000, received 1250
        // and processed 50 gives 200. Each call also overwrites mTimeLatency, which toString
        // prints as 0 until this has run.
        this.mTimeLatency = (this.mTimeReceived - this.mTimeSent) - this.mTimeProcessed;
        return this.mTimeLatency;
    }

    public long getTimeReceived()
    {
        return this.mTimeReceived;
    }

    public long getTimeSent()
    {
        return this.mTimeSent;
    }

    public void setTimeSent(long mTimeSent)
    {
        this.mTimeSent = mTimeSent;
    }

    @Override
    @NonNull
    public String toString()
    {
        return "[[LatencyRecord] timeSent=" + this.mTimeSent + ", timeReceived=" + this.mTimeReceived + ", timeProcessed=" + this.mTimeProcessed + ", mTimeLatency=" + this.mTimeLatency + ", mLatencyString=\"" + this.mLatencyString + "\"" + "]";
    }

    public void updateLatencyRecord(long timeReceived, long timeProcessed)
    {
        this.mTimeReceived = timeReceived;
        this.mTimeProcessed = timeProcessed;
        // A zero or negative time leaves the previous string in place, so a record with no send
        // time keeps its placeholder.
        if (this.mTimeReceived > 0 && this.mTimeSent > 0)
        {
            this.mLatencyString = String.format(WaveUtils.getDefaultLocaleForDisplay(), "%dms", new Object[]{Long.valueOf(getTimeLatency())});
        }
    }
}
