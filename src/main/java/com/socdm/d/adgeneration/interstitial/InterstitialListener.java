/*
 * Abstract listener that adds an onEvent callback to the base ADG listener.
 */
package com.socdm.d.adgeneration.interstitial;

import com.socdm.d.adgeneration.ADGListener;

/**
 * ADGeneration SDKからのインタースティシャルイベントを監視、ハンドリングするためのリスナー
 */
public abstract class InterstitialListener extends ADGListener
{
    public abstract void onEvent();
}
