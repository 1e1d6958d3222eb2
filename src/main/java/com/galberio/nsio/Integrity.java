/*
 * Static integrity checks on byte frames. writeChecksum and verifyChecksum keep a 16-bit byte sum
 * in the last two bytes. verifyHexDigits and verifyCrc compute a sum or a CRC over bytes 1 to
 * len-6 and compare it with four characters at len-5 to len-2, each '0' plus one nibble.
 */
package com.galberio.nsio;

public final class Integrity {


    /**
     * Sums every byte except the last two and stores the sum big-endian in the last two bytes.
     */
    public static void writeChecksum(byte[] bytes) {

        int checksumTotal = 0;

        for(int counter = 0; counter < bytes.length - 2; counter++) {
    
            checksumTotal+=(bytes[counter]&0xFF);
        
        }
    
    // For example, a sum of 0x0123 stores 0x01 then 0x23; for a sum above 0xFFFF, the first byte
    // keeps only the low byte of sum / 256.
    bytes[bytes.length-2] = (byte)(checksumTotal/0x100);
    bytes[bytes.length-1] = (byte)(checksumTotal%0x100);

    }
    
    public static boolean verifyChecksum(byte[] bytes,int len) {
    int checksumTotal = 0;
    
    for(int counter = 0; counter < len - 2; counter++)
        checksumTotal += bytes[counter] & 0xFF;
    
    // The sum covers the first len-2 bytes but is compared with the array's last two bytes,
    // whatever len is.
    if(       bytes[bytes.length-2] !=(byte)(checksumTotal/0x100))
        return false;
    if(       bytes[bytes.length-1] != (byte)(checksumTotal%0x100))
        return false;

    return true;
    }


    public static boolean verifyHexDigits(byte[] bytes,int len) {

        int hexSum = 0;
    
    for(int counter = 1; counter < len-5; counter++)
        hexSum += bytes[counter] & 0xFF;
    
    // Nibbles 10 to 15 appear as ':' to '?', not as 'A' to 'F'; byte 0 and the byte at len-1 are
    // outside the check.
    if(        bytes[len-5] != (byte)('0'+(hexSum>>12)))
        return false;
    if(            bytes[len-4] != (byte)('0'+((hexSum>>8)%16)))
        return false;
    if(            bytes[len-3] != (byte)('0'+((hexSum>>4)%16)))
        return false;
    if(        bytes[len-2] != (byte)('0'+ (hexSum%16)))
        return false;

    return true;
    }
    
    
    public static boolean verifyCrc(byte[] buffer,int len) {
    int crc = 0x554D;
    int code = 0;
    for(int index = 1; index < len-5;index++) {
        code = (crc ^ buffer[index]) & 0xFF;
        code = (code ^ (code << 4)) & 0xFF;
        // Each term stays within 16 bits (at most 0xFF00, 0x7F8, 0xF and 0xFF), so crc >> 12 below
        // is a single nibble.
        crc = (code << 8) ^ (code << 3) ^ (code >> 4) ^ (crc >> 8);
    }
    if(buffer[len-5] !=      (byte)('0'+(crc>>12)))
        return false;
    if(        buffer[len-4] !=(byte)('0'+((crc>>8)%16)))
        return false;
    if(        buffer[len-3] !=(byte)('0'+((crc>>4)%16)))
        return false;
    if(buffer[len-2] != (byte)('0'+ (crc%16)))
        return false;

    return true;
    }
}
