package talbeno;

public class CRielloData {
    public static class CRiello {
        short rielloStatusShort;
        public short rielloModeShort;
        char[] rielloNameA = new char[30];
        long rielloTimeStamp;
        char[] rielloNameB = new char[30];
        public char[] rielloNameC = new char[30];
        byte[] rielloRawBlock = new byte[106];
        public char[] rielloSerialText = new char[14];
        public int rielloSerialNumber;
        char[] rielloModelText = new char[14];
        char[] rielloVendorText = new char[14];
        int rielloInputVoltage;
        int rielloOutputVoltage;
        public int rielloFrequency;
        public int rielloBatteryVoltage;
        public int rielloLoadPercent;
        public int rielloTemperature;
        public int rielloBatteryPercent;
        public int rielloRuntime;
        public int rielloChargeCurrent;
        public int rielloDischargeCurrent;
        public int rielloFaultCode;
        public int rielloWarningCode;
        public int rielloStatusCode;
        public int rielloModeCode;
        public int rielloConfigA;
        public int rielloConfigB;
        public int rielloConfigC;
        public int rielloConfigD;
        int rielloSettingA;
        int rielloSettingB;
        int rielloSettingC;
        public int rielloSettingD;
        int rielloSettingE;
        public int rielloSettingF;
        public int rielloSettingG;
        public int rielloSettingH;
        int rielloThresholdA;
        int rielloThresholdB;
        byte[] rielloEventBytes = new byte[6];
        char[] rielloEventText = new char[20];
        int rielloEventCountA;
        public int rielloEventCountB;
        int rielloEventCountC;
        int rielloEventCountD;
        public int rielloEventCountE;
        int rielloEventCountF;
        int rielloEventCountG;
        int rielloEventCountH;
        int rielloEventCountI;
        int rielloEventCountJ;
        int rielloEventCountK;
        public int rielloLimitA;
        public int rielloLimitB;
        public int rielloLimitC;
        public int rielloLimitD;
        byte[] rielloExtraBytes = new byte[8];
        char[] rielloExtraText = new char[20];
        int rielloCounterA;
        int rielloCounterB;
        public int rielloCounterC;
        public int rielloCounterD;
        public int rielloCounterE;
        public int rielloCounterF;
        public int rielloCounterG;
        public byte[] rielloCodeBytes = new byte[4];
        char[] rielloCodeText = new char[12];
        public byte[] rielloPayloadBytes = new byte[12];
        public char[] rielloPayloadText = new char[42];
        byte rielloFlagA;
        byte rielloFlagB;
        byte rielloFlagC;
        byte rielloFlagD;
        byte rielloFlagE;
        byte rielloFlagF;
        byte rielloFlagG;
        byte rielloFlagH;
        public byte rielloFlagI;
        byte rielloFlagJ;
        public byte[] rielloAddressBytes = new byte[8];
        public char[] rielloAddressTextA = new char[18];
        public char[] rielloAddressTextB = new char[18];
        public char[] rielloAddressTextC = new char[14];
        byte rielloSwitchA;
        byte rielloSwitchB;
        byte rielloSwitchC;
        byte rielloSwitchD;
        public byte rielloSwitchE;
        byte rielloSwitchF;
        byte rielloSwitchG;
        byte rielloSwitchH;
        int rielloMeasureA;
        public int rielloMeasureB;
        public int rielloMeasureC;
        public int rielloMeasureD;
        public int rielloMeasureE;
        byte rielloStateA;
        byte rielloStateB;
        int rielloTimerA;
        int rielloTimerB;
        byte rielloOptionA;
        byte rielloOptionB;
        byte rielloOptionC;
        byte rielloOptionD;
        byte rielloOptionE;
        byte rielloOptionF;
        byte rielloOptionG;
        byte rielloOptionH;
        byte rielloOptionI;
        byte rielloOptionJ;
        int rielloRatingA;
        int rielloRatingB;
        int rielloRatingC;
        char[] rielloLabelA = new char[18];
        char[] rielloLabelB = new char[12];
        char[] rielloLabelC = new char[12];
        int rielloCapacityA;
        int rielloCapacityB;
        int rielloCapacityC;
        int rielloCapacityD;
        int rielloCapacityE;
        int rielloCapacityF;
        int rielloCapacityG;
        int rielloCapacityH;
        int rielloCapacityI;
        int rielloCapacityJ;
        int rielloCapacityK;
        int rielloCapacityL;
        int rielloCapacityM;
        int rielloCapacityN;
        public int rielloVoltageA;
        public int rielloVoltageB;
        int rielloVoltageC;
        int rielloVoltageD;
        int rielloVoltageE;
        public byte[] rielloTrailerBytes = new byte[12];
        int rielloChecksumA;
        int rielloChecksumB;

        public CRiello() {
        }
    }


    static char[] nameBuffer = new char[20];
    static byte flagByteA;
    static byte flagByteB;
    public static char[] serialBuffer = new char[20];
    static char[] textBuffer = new char[30];
    public static short protocolType;
    public static byte byteValueA;
    static int intValueA;
    public static char[] modelBuffer = new char[16];
    public static int intValueB;
    static int intValueC;
    public static char[] vendorBuffer = new char[20];
    public static byte byteValueB;
    static short upsStatus;
    static short shortValueC;
    static char[] labelBuffer = new char[30];
    static long longValueA;
    static char[] eventBuffer = new char[30];
    static char[] codeBuffer = new char[30];
    static byte connected;
    static byte byteValueD;
    static int intValueD;
    public static int intValueE;
    public static CRiello riello = new CRiello();
    public static CUPSShutStatus shutStatus = new CUPSShutStatus();
    public static CRemote remote = new CRemote();


    {
        clearAll();
    }


    private  static void clearAll() {
        int index;

        for (index = 0; index < nameBuffer.length; index++)
            nameBuffer[index] = '\u0000';
        for (index = 0; index < serialBuffer.length; index++)
            serialBuffer[index] = '\u0000';
        for (index = 0; index < textBuffer.length; index++)
            textBuffer[index] = '\u0000';
        protocolType = 0;
        for (index = 0; index < modelBuffer.length; index++)
            modelBuffer[index] = '\u0000';
        for (index = 0; index < vendorBuffer.length; index++)
            vendorBuffer[index] = '\u0000';
        upsStatus = 0;
        for (index = 0; index < labelBuffer.length; index++)
            labelBuffer[index] = '\u0000';
        for (index = 0; index < eventBuffer.length; index++)
            eventBuffer[index] = '\u0000';
        for (index = 0; index < codeBuffer.length; index++)
            codeBuffer[index] = '\u0000';

        intValueE = 0;


        riello.rielloStatusShort = 0;
        riello.rielloModeShort = 0;
        for (index = 0; index < riello.rielloNameA.length; index++) {
            riello.rielloNameA[index] = '\u0000';
        }
        riello.rielloTimeStamp = 0L;
        for (index = 0; index < riello.rielloNameB.length; index++) {
            riello.rielloNameB[index] = '\u0000';
        }
        for (index = 0; index < riello.rielloNameC.length; index++) {
            riello.rielloNameC[index] = '\u0000';
        }
        for (index = 0; index < riello.rielloRawBlock.length; index++) {
            riello.rielloRawBlock[index] = 0;
        }
        for (index = 0; index < riello.rielloSerialText.length; index++) {
            riello.rielloSerialText[index] = '\u0000';
        }
        riello.rielloSerialNumber = 0;
        for (index = 0; index < riello.rielloModelText.length; index++) {
            riello.rielloModelText[index] = '\u0000';
        }
        for (index = 0; index < riello.rielloVendorText.length; index++) {
            riello.rielloVendorText[index] = '\u0000';
        }
        riello.rielloInputVoltage = 0;
        riello.rielloOutputVoltage = 0;
        riello.rielloFrequency = 0;
        riello.rielloBatteryVoltage = 0;
        riello.rielloLoadPercent = 0;
        riello.rielloTemperature = 0;
        riello.rielloBatteryPercent = 0;
        riello.rielloRuntime = 0;
        riello.rielloChargeCurrent = 0;
        riello.rielloDischargeCurrent = 0;
        riello.rielloFaultCode = 0;
        riello.rielloWarningCode = 0;
        riello.rielloStatusCode = 0;
        riello.rielloModeCode = 0;
        riello.rielloConfigA = 0;
        riello.rielloConfigB = 0;
        riello.rielloConfigC = 0;
        riello.rielloConfigD = 0;
        riello.rielloSettingA = 0;
        riello.rielloSettingB = 0;
        riello.rielloSettingC = 0;
        riello.rielloSettingD = 0;
        riello.rielloSettingE = 0;
        riello.rielloSettingF = 0;
        riello.rielloSettingG = 0;
        riello.rielloSettingH = 0;
        riello.rielloThresholdA = 0;
        riello.rielloThresholdB = 0;
        for (index = 0; index < riello.rielloEventBytes.length; index++) {
            riello.rielloEventBytes[index] = 0;
        }
        for (index = 0; index < riello.rielloEventText.length; index++) {
            riello.rielloEventText[index] = '\u0000';
        }
        riello.rielloEventCountA = 0;
        riello.rielloEventCountB = 0;
        riello.rielloEventCountC = 0;
        riello.rielloEventCountD = 0;
        riello.rielloEventCountE = 0;
        riello.rielloEventCountF = 0;
        riello.rielloEventCountG = 0;
        riello.rielloEventCountH = 0;
        riello.rielloEventCountI = 0;
        riello.rielloEventCountJ = 0;
        riello.rielloEventCountK = 0;
        riello.rielloLimitA = 0;
        riello.rielloLimitB = 0;
        riello.rielloLimitC = 0;
        riello.rielloLimitD = 0;
        for (index = 0; index < riello.rielloExtraBytes.length; index++) {
            riello.rielloExtraBytes[index] = 0;
        }
        for (index = 0; index < riello.rielloExtraText.length; index++) {
            riello.rielloExtraText[index] = '\u0000';
        }
        riello.rielloCounterA = 0;
        riello.rielloCounterB = 0;
        riello.rielloCounterC = 0;
        riello.rielloCounterD = 0;
        riello.rielloCounterE = 0;
        riello.rielloCounterF = 0;
        riello.rielloCounterG = 0;
        for (index = 0; index < riello.rielloCodeBytes.length; index++) {
            riello.rielloCodeBytes[index] = 0;
        }
        for (index = 0; index < riello.rielloCodeText.length; index++) {
            riello.rielloCodeText[index] = '\u0000';
        }
        for (index = 0; index < riello.rielloPayloadBytes.length; index++) {
            riello.rielloPayloadBytes[index] = 0;
        }
        for (index = 0; index < riello.rielloPayloadText.length; index++) {
            riello.rielloPayloadText[index] = '\u0000';
        }
        riello.rielloFlagA = 0;
        riello.rielloFlagB = 0;
        riello.rielloFlagC = 0;
        riello.rielloFlagD = 0;
        riello.rielloFlagE = 0;
        riello.rielloFlagF = 0;
        riello.rielloFlagG = 0;
        riello.rielloFlagH = 0;
        riello.rielloFlagI = 0;
        riello.rielloFlagJ = 0;
        for (index = 0; index < riello.rielloAddressBytes.length; index++) {
            riello.rielloAddressBytes[index] = 0;
        }
        for (index = 0; index < riello.rielloAddressTextA.length; index++) {
            riello.rielloAddressTextA[index] = '\u0000';
        }
        for (index = 0; index < riello.rielloAddressTextB.length; index++) {
            riello.rielloAddressTextB[index] = '\u0000';
        }
        for (index = 0; index < riello.rielloAddressTextC.length; index++) {
            riello.rielloAddressTextC[index] = '\u0000';
        }
        riello.rielloSwitchA = 0;
        riello.rielloSwitchB = 0;
        riello.rielloSwitchC = 0;
        riello.rielloSwitchD = 0;
        riello.rielloSwitchE = 0;
        riello.rielloSwitchF = 0;
        riello.rielloSwitchG = 0;
        riello.rielloSwitchH = 0;
        riello.rielloMeasureA = 0;
        riello.rielloMeasureB = 0;
        riello.rielloMeasureC = 0;
        riello.rielloMeasureD = 0;
        riello.rielloMeasureE = 0;
        riello.rielloStateA = 0;
        riello.rielloStateB = 0;
        riello.rielloTimerA = 0;
        riello.rielloTimerB = 0;
        riello.rielloOptionA = 0;
        riello.rielloOptionB = 0;
        riello.rielloOptionC = 0;
        riello.rielloOptionD = 0;
        riello.rielloOptionE = 0;
        riello.rielloOptionF = 0;
        riello.rielloOptionG = 0;
        riello.rielloOptionH = 0;
        riello.rielloOptionI = 0;
        riello.rielloOptionJ = 0;

        riello.rielloRatingA = 0;
        riello.rielloRatingB = 0;
        riello.rielloRatingC = 0;
        for (index = 0; index < riello.rielloLabelA.length; index++) {
            riello.rielloLabelA[index] = '\u0000';
        }
        for (index = 0; index < riello.rielloLabelB.length; index++) {
            riello.rielloLabelB[index] = '\u0000';
        }
        for (index = 0; index < riello.rielloLabelC.length; index++) {
            riello.rielloLabelC[index] = '\u0000';
        }
        riello.rielloCapacityA = 0;
        riello.rielloCapacityB = 0;
        riello.rielloCapacityC = 0;
        riello.rielloCapacityD = 0;
        riello.rielloCapacityE = 0;
        riello.rielloCapacityF = 0;
        riello.rielloCapacityG = 0;
        riello.rielloCapacityH = 0;
        riello.rielloCapacityI = 0;
        riello.rielloCapacityJ = 0;
        riello.rielloCapacityK = 0;
        riello.rielloCapacityL = 0;
        riello.rielloCapacityM = 0;
        riello.rielloCapacityN = 0;

        riello.rielloVoltageA = 0;
        riello.rielloVoltageB = 0;
        riello.rielloVoltageC = 0;
        riello.rielloVoltageD = 0;
        riello.rielloVoltageE = 0;
        for (index = 0; index < riello.rielloTrailerBytes.length; index++) {
            riello.rielloTrailerBytes[index] = 0;
        }
        riello.rielloChecksumA = 0;
        riello.rielloChecksumB = 0;
    }

    static int parseRecord(byte[] bytes) {
        int index;
        int offset = 16;
        riello.rielloStatusShort = toUnsigned(bytes[offset++]);
        riello.rielloModeShort = toUnsigned(bytes[offset++]);
        for (index = 0; index < riello.rielloNameA.length; index++) {
            riello.rielloNameA[index] = (char) bytes[offset++];
        }
        riello.rielloTimeStamp = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]) + 65536 * toUnsigned(bytes[offset + 2]) + 16777216L * toUnsigned(bytes[offset + 3]);
        offset += 4;
        for (index = 0; index < riello.rielloNameB.length; index++) {
            riello.rielloNameB[index] = (char) bytes[offset++];
        }
        for (index = 0; index < riello.rielloNameC.length; index++) {
            riello.rielloNameC[index] = (char) bytes[offset++];
        }
        for (index = 0; index < riello.rielloRawBlock.length; index++) {
            riello.rielloRawBlock[index] = bytes[offset++];
        }
        for (index = 0; index < riello.rielloSerialText.length; index++) {
            riello.rielloSerialText[index] = (char) bytes[offset++];
        }
        riello.rielloSerialNumber = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        for (index = 0; index < riello.rielloModelText.length; index++) {
            riello.rielloModelText[index] = (char) bytes[offset++];
        }
        for (index = 0; index < riello.rielloVendorText.length; index++) {
            riello.rielloVendorText[index] = (char) bytes[offset++];
        }
        riello.rielloInputVoltage = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloOutputVoltage = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloFrequency = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloBatteryVoltage = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloLoadPercent = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloTemperature = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloBatteryPercent = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloRuntime = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloChargeCurrent = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloDischargeCurrent = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloFaultCode = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloWarningCode = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloStatusCode = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloModeCode = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloConfigA = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloConfigB = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloConfigC = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloConfigD = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloSettingA = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloSettingB = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloSettingC = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloSettingD = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloSettingE = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloSettingF = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloSettingG = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloSettingH = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloThresholdA = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloThresholdB = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        for (index = 0; index < riello.rielloEventBytes.length; index++) {
            riello.rielloEventBytes[index] = bytes[offset++];
        }
        for (index = 0; index < riello.rielloEventText.length; index++) {
            riello.rielloEventText[index] = (char) bytes[offset++];
        }
        riello.rielloEventCountA = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloEventCountB = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloEventCountC = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloEventCountD = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloEventCountE = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloEventCountF = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloEventCountG = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloEventCountH = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloEventCountI = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloEventCountJ = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloEventCountK = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloLimitA = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloLimitB = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloLimitC = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloLimitD = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        for (index = 0; index < riello.rielloExtraBytes.length; index++) {
            riello.rielloExtraBytes[index] = bytes[offset++];
        }
        for (index = 0; index < riello.rielloExtraText.length; index++) {
            riello.rielloExtraText[index] = (char) bytes[offset++];
        }
        riello.rielloCounterA = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloCounterB = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloCounterC = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloCounterD = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloCounterE = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloCounterF = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloCounterG = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        for (index = 0; index < riello.rielloCodeBytes.length; index++) {
            riello.rielloCodeBytes[index] = bytes[offset++];
        }
        for (index = 0; index < riello.rielloCodeText.length; index++) {
            riello.rielloCodeText[index] = (char) bytes[offset++];
        }
        for (index = 0; index < riello.rielloPayloadBytes.length; index++) {
            riello.rielloPayloadBytes[index] = bytes[offset++];
        }
        for (index = 0; index < riello.rielloPayloadText.length; index++) {
            riello.rielloPayloadText[index] = (char) bytes[offset++];
        }
        riello.rielloFlagA = bytes[offset++];
        riello.rielloFlagB = bytes[offset++];
        riello.rielloFlagC = bytes[offset++];
        riello.rielloFlagD = bytes[offset++];
        riello.rielloFlagE = bytes[offset++];
        riello.rielloFlagF = bytes[offset++];
        riello.rielloFlagG = bytes[offset++];
        riello.rielloFlagH = bytes[offset++];
        riello.rielloFlagI = bytes[offset++];
        riello.rielloFlagJ = bytes[offset++];
        for (index = 0; index < riello.rielloAddressBytes.length; index++) {
            riello.rielloAddressBytes[index] = bytes[offset++];
        }
        for (index = 0; index < riello.rielloAddressTextA.length; index++) {
            riello.rielloAddressTextA[index] = (char) bytes[offset++];
        }
        for (index = 0; index < riello.rielloAddressTextB.length; index++) {
            riello.rielloAddressTextB[index] = (char) bytes[offset++];
        }
        for (index = 0; index < riello.rielloAddressTextC.length; index++) {
            riello.rielloAddressTextC[index] = (char) bytes[offset++];
        }
        riello.rielloSwitchA = bytes[offset++];
        riello.rielloSwitchB = bytes[offset++];
        riello.rielloSwitchC = bytes[offset++];
        riello.rielloSwitchD = bytes[offset++];
        riello.rielloSwitchE = bytes[offset++];
        riello.rielloSwitchF = bytes[offset++];
        riello.rielloSwitchG = bytes[offset++];
        riello.rielloSwitchH = bytes[offset++];
        riello.rielloMeasureA = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloMeasureB = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloMeasureC = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloMeasureD = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloMeasureE = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloStateA = bytes[offset++];
        riello.rielloStateB = bytes[offset++];
        riello.rielloTimerA = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloTimerB = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloOptionA = bytes[offset++];
        riello.rielloOptionB = bytes[offset++];
        riello.rielloOptionC = bytes[offset++];
        riello.rielloOptionD = bytes[offset++];
        riello.rielloOptionE = bytes[offset++];
        riello.rielloOptionF = bytes[offset++];
        riello.rielloOptionG = bytes[offset++];
        riello.rielloOptionH = bytes[offset++];
        riello.rielloOptionI = bytes[offset++];
        riello.rielloOptionJ = bytes[offset++];
        riello.rielloRatingA = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloRatingB = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloRatingC = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        for (index = 0; index < riello.rielloLabelA.length; index++) {
            riello.rielloLabelA[index] = (char) bytes[offset++];
        }
        for (index = 0; index < riello.rielloLabelB.length; index++) {
            riello.rielloLabelB[index] = (char) bytes[offset++];
        }
        for (index = 0; index < riello.rielloLabelC.length; index++) {
            riello.rielloLabelC[index] = (char) bytes[offset++];
        }
        riello.rielloCapacityA = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloCapacityB = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloCapacityC = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloCapacityD = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloCapacityE = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloCapacityF = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloCapacityG = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloCapacityH = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloCapacityI = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloCapacityJ = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloCapacityK = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloCapacityL = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloCapacityM = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloCapacityN = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloVoltageA = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloVoltageB = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloVoltageC = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloVoltageD = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloVoltageE = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        for (index = 0; index < riello.rielloTrailerBytes.length; index++) {
            riello.rielloTrailerBytes[index] = bytes[offset++];
        }
        riello.rielloChecksumA = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        offset += 2;
        riello.rielloChecksumB = toUnsigned(bytes[offset]) + 256 * toUnsigned(bytes[offset + 1]);
        return 0;
    }

    static void copyToCharArray(char[] chars, String text) {
        try {
            char[] textChars = text.toCharArray();
            int index;
            for (index = 0; index < textChars.length; index++)
                chars[index] = textChars[index];
            chars[index] = '\u0000';
            return;
        } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            return;
        }
    }

    static String charsToString(char[] chars) {
        int length = 0;
        for (int index = 0; index < chars.length && chars[index] != '\u0000'; index++)
            length++;
        return new String(chars, 0, length);
    }

    private static short toUnsigned(byte value) {
        return (value < 0) ? (short) (value + 256) : value;
    }

    public static class CRemote {
        char[] remoteName = new char[20];

        byte remoteMode;

        char[] remoteCode = new char[20];

        char[] remoteDescription = new char[30];

        short remoteProtocolType;

        byte remoteFlags;

        char[] remoteSerial = new char[16];

        int remoteVersionLow;

        int remoteVersionHigh;

        char[] remoteModel = new char[20];

        public int remoteTimeout;


        public CRemote() {
        }
    }


    public static class CUPSShutStatus {
        public int pressure;

        long timestamp;

        public int batteryLevel;

        public int shutdownFlag;

        int warningCount;

        int errorCount;


        public CUPSShutStatus() {
        }
    }
}
