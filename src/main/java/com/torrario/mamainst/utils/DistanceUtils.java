/*
 * Formats a distance in metres for display: below 1000 as metres, so 999 gives "999米"; from 1000
 * up as decimal kilometres, so 1500 gives "1.5公里".
 */
package com.torrario.mamainst.utils;

public class DistanceUtils {

    public static final String metre = "米";
    public static final String kilometre = "公里";

    public static final String getFormatDistance(int distance){
        if(distance <1000 ){
            return  distance+metre;
        }else{
            return distance*1.0/1000+kilometre;
        }
    }

}
