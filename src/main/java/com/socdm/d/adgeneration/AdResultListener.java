/*
 * Callback interface that reports whether an ad result was found or not.
 */
package com.socdm.d.adgeneration;

import java.util.EventListener;

interface AdResultListener extends EventListener
{
    void isAd();

    void noAd();
}
