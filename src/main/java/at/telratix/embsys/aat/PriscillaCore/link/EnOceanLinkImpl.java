/*
 * Connects to an EnOcean gateway over either a TCP socket or a serial port, picked by the
 * constructor, and sends telegrams through whichever connector that constructor created. Each
 * constructor that connects hands the listeners list and the device list file to its connector,
 * starts a heartbeat that repeats the gateway ID request, and registers an internal listener that
 * stores the gateway ID from each reply. The sendEvent overloads that take a device number depend
 * on that stored ID: preParse requests it if needed and polls until the listener fills it in, then
 * the number is added to the ID's last byte. The add, modify and remove methods read the XML
 * device list and rewrite it in full. close stops the heartbeat before it closes the connector.
 */
package at.telratix.embsys.aat.PriscillaCore.link;

import at.telratix.embsys.aat.PriscillaCore.connection.ISerialConnector;
import at.telratix.embsys.aat.PriscillaCore.connection.ISocketConnector;
import at.telratix.embsys.aat.PriscillaCore.connection.SerialConnector;
import at.telratix.embsys.aat.PriscillaCore.connection.SocketConnector;
import at.telratix.embsys.aat.PriscillaCore.enums.BinaryState;
import at.telratix.embsys.aat.PriscillaCore.enums.ErrorCodeLRN;
import at.telratix.embsys.aat.PriscillaCore.enums.ErrorCodeSend;
import at.telratix.embsys.aat.PriscillaCore.enums.EventSend;
import at.telratix.embsys.aat.PriscillaCore.enums.FanState;
import at.telratix.embsys.aat.PriscillaCore.enums.FanType;
import at.telratix.embsys.aat.PriscillaCore.enums.TeachInOptions;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEvent;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventBinary;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventError;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventFan;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventGetGatewayID;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventHumidity;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventIllumination;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventLearnTelegram;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSend;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSetPoint;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventSupplyVoltage;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventTemperature;
import at.telratix.embsys.aat.PriscillaCore.event.FrameEventWindowHandle;
import at.telratix.embsys.aat.PriscillaCore.link.event.ILinkListener;
import at.telratix.embsys.aat.PriscillaCore.telegram.Device;
import at.telratix.embsys.aat.PriscillaCore.telegram.Telegram;
import at.telratix.embsys.aat.PriscillaCore.telegram.TelegramESP3;
import at.telratix.embsys.aat.PriscillaCore.xml.DeviceListXML;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.RXTXPort;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class EnOceanLinkImpl implements IEnOceanLink {

    private static final Logger log = Logger.getLogger(EnOceanLinkImpl.class);
    /**
     * Used as the heartbeat period in milliseconds, so the heartbeat repeats at the socket
     * connector's default timeout value.
     */
    public static final Integer DEFAULT_HEARTBEAT = SocketConnector.DEFAULT_TIMEOUT;
    /**
     * Each constructor sets this to SOCKET or SERIAL, and the send, isConnected and close methods
     * branch on it.
     */
    private EnOceanLinkMode mode = null;
    /**
     * At most one of the two connectors is set, matching the mode. It stays null when setting up
     * the connection fails.
     */
    private ISocketConnector connSocket = null;
    private ISerialConnector connSerial = null;
    /**
     * Handed to whichever connector is created. addLinkListener locks on it while checking for
     * duplicates and adding.
     */
    private List<ILinkListener> listeners = new ArrayList();
    private ScheduledExecutorService heartbeatExecutor;
    private InetSocketAddress remoteAddress;
    /**
     * Empty means no gateway ID has been received yet. It is volatile so that preParse's polling
     * loop sees a value written by the gateway ID listener.
     */
    private volatile String gatewayDeviceID = "";
    /**
     * Resolved against the working directory unless a constructor gets a non-null file.
     */
    private File devicesFile = new File("devices.xml");

    /**
     * A null listener is ignored. A listener already in the list, by equals, is not added twice
     * and only a warning is logged.
     */
    @Override
    public void addLinkListener(ILinkListener l) {

        if (l == null) {
            return;
        }
        synchronized (this.listeners) {
            if (!this.listeners.contains(l)) {
                log.info("Event listener registered");
                this.listeners.add(l);
            } else {
                log.warn("Event listener already registered");
            }
        }
    }

    /**
     * The cast picks the File overload over the TeachInOptions one. A null file keeps the default
     * devices.xml.
     */
    public EnOceanLinkImpl(InetSocketAddress remoteAddress) {

        this(remoteAddress, (File) null);
    }

    /**
     * The device list file is set first, so that the connector's parser decodes and teaches in with
     * the same file as the add, modify and remove methods.
     */
    public EnOceanLinkImpl(InetSocketAddress remoteAddress, File devicesFile) {

        if (devicesFile != null) {
            this.devicesFile = devicesFile;
        }
        mode = EnOceanLinkMode.SOCKET;
        this.remoteAddress = remoteAddress;

        try {
            // Passes no teach-in options, with the default timeout and retry count.
            connSocket = new SocketConnector(remoteAddress, listeners, null, SocketConnector.DEFAULT_TIMEOUT, SocketConnector.DEFAULT_RETRIES, this.devicesFile);
            startHeartbeatService();
        } catch (IOException ex) {
            // The exception is only logged here, unlike in the TeachInOptions constructors.
            // connSocket stays null and no heartbeat starts, so sends return
            // NO_SOCKET_CONNECTION_AVAILABLE and isConnected returns false.
            log.error("Error while establishing connection", ex);
        }
        // Runs even after a failed connection, so the gateway ID listener is always registered by
        // this constructor.
        this.addListener();

    }

    public EnOceanLinkImpl(InetSocketAddress remoteIP, TeachInOptions options) throws IOException {

        this(remoteIP, options, SocketConnector.DEFAULT_TIMEOUT);
    }

    public EnOceanLinkImpl(InetSocketAddress remoteIP, TeachInOptions options, Integer timeout) throws IOException {

        this(remoteIP, options, timeout, null);
    }

    /**
     * The other socket constructors that take TeachInOptions end here.
     */
    public EnOceanLinkImpl(InetSocketAddress remoteIP, TeachInOptions options, Integer timeout, File devicesFile) throws IOException {

        if (devicesFile != null) {
            this.devicesFile = devicesFile;
        }
        this.mode = EnOceanLinkMode.SOCKET;
        this.remoteAddress = remoteIP;

        try {
            connSocket = new SocketConnector(remoteIP, listeners, options, timeout, SocketConnector.DEFAULT_RETRIES, this.devicesFile);
            startHeartbeatService();
            log.info("IP connection established");

        } catch (IOException ex) {
            log.error("IP IO exception", ex);
            // Because the exception is rethrown, addListener is not reached and the caller gets no
            // object.
            throw ex;
        }
        this.addListener();

    }

    public EnOceanLinkImpl(InetSocketAddress remoteIP, TeachInOptions options, File devicesFile) throws IOException {

        this(remoteIP, options, SocketConnector.DEFAULT_TIMEOUT, devicesFile);
    }

    /**
     * Opens the port at 57600 baud, 8N1.
     */
    public EnOceanLinkImpl(String serialPortID) {

        // The cast picks the SerialPort overload over the File one.
        this(serialPortID, (SerialPort) null, null);
    }

    public EnOceanLinkImpl(String serialPortID, File devicesFile) throws IOException {

        // Null settings mean the port opens with the default parameters.
        this(serialPortID, null, devicesFile);
    }

    public EnOceanLinkImpl(String serialPortID, SerialPort serialPortSettings) {

        this(serialPortID, serialPortSettings, null);
    }

    /**
     * serialPortSettings null opens the port at 57600 baud, 8N1. The device list file is set first,
     * so that the connector's parser uses the same file as the add, modify and remove methods.
     */
    public EnOceanLinkImpl(String serialPortID, SerialPort serialPortSettings, File devicesFile) {

        if (devicesFile != null) {
            this.devicesFile = devicesFile;
        }
        this.mode = EnOceanLinkMode.SERIAL;
        CommPortIdentifier portIdentifier = null;
        RXTXPort port = null;

        try {

            // Throws NoSuchPortException for an unknown port name, which is caught below.
            portIdentifier = CommPortIdentifier.getPortIdentifier(serialPortID);

            // When another owner holds the port, nothing is opened and connSerial stays null, so
            // this link reports not connected.
            if (portIdentifier.isCurrentlyOwned()) {

                log.error("serial port is currently in use");

            } else {

                // Waits up to 2000 milliseconds to gain ownership of the port and throws
                // PortInUseException otherwise.
                port = portIdentifier.open(this.getClass().getName(), 2000);

                // Only a SerialPort gets parameters, a connector and a heartbeat. For anything
                // else, connSerial stays null.
                if (port instanceof SerialPort) {

                    SerialPort serialPort = (SerialPort) port;
                    if (serialPortSettings == null) {
                        serialPort.setSerialPortParams(57600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
                    } else {
                        // Only baud rate, data bits, stop bits and parity are taken from the
                        // settings object.
                        serialPort.setSerialPortParams(serialPortSettings.getBaudRate(), serialPortSettings.getDataBits(), serialPortSettings.getStopBits(), serialPortSettings.getParity());
                    }
                    // A read that times out lets close() take the port from a receiver waiting for data.
                    serialPort.enableReceiveTimeout(500);
                    // Gets the same listeners list and device file as the add, modify and remove
                    // methods.
                    connSerial = new SerialConnector(serialPort, listeners, this.devicesFile);
                    startHeartbeatService();
                    log.info("serial connection established");
                }
            }

            // Inside the try, so any caught exception skips registering the gateway ID listener.
            this.addListener();
        } catch (NoSuchPortException ex) {
            log.error("No such serial port for EnOcean link", ex);
        } catch (PortInUseException ex) {
            log.error("Serial port is in use", ex);
        } catch (UnsupportedCommOperationException ex) {
            log.error("Unsupported serial operation", ex);
            // This exception can only come from configuring the port after open succeeded, so port
            // is set here and closing it releases the port.
            port.close();
        } catch (IOException ex) {
            log.error("Serial IO exception", ex);
            // Thrown by the connector constructor, which runs after the port was opened.
            port.close();
        }

    }

    /**
     * The socket path writes the telegram's IP string form. The serial path wraps the telegram in
     * an ESP3 frame and hands it to the connector's sender.
     */
    @Override
    public ErrorCodeSend sendTelegram(Telegram telegram) {

        // FrameEventSend gives no telegram for an event that its constructor or fan type does not take.
        if (telegram == null) {
            return ErrorCodeSend.INCOMPATIBLE_EVENT_SENDER;
        }

        if (this.mode.equals(EnOceanLinkMode.SOCKET) && this.connSocket != null) {
            // A connector can exist without a live socket, for example between reconnects, so this
            // is checked on every send.
            Socket socket = this.connSocket.getSocket();

            if (socket == null) {
                log.error("Sending without socket");
                return ErrorCodeSend.NO_SOCKET_CONNECTION_AVAILABLE;
            }

            try {
                // The writer uses the platform default charset. It is flushed but not closed,
                // because closing it would close the socket's output stream and with it the
                // socket.
                OutputStreamWriter out = new OutputStreamWriter(socket.getOutputStream());
                out.write(telegram.getIPTelegramString());
                out.flush();
                log.debug("Sending telegram over IP");
            } catch (IOException ex) {
                log.error("Sending: IO exception", ex);
                return ErrorCodeSend.SEND_EXCEPTION;
            }

            return ErrorCodeSend.SUCCESS;
        } else if (this.mode.equals(EnOceanLinkMode.SERIAL) && this.connSerial != null) {
            
            // The serial sender takes the ESP3 form, not the IP string used above.
            TelegramESP3 telegramESP3 = new TelegramESP3(telegram);

            try {
                boolean b = connSerial.getSender().send(telegramESP3);

                // The sender reports failure either by returning false or by throwing, and both
                // map to SEND_EXCEPTION.
                if (!b) {
                    return ErrorCodeSend.SEND_EXCEPTION;
                }
            } catch (IOException ex) {
                log.error("sending: IO exception", ex);
                return ErrorCodeSend.SEND_EXCEPTION;
            }

            return ErrorCodeSend.SUCCESS;
        } else {

            // Also returned in serial mode when no serial connector exists.
            return ErrorCodeSend.NO_SOCKET_CONNECTION_AVAILABLE;
        }
    }

    /**
     * Sends an already encoded string as is, with no null check. Over a socket it is written as
     * text. Over serial it goes to the sender's String overload, which requestGatewayID and the
     * heartbeat use for the raw serial request.
     */
    public ErrorCodeSend sendTelegram(String telegram) {

        if (this.mode.equals(EnOceanLinkMode.SOCKET) && this.connSocket != null) {
            Socket socket = this.connSocket.getSocket();

            if (socket == null) {
                return ErrorCodeSend.NO_SOCKET_CONNECTION_AVAILABLE;
            }

            try {
                OutputStreamWriter out = new OutputStreamWriter(socket.getOutputStream());
                out.write(telegram);
                out.flush();
                log.debug("sending telegram over IP");
            } catch (IOException ex) {
                log.error("sending: IO exception", ex);
                return ErrorCodeSend.SEND_EXCEPTION;
            }
            return ErrorCodeSend.SUCCESS;
        } else if (this.mode.equals(EnOceanLinkMode.SERIAL) && this.connSerial != null) {

            try {
                boolean b = connSerial.getSender().send(telegram);

                if (!b) {
                    return ErrorCodeSend.SEND_EXCEPTION;
                }
            } catch (IOException ex) {
                log.error("sending: IO exception", ex);
                return ErrorCodeSend.SEND_EXCEPTION;
            }
            return ErrorCodeSend.SUCCESS;
        } else {
            return ErrorCodeSend.NO_SOCKET_CONNECTION_AVAILABLE;
        }

    }

    /**
     * Success only means the request went out. The ID itself arrives later through the listener
     * registered in addListener, which is why preParse polls for it.
     */
    public ErrorCodeSend requestGatewayID() {
        log.debug("requesting gateway device ID");

        if (this.mode.equals(EnOceanLinkMode.SOCKET)) {

            // Same request as the socket heartbeat, so a heartbeat reply also sets the gateway ID.
            return this.sendTelegram(new Telegram("A55AAB5800000000000000000003"));

        } else if (this.mode.equals(EnOceanLinkMode.SERIAL)) {
            //Request gateway ID over serial interface with: 5500010005700838
            return this.sendTelegram("5500010005700838");

        } else {
            // Reached only for a mode other than SOCKET or SERIAL.
            return ErrorCodeSend.INCOMPATIBLE_EVENT_SENDER;
        }
    }

    /**
     * deviceID must start with eight hex digits, most significant byte first. For example
     * "0180A2F3" gives id3 0x01, id2 0x80, id1 0xA2 and id0 0xF3. A shorter string throws
     * StringIndexOutOfBoundsException, and non-hex text throws NumberFormatException.
     */
    @Override
    public ErrorCodeLRN addDeviceManually(int func, int type, String deviceID) {
        int devID3 = Integer.parseInt(deviceID.substring(0, 2), 16);
        int devID2 = Integer.parseInt(deviceID.substring(2, 4), 16);
        int devID1 = Integer.parseInt(deviceID.substring(4, 6), 16);
        int devID0 = Integer.parseInt(deviceID.substring(6, 8), 16);

        log.debug("adding device manually: " + deviceID + ", func: " + func + ", type: " + type);
        
        // Reads the file fresh on every call, so changes made through the connector's teach-in are
        // seen here.
        DeviceListXML deviceListXML = new DeviceListXML(devicesFile);
        

        List<Device> list = deviceListXML.getList();
        // Checked after the file is read but before the duplicate search, and the file is left
        // unchanged.
        if (func == 0){
            return ErrorCodeLRN.FUNC_0_TELEGRAM;
        }

        // A device counts as known only if all four ID bytes match. In that case the file is not
        // rewritten.
        for (int i = 0; i < list.size(); i++) {
            if (devID0 == list.get(i).id0 && devID1 == list.get(i).id1 && devID2 == list.get(i).id2 && devID3 == list.get(i).id3) {
                return ErrorCodeLRN.KNOWN_DEVICE;
            }
        }

        Device newdev = new Device();
        newdev.func = func;
        newdev.type = type;
        newdev.id0 = devID0;
        newdev.id1 = devID1;
        newdev.id2 = devID2;
        newdev.id3 = devID3;
        list.add(newdev);

        // The whole list, with the new device at the end, replaces the file's contents, and the
        // writer's result code is returned.
        return deviceListXML.recreateXML(list);

    }

    /**
     * Unlike addDeviceManually, func 0 is not rejected. Every entry with matching ID bytes is
     * replaced by the same new device.
     */
    @Override
    public ErrorCodeLRN modifiyDeviceManually(int func, int type, String deviceID) {
        int devID3 = Integer.parseInt(deviceID.substring(0, 2), 16);
        int devID2 = Integer.parseInt(deviceID.substring(2, 4), 16);
        int devID1 = Integer.parseInt(deviceID.substring(4, 6), 16);
        int devID0 = Integer.parseInt(deviceID.substring(6, 8), 16);
        log.debug("modifying device manually: " + deviceID + ", change to func: " + func + ", type: " + type);

        Device newdev = new Device();
        
        DeviceListXML deviceListXML = new DeviceListXML(devicesFile);

        List<Device> list = deviceListXML.getList();
        
        newdev.id0 = devID0;
        newdev.id1 = devID1;
        newdev.id2 = devID2;
        newdev.id3 = devID3;
        newdev.func = func;
        newdev.type = type;

        for (int i = 0; i < list.size(); i++) {
            if (devID0 == list.get(i).id0 && devID1 == list.get(i).id1 && devID2 == list.get(i).id2 && devID3 == list.get(i).id3) {
                // Replaces the whole entry, so any other fields a listed Device may hold are reset
                // to those of a fresh Device.
                list.set(i, newdev);
                
            }
        }
        // Written back even when no entry matched. In that case the list is unchanged, and the
        // result does not show that the ID was absent.
        return deviceListXML.recreateXML(list);
        
    }

    /**
     * Parses the ID the same way as addDeviceManually and rewrites the file even when no entry
     * matched.
     */
    @Override
    public ErrorCodeLRN removeDeviceManually(String deviceID) {
        int devID3 = Integer.parseInt(deviceID.substring(0, 2), 16);
        int devID2 = Integer.parseInt(deviceID.substring(2, 4), 16);
        int devID1 = Integer.parseInt(deviceID.substring(4, 6), 16);
        int devID0 = Integer.parseInt(deviceID.substring(6, 8), 16);
        log.debug("deleting device manually: " + deviceID);

        DeviceListXML deviceListXML = new DeviceListXML(devicesFile);

        List<Device> list = deviceListXML.getList();

        for (int i = 0; i < list.size(); i++) {
            if (devID0 == list.get(i).id0 && devID1 == list.get(i).id1 && devID2 == list.get(i).id2 && devID3 == list.get(i).id3) {
                list.remove(i);
            }
        }

        return deviceListXML.recreateXML(list);
    }

    /**
     * The target ID is given directly, so no gateway ID is needed. A telegram that FrameEventSend
     * cannot build comes back from sendTelegram as INCOMPATIBLE_EVENT_SENDER.
     */
    public ErrorCodeSend sendEvent(EventSend event, String deviceID, float value) {

        FrameEventSend data = new FrameEventSend(event, deviceID, value);
        log.info("sending"+event+", value: "+value);
        return sendTelegram(data.getTelegram());

    }

    public ErrorCodeSend sendEvent(EventSend event, String deviceID, BinaryState channelA, BinaryState channelB, BinaryState channelC, BinaryState channelD) {

        FrameEventSend data = new FrameEventSend(event, deviceID, channelA, channelB, channelC, channelD);
        log.info("sending"+event+", binary values: "+channelA+" "+channelB+" "+channelC+" "+channelD+" ");
        return sendTelegram(data.getTelegram());
    
    }

    public ErrorCodeSend sendEvent(EventSend event, String deviceID, FanState fanstate, FanType fantype) {

        FrameEventSend data = new FrameEventSend(event, deviceID, fanstate, fantype);
        log.info("sending"+event+", fanstate: "+fanstate+", type: "+fantype);
        return sendTelegram(data.getTelegram());

    }

    /**
     * Addresses a device by its offset from the gateway ID. preParse must succeed first, because
     * the ID is built from the stored gateway ID.
     */
    @Override
    public ErrorCodeSend sendEvent(EventSend event, int deviceNr, float value) {

        ErrorCodeSend ret = preParse(deviceNr);

        if (ret != ErrorCodeSend.SUCCESS) {
            return ret;
        }

        // The offset is added to the last byte and written back as uppercase hex. For example,
        // gateway "FF8A2C80" with deviceNr 5 gives 0x85 and "FF8A2C85". The sum is not wrapped, so
        // 0xF0 plus 0x20 gives "110" and a nine-digit ID.
        int deviceID = Integer.parseInt(gatewayDeviceID.substring(6, 8), 16) + deviceNr;

        FrameEventSend data = new FrameEventSend(event, gatewayDeviceID.substring(0, 6) + String.format("%02X", deviceID), value);
        log.info("sending"+event+", value: "+value);
        return sendTelegram(data.getTelegram());

    }

    @Override
    public ErrorCodeSend sendEvent(EventSend event, int deviceNr, BinaryState channelA, BinaryState channelB, BinaryState channelC, BinaryState channelD) {

        ErrorCodeSend ret = preParse(deviceNr);

        if (ret != ErrorCodeSend.SUCCESS) {
            // Printed to standard error, in addition to the error code the caller receives.
            System.err.println("No success while preparsing...");
            return ret;
        }

        // Same derivation as in the float overload.
        int deviceID = Integer.parseInt(gatewayDeviceID.substring(6, 8), 16) + deviceNr;

        FrameEventSend data = new FrameEventSend(event, gatewayDeviceID.substring(0, 6) + String.format("%02X", deviceID), channelA, channelB, channelC, channelD);
        log.info("sending"+event+", binary values: "+channelA+" "+channelB+" "+channelC+" "+channelD+" ");
        return sendTelegram(data.getTelegram());
    }

    @Override
    public ErrorCodeSend sendEvent(EventSend event, int deviceNr, FanState fanstate, FanType fantype) {

        ErrorCodeSend ret = preParse(deviceNr);

        if (ret != ErrorCodeSend.SUCCESS) {
            return ret;
        }

        // Same derivation as in the float overload.
        int deviceID = Integer.parseInt(gatewayDeviceID.substring(6, 8), 16) + deviceNr;

        FrameEventSend data = new FrameEventSend(event, gatewayDeviceID.substring(0, 6) + String.format("%02X", deviceID), fanstate, fantype);
        log.info("sending"+event+", fanstate: "+fanstate+", type: "+fantype);
        return sendTelegram(data.getTelegram());

    }

    /**
     * Rejects device numbers above 127. When no gateway ID is stored yet, it sends the request and
     * then polls every 10 milliseconds for up to 5000 milliseconds. Once an ID is stored, later
     * calls return SUCCESS at once without asking again.
     */
    private ErrorCodeSend preParse(int deviceNr) {

        long timems = System.currentTimeMillis();

        boolean condition = true;

        if (deviceNr > 127) {

            return ErrorCodeSend.DEVICE_NR_OUT_OF_RANGE;
        }

        if (this.gatewayDeviceID.isEmpty()) {

            ErrorCodeSend ret = requestGatewayID();
            if (ret != ErrorCodeSend.SUCCESS) {
                return ret;
            }

            // After the ID appears, the loop still sleeps once and checks the deadline before it
            // exits. An ID that arrives just after 5000 milliseconds therefore still gives
            // TIMEOUT.
            while (condition) {

                if (!this.gatewayDeviceID.isEmpty()) {
                    condition = false;
                }

                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    log.error("Error while waiting for the gateway response", ex);
                    // Restores the interrupt flag, so the caller can still see the interruption
                    // after TIMEOUT is returned.
                    Thread.currentThread().interrupt();
                    return ErrorCodeSend.TIMEOUT;
                }

                if ((System.currentTimeMillis() - timems) > 5000) {
                    return ErrorCodeSend.TIMEOUT;
                }
            }

        }

        return ErrorCodeSend.SUCCESS;
    }

    /**
     * Registers a listener that ignores every event except the gateway ID. That event overwrites
     * gatewayDeviceID, whichever request caused the reply, including heartbeat requests.
     */
    private void addListener() {

        this.addLinkListener(new ILinkListener() {

            @Override
            public void frameReceived_Binary(FrameEventBinary e) {
            }

            @Override
            public void frameReceived_Temperature(FrameEventTemperature e) {
            }

            @Override
            public void frameReceived_Humidity(FrameEventHumidity e) {
            }

            @Override
            public void frameReceived_Illumination(FrameEventIllumination e) {
            }

            @Override
            public void frameReceived_SupplyVoltage(FrameEventSupplyVoltage e) {
            }

            @Override
            public void frameReceived_SetPoint(FrameEventSetPoint e) {
            }

            @Override
            public void frameReceived_Fan(FrameEventFan e) {
            }

            @Override
            public void frameReceived_DayNight(FrameEvent e) {
            }

            @Override
            public void frameReceived_Gas(FrameEvent e) {
            }

            @Override
            public void frameReceived_RainSensor(FrameEvent e) {
            }

            @Override
            public void frameReceived_Time(FrameEvent e) {
            }

            @Override
            public void frameReceived_WeatherStation(FrameEvent e) {
            }

            @Override
            public void frameReceived_GatewayID(FrameEventGetGatewayID e) {

                log.debug("gateway ID received: " + e.getGatewayID());
                gatewayDeviceID = e.getGatewayID();

            }

            @Override
            public void frameReceived_LearnTelegram(FrameEventLearnTelegram e) {
            }

            @Override
            public void frameReceived_Error(FrameEventError e) {
            }

            @Override
            public void frameReceived(FrameEvent e) {
            }

            @Override
            public void frameReceived_WindowHandle(FrameEventWindowHandle e) {
            }
        });

    }

    @Override
    public EnOceanLinkMode getMode() {

        return this.mode;
    }

    /**
     * Reports the active connector's state, and false when the constructor left the connector
     * null.
     */
    @Override
    public boolean isConnected() {

        if (this.mode.equals(EnOceanLinkMode.SOCKET) && this.connSocket != null) {
            return this.connSocket.isConnected();
        } else if (this.mode.equals(EnOceanLinkMode.SERIAL) && this.connSerial != null) {
            return this.connSerial.isConnected();
        }

        return false;

    }

    @Override
    public void close() {

        // The heartbeat is stopped first, so a scheduled send cannot run against a connector that
        // is being closed.
        stopHeartbeatService();

        if (mode.equals(EnOceanLinkMode.SOCKET) && connSocket != null) {
            connSocket.closeConnector();
        } else if (mode.equals(EnOceanLinkMode.SERIAL) && connSerial != null) {
            connSerial.closeConnector();
        }

    }

    /**
     * Each connecting constructor calls this once, after its connector exists. With an initial
     * delay of zero, the first gateway ID request goes out at once, which can fill gatewayDeviceID
     * before the first sendEvent by device number.
     */
    private final void startHeartbeatService() {
        // Periodically send the gateway ID request as a heartbeat
        heartbeatExecutor = Executors.newSingleThreadScheduledExecutor();

        Runnable heartbeatTask = new Runnable() {
            public void run() {
                sendHeartbeat();
            }
        };

        // Run the heartbeat at a fixed rate of DEFAULT_HEARTBEAT milliseconds
        heartbeatExecutor.scheduleAtFixedRate(heartbeatTask, 0, DEFAULT_HEARTBEAT,
                TimeUnit.MILLISECONDS);
    }

    private final void stopHeartbeatService() {
        if (heartbeatExecutor != null) {
            // shutdownNow also interrupts a heartbeat that is running at that moment.
            heartbeatExecutor.shutdownNow();
        }
        // Clearing the field makes a second close skip the shutdown.
        heartbeatExecutor = null;
    }
    
    /**
     * Sends nothing while the link reports not connected, so no request piles up against a missing
     * socket or port.
     */
    private final void sendHeartbeat() {
        if (isConnected()) {
        	
            try {
	        	if (mode.equals(EnOceanLinkMode.SOCKET)) {
	        		sendTelegram(new Telegram("A55AAB5800000000000000000003"));
	        	} else if (mode.equals(EnOceanLinkMode.SERIAL)) {
	        		sendTelegram("5500010005700838");
	        	}
            } catch (Throwable ex) {
            	log.error("Error while sending heartbeat", ex);
            }
        }
    }
}
