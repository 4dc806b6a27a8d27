/*
 * Parses the ad server's HTTP payload into an ADGResponse stored on the ADG and chooses how to
 * show it. The branches are tried in order: invalid or no-ad response, native ad, VAST XML,
 * mediation, and finally plain HTML loaded into the given WebView. Along the way the ADG's
 * schedule id is cleared or added to, and each failure path reports an error code to the ADG's
 * listener. A NullPointerException anywhere in parsing or dispatch is logged as a released view
 * and goes no further.
 */
package com.socdm.d.adgeneration;

import android.text.TextUtils;
import android.webkit.WebView;

import com.socdm.d.adgeneration.mediation.ADGNativeInterface;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;
import com.socdm.d.adgeneration.utils.JsonUtils;
import com.socdm.d.adgeneration.utils.LogUtils;
import com.socdm.d.adgeneration.utils.ResponseCallback;
import com.socdm.d.adgeneration.utils.TimerUtils;

import org.json.JSONObject;

class AdgResponseHandler implements ResponseCallback
{
    private ADG adg;
    private WebView webView;

    AdgResponseHandler(ADG adg, WebView view)
    {
        this.adg = adg;
        this.webView = view;
    }

    @Override
    public void onError(final Exception e)
    {
        LogUtils.d("HTTP request failed.");
        e.printStackTrace();
        this.adg.scheduleIdManager.clearScheduleId();
        this.adg.adListener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.COMMUNICATION_ERROR);
    }

    @Override
    public void onSuccess(final Object object)
    {
        // The payload must be a String, because this cast sits outside the try block and any other
        // type throws ClassCastException here.
        this.onSuccess((String) object);
    }

    public void onSuccess(final String data)
    {
        LogUtils.d("HTTP request succeeded.");

        try
        {
            final JSONObject json = JsonUtils.parse(data);
            // The parsed response replaces any earlier one on the ADG, and the branches below read
            // it back through adg.response.
            adg.response = new ADGResponse(json);

            if (adg.scheduleIdManager.shouldClearScheduleId(adg.response))
            {
                adg.scheduleIdManager.clearScheduleId();
            }

            // Order matters: invalid responses count as no-ad, and a native response with
            // nativeAdEnabled false falls through to the VAST, mediation and HTML checks.
            if (adg.response.isInvalidResponse() || adg.response.isNoAd())
            {
                LogUtils.d("Received NoAd.");
                adg.adListener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
            }
            else if (adg.response.isNativeAd() && adg.nativeAdEnabled)
            {
                LogUtils.d("Received NativeAd response.");
                adg.prepareNativeAd();
                adg.callBeacon(adg.getAdView());
                ADGNativeAd nativeAd = adg.response.getNativeAd();
                ADGNativeAd.callTrackers(nativeAd.getImptrackers());
                nativeAd.callJstracker(adg.context);
                adg.adListener.onReceiveAd(nativeAd);

                // Only a positive rotation time schedules the reload task, on the timer returned
                // by ensureTimer, with getRotationTime as the delay; zero or less means no
                // rotation.
                if (adg.response.getRotationTime() > 0)
                {
                    ADG.WebViewRotationTask webViewRotationTask = new ADG.WebViewRotationTask(adg, adg.getAdView());
                    adg.rotationTimer = TimerUtils.ensureTimer(adg.rotationTimer);
                    adg.rotationTimer.schedule(webViewRotationTask, adg.response.getRotationTime());
                }
            }
            else if (!TextUtils.isEmpty(adg.response.getVastxml()))
            {
                // The escaped VAST XML is wrapped in an object literal with an unquoted vast key
                // and loaded through the VAST mediation class, passing 1 where the mediation
                // branch passes getMediationMovie.
                String param = String.format("{vast:\"%s\"}", JsonUtils.escape(adg.response.getVastxml()));
                adg.loadMediation("com.socdm.d.adgeneration.mediation.VASTMediation", adg.response.getMediationAdId(), param, 1, webView);
            }
            else if (adg.response.isMediation())
            {
                LogUtils.d("Received Mediation response.");

                // When the class name fails validation, the schedule id is recorded and the ADG is
                // stopped; the listener is told COMMUNICATION_ERROR only when isNormalCondition
                // holds, and otherwise hears nothing.
                if (ADGNativeInterface.isValidClassName(adg.response.getMediationClassName()))
                {
                    adg.loadMediation(adg.response.getMediationClassName(), adg.response.getMediationAdId(), adg.response.getMediationParam(), adg.response.getMediationMovie(), webView);
                }
                else
                {
                    adg.scheduleIdManager.addScheduleId(adg.response);
                    adg.stop();

                    if (ADGNativeInterface.isNormalCondition())
                    {
                        LogUtils.d("Error of normal condition.");
                        adg.adListener.onFailedToReceiveAd(ADGConsts.ADGErrorCode.COMMUNICATION_ERROR);
                    }
                }
            }
            else
            {
                LogUtils.d("Received response.");
                adg.scheduleIdManager.clearScheduleId();
                // The beacon markup is appended after the ad HTML so both load in the same page.
                String ad = adg.response.getAd() + adg.response.getBeacon();
                webView.loadDataWithBaseURL("http://ads.example/adsv/v1", ad, "text/html", "UTF-8", "http://ads.example/adsv/v1");
            }
        }
        catch (NullPointerException e)
        {
            // Every NullPointerException from the try block ends here and is only logged; no
            // listener is called.
            LogUtils.w("adView has already been released.");
        }
    }
}
