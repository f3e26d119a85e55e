/*
 * Builds a USB device shaped like a FIDO security key and makes it visible the way a plug-in
 * would. The device is registered with the shadow UsbManager with permission granted, and then
 * ACTION_USB_DEVICE_ATTACHED is broadcast carrying it.
 */
package com.cynonex.gwn.run;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/**
 * The security key, a device: a USB device with the key's vendor id and a FIDO (HID) interface,
 * which the system reports attached. It answers no CTAP2 exchange.
 */
public final class SecurityKey {
    public static final int YUBICO_VENDOR_ID = 0x1050;

    private SecurityKey() {
    }

    public static UsbDevice attach(Context context) {
        UsbInterface fido = new UsbInterface(0, 0, "FIDO", UsbConstants.USB_CLASS_HID, 0, 0);
        // Two interrupt endpoints with 64-byte packets. By the USB direction bit, 0x81 is IN
        // endpoint 1 and 0x01 is OUT endpoint 1.
        fido.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 5),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 5)});
        UsbConfiguration configuration = new UsbConfiguration(1, "FIDO", 0x80, 50);
        configuration.setInterfaces(new UsbInterface[]{fido});
        // The serial reader answers every package with the same serial given to the builder.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", YUBICO_VENDOR_ID, 0x0407, 0, 0, 0,
                "Yubico", "Security Key", "5.4", new UsbConfiguration[]{configuration}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The manager learns of the device before the broadcast goes out. A receiver that queries
        // UsbManager on the attach intent therefore already finds it.
        shadowOf(manager).addOrUpdateUsbDevice(device, true);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        return device;
    }
}
