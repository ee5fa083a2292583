/*
 * Computes a 16-bit CRC one bit at a time, starting from 0xFFFF and shifting right. The constant
 * 0xA001 is 0x8005 with its 16 bits reversed, and no final XOR is applied.
 */
package com.galbemex.library.utils;

public class CRC {
    public static int calc_crc16(byte[] pData, int datanbyte) {
        //CRC寄存器
        int CRC16;
        //多项式码 x16 + x15 +x2 +1
        int CRC16_2 = 0xa001;
        CRC16 = 0xffff;
        int abyte, flag, n, m;

        for (m = 0; m < datanbyte; m++) {
            abyte = pData[m];
            n = 0;
            while (n < 8) {
                // Only bit 0 of abyte is read across the eight right shifts, so the sign extension
                // of a negative byte never reaches it.
                flag = (abyte ^ CRC16) & 0x0001;
                CRC16 = CRC16 >> 1;
                if (flag == 1)
                    CRC16 = CRC16 ^ CRC16_2;
                abyte = abyte >> 1;
                n = n + 1;
            }
        }
        return CRC16;
    }

    /**
     * Here datanbyte is an end index, not a count: start 2 with datanbyte 5 covers indices 2 to 4,
     * and an empty range returns 0xFFFF.
     */
    public static int calc_crc16(byte[] pData, int start, int datanbyte) {
        //CRC寄存器
        int CRC16;
        //多项式码 x16 + x15 +x2 +1
        int CRC16_2 = 0xa001;
        CRC16 = 0xffff;
        int abyte, flag, n, m;

        for (m = start; m < datanbyte; m++) {
            abyte = pData[m];
            n = 0;
            while (n < 8) {
                flag = (abyte ^ CRC16) & 0x0001;
                CRC16 = CRC16 >> 1;
                if (flag == 1)
                    CRC16 = CRC16 ^ CRC16_2;
                abyte = abyte >> 1;
                n = n + 1;
            }
        }
        return CRC16;
    }
}
