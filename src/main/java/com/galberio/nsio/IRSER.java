/*
 * Drives a serial line of devices that take two-byte commands (an address byte and a letter) and
 * answer with hexadecimal text, and copies the decoded readings into the shared IRMSTools. A
 * caller first builds a command, which records through setFrame the letter and reply length that
 * parse must look for, and then sends it. parse scans incoming bytes for that letter. Once exactly
 * one reply's worth has arrived, it copies the reply into buffer and hands it to processFrame,
 * which decodes it by letter. The CommStatus the constructor installs reacts only to onTimeout,
 * marking the unit offline unless a set command is pending.
 */
package com.galberio.nsio;

import Io.IRMSTools;

import java.io.BufferedInputStream;
import java.io.PrintStream;

public class IRSER extends Protocol {

    /**
     * Static: every IRSER shares it, and each constructor overwrites it. So poll and processFrame
     * use the most recently constructed instance's tools, while onTimeout keeps the irmsTools of
     * its own constructor.
     */
    private static IRMSTools tools;
    
    /**
     * Holds one reply from its address byte on: buffer[0] is the address, buffer[1] the letter,
     * and the data starts at index 2.
     */
    private byte[]           buffer = new byte[200];
    private int              expectedLength = 0;
    /**
     * The unit decoded by setFrame from the address byte of the last command set up; onTimeout
     * uses it to choose what goes offline.
     */
    private int              unitIndex = 0;
    
    private boolean         responseReceived;
    public boolean          waiting;
    /**
     * Set only by buildSetCommand and buildSetRangeCommand and cleared only by onTimeout. It
     * therefore stays true after an answered set command until the next timeout, whichever command
     * that timeout belongs to.
     */
    private boolean         commandPending = false;
    private String          portName;
    
    public IRSER(String comPort, PrintStream debug, IRMSTools irmsTools, int connectionMode) throws SerialException {
        
        tools = irmsTools;
        portName = comPort;
        
        // Mode 1 picks SerialSerialio and mode 0 picks Serial; any other value picks Serial98.
        // Each one is given this object.
        if(connectionMode == 1)
            serial = new SerialSerialio(comPort, 1200, true, this, debug, 20, 10, true);
        else if(connectionMode == 0)
            serial = new Serial(comPort,
                                1200,
                                8,
                                1,
                                0,
                                true,
                                this,
                                debug,
                                20, 10, true);
        else
            serial = new Serial98(comPort,
                                1200,
                                8,
                                1,
                                0,
                                true,
                                this,
                                debug,
                                20, 10, true);

        commStatus = new CommStatus() {

            @Override
            public final void onStart() {
            }
            
            @Override
            public final void onReset()         { }
            @Override
            public final void onSync()          { }
            @Override
            public final void onReady()         { }
            @Override
            public final void onStop()          { }
            @Override
            public final void onDisconnect()    { }
            @Override
            public final void onConnect()       { }
            @Override
            public final void onError()         { }
            @Override
            public final void onResponse()      { }

            @Override
            public final void onTimeout() {

            
                System.out.println("Timeout!");
                // A timeout while commandPending is set only clears the flag. Otherwise the unit
                // of the last setFrame goes offline, with indices above 7 meaning ackComponent,
                // e.g. 77 from the 0xd2 address of the flag commands.
                if(!commandPending) {

                    if(unitIndex > 7)
                        irmsTools.ackComponent.online = false;
                    else
                        irmsTools.components[unitIndex].online = false;

                } else
                    commandPending = false;
                
                waiting = false;
                responseReceived = false;

            }

        };


        }

    private void setFrame(byte[] frame, int len) {
        
        expectedLength = len;
        // Undoes the + 0x85 of the builders modulo 128, whatever the byte's sign. Unit 3 sends
        // 0x88, and (byte)0x88 is -120; -120 - 133 = -253, and -253 & 0x7F = 3. The 0xd2 address
        // gives 77.
        unitIndex = (frame[0] - 0x85) & 0x7F;
            
    }

/**********Controlla il frame**********/
    @Override
    public final int parse(byte[] frame, BufferedInputStream input) {
    
        // Returns 0 after one reply is decoded and 1 while more bytes are needed, including when
        // none are there. It returns 2 when too many bytes follow the letter or when an exception
        // occurs.
        boolean startFound = false;
        int i = 0;
        int start = 0;
        
        try {
        
            try {
        
                // started means the bytes since the previous mark are still unconsumed, so the
                // reset rewinds and this call rescans them along with any new ones. A failing
                // reset is ignored, and scanning then starts wherever the stream is.
                if(started)
                    input.reset();
                else
                    started = true;
        
            } catch(Exception e) { }
            
            input.mark(500); // mettere a buffer_size

            
            if(input.available() == 0) {

                return 1;

            }

            
            do {
            
                //cerca lo start del pacchetto
                
                if(!startFound && input.available() != 0) {

                    // Only the letter frame[1] is searched for; the byte before it is taken as the
                    // address without being compared with frame[0].
                    if(input.read() == frame[1]) { 
                    
                        startFound = true;
                        // start is the address byte's offset from the mark. When the letter is the
                        // first byte, start is -1 and the skip below skips nothing.
                        start = i-1;
                    }

                    i++;
                    
                } else if(startFound) { 

                    // More than one reply's worth returns 2 with started still true, so the next
                    // call rewinds to the same mark. With the length of 2 that the build methods
                    // set, any byte after the letter gives 2, and a lone address-letter pair
                    // completes.
                    if(input.available() > expectedLength - 2) {

                        return 2;

                    }
                    


                    // Complete when exactly expectedLength-2 bytes follow the letter, whatever
                    // came before the unit byte. Example: expectedLength 74 waits for 72 bytes,
                    // then copies 74 from the unit byte into buffer.
                    if(input.available() == expectedLength - 2) { //caratteri header + messaggio

                        // Clearing started makes the next call mark afresh after this reply.
                        input.reset();
                        started = false;
                        input.skip(start);
                        input.read(buffer, 0, expectedLength);
                        // onResponse runs before decoding, so it has already been called when
                        // processFrame throws; that throw reaches the outer catch, which returns
                        // 2.
                        commStatus.onResponse();

                        processFrame(frame, buffer);
                        
                        return 0;
                        
                    }



                    // Fewer: the rest comes later, and the next call rescans from the mark.
                    if(input.available() < expectedLength - 2) {

                        return 1;

                    }

            }
            
            } while(startFound || input.available() != 0);
        
            // Every available byte was scanned without finding the letter. started stays true, so
            // the next call rescans them.
            return 1;
            
        } catch(Exception e) {
        
            e.printStackTrace();
            return 2;

        }
    
    }


    public final void poll(int unitIndex) {
    
        try {

                                                    byte[] status = {(byte)(unitIndex + 0x85), '3'};
                                                    // setFrame must come before each send so that parse
                                                    // looks for that letter and length; unit 3 gives
                                                    // address 0x88 and a 74-character reply.
                                                    setFrame(status,                 74);
                                                    send(status);
                                                    // senza risposta al comando '3' non si inviano gli altri
                                                    if(!responseReceived) throw new NullPointerException();
                                                    byte[] inputs = {(byte)(unitIndex + 0x85), '?'};
                                                    setFrame(inputs,                 22);
                                                    send(inputs);
                                                    byte[] version = {(byte)(unitIndex + 0x85), 'V'};
                                                    setFrame(version,                 46);
                                                    send(version);

            
        } catch(Exception e) {

            
            // Any exception from the three exchanges, including the one thrown above, zeroes this
            // unit's readings and flags both blackouts. A unitIndex with no component makes this
            // block throw in turn.
            tools.components[unitIndex].blackoutA =     true; // blackouts
            tools.components[unitIndex].blackoutB =    true;
            tools.components[unitIndex].voltageA =         0;
            tools.components[unitIndex].voltageB =         0;
            tools.components[unitIndex].frequencyA =       0.0;
            tools.components[unitIndex].frequencyB =       0.0;
            tools.components[unitIndex].currentThreshold =         0;
            tools.components[unitIndex].holeThreshold =        0;
            tools.components[unitIndex].version =    "";

            tools.components[unitIndex].resetDisplay();
            
        }
    }

    /**
     * Decodes by the command letter, reading hex pairs from payload index 2 on. Every path returns
     * an empty string, which parse ignores.
     */
    private String processFrame(byte[] frame, byte[] payload) {
        
        // Comando 'A'
        if(frame[1] == 'A') {

            tools.ackComponent.online = true;
            System.out.println(   new String(payload));
            
            // Word 3 is skipped. For example, word 0 of 0x64 (100) gives an input voltage of
            // (int)(100 * 1.41) = 141.
            tools.ackComponent.inputVoltage =            (int)     (         readWord(payload, 0) * 1.41 );
            tools.ackComponent.inputCurrent =            (int)     (         readWord(payload, 1) * 0.4  );
            tools.ackComponent.outputVoltage =           (int)     (         readWord(payload, 2) * 1.41 );

            tools.ackComponent.load =                                                  readWord(payload, 4);
            tools.ackComponent.outputCurrent =           (int)     (         readWord(payload, 5) * 0.4  );
            
            return "";

        // Comando '?'
        } else if(frame[1] == '?') {
            
            // A command addressed to 0xd2 reads into ackComponent; any other address is a unit in
            // components.
            if(frame[0] == (byte)(0xd2)) {

                System.out.println(   new String(payload));

                tools.ackComponent.holeA = (readWord(payload, 0) & 1) == 1;
                tools.ackComponent.holeB = (readWord(payload, 0) & 2) == 2;
                tools.ackComponent.alarmA = (readWord(payload, 1) & 1) == 1;
                tools.ackComponent.alarmB = (readWord(payload, 1) & 2) == 2;

                tools.ackComponent.status =  readWord(payload, 2);

            } else {

                System.out.println(   new String(payload));
                System.out.println("HoleA "+readWord(payload, 0));
                System.out.println("HoleB "+readWord(payload, 1));
                System.out.println("StatusLine "+readWord(payload, 2));
                System.out.println("StatusOut "+readWord(payload, 3));
                System.out.println("Sfasamento "+readWord(payload, 4)*11);

                // The phase reading is word 4 times 11, except that a 1 reads as 0; for example,
                // 15 gives 165.
                if(readWord(payload, 4) == 1)
                    tools.components[unitIndex].phaseShift = 0; 
                else
                    tools.components[unitIndex].phaseShift = readWord(payload, 4) * 11;

                tools.components[unitIndex].blackoutB =  (readWord(payload, 2) & 2) ==  2; 
                tools.components[unitIndex].blackoutA =  (readWord(payload, 2) & 1) ==  1;

                // statusCode takes the first match: blackout A gives 1, then blackout B gives 2,
                // then a phase shift over 160 gives 3 (165, from a word of 15, qualifies), else 0.
                // The text follows the code.
                switch(tools.components[unitIndex].statusCode=(tools.components[unitIndex].blackoutA? 1 : (tools.components[unitIndex].blackoutB? 2 : (tools.components[unitIndex].phaseShift>160? 3 : 0)))) {

                    case 0: tools.components[unitIndex].statusText =       "Input lines OK";                  break;
                    case 1: tools.components[unitIndex].statusText =       "Blackout A";                      break;
                    case 2: tools.components[unitIndex].statusText =       "Blackout B";                      break;
                    case 3: tools.components[unitIndex].statusText =  "Phase shift "+tools.components[unitIndex].phaseShift+"\u00b0"; break;

                }


                System.out.println("Threshold I: "+readDoubleWord(payload, 5));
                System.out.println("Hole threshold: "+readWord(payload, 7));

                tools.components[unitIndex].currentThreshold =                   readDoubleWord(payload, 5);
                tools.components[unitIndex].holeThreshold =                   readWord(payload, 7);
                
                tools.components[unitIndex].updateDisplay(true);
            }

        // Comando 'V'
        } else if(frame[1] == 'V') {
            
            String version = new String(payload);
            System.out.println(version);
            
            String name = "";
            
            // Twenty characters, each from one hex pair at payload 2 to 41, form the name; the
            // 46-character reply leaves 42 to 45 unread.
            for(int i = 2; i < 42; i+=2) {

                System.out.print((char)(hexCoupleToByte(payload[i], payload[i + 1])));
                name = name + (char)(hexCoupleToByte(payload[i], payload[i + 1]));


            }
            System.out.println("");
            
            // If the components lookup throws, as it does for an index past the end or a null
            // entry, the name goes to ackComponent instead.
            try {

                tools.components[unitIndex].version = name;

            } catch(Exception e) {

                tools.ackComponent.version = name;
                
            }
            
        // Comando '3'
        } else if(frame[1] == '3') {


            tools.components[unitIndex].setVisible(true);
            tools.components[unitIndex].online = true;

            tools.components[unitIndex].portName = portName;
            
            System.out.println(new String(payload));

                   // The double words at offsets 0, 2, 4 and 6 each span two offsets, that is,
                   // characters 2-5, 6-9, 10-13 and 14-17. A reading of 1000 gives (int)(0.12 *
                   // 1000) = 120.
                   tools.components[unitIndex].voltageA =        (int)    ( 0.12 * readDoubleWord(payload, 0) );
                   tools.components[unitIndex].voltageB =        (int)    ( 0.12 * readDoubleWord(payload, 2) );
                   try {

                   // This is integer division, so 4800 gives 52, not 52.08. A reading of 0 throws
                   // ArithmeticException, and the catch stores 0.
                   tools.components[unitIndex].frequencyA =                   250000 / (readDoubleWord(payload, 4));

                   } catch(Exception e) {
                       
                      tools.components[unitIndex].frequencyA = 0;
                       
                   }
                   try {
                   tools.components[unitIndex].frequencyB =                   250000 / (readDoubleWord(payload, 6));

                   } catch(Exception e) {

                       tools.components[unitIndex].frequencyB = 0;

                   }
                   
                   for(int i = 0; i < 8; i++) {

                      // Bit i of the byte at characters 66-67 and bit i of the byte at 68-69 give
                      // outlet i's two flags.
                      int fase = ((hexCoupleToByte(payload[66], payload[67]))  >> i) & 0x01;
                      int curr    = ((hexCoupleToByte(payload[68], payload[69]))  >> i) & 0x01;

                      // Outlet i's 24-bit reading is the three bytes at offsets 8 + 3i to 10 + 3i:
                      // characters 18-23 for outlet 0 and 60-65 for outlet 7. For example, 40000
                      // has a square root of 200, times 31 / 200 gives 31, and 3.1 is passed on.
                      float pow   =        (int)  (Math.sqrt(
                                                           ((0x10000 * hexCoupleToByte(
                                                                                          payload[((8 + (3 * i)) << 1) + 2],
                                                                                          payload[((8 + (3 * i)) << 1) + 3]
                                                                                    ))

                                                          + (  0x100 * hexCoupleToByte(
                                                                                          payload[((8 + (3 * i)) << 1) + 4],
                                                                                          payload[((8 + (3 * i)) << 1) + 5]
                                                                                    ))

                                                          + (    0x1 * hexCoupleToByte(
                                                                                          payload[((8 + (3 * i)) << 1) + 6],
                                                                                          payload[((8 + (3 * i)) << 1) + 7]
                                                                                    ))

                                                          ))
                                                          * 31.0 / 200.0);
                              
                      // A clear fase bit passes curr + 1, so 1 or 2; a set one passes 0.
                      if(fase == 0) { 
                                   
                          
                          tools.components[unitIndex].setOutlet(i, curr + 1, pow / (float)10.0);

                      } else {   
                          
                          tools.components[unitIndex].setOutlet(i, 0, pow / (float)10.0);

                      }

                }

            responseReceived = true;

        } else {

            System.out.println(new String(payload));

            
        }

        return "";
            
    }
    
    /**
     * Comando 'F', oppure 'f' se writeByt e' vero
     * @param writeByt sceglie la variante minuscola
     * @return comando da inviare
     */
    public final byte[] buildFlagCommand(boolean writeByt) {

        // A length of 2 makes parse wait for just the address and the letter. 0xd2 decodes to unit
        // 77, so a timeout marks ackComponent offline.
        byte[] command = {(byte)0xd2, (byte)(writeByt ?'f' :'F')};
        setFrame(command, 2);
        return command;
    }
    
    public final byte[] buildAltFlagCommand(boolean writeByt) {

        byte[] command = {(byte)0xd2, (byte)(writeByt ?'g' :'G')};
        setFrame(command, 2);
        return command;
    }
    
    /**
     * Comando 'a': imposta un byte
     * @param unitIndex Indirizzo della sorgente
     * @param label Etichetta del byte da scrivere
     * @param txValueInt Valore da impostare
     * @return comando da inviare
     */
    public final byte[] buildSetCommand(int unitIndex, byte label, byte txValueInt) {
    
    // Ten bytes: the address, the letter, then the label and the value as two hex characters each,
    // then four zero bytes that appendChecksum fills.
    byte[] cmd = { (byte)(0x85 + unitIndex), 'a',
            highNibbleHex(label),toHexChar(label),
            highNibbleHex(txValueInt),toHexChar(txValueInt),
            0,0,0,0};
    
    appendChecksum(cmd);
    System.out.println(new String(cmd));
    setFrame(cmd, 2);
    // Marks the command so that a timeout on its echo clears the flag instead of taking the unit
    // offline.
    commandPending = true;
    return cmd;
    
    }
    
    /**
     * Comando 'r': imposta un range
     * @param unitIndex Indirizzo della sorgente
     * @param label Etichetta del byte da scrivere
     * @param from Valore iniziale
     * @param to Valore finale
     * @return comando da inviare
     */
    public final byte[] buildSetRangeCommand(int unitIndex, byte label, int from, int to){

        // from and to keep only their low 16 bits, as four hex characters each.
        byte[] fromInt = intToHex4(from);
        byte[] toInt   = intToHex4(to);

        byte[] cmd = { (byte)(0x85 + unitIndex), 'r',
                       highNibbleHex(label),toHexChar(label),
                       fromInt[0],fromInt[1],fromInt[2],fromInt[3],
                       toInt[0], toInt[1], toInt[2],toInt[3],
                       0,0,0,0};
        
        appendChecksum(cmd);
        System.out.println(new String(cmd));
        setFrame(cmd, 2);
        commandPending = true;
        return cmd;

    }
    
    /**
     * Comando 'n': interroga una sorgente
     * @param unitIndex Indirizzo della sorgente
     * @param label Etichetta della grandezza da interrogare
     * @return comando da inviare
     */
    public final byte[] buildQueryCommand(int unitIndex, byte label) {

        // For example, unit 0 and label 0x12 give 0x85, 'n', '1', '2' and the checksum "0156".
        byte[] cmd = { (byte)(0x85 + unitIndex), 'n',
             highNibbleHex(label),toHexChar(label),
                       0,     0,    0,    0};

        appendChecksum(cmd);
        System.out.println(new String(cmd));
        setFrame(cmd, 2);
        return cmd;
        
    }


    //---------------------------------------
    //-------Funzioni di utility varie-------
    //---------------------------------------
    
    private int readWord(byte[] buffer, int offset) {  //legge 2 cifre esadecimali dal buffer
        
        // Reads one value from 0 to 255 from the hex pair at 2 * offset + 2 and 2 * offset + 3;
        // offset 0 is characters 2-3 and offset 4 is characters 10-11.
        return hexCoupleToByte(
                                buffer[(offset << 1) + 2],
                                buffer[(offset << 1) + 3]
                                );
        
    }
    
        private int readDoubleWord(byte[] buffer, int offset) { //legge 4 cifre esadecimali dal buffer
        
        // A 16-bit value from the hex pairs of offset and offset + 1, high byte first: the
        // characters "12" and "34" give 0x1234 = 4660.
        return   (0x100 * hexCoupleToByte(
                                            buffer[(offset << 1) + 2],
                                            buffer[(offset << 1) + 3]
                                          ))
                +
                        hexCoupleToByte(
                                            buffer[(offset << 1) + 4],
                                            buffer[(offset << 1) + 5]
                                       );
        
    }
    
    private static int hexCoupleToByte(byte b1, byte b2) { //converte 2 cifre esadecimali in un byte
        
        byte temp1, temp2;

        // Characters from 'A' up lose seven more, so 'A' to 'F' give 10 to 15. The ':' to '?' that
        // come just after '9' also give 10 to 15. For example, "3C" and "3<" both give 60.
        // Lower-case letters don't decode to 10-15.
        if      ('A' <= b1)   temp1 =    (byte) (b1 - (byte) '0' - 7);
        else                  temp1 =    (byte) (b1 - (byte) '0'    );

        if('A' <= b2)         temp2 =    (byte) (b2 - (byte) '0' - 7);
        else                  temp2 =    (byte) (b2 - (byte) '0'    );

        return      ((0x10 * temp1)    + temp2    );
    }

    private static byte toHexLetter(byte b) {

        switch(b) {

            case ':': return 'A';
            case ';': return 'B';
            case '<': return 'C';
            case '=': return 'D';
            case '>': return 'E';
            case '?': return 'F';
            default: return b;

        }
        
    }
    
    private byte toHexChar(byte i   ){

        // 0x30 | (i & 15) is '0' plus the low nibble; 12 gives '<', which becomes 'C'.
        return  toHexLetter((byte) (    ((byte)0x30)    |   ( (byte)(    i & ((byte)15)  )   )   ));
        
    }
    
    private byte highNibbleHex(byte i){
        
        // The shift is arithmetic, but toHexChar keeps only the low four bits, so (byte)0xD2 gives
        // 'D'.
        return toHexChar((byte)(i >> 4));
        
    }

    private byte[] intToHex4(int payload) {

        byte[] temp = new byte[4];
        
        // Masking keeps the low 16 bits: 300 gives "012C", -1 gives "FFFF" and 70000 gives "1170".
        String hexString = Integer.toHexString(payload & 0xFFFF);
                
        while(hexString.length() < 4)
        hexString = '0' + hexString;
        
        hexString = hexString.toUpperCase();

        temp[0] = toHexLetter((byte)hexString.charAt(0));
        temp[1] = toHexLetter((byte)hexString.charAt(1));
        temp[2] = toHexLetter((byte)hexString.charAt(2));
        temp[3] = toHexLetter((byte)hexString.charAt(3));

        return temp;
    
    }
    
    private void appendChecksum(byte[] cmd) {

        int checksum = 0x0000;
        // Sums every byte but the last, including the three other checksum bytes. That works
        // because they are still zero when the build methods call this. Each byte counts unsigned,
        // so 0x85 adds 133.
        for(int i=0;i<cmd.length-1;i++)
        checksum += cmd[i] & 0xFF;
        
        String hexString = Integer.toHexString(checksum & 0xFFFF);
        
        while(hexString.length() < 4)
        hexString = '0' + hexString;
        
        hexString = hexString.toUpperCase();

        cmd[cmd.length-4] = toHexLetter((byte)hexString.charAt(0));
        cmd[cmd.length-3] = toHexLetter((byte)hexString.charAt(1));
        cmd[cmd.length-2] = toHexLetter((byte)hexString.charAt(2));
        cmd[cmd.length-1] = toHexLetter((byte)hexString.charAt(3));
        
    }


}
