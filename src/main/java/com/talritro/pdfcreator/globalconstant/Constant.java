/*
 * Holds an app-wide count used to space interstitial ads.
 */
package com.talritro.pdfcreator.globalconstant;

public class Constant {

    /*Previews that pass between two interstitial ads*/
    public static final int AdClickCnt = 3;
}
