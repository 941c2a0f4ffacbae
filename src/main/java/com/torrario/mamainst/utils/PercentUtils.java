package com.torrario.mamainst.utils;

public class PercentUtils {
    public static String getPerson(int num1,int num2){
            String percent="";
        if(num2==0){
           percent="0%";
        }else{
            int personNum = (num1 * 100) / (num2);
            percent=personNum+"%";
        }
        return percent;
    }
}
