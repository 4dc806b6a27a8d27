/*
 * Relays a mediation adapter's events to the owning ADG view as view messages, listener calls and
 * beacon calls. When an ad is received, it posts a view-type message, clears the schedule id, and
 * calls the beacon before the listener when isLateImp reports true. If beacons must run on the UI
 * thread, the listener call waits for the task's callback instead of being made directly. Failure,
 * close, URL, rotation and reward events are passed straight to ADG methods or the ADG's listener.
 */
package com.socdm.d.adgeneration;

import com.socdm.d.adgeneration.mediation.MediationEventListener;
import com.socdm.d.adgeneration.observer.ADGMessage;

import java.util.Map;

class AdgMediationListener extends MediationEventListener
{
    final ADG adg;

    AdgMediationListener(final ADG adg)
    {
        this.adg = adg;
    }

    @Override
    public void onFailedToReceiveAd()
    {
        this.adg.handleMediationFailure();
    }

    @Override
    public void onReceiveAd()
    {
        // A null interface, or one that is not an origin interstitial, sends the plain ADG view
        // type.
        if (this.adg.nativeInterface != null && this.adg.nativeInterface.isOriginInterstitial())
        {
            this.adg.sendMessage(new ADGMessage("ReceiveMediationType", "OriginInterstitial"));
        }
        else
        {
            this.adg.sendMessage(new ADGMessage("AdViewType", "ADG"));
        }

        this.adg.scheduleIdManager.clearScheduleId();

        if (this.adg.nativeInterface != null && this.adg.nativeInterface.isLateImp())
        {
            // Returns early so onReceiveAd is called once, from the task's callback after the
            // beacon, and not also at the end of this method.
            if (this.adg.beaconOnUiThread)
            {
                final ADG.CallBeaconOnUiThreadTask callBeaconOnUiThreadTask = adg.new CallBeaconOnUiThreadTask(adg.getMediationAdView(), this.adg.response);
                callBeaconOnUiThreadTask.setCallBack(adg.new AdCallback()
                {
                    @Override
                    public void callBack()
                    {
                        adg.adListener.onReceiveAd();
                    }
                });
                callBeaconOnUiThreadTask.execute();
                return;
            }

            this.adg.callBeacon(this.adg.getMediationAdView());
        }

        this.adg.adListener.onReceiveAd();
    }

    @Override
    public void onReceiveAd(final Object o)
    {
        this.adg.sendMessage(new ADGMessage("AdViewType", "ADG"));
        this.adg.scheduleIdManager.clearScheduleId();
        this.adg.adListener.onReceiveAd(o);

        // Unlike the no-argument variant, this one tells the listener before calling the beacon,
        // and the beacon always runs on the calling thread.
        if (this.adg.nativeInterface != null && this.adg.nativeInterface.isLateImp())
        {
            this.adg.callBeacon(this.adg.getMediationAdView());
        }
    }

    @Override
    public void onCloseInterstitial()
    {
        this.adg.sendMessage(new ADGMessage("FinishMediationType", "OriginInterstitial"));
    }
    
    @Override
    public void onOpenUrl()
    {
        this.adg.adListener.onOpenUrl();
    }

    @Override
    public void onReachRotateTime()
    {
        // Rotation passes getAdView, not the mediation view used for beacons above.
        this.adg.rotate(this.adg.getAdView());
    }
    
    @Override
    public void onCompleteRewardAd(Map map)
    {
        this.adg.adListener.onCompleteRewardAd();
    }
}
