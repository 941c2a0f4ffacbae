/*
 * Formats value/max as a whole-number percent string, truncating so that 1 of 3 gives "33%"; max 0
 * gives "0%".
 */
package com.torrario.mamainst.utils;

public class PercentUtils {
    public static String getPerson(int value,int max){
            String percent="";
        if(max==0){
           percent="0%";
        }else{
            int personNum = (value * 100) / (max);
            percent=personNum+"%";
        }
        return percent;
    }
}
