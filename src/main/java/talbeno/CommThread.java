package talbeno;

import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * All state is static, so every instance and caller shares one socket, one receive buffer and one
 * browse table. Calls that run at the same time overwrite each other's buffers and parsed fields.
 */
public class CommThread extends Thread { 
    
    /** Protocol header appended to each request */
    private static String headerCode="**0200";
    
    /** Buffer for the received UDP packets */
    private static byte[] receiveBuffer=new byte[2000];    
    private static int receivedLength;
    
    /** Buffer for the sent UDP packet */
    private static byte[] sendBuffer=new byte[2000];
    
    /** Master UDP socket for send and receive remote packets */
    static DatagramSocket socket;
    private static DatagramPacket sendPacket;
    private static DatagramPacket receivePacket;
    
    private static CRielloData rielloData;
    private static int messageId;
    private static int deviceNumber; 
    private static int responseFlag;
    private static int passwordError;
    
    /** Browse data to be returned to browser */
    public static class TBrowseData
    {
        public String  model;         // CHAR[32]+NULL
        public String  info;          // CHAR[72]+NULL
        public String  ipAddress;     // CHAR[20]+NULL
        public String  name;          // CHAR[20]+NULL
        byte     protocolType;
        public byte    flags;
        public String  serialNumber;  // CHAR[16]+NULL
        public int     deviceNumber;
        public String  firmware;      // CHAR[20]+NULL
        String  location;      // CHAR[30]+NULL
        public String  contact;       // CHAR[30]+NULL
        int     ttl;
        public byte    status;
        byte    state;
    };
    /** Buffer for collecting unique browse responses */
    private static String[] browseAddresses = new String[255];
    public static TBrowseData[] browseEntries = new TBrowseData[255];
    /** Saved browse data count */
    static int browseCount;
    private static String senderAddress;
    public static ArrayList<InetAddress> broadcastAddresses;
    
    /**
     * On socket failure this returns before the data object and the browse slots are created.
     * socket then stays null, and sendRequest and receiveResponse return 9.
     */
    public CommThread() {
        
        try {
            // Binds an ephemeral local port; replies from devices come back to that port.
            socket = new DatagramSocket();
        } catch (SocketException ex) {
            
            JOptionPane.showMessageDialog(null, "UDP Port cannot to be opened!");
        
            return;
        }
        
        
        rielloData = new CRielloData();
        

        /* Initialise the data structures for Browse function */
        // Buffer for collecting unique browse responses
        for (int i = 0; i < 255; ++i) {

            // Every slot is preallocated so that dispatchPacket and resetBrowseData can assign
            // fields without null checks.
            browseEntries[i]= new TBrowseData();
            browseEntries[i].model = new String();         // CHAR[32]+NULL
            browseEntries[i].info= new String();          // CHAR[72]+NULL
            browseEntries[i].ipAddress= new String();     // CHAR[20]+NULL
            browseEntries[i].name = new String();          // CHAR[20]+NULL
            browseEntries[i].protocolType = 0;
            browseEntries[i].flags = 0;
            browseEntries[i].serialNumber= new String();  // CHAR[16]+NULL
            browseEntries[i].deviceNumber = 0;
            browseEntries[i].firmware= new String();      // CHAR[20]+NULL
            browseEntries[i].location= new String();      // CHAR[30]+NULL
            browseEntries[i].contact= new String();       // CHAR[30]+NULL
            browseEntries[i].ttl = 0;
            browseEntries[i].status = 0;
            browseEntries[i].state = 0;
            browseAddresses[i] = "";
        }
    }    
    
    /**
        Send specified request packet to target riello device
    */
    static int sendRequest(DatagramSocket rielloSocket, short messageId, String ipAddress, int deviceNumber) throws Exception
    {
        // The frame built here is fixed: the messageId and deviceNumber arguments are never
        // written into it; a non-empty ipAddress is the only destination. Returns 9 without a socket, 1 if
        // the local host cannot be resolved and 0 after sending; other I/O errors propagate.
        int k;

        // If socket not initialised, return with error.
        if (rielloSocket == null) return 9;

        // Prepare request packet
        for (k = 0; k < 16; k++) sendBuffer[k] = 0;
        // Bytes 0-1 are read back on receive as the little-endian message id, so 16 here matches
        // the browse case 16 in dispatchPacket.
        sendBuffer[0] = 16;           // Length
        sendBuffer[1] = 0;            // Length
        // 0xFF, 0xFF is device 65535 in little-endian order, the value printed in the log below.
        sendBuffer[2] = (byte) 0xFF;  // Device Number (low)
        sendBuffer[3] = (byte) 0xFF;  // Device Number (high)
        sendBuffer[6] = 1;            // Protocol ID         
        sendBuffer[14] = 0;           // Encrypted password (low)
        sendBuffer[15] = 0;           // Encrypted password (high)

        // Add header
        sendBuffer[16] = (byte) headerCode.charAt(0);
        sendBuffer[17] = (byte) headerCode.charAt(1);
        sendBuffer[18] = (byte) headerCode.charAt(2);
        sendBuffer[19] = (byte) headerCode.charAt(3);
        sendBuffer[20] = (byte) headerCode.charAt(4);
        sendBuffer[21] = (byte) headerCode.charAt(5);

        // Prepare broadcast address
        try {
            
            broadcastAddresses = new ArrayList<>();
            // The setting talbeno.broadcast, when given, is the only browse address.
            String broadcastSetting = System.getProperty("talbeno.broadcast");
            if (broadcastSetting == null) {
            // Only the interface holding the local host address is used for broadcasts. If the
            // host name cannot be resolved, UnknownHostException makes the method return 1.
            InetAddress localHost= Inet4Address.getLocalHost();
            NetworkInterface ni = NetworkInterface.getByInetAddress(localHost);
            // getBroadcast returns null for IPv6 and loopback addresses: those are skipped.
            for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses())
                if (interfaceAddress.getBroadcast() != null) broadcastAddresses.add(interfaceAddress.getBroadcast());
            }

            broadcastAddresses.add(InetAddress.getByName(broadcastSetting == null ? "255.255.255.255" : broadcastSetting));
            // A probe of one device goes to its address only.
            if (ipAddress.length() > 0) {
                broadcastAddresses.clear();
                broadcastAddresses.add(InetAddress.getByName(ipAddress));
            }
        } catch (UnknownHostException ex) {
            // Unknown host.
            return 1;
        }

        /**
         * Create and send a datagram packet from send buffer for each address
         */
        for ( InetAddress broadcast : broadcastAddresses ) {
            // Length 22 is the 16-byte fixed head plus the 6 header characters. The destination
            // port is 33000.
            sendPacket = new DatagramPacket(sendBuffer, 22, broadcast, 33000);
            rielloSocket.send(sendPacket);
        }

        // Display progress
        System.out.print("\nUDP  : Send REQUEST packet type " + 16 + " to [" + ipAddress + " - " + 65535 + " ] ... OK ");
        System.out.print("\n");
        // 0x19 is 25, but the inner test stops the dump after index 22.
        for ( short m = 0; m < 0x19; m++)
            if (22 >= m)
            {
                k = sendBuffer[m];
                // Java bytes are signed, so 0xFF is read as -1 and printed as ff after adding 256.
                if (k < 0) k += 256;
                System.out.print(" " + Integer.toHexString(k));
            }

        // The request frame went to each address above. If no error so far, return with OK.
        return 0;
       
    }    
    
    /**
     * Receive response from the riello device
     * General incoming packet dispatcher
     *
     * @param rielloSocket socket to receive from
     * @return 0 on success, 9 if no socket, 2 if nothing was received
     * @throws Exception
     */
    static int receiveResponse(DatagramSocket rielloSocket) throws Exception {

        // Returns 9 without a socket, 2 when nothing arrived within 100 ms or on socket error, and
        // 0 once a packet has been handled or ignored.
        if (rielloSocket == null) {
            return 9;
        }

        /**
         * Initialise the receive buffer, create receive packet, receive it and
         * record the length of the received packet. If UDP Socket timed out
         * (i.e. no incoming packet in reply to sent 'requests'), return with
         * error. On socket error the packet is discarded and the caller
         * continues with a new receive.
         */
        try {
            // Datagrams longer than 2000 bytes are truncated to the buffer size.
            receivePacket = new DatagramPacket(receiveBuffer, 2000);
            // A timeout throws SocketTimeoutException, a subclass of InterruptedIOException, so it
            // lands in the catch below.
            rielloSocket.setSoTimeout(100);
            rielloSocket.receive(receivePacket);
            receivedLength = receivePacket.getLength();
        }
        // UDP Socket programming interrupted/ failed. clear the stale packet, and exit as if timeout has occured
        catch (InterruptedIOException | SocketException ex) {
            // Zeroing forces the return of 2 below, so stale bytes from an earlier packet are
            // never parsed.
            receivedLength = 0;
        }

        // If no packet needs to be processed, exit with error (timeout at receive, probably).
        if (receivedLength <= 0) {
            return 2;
        }

        /**
         * Identify the incoming packet header.
         */
        messageId = (toUnsigned(receiveBuffer[0]) + 256 * toUnsigned(receiveBuffer[1]));
        // All header fields are little-endian: bytes 0x10, 0x00 give 16 and 0xFF, 0xFF give 65535.
        deviceNumber = (toUnsigned(receiveBuffer[2]) + 256 * toUnsigned(receiveBuffer[3]));
        passwordError = (toUnsigned(receiveBuffer[12]) + 256 * toUnsigned(receiveBuffer[13]));
        responseFlag = (toUnsigned(receiveBuffer[14]) + 256 * toUnsigned(receiveBuffer[15]));
        InetAddress senderIP = receivePacket.getAddress();
  
        if (senderIP != null) {
            senderAddress = senderIP.getHostAddress();
        } else {
            senderAddress = "unknow";
        }

        // Frames with a zero response flag are logged and never dispatched.
        if (responseFlag == 0) {
            System.out.print("\nUDP  : !!!!! Receive REQUEST from [" + senderAddress + "] ... Ignored ! ");

        } else {

            System.out.print("\nUDP  : Receive RESPONSE from [" + senderAddress + "] ... OK ");

            /**
             * If there is a password error in a response frame, set flags
             */
            if (passwordError != 0 ) {
                if (passwordError != 0) {
                    //show message and set variables
                    rielloData.upsStatus = 251;
                    // 251 is above 200, so a later error packet (case 250) leaves the labels as
                    // they are. The packet itself is not dispatched when the password error field
                    // is non-zero.
                    rielloData.intValueD = 0xFF;
                    System.out.print("\nUDP  : Bad UDP password ");
                } else {
                    dispatchPacket(messageId, deviceNumber);
                }
            } //If no password error
            else {
                //Dispatch incoming packets to processors
                dispatchPacket(messageId, deviceNumber);

            }
            switch (messageId) {
                case 0:
                    System.out.print("<- RS \n");
                    break;
                case 5:
                    System.out.print(" <- RS \n");
                    break;
                default:
                    break;
            }

        }

        return 0;
    }
    
    /**
    * UDP Incoming packet dispatcher
    * @param messageId ID of the received packet
    * @param deviceNumber device number of the received packet
    * @return 0
    */
    private static int dispatchPacket(int messageId, int deviceNumber) {
    // Offsets into receive buffer  
        int k, m;
        // Parsing reads fixed offsets from the shared buffer without checking them against
        // receivedLength. Fields beyond a short packet come from whatever the buffer held before.
        int position;

        System.out.print("\nHeader-> ID: [" + messageId + "]   Device: [" + deviceNumber + "]  Length: [" + (receivedLength) + "] \n");
        for (m = 0; m < 0x19; m++) {
            // Prints bytes up to index 24 while the index does not exceed receivedLength.
            if (receivedLength >= m) {
                k = receiveBuffer[m];
                if (k < 0) {
                    k += 256;
                }
                System.out.print(" " + Integer.toHexString(k));
            }
        }

        // The first 16 bytes are the header decoded in receiveResponse.
        position = 0x10;  // Index of the first element of the payload.

        switch (messageId) {

            // Identify System
            case 1:
                System.out.print("\nReceive RS UDP GET_IDENTIF packet ... ");
                for (k = 0; k < rielloData.remote.remoteName.length; ++k) {
                    rielloData.remote.remoteName[k] = (char) receiveBuffer[position++];
                }
                for (k = 0; k < rielloData.remote.remoteCode.length; ++k) {
                    rielloData.remote.remoteCode[k] = (char) receiveBuffer[position++];
                }
                // Lengths 143 to 499 carry a two-byte little-endian version field. Any other
                // length carries a single byte, and every later offset in this packet moves back
                // by one.
                if (receivedLength >= 143 && receivedLength < 500) {
                    rielloData.remote.remoteVersionLow = toUnsigned(receiveBuffer[position]) + 256 * toUnsigned(receiveBuffer[position + 1]);
                    position += 2;
                } else {
                    // A single byte is stored signed here, so 0x80 becomes -128.
                    rielloData.remote.remoteVersionLow = receiveBuffer[position++];
                }
                rielloData.remote.remoteMode = receiveBuffer[position++];

                for (k = 0; k < rielloData.remote.remoteDescription.length; ++k) {
                    rielloData.remote.remoteDescription[k] = (char) receiveBuffer[position++];
                }
                // The signed byte keeps values up to 127 as they are, so 14 and 21 compare
                // correctly below.
                rielloData.remote.remoteProtocolType = receiveBuffer[position++];
                rielloData.remote.remoteFlags = receiveBuffer[position++];
                rielloData.remote.remoteVersionHigh = toUnsigned(receiveBuffer[position]) + 256 * toUnsigned(receiveBuffer[position + 1]);
                position += 2;

                switch (rielloData.remote.remoteProtocolType) {
                    case 14:
                    case 21:
                        // Only protocol type 14 or 21 has these 14 extra bytes before the timeout field.
                        position += 14;  // Skip the unknown data
                        break;
                    default:
                        break;
                }
                rielloData.remote.remoteTimeout = toUnsigned(receiveBuffer[position]) + 256 * toUnsigned(receiveBuffer[position + 1]);
                position += 2;
                System.out.print("\n   Received TimeToShutdown is " + rielloData.remote.remoteTimeout + "sec.");
                position += 14;  // Skip the unknown data
                for (k = 0; k < rielloData.remote.remoteModel.length; ++k) {
                    rielloData.remote.remoteModel[k] = (char) receiveBuffer[position++];
                }
                // Runs after every field is parsed, so the copy never mixes values from two
                // packets.
                applyRemoteData();

                break;

            // Get status packet
            case 3:
                System.out.print("\nReceive RS UDP GET_STATUS packet ... ");
                break;

            // UPS status bits received
            case 4:
                System.out.print("\nReceive RS UDP GET_DEVDATA packet ... ");
                rielloData.parseRecord(receiveBuffer);

                // If successfully received riello device data, check the riello version and
                // take appropriate action.
                switch (rielloData.protocolType) {
                    // protocolType is filled from remoteProtocolType only in applyRemoteData. So an
                    // identify packet (case 1) must be processed before status labels are copied;
                    // until then this branch always sets 0xFF.
                    case 14:
                    case 21:
                        rielloData.upsStatus = rielloData.riello.rielloStatusShort;
                        for (m = 0; m < rielloData.riello.rielloNameA.length; ++m) {
                            rielloData.labelBuffer[m] = rielloData.riello.rielloNameA[m];  // Refresh status label with the new data
                        }
                        for (m = 0; m < rielloData.riello.rielloNameB.length; ++m) {
                            rielloData.codeBuffer[m] = rielloData.riello.rielloNameB[m];  // Refresh code as well
                        }
                        break;
                    default:
                        rielloData.upsStatus = 0xFF;
                        break;
                }

                // A 'zero' status code means normal status
                if (rielloData.riello.rielloStatusShort == 0) {
                    // setStatusOk sets upsStatus to 0 before calling updateShutdownStatus, so
                    // that call goes past the sentinel branch.
                    setStatusOk();
                }

                // Update UPS Shutdown status
                if (rielloData.riello.rielloStatusShort > 200) {
                    // Both branches of the switch above leave upsStatus above 200 whenever
                    // status is above 200. So this call always takes the first branch of
                    // updateShutdownStatus.
                    updateShutdownStatus();
                }

                break;

            // Set UPS Shutdown parameters
            case 7:
                System.out.print("\nReceive RS UDP SET_SHUTDOWN packet ... ");
                break;
            case 14:
                System.out.print("\nReceive RS UDP SET_UPSSHUTDOWN packet ... ");
                break;

            // Set User Command
            case 15:
                System.out.print("\nReceive RS UDP SET_UPSCOMMAND packet ... ");
                break;

            // Browse data packet
            case 16:
                System.out.print("\nReceive RS UDP GET_BROWSEDATA packet ... ");
                
                    /* If Browse buffer has empty space left, process further */
                    if (browseCount < 255) {
                        // Fill browse received data
                        char[] tempChars = new char[250];
                        // Fixed browse layout with field widths 32+72+20+20+1+1+16+2+20+30+30+2+1
                        // = 247 bytes. The payload runs from offset 16 to 262, so reordering or
                        // resizing any read shifts every field after it.
                        for (int i = 0; i < 32; ++i) {
                            tempChars[i] = (char) CommThread.receiveBuffer[position++];
                        }
                        // tempChars is reused for every field and still holds characters from
                        // longer earlier fields, so the 0 after each field's last character has to
                        // be written every time.
                        tempChars[32] = (char) 0;
                        browseEntries[browseCount].model = CRielloData.charsToString(tempChars);

                        for (int i = 0; i < 72; ++i) {
                            tempChars[i] = (char) CommThread.receiveBuffer[position++];
                        }
                        tempChars[72] = (char) 0;
                        browseEntries[browseCount].info = CRielloData.charsToString(tempChars);

                        for (int i = 0; i < 20; ++i) {
                            tempChars[i] = (char) CommThread.receiveBuffer[position++];
                        }
                        tempChars[20] = (char) 0;
                        browseEntries[browseCount].ipAddress = CRielloData.charsToString(tempChars);

                        for (int i = 0; i < 20; ++i) {
                            tempChars[i] = (char) CommThread.receiveBuffer[position++];
                        }
                        tempChars[20] = (char) 0;
                        browseEntries[browseCount].name = CRielloData.charsToString(tempChars);

                        browseEntries[browseCount].protocolType = receiveBuffer[position++];
                        browseEntries[browseCount].flags = receiveBuffer[position++];

                        for (int i = 0; i < 16; ++i) {
                            tempChars[i] = (char) CommThread.receiveBuffer[position++];
                        }
                        tempChars[16] = (char) 0;
                        browseEntries[browseCount].serialNumber = CRielloData.charsToString(tempChars);

                        browseEntries[browseCount].deviceNumber = toUnsigned(receiveBuffer[position]) + 256 * toUnsigned(receiveBuffer[position + 1]);
                        position += 2;

                        for (int i = 0; i < 20; ++i) {
                            tempChars[i] = (char) CommThread.receiveBuffer[position++];
                        }
                        tempChars[20] = (char) 0;
                        browseEntries[browseCount].firmware = CRielloData.charsToString(tempChars);

                        for (int i = 0; i < 30; ++i) {
                            tempChars[i] = (char) CommThread.receiveBuffer[position++];
                        }
                        tempChars[30] = (char) 0;
                        browseEntries[browseCount].location = CRielloData.charsToString(tempChars);

                        for (int i = 0; i < 30; ++i) {
                            tempChars[i] = (char) CommThread.receiveBuffer[position++];
                        }
                        tempChars[30] = (char) 0;
                        browseEntries[browseCount].contact = CRielloData.charsToString(tempChars);

                        browseEntries[browseCount].ttl = toUnsigned(receiveBuffer[position]) + 256 * toUnsigned(receiveBuffer[position + 1]);
                        position += 2;

                        // The last field, so position is not advanced.
                        browseEntries[browseCount].status = receiveBuffer[position];

                        // Remember the sender address of this entry
                        browseAddresses[browseCount] = senderAddress;

                        // Validate Browse Data
                        if (validateBrowseEntry(browseCount) == 0) {
                            // A rejected entry stays in slot browseCount until the next browse
                            // response overwrites it. Only indexes below browseCount are valid.
                            browseCount++;
                        }

                    } else {
                        // Report error if Browse response buffer is full                    
                        System.out.print("\nError: Browse incoming buffer is full! ");

                    }
               
                break;

// Error packet
            case 250:
                // Offset of the error code in this packet.
                                        position = 17;
                // The error code sits at bytes 17-18, not at the payload start of 16. For example,
                // 0x04, 0x00 gives 4.
                int errorCode = toUnsigned(receiveBuffer[position]) + 256 * toUnsigned(receiveBuffer[position + 1]);
                String errorText = "\nRS UDP ERROR [" + errorCode + "] : ";

                switch (errorCode) {
                    case 0:
                        errorText += "No error";
                        break;
                    case 1:
                        errorText += "Bad device number";
                        break;
                    case 2:
                        errorText += "Bad device";
                        break;
                    case 3:
                        errorText += "Incompatible";
                        break;
                    case 4:
                        errorText += "Wrong password";
                        break;
                    case 5:
                        errorText += "RQ Lock";
                        break;
                    case 6:
                        errorText += "Bad block number";
                        break;
                    case 7:
                        errorText += "Bad IP address";
                        break;
                    case 8:
                        errorText += "File error";
                        break;
                    default:
                        errorText += "Unknow error";
                }
                System.out.print(errorText);

                rielloData.longValueA = 0L;
                // An upsStatus above 200, such as 251 from a password error, keeps its labels.
                if (rielloData.upsStatus < 200) {
                    rielloData.upsStatus = 0xFF;
                    rielloData.copyToCharArray(rielloData.labelBuffer, "TCPIP Error");
                    rielloData.copyToCharArray(rielloData.codeBuffer, "Communication error!");
                }

                break;
            default:
                break;
        }

        // After all this parsing, check the current UPS status
        
        switch (rielloData.upsStatus) {
            // Normal conditions
            case 0x0000:
                break;
            // Old protocol errors
            case 0x00FF:
                break;
            default:
                break;
        }
        
        return 0;
    }
    
    /**
     * Converts a single byte to its unsigned value
     *
     * @param b byte to convert
     * @return unsigned value of the byte
     */
    private static short toUnsigned(byte b) {

        // Example: byte 0xFF is read as -1 and returned as 255.
        short s = b;
        return s < 0 ? (short) (s + 0x100) : s;
    }

    /**
     * Updates status in Shutdown buffer, for monitor updates
     */
    private static void updateShutdownStatus() {
        // Above 200, sentinel values are written and the shutdown flag bit is not consulted.
        if (rielloData.upsStatus > 200) {
            rielloData.shutStatus.pressure = 0x8000;
            rielloData.shutStatus.warningCount = 0;
            rielloData.shutStatus.shutdownFlag = 255;
            rielloData.shutStatus.batteryLevel = 0xFFFF;
            return;
        }

        // Check shutdown flag
        if ((rielloData.riello.rielloModeShort & 4) == 0) {
            rielloData.shutStatus.warningCount = 0;
            rielloData.shutStatus.timestamp = 0L;

            return;
        }

        if (rielloData.shutStatus.timestamp == 0L) {
            // Initialise shutdown counter timestamp if undefined
            rielloData.shutStatus.timestamp = System.currentTimeMillis();

            // Increment shutdown error count
            rielloData.shutStatus.errorCount++;
        }

        // Calculate the current remaining time until shutdown
        rielloData.shutStatus.warningCount =  (int) (System.currentTimeMillis() - rielloData.shutStatus.timestamp);
    

       
    }
    
    /**
     * Method setStatusOk: Set UPS state to OK
     *
     */
    private static void setStatusOk() {
        // Clears the event buffer with an empty string and marks the device as connected.
        // Set UPS parameters
        rielloData.byteValueB = 1;
        rielloData.intValueD = 0;
        rielloData.upsStatus = 0;
        rielloData.copyToCharArray(rielloData.labelBuffer, "OK");
        rielloData.longValueA = 0;
        rielloData.copyToCharArray(rielloData.eventBuffer, "");

        switch (rielloData.protocolType) {
            case 14:
            case 21:

                // Copies codeBuffer.length characters, so codeText must be at least that long or
                // the loop throws ArrayIndexOutOfBoundsException.
                for (int k = 0; k < rielloData.codeBuffer.length; ++k) {
                    rielloData.codeBuffer[k] = rielloData.riello.rielloNameB[k];
                }

                // This value is checked for displaying low battery warnings
                rielloData.shortValueC = rielloData.riello.rielloModeShort;
                break;
            default:
                break;
        }
        updateShutdownStatus();
        rielloData.connected = 1; // Connected
        return;
    }
    
    /**
     * Applies Remote data to actual data
     */
    private static void applyRemoteData() {
        // Each loop is bounded by the destination length, so every source array must be at least
        // as long as its destination.
        int i;
        for (i = 0; i < rielloData.nameBuffer.length; ++i) {
            rielloData.nameBuffer[i] = rielloData.remote.remoteName[i];
        }
        rielloData.flagByteA = rielloData.remote.remoteMode;
        rielloData.flagByteB = 0;
        
        for (i = 0; i < rielloData.serialBuffer.length; ++i) {
            rielloData.serialBuffer[i] = rielloData.remote.remoteCode[i];
        }
        for (i = 0; i < rielloData.textBuffer.length; ++i) {
            rielloData.textBuffer[i] = rielloData.remote.remoteDescription[i];
        }
        rielloData.protocolType = rielloData.remote.remoteProtocolType;
        rielloData.byteValueA = rielloData.remote.remoteFlags;
        
        rielloData.byteValueD = 0;
        for (i = 0; i < rielloData.modelBuffer.length; ++i) {
            rielloData.modelBuffer[i] = rielloData.remote.remoteSerial[i];
        }
        rielloData.intValueB  = rielloData.remote.remoteVersionLow;
        rielloData.intValueC = rielloData.remote.remoteVersionHigh;
        for (i = 0; i < rielloData.vendorBuffer.length; ++i) {
            rielloData.vendorBuffer[i] = rielloData.remote.remoteModel[i];
        }
        
    }
    
        /**
     * Send broadcast browse request to all devices and wait for their answers
     */
    static int broadcastRequest() {
        // Sends the fixed browse frame and pauses the calling thread for 900 ms. Replies are read
        // only by later receiveResponse calls. Errors are printed, and the method always returns
        // 0.
        try {
            sendRequest(socket, (short) 16, "", 65535);
            sleep(900); // Wait for the boards to answer.
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }
    
    /**
     * Resets browse data. Mind: This will reset 'State' data as well !
     */
    static void resetBrowseData() {
        // Requires the constructor to have created the slots. Every slot is cleared and the count
        // goes back to 0.
        for (int i = 0; i < 255; ++i) {
            browseEntries[i].model = "";         // CHAR[32]+NULL
            browseEntries[i].info = "";          // CHAR[72]+NULL
            browseEntries[i].ipAddress = "";     // CHAR[20]+NULL
            browseEntries[i].name = "";          // CHAR[20]+NULL
            browseEntries[i].protocolType = 0;
            browseEntries[i].flags = 0;
            browseEntries[i].serialNumber = "";  // CHAR[16]+NULL
            browseEntries[i].deviceNumber = 0;
            browseEntries[i].firmware = "";      // CHAR[20]+NULL
            browseEntries[i].location = "";      // CHAR[30]+NULL
            browseEntries[i].contact = "";       // CHAR[30]+NULL
            browseEntries[i].ttl = 0;
            browseEntries[i].status = 0;
            browseEntries[i].state = 0;
            browseAddresses[i] = "";
        }
        browseCount = 0;
    }
    
    
        /**
     * Performs an integrity check on an extracted browse entry.
     *
     * @param entryNumber index of the entry to check
     * @return 0 if the entry is valid, otherwise an error code
     */
    private static int validateBrowseEntry(int entryNumber) {
        // Check for existence of IP address on browse data
        // If ipAddress is non-existant, discard incoming browse item
        if (browseEntries[entryNumber].ipAddress.length() == 0) {
            // Returns 1 to 4 for missing or unsupported fields and 99 for a duplicate. The checked
            // IP address is the one carried in the payload, not the sender address.
            System.out.print("\n\rBrowse - IPAddress is zero !  From:[" + senderAddress + "]" + "\n\r");
            return 1;
        }

        // Check for existence of board name on browse data
        // If name is non-existant, discard incoming browse item
        if (browseEntries[entryNumber].name.length() == 0) {
            System.out.print("\n\rBrowse - Name is zero !  From:" + browseEntries[entryNumber].ipAddress + "\n\r");
            return 2;
        }

        // Check for existence of deviceNo on browse data
        // If deviceNo is non-existant, discard incoming browse item
        if (browseEntries[entryNumber].deviceNumber == 0) {
            System.out.print("\n\rBrowse - DeviceNo is zero !  From:" + browseEntries[entryNumber].ipAddress + "\n\r");
            return 3;
        }

        // Check for new protocol support on device
        if ((browseEntries[entryNumber].protocolType != 21) && (browseEntries[entryNumber].protocolType != 14)) {
            // Only protocol types 21 and 14 are kept, the same values the status switches treat as
            // the current protocol.
            System.out.println("\n\rBrowse - UPS with old protocol !  From:" + browseEntries[entryNumber].ipAddress + " \n\r");
            return 4;
        }

        // Step - Check for duplicate entries    
        // Check if the IP address of the incoming browse entry exists previously.
        for (int i = 0; i < browseCount; ++i) {
            // Check if the last board found, corresponds to a device/board found before
            if (browseEntries[i].ipAddress.equals(browseEntries[entryNumber].ipAddress)
                    && (browseEntries[i].deviceNumber == browseEntries[entryNumber].deviceNumber)) {
                // Duplicates are keyed on IP address plus device number. Only slots below
                // browseCount are compared, so the candidate never matches itself.
                System.out.print("\n\rBrowse - Duplicate response from " + browseEntries[entryNumber].ipAddress
                        + " [" + browseEntries[entryNumber].deviceNumber + "]" + "\n\r");
                return 99;
            }
        }

        // If all tests passed, return success.  
        return 0;
    }
    
}
