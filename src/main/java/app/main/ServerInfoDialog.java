/*
 * Builds and shows a server information dialog entirely within its constructor, and the instance
 * keeps no state. The dialog shows the local IP address, the active ports, the clients of both
 * servers and a QR code. OK closes it, and Refresh calls AppContext refreshServer and then closes
 * it. Errors while building are logged.
 */
package app.main;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.TitledDialog;

import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLServer;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class ServerInfoDialog {

	public ServerInfoDialog(ArbSQLServer server, ArbSQLServer server3) {
		try {
			final TitledDialog	dialog	= new TitledDialog(AppContext.instance, R.layout.server_info, R.string.information);

			String	serverName	= BillingUtils.getLocalIpAddress(AppContext.instance);
			final TextView	textServer	= dialog.findViewById(R.id.textServer);
			textServer.setText(serverName);

			final ImageView	imageQR	= dialog.findViewById(R.id.imageQR);
			final TextView	textPort	= dialog.findViewById(R.id.textPort);
			// The port text holds the SQL port, the hosts port, or both joined by a slash. For
			// example, ports 5000 and 5001 both enabled give "5000/5001", and neither enabled
			// leaves it empty.
			String		port		= "";
			if (AppOptions.runServerSQL)
				port	= Integer.toString(AppOptions.portSQL);
			if (AppOptions.runServerHosts)
				port	+= (port.equals("") ? "" : "/") + Integer.toString(AppOptions.portHosts);
			textPort.setText(port);

			// Either server may be null, in which case its client array stays null and is handed
			// to ServerListAdapter as is.
			ArbSQLClass.ClientSQL[] client	= null;
			ArbSQLClass.ClientSQL[]	clientH	= null;
			
			if (server != null)
				client	= server.client;
			if (server3 != null)
				clientH	= server3.client;

			final ListView	listClient	= dialog.findViewById(R.id.listClient);
			listClient.setAdapter(new ServerListAdapter(client, clientH));

				final Button	buttonOK	= dialog.findViewById(R.id.buttonOK);
				buttonOK.setOnClickListener(new ServerInfoDismissListener(dialog));

				final Button	buttonRefresh	= dialog.findViewById(R.id.buttonRefresh);
				buttonRefresh.setOnClickListener(new ServerRefreshListener(dialog));

				// The QR text has seven newline-separated lines: the database name, the server
				// name, four single-space lines and "4". It is drawn at size 400.
				String	qrValue	= AppDatabase.getDatabase().connection.database;
				qrValue	+= "\n" + serverName;
				qrValue	+= "\n ";
				qrValue	+= "\n ";
				qrValue	+= "\n ";
				qrValue	+= "\n ";
				qrValue	+= "\n4";
				final Bitmap	qr	= AppDatabase.createQrCode(400, qrValue);
				imageQR.setImageBitmap(qr);

			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
		catch (Exception ex) {
			ArbGlobal.addError("Acc321", ex);
		}
	}
}
