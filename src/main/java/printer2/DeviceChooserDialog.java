/*
 * Shows a dialog listing the bonded Bluetooth devices as name and address lines, hands the tapped
 * device's address to listener, then dismisses itself. A broadcast receiver collects devices
 * reported by discovery that are not yet bonded into foundAdapter. When discovery finishes, it
 * restores the title and adds a none-found entry if nothing came in. Everything is set up in the
 * constructor. listener is read only when an item is tapped, so it may be assigned after
 * construction.
 */
package printer2;

import acc.app.accapp.CardPrinters;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbCompatActivity;

import com.taldavik.delivery.R;

import java.util.Set;

public final class DeviceChooserDialog {

    public interface DialogCallback {
        void onDeviceSelected(String address);
    }
    public Dialog  dialog;
    public ArrayAdapter<String> foundAdapter;
    public BluetoothAdapter bluetoothAdapter;
    
    public  DeviceChooserDialog(final
            CardPrinters        activity) {
        super();

        // Placeholder entries match the none_paired or none_found strings and are ignored; any
        // other entry is taken as a device line.
        final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
        public void onItemClick(final AdapterView<?> av, final View v, final int arg2, final long arg3) {
            // Any error, such as an entry shorter than 17 characters, ends the handler silently
            // and skips both the dismiss and cancelDiscovery.
            try {
                final String info = ((TextView) v).getText().toString();
                final String noDevices = activity.getResources().getText(R.string.none_paired).toString();
                final String none = activity.getResources().getText(R.string.none_found).toString();

                Log.i("tag",info);
                if (!info.equals(noDevices) && !info.equals(none)) {
                    // the device address is the last 17 characters of the entry
                    final String address = info.substring(info.length() - 17);

                    if (listener != null) {
                        listener.onDeviceSelected(address);
                    }
                    dialog.dismiss();
                }
                // Runs on every tap that gets this far, placeholders included.
                bluetoothAdapter.cancelDiscovery();
            } catch (final Exception e) {
            }
        }
    };

        final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                final String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Bonded devices already appear in the paired list, so they are not added
                    // again.
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    	return;
                    }
                    foundAdapter.add(device.getName() + "\n" + device.getAddress());
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    activity.setProgressBarIndeterminateVisibility(false);
                    activity.setTitle(R.string.select_device);
                    // Only an empty found list gets the none_found entry, which the click listener
                    // then ignores.
                    if (foundAdapter.getCount() != 0) {
                    	return;
                    }
                    final String noDevices = activity.getResources().getText(R.string.none_found).toString();
                    foundAdapter.add(noDevices);
                }
            } catch (final Exception e) {
            }
        }
    };

        try {
            this.activity = activity;
            dialog = new Dialog(activity);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.arb_device_list);


            // Both lists use the same row layout, so entries from either have the name, newline,
            // address form that the click listener expects.
            pairedAdapter       = new ArrayAdapter<>(activity, R.layout.arb_device_name);
            foundAdapter = new ArrayAdapter<>(activity, R.layout.arb_device_name);

            final ListView pairedListView = dialog.findViewById(R.id.paired_devices);
            pairedListView.setAdapter(pairedAdapter);
            pairedListView.setOnItemClickListener(itemClickListener);
            // One receiver handles both discovery actions.
            activity.registerReceiver(broadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            activity.registerReceiver(broadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            bluetoothAdapter    = BluetoothAdapter.getDefaultAdapter();

            final Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            // With no bonded devices the list shows one none_paired entry, which the click
            // listener treats as a placeholder.
            if (pairedDevices.size() > 0) {
                for (final BluetoothDevice device : pairedDevices) {
                    pairedAdapter.add(device.getName() + "\n" + device.getAddress());
                }
            } else {
                pairedAdapter.add(activity.getResources().getText(R.string.none_paired).toString());
            }
            dialog.show();
        } catch (final Exception e) {
            // A failure during setup closes a dialog that was already created instead of leaving
            // it half built.
            if(dialog!=null)
            	dialog.dismiss();
        }
    }
    public ArrayAdapter<String>        pairedAdapter;
    /**
     * Must be set by the caller to receive the selected address; with a null listener a tap still
     * closes the dialog.
     */
    public DialogCallback listener;
    public ArbCompatActivity activity;
}
