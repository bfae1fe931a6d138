/*
 * Opens and drives one link to a receipt printer over Bluetooth RFCOMM (connectionType 1), USB
 * bulk transfer (3) or a TCP socket on port 9100 (any other value), and turns bitmaps into printer
 * bytes by model code. connect2 sets up the link and the connected flag. sendData reconnects
 * through disconnect and connect2 whenever that flag is false, then writes by the same
 * connectionType. For USB, connect2 only asks for permission: UsbEventReceiver marks the link
 * connected when the grant arrives, and each sendData then opens the device, claims an interface
 * and closes it again. Failures in sendData are rethrown unchecked through sneakyThrow.
 */
package printer;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;

import printer2.PrinterBase;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

public final class PrinterConnection {

    /* ---------- immutable configuration ---------- */

    public final ArbCompatActivity activity;
    /**
     * Selects the transport in connect2, sendData and disconnect: 1 is Bluetooth, 3 is USB, and
     * every other value takes the network branch.
     */
    public final int               connectionType;

    public BluetoothAdapter bluetoothAdapter;
    public PendingIntent    permissionIntent;

    /**
     * Bluetooth hardware address or network host name; for USB it only appears in the log message,
     * since connect2 picks the device by interface class.
     */
    public String address;
    /**
     * Model code that picks the image encoding in bitmapToBytes and the label the constructor
     * logs; isBixolonModel covers 3 and 59 to 85.
     */
    public int    kuncePrinter;
    /**
     * Becomes true after a Bluetooth connect, after the network socket is created, or when the USB
     * permission grant arrives. sendData reconnects whenever it is false. disconnect and a failed
     * USB open reset it.
     */
    public boolean connected = false;
	public interface LogCallback {
	}
	public LogCallback logCallback;

    /* ---------- I/O streams ---------- */

    public BluetoothSocket bluetoothSocket;
    public Socket          networkSocket;
    /**
     * Taken from the Bluetooth socket in connect2; sendData writes to outputStream only on the
     * Bluetooth path.
     */
    public InputStream  inputStream;
    public OutputStream outputStream;

    /* ---------- vendor-specific data ---------- */

    public final byte[] cutCommand = {0x1B, 0x69};

    /* ---------- misc helpers ---------- */

    public final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    	public interface ResultCallback2 {

		}
		public ResultCallback2 resultCallback;
		  /**
		   * Set by connect2 to the last attached device with a printer-class interface, and again
		   * by UsbEventReceiver from the broadcast extra; sendData sends nothing over USB while it
		   * is null.
		   */
		  public UsbDevice usbDevice;
		    /**
		     * Obtained in connect2, so the USB path of sendData relies on connect2 having run
		     * first.
		     */
		    public UsbManager usbManager;
 /**
  * Receives the answer to the permission request made in connect2. A grant sets connected, which
  * stops sendData from reconnecting and lets it open the device. A denial leaves connected false,
  * so the next sendData runs connect2 and asks again. Exceptions are only logged.
  */
 class UsbEventReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        try {
	            String action = intent.getAction();
	            if ("com.android.example.USB_PERMISSION".equals(action)) {
	                synchronized (this) {
	                    // Takes the device from the broadcast, so sendData works on the device the
	                    // answer refers to.
	                    usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
	                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
	                    	connected = true;
	                    } else {

	                    }
	                }
	            } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
	                usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
	                if (usbDevice != null) {
	                }
	            }
	        } catch (Exception e) {
	        	logMessage("EroroDev02", e);
	        }
	    }
	}
	/**
	 * One instance per connection, so each USB connect2 call registers this same object.
	 */
	public final UsbEventReceiver usbReceiver =  new UsbEventReceiver();
    /* ==========================================================
     *  Constructor
     * =======================================================*/
    public PrinterConnection(ArbCompatActivity activity,
    		int connectionType,String address, int ki) {

        this.activity       = activity;
        this.address=address;
        this.kuncePrinter=ki;
        this.connectionType = connectionType;
        connected = false;
        // Only logs a family label chosen from the model code; no link is opened until connect2 or
        // the first sendData, which reconnects because connected starts false.
        if(isBixolonModel())
        {
        	ArbGlobal.addMes("Bixolon: " + address);
        }
    	else if(ki==4 || ki >=  86)
        {
        	ArbGlobal.addMes("Epson: " + address);
        }
    	else if(ki==6|| ki==7|| ki==8|| ki==11|| ki==9)
        {
        	ArbGlobal.addMes("Sunmi: " + address);
        }
    	else
    		ArbGlobal.addMes("" + address);
    }

    /* ==========================================================
     *  Public API
     * =======================================================*/
    public final void disconnect() throws IOException {
    	// Cleared first so that the next sendData reconnects even if closing throws.
    	connected = false;
        // Any type other than 1 closes networkSocket. For USB that field stays null, so nothing is
        // closed here, and sendData closes the USB connection itself after each write.
        if (connectionType == 1) {
            if (bluetoothSocket != null) bluetoothSocket.close();
        } else {
            if (networkSocket  != null) networkSocket.close();
        }
    }
/**
 * True for model code 3 and for 59 up to 85; 86 falls outside and is logged as Epson by the
 * constructor.
 */
public final boolean isBixolonModel() {
	if (kuncePrinter ==3) {
		return true;
	}
	else if ((kuncePrinter >=59)&&(kuncePrinter <86)) {
		return true;
	}
	return false;
}

    /**
     * Picks an encoder by model code: 1, 7 and 14 use PrinterImageEncoder raster output, and 12
     * and 13 its column output, with the first argument 1 or 2 as shown. Every other code goes
     * through RasterEncoder, and a failure there returns null instead of throwing.
     */
    public final byte[] bitmapToBytes(Bitmap bitmap) {
        if (kuncePrinter == 1) {
            ArbGlobal.addMes("xprinterID");
            return new PrinterImageEncoder().encodeRaster(1, bitmap);
        }
        if (kuncePrinter == 7) {
            return new PrinterImageEncoder().encodeRaster(1, bitmap);
        }
        if (kuncePrinter == 12) {
            ArbGlobal.addMes("");
            return new PrinterImageEncoder().encodeColumn(1, bitmap);
        }
        if (kuncePrinter == 13) {
            ArbGlobal.addMes("");
            return new PrinterImageEncoder().encodeColumn(2, bitmap);
        }
        if (kuncePrinter == 14) {
            ArbGlobal.addMes("xprinterMPTIIID");
            return new PrinterImageEncoder().encodeRaster(2, bitmap);
        }
        RasterEncoder builder = new RasterEncoder();
        byte[] data;
        try {
            data = builder.encodeRaster(builder.rasterize(bitmap));
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    /**
     * Sends one payload over the configured transport, connecting first when connected is false. A
     * failed reconnect is only logged, and the write is still attempted.
     */
    public final void sendData(byte[] byData) {
        try {
         if (connected == false) {
             try {
                 // Closing first drops a half-open socket before connect2 builds a new one.
                 disconnect();
                 connect2();
             } catch (Exception e) {
             	logMessage("EroroDev01", e);
             }}
                 if (connectionType ==1) {
                 	
                 	outputStream.write(byData);
                 	  	outputStream.flush();    
                     }
                    	else if (connectionType ==3) {
                            // With no device found by connect2, the USB send is skipped silently.
                            if (usbDevice != null) {
                            	
                                UsbEndpoint mEndpointIntr=null;
                                UsbInterface usbInterface = null;

                                // Walks every interface with at least two endpoints and keeps the
                                // last bulk OUT endpoint found; usbInterface ends as the last
                                // interface visited.
                                for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
                                // ---- [1] Bir aygıt için Arayüzleri kontrol edin
                                
                                    // Cihaz için karşılık gelen Arayüzü alın
                                    usbInterface = usbDevice.getInterface(i);
                                    int endpointCount = usbInterface.getEndpointCount();
                                    if (endpointCount >= 2) {
                                        //[3]----- Uç Noktalarının durumunu kontrol etmek için döngü
                                        for (int j = 0; j < endpointCount; j++) {
                                            if (usbInterface.getEndpoint(j).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                                                
                                                if (usbInterface.getEndpoint(j).getDirection() == UsbConstants.USB_DIR_OUT) {
                                                    mEndpointIntr = usbInterface.getEndpoint(j);
                                                } else if (usbInterface.getEndpoint(j).getDirection() == UsbConstants.USB_DIR_IN) {
                                                    usbInterface.getEndpoint(j);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Without a bulk OUT endpoint nothing is sent.
                                if (mEndpointIntr != null) {
                                         
                                    UsbDeviceConnection connection = usbManager.openDevice(usbDevice);
                                    // no permission (yet, or denied): the next send asks for it again
                                    if (connection == null) {
                                        connected = false;
                                        throw new IOException("No USB permission: " + usbDevice.getDeviceName());
                                    }
                                    // The forced claim detaches any kernel driver bound to the
                                    // interface, so the bulk transfers can use it.
                                    connection.claimInterface(usbInterface, true);
                                    // Payloads of 5000 bytes or fewer go in a single transfer.
                                    int DEFAULT_WRITE_BUFFER_SIZE = 5000;
                                       if (byData.length > DEFAULT_WRITE_BUFFER_SIZE) {
                                           byte[] bytes;
                                           int offset, index;
                                           // send the data in chunks of at most DEFAULT_WRITE_BUFFER_SIZE bytes
                                           for (offset = -1; byData.length > offset + 1; ) {
                                               // offset is the index of the last byte copied, so it
                                               // starts at -1 and byData.length - 1 - offset is
                                               // what remains. For 12000 bytes the chunks are 5000,
                                               // 5000 and 2000, and the loop ends when offset
                                               // reaches 11999.
                                               if (byData.length - 1 - offset >= DEFAULT_WRITE_BUFFER_SIZE) {
                                                   bytes = new byte[DEFAULT_WRITE_BUFFER_SIZE];
                                               } else {
                                                   bytes = new byte[byData.length - 1 - offset];
                                               }
                                          
                                               for (index = 0; index < bytes.length; index++) {
                                                   offset ++;
                                                   bytes[index] = byData[offset];
                                               }
                                               // A timeout of 0 lets the transfer wait without a
                                               // time limit.
                                               connection.bulkTransfer(mEndpointIntr, bytes, bytes.length, 0);
                                           }
                                       } else {
                                           connection.bulkTransfer(mEndpointIntr, byData, byData.length, 0);
                                       }
                                       // Released and closed after each payload, so every sendData
                                       // opens the device anew.
                                       connection.releaseInterface(usbInterface);
                                       connection.close();
                                }
                            }
                      	} else {
                        // Any other type writes to the TCP socket opened by connect2.
                        DataOutputStream out = new DataOutputStream(networkSocket.getOutputStream());
                    	out.write(byData, 0, byData.length);                        
                    	}     

        	} catch (Throwable throwable) {
				// Any failure, including the IOException from the USB permission check, leaves the
				// method as the original throwable.
				throw sneakyThrow(throwable);

        	}}

    // rethrows checked exceptions without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased, so no checked exception has to be declared. The
        // RuntimeException return type lets callers write throw sneakyThrow(...) to end the
        // branch.
        throw (T) throwable;
    }

    /**
     * Every branch sends an empty array, so the call amounts to sendData with no payload: a
     * reconnect when connected is false, then a zero-length write.
     */
    public final void sendWakeup() {
    	if(isBixolonModel())
        {
    		sendData(new byte[] {});
        }
    	else {
    		boolean e0=(kuncePrinter ==4) || (kuncePrinter >= 86);
    		boolean x0=(kuncePrinter ==6)|| (kuncePrinter ==7)|| (kuncePrinter ==8);
    		if(e0)
	        {
	        	sendData(new byte[]{});
	        }
	        else if(x0)
	        {
	        	sendData(new byte[]{});
	        }
    		else {
	        	sendData(new byte[]{});
	        }}
    }
    public final void connect2()throws IOException { 
    // Drops an existing link so that repeated calls do not leave an old socket open.
    if(connected) {
        disconnect();
        }
    
    final String string = address;
    if (connectionType == 1) { ///bluetooth
    	logMessage("Open: Bluetooth_" + string, null);
    	bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
   	
    	// An invalid address skips the connection and leaves connected false, so the next sendData
    	// tries again.
    	if (BluetoothAdapter.checkBluetoothAddress(string)) {
    		BluetoothDevice x = bluetoothAdapter.getRemoteDevice(string);
    		bluetoothSocket = x.createRfcommSocketToServiceRecord(sppUuid);
    		// Blocks until the RFCOMM link is up, or throws IOException to the caller.
    		bluetoothSocket.connect();
    		inputStream = bluetoothSocket.getInputStream();
    		outputStream = bluetoothSocket.getOutputStream();
        
     
    		connected = true;
    	
    	}
    }
    else if (connectionType == 3) { ///USB
    	

        logMessage("Open: USB_" + string, null);
        final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
        
        // Mutable, as the system adds the device and the answer to it; explicit (this package) and
        // with a receiver that takes only this app's broadcasts, as Android 12 and 14 require.
        permissionIntent = PendingIntent.getBroadcast(activity, 0, new Intent(ACTION_USB_PERMISSION).setPackage(activity.getPackageName()), PendingIntent.FLAG_MUTABLE);
        // Only the permission action is in the filter, so this registration delivers just the
        // permission answer to usbReceiver.
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        // Android 13 (API 33) and later take an export flag at registration; earlier versions use
        // the two-argument call.
        if (android.os.Build.VERSION.SDK_INT >= 33)
            activity.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            activity.registerReceiver(usbReceiver, filter); 
        
         usbManager = (UsbManager)activity.getSystemService(Context.USB_SERVICE);
        // Every attached device is scanned. Each printer-class interface sets usbDevice and sends
        // a permission request, so with several matches the last device visited is the one kept.
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> iterator = deviceList.values().iterator();

          while (iterator.hasNext()) {
            
        UsbDevice device = iterator.next();
        int count = device.getInterfaceCount();

      for (int z = 0; z < count; z++) {
          UsbInterface intf = device.getInterface(z);
 
      if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
         
          usbDevice = device;
          usbManager.requestPermission(usbDevice, permissionIntent);
      }}}}    else { ///network
       
    	logMessage("Open: Network_" + string, null);
        // The Socket constructor connects at once and throws on failure, so connected is set only
        // after the TCP link is open.
        networkSocket = new Socket(string, 9100);
        connected = true;
    	 final Thread thread;
    	 // A new thread is started with this connection on each network connect.
    	 thread = new OutputReaderThread(this);
    	 thread.start();
    }
     
}
  
    /**
     * Logs only when logCallback is set. It appends the exception message after a colon when one
     * is given and passes the text to PrinterBase.log.
     */
    public final void logMessage(String message, Exception e) {
        if (logCallback != null) {
        	final String string = e != null? message + ":" + e.getMessage() : message;
	        PrinterBase.log(string);
            
        }
    }
}
