package com.qualavex.hhpartner.utility;

public class BitUtils {

    /**
     * Returns 1 only when every bit from bit 0 to bit (range - 1) of value is set. A range below 1
     * returns 1.
     */
    public static int andBitRange(Integer value, Integer range){
        Integer result = 1;

        for (int i = range; i >= 1 ;i--){

            if (i == 1){
                result &= (value & 1);
            }
            else {
                result &= ((value >> (i -1)) & 1);
            }

        }

        return result;
    }

    public static int firstBit(Integer value){
        return value & 1;
    }

    public static int bitwiseOr(Integer value1, Integer value2) {
        return value1 | value2;
    }

    public static int lowestBit(Integer value) {
        return value & 1;
    }

}
