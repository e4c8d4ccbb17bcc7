/*
 * Formats a whole count of hundredths as a decimal string, e.g. 1234 → "12.34", 1230 → "12.30",
 * 1200 → "12".
 */
package com.ixvorio.register.utils;

public class Fee2Yun {
    public static String toYun(int fee_fen){
        int fg=fee_fen%10;
        if(fg!=0){
            return (fee_fen/100)+"."+((fee_fen/10)%10)+(fee_fen%10);
        }
        fg=fee_fen%100;
        if(fg!=0){
            return (fee_fen/100)+"."+((fee_fen/10)%10)+0;
        }
        return fee_fen/100+"";
    }
}
